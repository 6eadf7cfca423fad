/*
 * Binds each option of a GuQin exam question to a list row. The option's value becomes the title,
 * and its isSelect flag sets the image's selected state, so the row shows whether the option is
 * chosen.
 */
package com.meldevel.yiqiexa.ui.exam_relevant.exam_sign_up.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.meldevel.yiqiexa.R
import com.meldevel.yiqiexa.bean.GuQinExamBean

class ExamGuQinQuestionsAdapter :BaseQuickAdapter<GuQinExamBean.Option,BaseViewHolder>(R.layout.item_guqin_exam_questions){
    override fun convert(helper: BaseViewHolder, item: GuQinExamBean.Option) {
        helper.setText(R.id.tv_title,item.value)
        helper.getView<ImageView>(R.id.iv_pic).isSelected=item.isSelect
    }
}
