/*
 * Lets the user submit a certificate. When the views are bound, the current campus is read from
 * cached JSON in MMKV, which fills the campus and unit labels and sets attachOrg. initData asks
 * the view model for the subject list of the user's orgId and keeps it only if it is non-empty.
 * The profession and grade rows open selector dialogs that are created on first use and then
 * reused; these set subject and grade. The add button checks that both were chosen, then passes
 * them to putCertificate along with attachOrg and the cached user's orgId and userId.
 */
package com.meldevel.yiqiexa.ui.mine.certificate

import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.meldevel.pedestal_library.bean.StudentBean
import com.meldevel.pedestal_library.parent_class.BaseActivity
import com.meldevel.pedestal_library.utlie.GetCacheInfoUtil
import com.meldevel.yiqiexa.R
import com.meldevel.yiqiexa.constant.Constant
import com.meldevel.yiqiexa.ui.grade_text.bean.StudentCampusBean
import com.meldevel.yiqiexa.ui.grade_text.bean.SubjectOrgBean
import com.meldevel.yiqiexa.ui.log_in.dialog.SingleColumnSelectorDialog
import com.tencent.mmkv.MMKV

//添加证书
class AddCertificateActivity :
    BaseActivity<AddCertificateViewModel>(),
    View.OnClickListener{

    private lateinit var tvOfflineCampus:TextView
    private lateinit var tvCertificationUnit:TextView
    private lateinit var lProfession:LinearLayout
    private lateinit var tvProfession:TextView
    private lateinit var lGrade:LinearLayout
    private lateinit var tvGrade:TextView
    private lateinit var tvAdd:TextView

    lateinit var professionDialog: SingleColumnSelectorDialog
    lateinit var gradeDialog: SingleColumnSelectorDialog

    private var studentBean: StudentBean? = null
    /**
     * Stays null until the view model posts a non-empty list; until then the profession row
     * ignores taps.
     */
    private var subjectOrgList: List<SubjectOrgBean>? = null
    /**
     * attachOrg, subject and grade are the values sent by putCertificate. attachOrg stays "" if no
     * cached campus is marked current.
     */
    private var attachOrg = ""
    private var subject = ""
    /**
     * -1 means no level has been picked yet; picked levels start at 1.
     */
    private var grade = -1

    override fun initView() {
        findViews()
    }

    private fun findViews(){
        setTranslucentStatus(true)
        switchTitleStyle(false)
        layActionBar.setPadding(0, getStatusBarHeight(),0,0)
        tvOfflineCampus = findViewById(R.id.tv_offline_campus)
        tvCertificationUnit = findViewById(R.id.tv_certification_unit)
        lProfession = findViewById(R.id.l_profession)
        tvProfession = findViewById(R.id.tv_profession)
        lGrade = findViewById(R.id.l_grade)
        tvGrade = findViewById(R.id.tv_grade)
        tvAdd = findViewById(R.id.tv_add)

        lProfession.setOnClickListener(this)
        lGrade.setOnClickListener(this)
        tvAdd.setOnClickListener(this)



        // This must run after the findViewById calls because it writes into tvOfflineCampus and
        // tvCertificationUnit.
        setViewData()
    }

    override fun initData() {
        val userInfo = GetCacheInfoUtil.getInstance()?.userInfo
        // With no cached user or a null orgId, no request is made, so the subject list never
        // arrives and the profession row stays inert.
        userInfo?.orgId?.let {
            viewModel!!.getSubjectOrg(it)
        }
        // Null or empty emissions are ignored, so an earlier non-empty list is kept.
        viewModel!!.subjectOrg.observe(this, Observer {
            it?.let {
                if (it.isNotEmpty()){
                    subjectOrgList = it
                }
            }
        })
    }



    override fun showError(obj: Any) {
        Toast.makeText(mContext(),obj.toString(),Toast.LENGTH_SHORT).show()
    }

    override fun setContentLayoutView(): Int {
        return R.layout.activity_add_certificate
    }


    override fun onClick(view: View?) {
        when(view?.id){
            R.id.l_profession ->{
                subjectOrgList?.let {
                    if (it.isNotEmpty()){
                        showProfession()
                    }
                }
            }
            R.id.l_grade ->{
                showGrade()
            }
            R.id.tv_add ->{
                // An empty subject means no profession was picked, since the dialog is the only
                // thing that sets it.
                if (TextUtils.isEmpty(subject)){
                    Toast.makeText(mContext(),getString(R.string.title_please_choose_major),Toast.LENGTH_SHORT).show()
                    return
                }
                if (grade == -1){
                    Toast.makeText(mContext(),getString(R.string.title_please_choose_level),Toast.LENGTH_SHORT).show()
                    return
                }
                val userInfo = GetCacheInfoUtil.getInstance()?.userInfo
                // orgId and userId go through toString on nullable values, so a missing user or
                // field is sent as the text "null".
                viewModel!!.putCertificate(attachOrg,
                    userInfo?.orgId.toString(),
                userInfo?.userId.toString(),
                subject,
                grade.toString())
            }
        }
    }
    
    /**
     * Decodes the "student_campus" string as a list of StudentCampusBean. Every entry whose
     * isCurrent is true overwrites attachOrg and both labels, so if several are marked current,
     * the last one wins.
     */
    private fun setViewData(){
        val mmkv = MMKV.defaultMMKV()
        val studentCampusStr = mmkv!!.decodeString("student_campus")
        if (!TextUtils.isEmpty(studentCampusStr)){
            val studentCampusBean: MutableList<StudentCampusBean> =
                Gson().fromJson(studentCampusStr, object : TypeToken<ArrayList<StudentCampusBean?>?>() {}.type)
            for (bean in studentCampusBean){
                if (bean.isCurrent == true){
                    attachOrg = bean.id.toString()
                    Log.i("XXX","setViewData:$attachOrg "  )
                    tvOfflineCampus.text = bean.simpleName
                    tvCertificationUnit.text = bean.attachOrg
                }
            }
        }
    }

    private fun showProfession(){
        // The dialog is built once, and its names are taken from subjectOrgList at that moment.
        // Later reopenings reuse those same entries.
        if (!this::professionDialog.isInitialized){
            val subjectNames: MutableList<String> = ArrayList()
            for (bean in subjectOrgList!!) {
                subjectNames.add(bean.name.toString())
            }
            professionDialog = SingleColumnSelectorDialog(mContext(), 2, getString(R.string.title_choose_major),subjectNames)
            professionDialog.setOnDetermineClickListener(object :
                SingleColumnSelectorDialog.OnDetermineClickListener {
                override fun onDetermine(position: Int, title: String) {
                    // The dialog position indexes subjectOrgList because the names were added in
                    // the same order. subject keeps the id, while the label shows the name.
                    subject = subjectOrgList!![position].id.toString()
                    tvProfession.text = subjectOrgList!![position].name
                    professionDialog.dismiss()
                }
            })
        }
        professionDialog.show()
    }

    private fun showGrade(){
        if (!this::gradeDialog.isInitialized){
            gradeDialog = SingleColumnSelectorDialog(mContext(), 2, "选择级别",Constant.levelArray.toMutableList())
            gradeDialog.setOnDetermineClickListener(object :
                SingleColumnSelectorDialog.OnDetermineClickListener {
                override fun onDetermine(position: Int, title: String) {
                    // The stored level is the row index plus one. For example, picking the third
                    // entry of Constant.levelArray (position 2) gives grade 3, which is sent as
                    // "3".
                    grade = position + 1
                    tvGrade.text = title
                    gradeDialog.dismiss()
                }
            })
        }
        gradeDialog.show()
    }
}
