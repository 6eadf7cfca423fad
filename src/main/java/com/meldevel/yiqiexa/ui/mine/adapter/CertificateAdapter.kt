/*
 * Fills each certificate row with three labelled text lines built from the bean, a grade line, and
 * a status badge whose text and background depend on the record's status code.
 */
package com.meldevel.yiqiexa.ui.mine.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.meldevel.yiqiexa.R
import com.meldevel.yiqiexa.ui.grade_text.bean.CertificateQueryBean

class CertificateAdapter: BaseQuickAdapter<CertificateQueryBean, BaseViewHolder>(R.layout.item_certificate,null) {
    override fun convert(holder: BaseViewHolder, bean: CertificateQueryBean) {
        // Each labelled field is the localized label followed by the bean value; the grade goes
        // the other way, so grade 3 shows as "3" followed by the title_level string.
        holder.setText(R.id.tv_name,context.getString(R.string.title_certification_unit_colon)+bean.attachOrgName)
            .setText(R.id.tv_address,context.getString(R.string.title_offline_campus_colon)+bean.orgName)
            .setText(R.id.tv_profession,context.getString(R.string.title_profession_colon) + bean.subjectName)
            .setText(R.id.tv_grade,bean.grade.toString()+context.getString(R.string.title_level))

        // Status 0, 1 and 2 map to pending, verified and failed. Any other value leaves tv_status
        // text and background as they already were on the reused row view.
        when(bean.status){
            0 ->{
                holder.setText(R.id.tv_status,context.getString(R.string.title_pending_certification))
                    .setBackgroundResource(R.id.tv_status,R.drawable.bg_approve_status_wait)
            }
            1 ->{
                holder.setText(R.id.tv_status,context.getString(R.string.title_verified))
                    .setBackgroundResource(R.id.tv_status,R.drawable.bg_approve_status_pass)
            }
            2 ->{
                holder.setText(R.id.tv_status,context.getString(R.string.title_authentication_failed))
                    .setBackgroundResource(R.id.tv_status,R.drawable.bg_approve_status_refuse)
            }
        }


    }


}
