/*
 * Loads the subjects of the cached organisation, picks the first one and asks the view model for
 * the matching guide, whose HTML fills a WebView or, when missing, leaves an empty hint. The
 * subject picker and, for the guide type, the grade picker change the selection, and each pick
 * sends a fresh request. Every request raises the loading dialog and each LiveData observer lowers
 * it, so a request and its observer come in pairs.
 */
package com.meldevel.yiqiexa.ui.grade_text.second_level

import android.view.View
import android.webkit.WebView
import android.widget.TextView
import android.widget.Toast

import com.meldevel.pedestal_library.parent_class.BaseActivity
import com.meldevel.pedestal_library.utlie.GetCacheInfoUtil
import com.meldevel.yiqiexa.R
import com.meldevel.yiqiexa.constant.Constant
import com.meldevel.yiqiexa.ui.grade_text.bean.SubjectOrgBean
import com.meldevel.yiqiexa.ui.log_in.dialog.SingleColumnSelectorDialog

/**
 * Shows the guide text the server keeps for a subject: display_type 1 the exam guide (by subject
 * and grade), 2 the exam process, 3 the exam notice (by subject). The type is also the guide's
 * typeId.
 */
class ContentDisplayActivity : BaseActivity<ContentDisplayViewModel>(), View.OnClickListener {
    private lateinit var tvSubject: TextView
    private lateinit var tvGrade: TextView
    private lateinit var web: WebView
    private lateinit var tvEmpty: TextView

    private var subjectDialog: SingleColumnSelectorDialog? = null
    private var gradeDialog: SingleColumnSelectorDialog? = null

    /**
     * Read from the display_type extra in initView; it is 1 unless given, and any value other than
     * 1 or 2 is treated as the notice.
     */
    private var displayType = 1
    /**
     * The cached organisation id; it stays empty when no user info is cached, and then nothing is
     * ever requested.
     */
    private var orgId = ""
    /**
     * Replaced by each subjectOrg answer; the subject picker indexes it by dialog position, so the
     * dialog's names must line up with it.
     */
    private var subjectList: MutableList<SubjectOrgBean> = ArrayList()
    /**
     * Id of the chosen subject as text; a null id becomes the string "null" through toString.
     */
    private var subjectId = ""

    /**
     * 1 to 10, the position in Constant.levelArray plus one.
     */
    private var grade = 1

    override fun setContentLayoutView(): Int = R.layout.activity_content_display

    override fun initView() {
        setTranslucentStatus(true)
        switchTitleStyle(false)
        layActionBar.setPadding(0, getStatusBarHeight(), 0, 0)
        tvSubject = findViewById(R.id.tv_subject)
        tvGrade = findViewById(R.id.tv_grade)
        web = findViewById(R.id.web)
        tvEmpty = findViewById(R.id.tv_empty)

        displayType = intent.getIntExtra("display_type", 1)
        when (displayType) {
            1 -> setTvTitle("报考指南")
            2 -> setTvTitle("考级流程")
            else -> setTvTitle("考试须知")
        }
        // Only the guide is kept per grade.
        if (displayType == 1) {
            tvGrade.visibility = View.VISIBLE
            // grade starts at 1, so the row opens on Constant.levelArray[0].
            tvGrade.text = Constant.levelArray[grade - 1]
        }
        // The WebView reads text as UTF-8, the same encoding that is passed to
        // loadDataWithBaseURL.
        web.settings.defaultTextEncodingName = "UTF-8"
        tvSubject.setOnClickListener(this)
        tvGrade.setOnClickListener(this)
    }

    override fun initData() {
        // The subject list arrives first; an empty list shows the empty hint and makes no guide
        // request.
        viewModel.subjectOrg.observe(this) {
            viewModel.showDialog(false)
            subjectList = it
            // The first subject is chosen until the student picks another.
            if (it.isNotEmpty()) {
                subjectId = it[0].id.toString()
                tvSubject.text = it[0].name
                requestContent()
            } else {
                showContent(null)
            }
        }
        // A null guide and a guide with null content both end in the empty hint through
        // showContent.
        viewModel.basicWebGuide.observe(this) {
            viewModel.showDialog(false)
            showContent(it?.content)
        }
        // This runs only with a cached orgId. Its answer drives the first guide request through
        // the subjectOrg observer above, so the observers must be attached before it.
        GetCacheInfoUtil.getInstance()?.userInfo?.orgId?.let {
            orgId = it
            viewModel.showDialog(true)
            viewModel.getSubjectOrg(it)
        }
    }

    /**
     * Type 1 asks by organisation, subject and grade; types 2 and 3 pass the type as text with the
     * subject. For example, grade 3 under type 1 sends "3", and type 2 sends "2" with the subject
     * id.
     */
    private fun requestContent() {
        viewModel.showDialog(true)
        if (displayType == 1) {
            viewModel.getBasicWebGuide(orgId, subjectId, grade.toString())
        } else {
            viewModel.getBasicWebGuide(displayType.toString(), subjectId)
        }
    }

    /**
     * No guide, or one without text, shows the empty hint.
     */
    private fun showContent(content: String?) {
        if (content.isNullOrEmpty()) {
            web.visibility = View.GONE
            tvEmpty.visibility = View.VISIBLE
        } else {
            tvEmpty.visibility = View.GONE
            web.visibility = View.VISIBLE
            // With a null base URL the HTML has no page address, so relative links and images
            // inside it don't resolve.
            web.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // The click is ignored until a subject list has arrived, since the dialog is built
            // from that list.
            R.id.tv_subject -> if (subjectList.isNotEmpty()) showSubject()
            R.id.tv_grade -> showGrade()
        }
    }

    private fun showSubject() {
        // Built from the list as it was at first open, like the other subject pickers.
        if (subjectDialog == null) {
            val names: MutableList<String> = ArrayList()
            for (bean in subjectList) names.add(bean.name.toString())
            subjectDialog = SingleColumnSelectorDialog(mContext(), 2, getString(R.string.title_choose_major), names)
            subjectDialog?.setOnDetermineClickListener(object : SingleColumnSelectorDialog.OnDetermineClickListener {
                override fun onDetermine(position: Int, title: String) {
                    subjectId = subjectList[position].id.toString()
                    tvSubject.text = title
                    subjectDialog?.dismiss()
                    requestContent()
                }
            })
        }
        subjectDialog?.show()
    }

    private fun showGrade() {
        if (gradeDialog == null) {
            // Built once from the whole of Constant.levelArray, so its positions match grade minus
            // one.
            gradeDialog = SingleColumnSelectorDialog(mContext(), 2, "选择级别", Constant.levelArray.toMutableList())
            gradeDialog?.setOnDetermineClickListener(object : SingleColumnSelectorDialog.OnDetermineClickListener {
                override fun onDetermine(position: Int, title: String) {
                    // Dialog positions are zero-based and grade is one-based: picking position 2
                    // makes grade 3 and shows Constant.levelArray[2].
                    grade = position + 1
                    tvGrade.text = title
                    gradeDialog?.dismiss()
                    requestContent()
                }
            })
        }
        gradeDialog?.show()
    }

    override fun showError(obj: Any) {
        // Shows the error's toString text as a short toast.
        Toast.makeText(mContext(), obj.toString(), Toast.LENGTH_SHORT).show()
    }
}
