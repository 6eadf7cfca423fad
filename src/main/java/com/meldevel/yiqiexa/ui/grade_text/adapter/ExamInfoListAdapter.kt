/*
 * Binds paged exam information rows that each have a collect button. For pictures (typeId 1) it
 * loads the remote thumbnail URL into iv_pic. For documents, audio and video it hides iv_pic and
 * shows a bundled type icon in iv_type, picking the document icon from the extension stored in
 * thumbnail. Title, content and the collect toggle's selected state are set on every bind.
 */
package com.meldevel.yiqiexa.ui.grade_text.adapter

import android.annotation.SuppressLint
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.meldevel.pedestal_library.utlie.GlideRoundTransform
import com.meldevel.pedestal_library.utlie.StringUtil
import com.meldevel.yiqiexa.R
import com.meldevel.yiqiexa.ui.grade_text.bean.ExamInfoListBean

class ExamInfoListAdapter :
    BaseQuickAdapter<ExamInfoListBean, BaseViewHolder>(R.layout.item_exam_info_list),
    LoadMoreModule {

    init {
        // Registers iv_collect so that its taps reach the adapter's child-click listener rather
        // than the row click.
        addChildClickViewIds(R.id.iv_collect)
    }

    @SuppressLint("SetTextI18n")
    override fun convert(holder: BaseViewHolder, bean: ExamInfoListBean) {
        when (bean.typeId) {
            1 -> {//图片
                // iv_pic and iv_type are toggled together so that exactly one of them shows for
                // types 1 to 4; any other typeId leaves both as the recycled view had them.
                holder.setGone(R.id.iv_pic, false)
                    .setGone(R.id.iv_type, true)
                // The placeholder and the error image are the same small picture icon, so a
                // loading URL and a failed one look identical.
                val options = RequestOptions().placeholder(R.mipmap.pic_file_pic_small)
                    .error(R.mipmap.pic_file_pic_small)
                    .transform(GlideRoundTransform(8))
                Glide.with(context).load(StringUtil.replaceHttp(bean.thumbnail))
                    .apply(options)
                    .into(holder.getView(R.id.iv_pic) as ImageView)
            }
            2 -> {//文档
                holder.setGone(R.id.iv_pic, true)
                    .setGone(R.id.iv_type, false)
                // The extension match is exact and case-sensitive; unknown or null values get the
                // word icon.
                when (bean.thumbnail) {
                    "pdf" -> {
                        holder.setImageResource(R.id.iv_type, R.mipmap.pic_file_pdf)
                    }
                    "ppt", "pptx" -> {
                        holder.setImageResource(R.id.iv_type, R.mipmap.pic_file_ppt)
                    }
                    "xls", "xlsx" -> {
                        holder.setImageResource(R.id.iv_type, R.mipmap.pic_file_excel)
                    }
                    else -> {
                        holder.setImageResource(R.id.iv_type, R.mipmap.pic_file_word)
                    }
                }
            }
            3 -> {//音频
                holder.setGone(R.id.iv_pic, true)
                    .setGone(R.id.iv_type, false)
                holder.setImageResource(R.id.iv_type, R.mipmap.pic_file_music)
            }
            4 -> {//视频
                holder.setGone(R.id.iv_pic, true)
                    .setGone(R.id.iv_type, false)
                holder.setImageResource(R.id.iv_type, R.mipmap.pic_file_video)
            }
        }
        holder.setText(R.id.tv_title, bean.title)
            .setText(R.id.tv_content, bean.content)
        (holder.getView(R.id.iv_collect) as ImageView).isSelected = bean.collection == true
    }
}
