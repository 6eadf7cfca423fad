/*
 * Lists exam entries by title and marks each row's iv_pic as selected from the item's isSelect
 * flag.
 */
package com.meldevel.yiqiexa.ui.grade_text.adapter

import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.meldevel.yiqiexa.R
import com.meldevel.yiqiexa.ui.grade_text.bean.ExamInfoListBean

class ExamQuestionsAdapter :
    BaseQuickAdapter<ExamInfoListBean, BaseViewHolder>(R.layout.item_exam_questions)
{
    override fun convert(helper: BaseViewHolder, item: ExamInfoListBean) {
        helper.setText(R.id.tv_title, item.title)
        // Setting isSelected on every bind keeps a recycled row from showing another item's
        // selection.
        helper.getView<View>(R.id.iv_pic).isSelected = item.isSelect
    }
}
