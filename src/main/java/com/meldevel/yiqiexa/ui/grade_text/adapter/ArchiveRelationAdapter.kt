/*
 * Binds archive relation rows. Each row gets a bundled type icon chosen from typeId (and, for
 * documents, from the file extension in thumbnail), plus the title text and a divider that is
 * hidden on the final row. No remote image is fetched here: every icon is a mipmap resource that
 * Glide loads into iv_pic.
 */
package com.meldevel.yiqiexa.ui.grade_text.adapter

import android.annotation.SuppressLint
import android.util.Log
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.meldevel.yiqiexa.R
import com.meldevel.yiqiexa.ui.grade_text.bean.ArchiveRelationBean

class ArchiveRelationAdapter :
    BaseQuickAdapter<ArchiveRelationBean, BaseViewHolder>(R.layout.item_archive_relation)
{
    @SuppressLint("SetTextI18n")
    override fun convert(holder: BaseViewHolder, bean: ArchiveRelationBean) {
        // Logs the typeId under the tag XXX on every bind, so it fires again each time a row is
        // rebound while scrolling.
        Log.i("XXX", "convert: ${bean.typeId}")
        // Values other than 1 to 4 load no icon, so a recycled iv_pic keeps whatever it last
        // displayed.
        when (bean.typeId) {
            1 -> {//图片
                Glide.with(context).load(R.mipmap.pic_file_pic_small)
                    .into(holder.getView(R.id.iv_pic) as ImageView)
            }
            2 -> {//文档
                // Matching is exact and case-sensitive, so "PDF" or a null thumbnail falls through
                // to the word icon.
                when (bean.thumbnail) {
                    "pdf" -> {
                        Glide.with(context).load(R.mipmap.pic_file_pdf)
                            .into(holder.getView(R.id.iv_pic) as ImageView)
                    }
                    "ppt", "pptx" -> {
                        Glide.with(context).load(R.mipmap.pic_file_ppt)
                            .into(holder.getView(R.id.iv_pic) as ImageView)
                    }
                    "xls", "xlsx" -> {
                        Glide.with(context).load(R.mipmap.pic_file_excel)
                            .into(holder.getView(R.id.iv_pic) as ImageView)
                    }
                    else -> {
                        Glide.with(context).load(R.mipmap.pic_file_word)
                            .into(holder.getView(R.id.iv_pic) as ImageView)
                    }
                }
            }
            3 -> {//音频
                Glide.with(context).load(R.mipmap.pic_file_music)
                    .into(holder.getView(R.id.iv_pic) as ImageView)
            }
            4 -> {//视频
                Glide.with(context).load(R.mipmap.pic_file_video)
                    .into(holder.getView(R.id.iv_pic) as ImageView)
            }
        }
        // Hides v_line when this holder's layoutPosition equals the last data index; for example,
        // with 5 items only position 4 loses its divider.
        holder.setText(R.id.tv_name, bean.title)
            .setGone(
                R.id.v_line,
                holder.layoutPosition == getDefItemCount() - 1
            )
    }
}
