/*
 * Binds each question to a row with its own option list and keeps the selection on the option
 * objects, so a rebound row shows the same choices.
 */
package com.meldevel.yiqiexa.ui.exam_relevant.exam_sign_up.adapter

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.meldevel.yiqiexa.R
import com.meldevel.yiqiexa.bean.GuQinExamBean

/**
 * The theory questions, each with its options in a nested list. A tap on an option sets its
 * isSelect on the question's own Option objects, which GuQinExamActivity reads from data when it
 * submits. optionType 2 allows several options; any other type keeps one option selected.
 */
class GuQinQuestionsAdapter : BaseQuickAdapter<GuQinExamBean, BaseViewHolder>(R.layout.item_guqin_questions) {
    override fun convert(holder: BaseViewHolder, item: GuQinExamBean) {
        // Numbered from 1 in list order, e.g. "1. title".
        holder.setText(R.id.tv_title, "${data.indexOf(item) + 1}. ${item.title ?: ""}")

        val rvOptions = holder.getView<RecyclerView>(R.id.rv_options)
        // A new layout manager and option adapter are made on each bind; the click listener
        // captures this item, so a recycled row always edits the question it now shows.
        rvOptions.layoutManager = LinearLayoutManager(context)
        rvOptions.isNestedScrollingEnabled = false
        val optionsAdapter = ExamGuQinQuestionsAdapter()
        rvOptions.adapter = optionsAdapter
        optionsAdapter.setList(item.optionList)
        optionsAdapter.setOnItemClickListener { _, _, position ->
            val option = optionsAdapter.getItem(position)
            if (item.optionType == 2) {
                // Only the tapped option is toggled; the others keep their state.
                option.isSelect = !option.isSelect
                optionsAdapter.notifyItemChanged(position)
            } else {
                // Example: with B selected, tapping C leaves only C true under the identity check;
                // tapping B again keeps B as the only one selected.
                optionsAdapter.data.forEach { it.isSelect = it === option }
                optionsAdapter.notifyDataSetChanged()
            }
        }
    }
}
