/*
 * Binds each TeacherBean to an item_teacher_list row: a round avatar loaded with Glide, the name,
 * the subject and a level badge whose background and label are chosen from the level code.
 * Implementing LoadMoreModule enables BaseQuickAdapter's load-more support, so further pages of
 * teachers can be appended to the same list.
 */
package com.meldevel.yiqiexa.ui.find.adapter

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.meldevel.pedestal_library.utlie.StringUtil
import com.meldevel.yiqiexa.R
import com.meldevel.yiqiexa.ui.find.bean.TeacherBean

/**
 * 老师列表适配器
 */
class TeacherAdapter : BaseQuickAdapter<TeacherBean, BaseViewHolder>(R.layout.item_teacher_list, null),
    LoadMoreModule {

    override fun convert(holder: BaseViewHolder, bean: TeacherBean) {
        // The image is cropped to fill first, then clipped to a circle. The app logo is used both
        // while loading and on failure, so a row never shows an empty avatar.
        val requestOptions = RequestOptions().centerCrop().circleCrop()
            .placeholder(R.mipmap.icon_logo)//加载中显示的图片
            .error(R.mipmap.icon_logo)          //加载失败显示的图片
        Glide.with(context).load(StringUtil.replaceHttp(bean.photo))
            .apply(requestOptions)
            .into(holder.getView(R.id.iv_avatar))
        holder.setText(R.id.tv_name, bean.name)
            .setText(R.id.tv_type, bean.subject)
        // Codes "1" to "4" each show the badge with their own label, and "3" and "4" share one
        // background, so only the text differs. Any other value hides the badge. Each visible
        // branch calls setGone(false) because a recycled holder may still hold a badge hidden for
        // an earlier row.
        when (bean.level) {
            "1" -> holder.setBackgroundResource(R.id.tv_grade, R.drawable.bg_capsule_ffd1b5)
                .setText(
                    R.id.tv_grade,
                    context.getString(R.string.title_primary)
                )
                .setGone(R.id.tv_grade,false)
            "2" -> holder.setBackgroundResource(R.id.tv_grade, R.drawable.bg_capsule_f8e61)
                .setText(
                    R.id.tv_grade,
                    context.getString(R.string.title_intermediate)
                )
                .setGone(R.id.tv_grade,false)
            "3" -> holder.setBackgroundResource(R.id.tv_grade, R.drawable.bg_button_capsule)
                .setText(
                    R.id.tv_grade,
                    context.getString(R.string.title_senior)
                )
                .setGone(R.id.tv_grade,false)
            "4" -> holder.setBackgroundResource(R.id.tv_grade, R.drawable.bg_button_capsule)
                .setText(
                    R.id.tv_grade,
                    context.getString(R.string.title_super)
                )
                .setGone(R.id.tv_grade,false)
            else -> holder.setGone(R.id.tv_grade,true)
        }
    }

}
