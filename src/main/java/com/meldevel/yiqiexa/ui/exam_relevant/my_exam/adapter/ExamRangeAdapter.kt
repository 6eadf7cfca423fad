/*
 * Lists exam questions by title and can tint the checked ones, with the tint switched on or off
 * for the whole list through setCompleted.
 */
package com.meldevel.yiqiexa.ui.exam_relevant.my_exam.adapter

import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.meldevel.yiqiexa.R
import com.meldevel.yiqiexa.ui.exam_relevant.my_exam.bean.ExamDetailsBean

/**
 * @Description: 考试范围
 */
class ExamRangeAdapter : BaseQuickAdapter<ExamDetailsBean.ExamQuestionsDTO, BaseViewHolder>(
    R.layout.item_exam_range
) {
    /**
     * Defaults to 1, so no row is tinted until setCompleted(0) is called.
     */
    private var isShow = 1//是否显示条目的对错（0：对错；1：不对错）

    override fun convert(holder: BaseViewHolder, bean: ExamDetailsBean.ExamQuestionsDTO) {
        holder.setText(R.id.tv_content, bean.title)
        // Both conditions are needed: a question with isCheck 1 is tinted only when isShow is 0.
        if (bean.isCheck == 1 && isShow == 0) {
            holder.setTextColorRes(R.id.tv_content,R.color.color_EF622A)
        } else {
            // The layout's own color, for a recycled row that showed a checked one.
            holder.setTextColor(R.id.tv_content, Color.parseColor("#171717"))
        }
    }

    /**
     * 是否显示条目的对错
     */
    fun setCompleted(isShow:Int) {
        // Nothing is refreshed here, so the new mode applies to rows bound after the call.
        this.isShow = isShow
    }
}
