/*
 * Shows the details of a rejected certificate, taken from intent extras, and lets the user
 * resubmit or delete it through RefuseCertificateViewModel. findViews, called from initView, binds
 * the views and sets both click handlers. initData fills the texts and stores the certificate id
 * as the tag of tvResubmit. Both handlers read that tag and pass it to the view model, so they
 * rely on initData having run first. Error values handed to showError appear as short toasts.
 */
package com.meldevel.yiqiexa.ui.mine.certificate

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.meldevel.pedestal_library.parent_class.BaseActivity
import com.meldevel.yiqiexa.R

class RefuseCertificateActivity : BaseActivity<RefuseCertificateViewModel>() {

    private lateinit var tvOfflineCampus: TextView
    private lateinit var tvCertificationUnit: TextView
    private lateinit var lProfession: LinearLayout
    private lateinit var tvProfession: TextView
    private lateinit var lGrade: LinearLayout
    private lateinit var tvGrade: TextView
    private lateinit var lTurnDown: LinearLayout
    private lateinit var tvTurnDown: TextView
    private lateinit var tvResubmit: TextView

    override fun initView() {
        findViews()
    }

    private fun findViews() {
        // The status bar is made translucent, so the action bar gets top padding equal to the
        // status bar height to push its content below the status bar.
        setTranslucentStatus(true)
        switchTitleStyle(false)
        layActionBar.setPadding(0, getStatusBarHeight(), 0, 0)
        btnRightText.setTextColor(ContextCompat.getColor(this, R.color.color_EF622A))
        btnRightText.text = getString(R.string.title_delete_certificate)
        btnRightText.visibility = View.VISIBLE
        // The delete action lives in the title bar's right text button, and it uses the same id
        // tag as resubmit.
        btnRightText.setOnClickListener {
            viewModel.deleteCertificate(tvResubmit.tag.toString())
        }
        tvOfflineCampus = findViewById(R.id.tv_offline_campus)
        tvCertificationUnit = findViewById(R.id.tv_certification_unit)
        lProfession = findViewById(R.id.l_profession)
        tvProfession = findViewById(R.id.tv_profession)
        lGrade = findViewById(R.id.l_grade)
        tvGrade = findViewById(R.id.tv_grade)
        lTurnDown = findViewById(R.id.l_turn_down)
        tvTurnDown = findViewById(R.id.tv_turn_down)
        tvResubmit = findViewById(R.id.tv_resubmit)
        // Resubmitting sends the stored id through a PUT. The view model finishes this activity
        // when that call succeeds.
        tvResubmit.setOnClickListener {
            viewModel.putCertificate(tvResubmit.tag.toString())
        }
    }

    override fun initData() {
        val id = intent.getStringExtra("id")
        val attachOrgName = intent.getStringExtra("attachOrgName")
        val orgName = intent.getStringExtra("orgName")
        val subjectName = intent.getStringExtra("subjectName")
        val grade = intent.getStringExtra("grade")
        val reasons = intent.getStringExtra("reasons")
        // getStringExtra can return null. Kotlin's toString on a null still yields a String, so
        // the tag itself is never null.
        tvResubmit.tag = id.toString()

        tvOfflineCampus.text = orgName
        tvCertificationUnit.text = attachOrgName
        tvProfession.text = subjectName
        // The level suffix from resources is appended to the raw grade text. For example, grade
        // "3" becomes "3" followed by that suffix.
        tvGrade.text = grade + getString(R.string.title_level)
        tvTurnDown.text = reasons
    }

    /**
     * Only the object's string form is shown, so whatever reaches here should have a readable
     * toString.
     */
    override fun showError(obj: Any) {
        Toast.makeText(mContext(),obj.toString(),Toast.LENGTH_SHORT).show()
    }


    override fun setContentLayoutView(): Int {
        return R.layout.activity_refuse_certificate
    }


}
