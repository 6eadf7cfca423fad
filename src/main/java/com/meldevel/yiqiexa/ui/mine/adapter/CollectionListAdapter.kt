/*
 * Shows collected exam-info items in a list that supports load-more. The item's typeId decides the
 * row's look: type 1 loads a rounded thumbnail image, and types 2 to 4 hide the image and show a
 * fixed file-type icon instead. The collect icon is registered as a child click view, so the
 * adapter's owner handles those taps. Its selected state follows the bean's collection flag on
 * every bind.
 */
package com.meldevel.yiqiexa.ui.mine.adapter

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

class CollectionListAdapter: BaseQuickAdapter<ExamInfoListBean, BaseViewHolder>(R.layout.item_collection_list,null),
    LoadMoreModule {

    /**
     * Registering iv_collect lets the owner's child-click listener receive taps on that icon for
     * each row.
     */
    init {
        //设置子控件点击事件
        addChildClickViewIds(R.id.iv_collect)
    }

    override fun convert(holder: BaseViewHolder, bean: ExamInfoListBean) {
        when(bean.typeId){
            1 ->{//图片
                // setGone(id, false) shows a view and true hides it, so only image items show
                // iv_pic; the other types do the reverse.
                holder.setGone(R.id.iv_pic,false)
                    .setGone(R.id.iv_type,true)

                // The same small picture serves as both the placeholder and the error image, so a
                // failed load looks like a load still in progress.
                val options: RequestOptions = RequestOptions()
                    .placeholder(R.mipmap.pic_file_pic_small)
                    .error(R.mipmap.pic_file_pic_small)
                    .transform(GlideRoundTransform(8))
                // The thumbnail URL is passed through StringUtil.replaceHttp before Glide loads it
                // into iv_pic.
                Glide.with(context).load(StringUtil.replaceHttp(bean.thumbnail)).apply(options).into(holder.getView(R.id.iv_pic))
            }
            2 ->{//文档
                holder.setGone(R.id.iv_pic,true)
                    .setGone(R.id.iv_type,false)

                // For documents, thumbnail holds a file extension rather than a URL. Matching is
                // exact and case-sensitive, so "PDF" or an unknown extension falls through to the
                // word icon.
                when(bean.thumbnail){
                    "doc" ->{
                        holder.setImageResource(R.id.iv_type,R.mipmap.pic_file_word)
                    }
                    "pdf" ->{
                        holder.setImageResource(R.id.iv_type,R.mipmap.pic_file_pdf)
                    }
                    "ppt" ->{
                        holder.setImageResource(R.id.iv_type,R.mipmap.pic_file_ppt)
                    }
                    "xls" ->{
                        holder.setImageResource(R.id.iv_type,R.mipmap.pic_file_excel)
                    }
                    "docx" ->{
                        holder.setImageResource(R.id.iv_type,R.mipmap.pic_file_word)
                    }
                    "pptx" ->{
                        holder.setImageResource(R.id.iv_type,R.mipmap.pic_file_ppt)
                    }
                    "xlsx" ->{
                        holder.setImageResource(R.id.iv_type,R.mipmap.pic_file_excel)
                    }
                    else ->{
                        holder.setImageResource(R.id.iv_type,R.mipmap.pic_file_word)
                    }
                }
            }
            3 ->{//音频
                holder.setGone(R.id.iv_pic,true)
                    .setGone(R.id.iv_type,false)

                holder.setImageResource(R.id.iv_type,R.mipmap.pic_file_music)
            }
            // A typeId outside 1 to 4 changes neither the visibility nor the icon, so those views
            // keep whatever state the reused row already had.
            4 ->{
                //视频
                holder.setGone(R.id.iv_pic,true)
                    .setGone(R.id.iv_type,false)

                holder.setImageResource(R.id.iv_type,R.mipmap.pic_file_video)
            }
        }
        holder.setText(R.id.tv_title,bean.title)
        // collection is compared with true, so a null value shows as not collected.
        holder.getView<ImageView>(R.id.iv_collect)
            .isSelected = bean.collection == true
    }
}
