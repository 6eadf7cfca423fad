/*
 * Binds one card per exam with a load-more footer, picking a status label, background, stripe
 * color and watermark from the exam state (ksStatus), the student's state (studentStatus), the
 * review state (psStatus) and the result (resultStatus). convert resets the card, then setViewType
 * chooses the style, delegating to judgeOnlineOrOffline for exams not yet finished and to ifResult
 * for graded or reviewed ones. Clicks on the iv_go arrow arrive as child clicks.
 */
package com.meldevel.yiqiexa.ui.exam_relevant.my_exam.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.meldevel.yiqiexa.R
import com.meldevel.yiqiexa.ui.exam_relevant.my_exam.bean.MyExamBean

/**
 * @Description: 我的考试
 */
class MyExamAdapter : BaseQuickAdapter<MyExamBean, BaseViewHolder>(R.layout.item_my_exam),
    LoadMoreModule {
    /**
     * Without this registration, taps on iv_go would not reach the adapter's child-click listener.
     */
    init {
        //条目子控件点击
        addChildClickViewIds(R.id.iv_go)
    }

    override fun convert(holder: BaseViewHolder, bean: MyExamBean) {
        setViewType(holder, bean)
        holder.setText(R.id.tv_name, bean.name)
            .setText(R.id.tv_test_time, bean.ksStartTime)
            .setText(R.id.tv_test_mechanism, bean.orgName)
            .setText(R.id.tv_test_address, bean.orgAddress)
    }

    /**
     * 设置条目样式
     */
    private fun setViewType(holder: BaseViewHolder, bean: MyExamBean) {
        // Recycled rows may carry the previous exam's state, so the arrow is hidden and the
        // watermark shown before each bind; only the in-progress branch shows the arrow again.
        holder.setGone(R.id.iv_go, true).setGone(R.id.iv_status, false)
        // ksStatus values other than 2 to 5 receive only the reset above.
        when (bean.ksStatus) {
            2 -> {
                judgeOnlineOrOffline(holder, bean)
                holder.setText(R.id.tv_type, "未开始")
                    .setBackgroundResource(R.id.tv_type, R.drawable.bg_test_has_not_started)
            }
            3 -> {
                judgeOnlineOrOffline(holder, bean)
                holder.setText(R.id.tv_type, "即将开始")
                    .setBackgroundResource(R.id.tv_type, R.drawable.bg_test_about_to_start)
            }
            4 -> {
                // studentStatus must be non-null here, since !! throws otherwise; a value of 2 or
                // more shows a result even while the exam is still running.
                if (bean.studentStatus!! >= 2) {
                    ifResult(holder, bean)
                } else {
                    judgeOnlineOrOffline(holder, bean)
                    holder.setText(R.id.tv_type, "考试中")
                        .setBackgroundResource(R.id.tv_type, R.drawable.bg_test_ing)
                        .setGone(R.id.iv_go, false)
                }
            }
            5 -> {
                // For example, ksStatus 5 with studentStatus 0 shows the absent label and hides
                // the watermark; 5 shows the unfinished watermark; any other value goes to
                // ifResult.
                when (bean.studentStatus) {
                    0 -> {
                        holder.setText(R.id.tv_type, "缺考")
                            .setBackgroundResource(R.id.tv_type, R.drawable.bg_test_nofinish)
                            .setBackgroundResource(R.id.v_line, R.drawable.bg_color_9f9f9f)
                            .setGone(R.id.iv_status, true)
                    }
                    5 -> {
                        holder.setText(R.id.tv_type, "未完成")
                            .setBackgroundResource(R.id.tv_type, R.drawable.bg_test_nofinish)
                            .setBackgroundResource(R.id.v_line, R.drawable.bg_color_9f9f9f)
                            .setImageResource(R.id.iv_status, R.mipmap.pic_watermark_nofinish)
                    }
                    else -> {
                        ifResult(holder, bean)
                    }
                }
            }
        }
    }

    /**
     * 判断考试结果---是否需要考官评审，是则判断评审结果，否则直接显示结果
     */
    private fun ifResult(holder: BaseViewHolder, bean: MyExamBean) {
        // Only psStatus 4 shows a final result: resultStatus 2 is pass, 3 is fail, and any other
        // resultStatus leaves the label, stripe and watermark unchanged.
        if (bean.psStatus == 4) {
            when (bean.resultStatus) {
                2 -> {
                    holder.setText(R.id.tv_type, "通过")
                        .setBackgroundResource(R.id.tv_type, R.drawable.bg_test_pass)
                        .setBackgroundResource(R.id.v_line, R.drawable.bg_color_69cda2)
                        .setImageResource(R.id.iv_status, R.mipmap.pic_watermark_pass)
                }
                3 -> {
                    holder.setText(R.id.tv_type, "未通过")
                        .setBackgroundResource(R.id.tv_type, R.drawable.bg_test_nopass)
                        .setBackgroundResource(R.id.v_line, R.drawable.bg_color_e14848)
                        .setImageResource(R.id.iv_status, R.mipmap.pic_watermark_nopass)
                }
            }
        } else {
            // Any psStatus other than 4 shows the under-review style.
            holder.setText(R.id.tv_type, "评审中")
                .setBackgroundResource(R.id.tv_type, R.drawable.bg_test_wait)
                .setBackgroundResource(R.id.v_line, R.drawable.bg_color_ebd421)
                .setImageResource(R.id.iv_status, R.mipmap.pic_watermark_wait)
        }
    }


    /**
     * 线上/线下判断
     */
    private fun judgeOnlineOrOffline(holder: BaseViewHolder, bean: MyExamBean) {
        // The match is an exact string comparison; any other type value leaves the watermark and
        // stripe untouched.
        if (bean.type == "线上") {
            holder.setImageResource(R.id.iv_status, R.mipmap.pic_watermark_online)
                .setBackgroundResource(R.id.v_line, R.drawable.bg_color_69cda2)
        } else if (bean.type == "线下") {
            holder.setImageResource(R.id.iv_status, R.mipmap.pic_watermark_offline)
                .setBackgroundResource(R.id.v_line, R.drawable.bg_color_699acd)
        }
    }
}
