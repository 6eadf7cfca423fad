/*
 * Shows one certificate per row, with a title built from subject, grade and a level label, and the
 * creation date beneath it.
 */
package com.meldevel.yiqiexa.ui.grade_text.adapter

import android.annotation.SuppressLint

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.meldevel.yiqiexa.R
import com.meldevel.yiqiexa.ui.grade_text.bean.CertificateQueryBean

class CertificateQueryAdapter :
    BaseQuickAdapter<CertificateQueryBean, BaseViewHolder>(R.layout.item_certificate_query)
{
    @SuppressLint("SetTextI18n")
    override fun convert(holder: BaseViewHolder, bean: CertificateQueryBean) {
        // The concatenation adds no separators, so subject "Piano" and grade "5" produce "Piano5"
        // followed directly by the label text.
        holder.setText(
            R.id.tv_title,
            bean.subjectName + bean.grade + context.getString(R.string.title_level_certificate)
        )
            .setText(R.id.tv_time, bean.createDate)
    }
}
