/*
 * Lists review entries, each showing the reviewer's comment and a line that joins the status to
 * the examiner's name.
 */
package com.meldevel.yiqiexa.ui.exam_relevant.my_exam.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.meldevel.yiqiexa.R
import com.meldevel.yiqiexa.ui.exam_relevant.my_exam.bean.ExamDetailsBean

/**
 * @Description: 评审结果
 */
class ResultAdapter : BaseQuickAdapter<ExamDetailsBean.ExamJudgeDTO, BaseViewHolder>(
    R.layout.item_result
) {
    override fun convert(holder: BaseViewHolder, bean: ExamDetailsBean.ExamJudgeDTO) {
        holder.setText(R.id.tv_content, bean.comment)
            .setText(R.id.tv_examiner, bean.status+" -考官："+bean.teaName)
    }
}
