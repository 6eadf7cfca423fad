/*
 * Binds paged exam sign-up rows. Each row shows an online or offline icon taken from type,
 * register and pay buttons shown according to payType, and labelled lines for campus, address,
 * time and exam mode. Both buttons are registered for child clicks.
 */
package com.meldevel.yiqiexa.ui.grade_text.adapter

import android.annotation.SuppressLint

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.meldevel.yiqiexa.R
import com.meldevel.yiqiexa.ui.grade_text.bean.ExamSignUpBean

class ExamSignUpAdapter :
    BaseQuickAdapter<ExamSignUpBean, BaseViewHolder>(R.layout.item_exam_sign_up), LoadMoreModule {

    init {
        addChildClickViewIds(R.id.tv_register, R.id.tv_pay)
    }

    @SuppressLint("SetTextI18n")
    override fun convert(holder: BaseViewHolder, bean: ExamSignUpBean) {
        // Only the exact string "线上" gets the online icon; every other value, null included, gets
        // the offline one.
        if (bean.type == "线上") {
            holder.setImageResource(R.id.iv_type, R.mipmap.icon_test_online)
        } else {
            holder.setImageResource(R.id.iv_type, R.mipmap.icon_test_offline)
        }
        // payType "1" hides register and shows pay, "0" does the opposite, and any other value
        // shows both buttons.
        if (bean.payType == "1") {
            holder.setGone(R.id.tv_register, true)
            holder.setGone(R.id.tv_pay, false)
        } else if (bean.payType == "0") {
            holder.setGone(R.id.tv_register, false)
            holder.setGone(R.id.tv_pay, true)
        } else {
            holder.setGone(R.id.tv_register, false)
            holder.setGone(R.id.tv_pay, false)
        }
        holder.setText(R.id.tv_name, bean.name)
        // Each line is a localized label followed directly by the raw field, for example the
        // campus label plus orgName, with no space added between them.
        holder.setText(R.id.tv_campus_name, context.getString(R.string.title_campus_name)+bean.orgName)
            .setText(
                R.id.tv_detailed_address,
                context.getString(R.string.title_detailed_address_colon)+bean.orgAddress
            )
            .setText(
                R.id.tv_time,
                context.getString(R.string.title_examination_time)+bean.ksStartTime
            )
            .setText(R.id.tv_way, context.getString(R.string.title_examination_way)+bean.type)
    }
}
