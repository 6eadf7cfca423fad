/*
 * Lists campuses by simpleName, with a divider under every row except the last.
 */
package com.meldevel.yiqiexa.ui.grade_text.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.meldevel.yiqiexa.R
import com.meldevel.yiqiexa.ui.grade_text.bean.StudentCampusBean

class StudentCampusAdapter :
    BaseQuickAdapter<StudentCampusBean, BaseViewHolder>(R.layout.item_student_campus)
{
    override fun convert(holder: BaseViewHolder, bean: StudentCampusBean) {
        // The divider is hidden when layoutPosition equals getDefItemCount() - 1; with 3 campuses,
        // only position 2 hides v_line.
        holder.setText(R.id.tv_title, bean.simpleName)
            .setGone(
                R.id.v_line,
                holder.layoutPosition == getDefItemCount() - 1
            )
    }
}
