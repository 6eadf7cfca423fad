/*
 * Drives one exam sign-up from a ticket code to a submitted application. The code arrives either
 * as an intent extra or from the entry field. Each view-model result triggers the next request in
 * a fixed chain: ticket check, then exam detail, then subject rule detail. That chain fills the
 * screen and ends by fixing subjectType, which decides what the bottom button does: open a further
 * step screen or post the application directly. Ids gathered along the chain are kept in fields
 * and reused by the click handler and the later submission observers.
 */
package com.meldevel.yiqiexa.ui.exam_relevant.exam_sign_up

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import com.google.gson.JsonObject
import com.jeremyliao.liveeventbus.LiveEventBus
import com.meldevel.pedestal_library.parent_class.BaseActivity
import com.meldevel.pedestal_library.utlie.GetCacheInfoUtil
import com.meldevel.yiqiexa.R
import com.meldevel.yiqiexa.ui.grade_text.dialog.SuccessfulRegistrationDialog

/**
 * Most views are bound in findViews during initView. The observers registered in initData read and
 * write the same String fields as onClick, so those fields hold whatever the latest ticket check
 * and exam detail delivered.
 */
class ExamSignUpDetailsActivity : BaseActivity<ExamSignUpDetailsViewModel>(), View.OnClickListener {
    private lateinit var rExchange: RelativeLayout
    private lateinit var edCode: EditText
    private lateinit var tvInquire: TextView
    private lateinit var scrollInfo: ScrollView
    private lateinit var ivType: ImageView
    private lateinit var tvName: TextView
    private lateinit var tvTime: TextView
    private lateinit var tvWay: TextView
    private lateinit var tvCandidateName: TextView
    private lateinit var tvNumber: TextView
    private lateinit var tvIdNumber: TextView
    private lateinit var tvExamMajor: TextView
    private lateinit var tvExamGrade: TextView
    private lateinit var tvTestName: TextView
    private lateinit var tvAddress: TextView
    private lateinit var tvUnit: TextView
    private lateinit var tvBut: TextView
    /**
     * Created lazily on the first success and reused afterwards. Both the plain apply path and the
     * question-submission path show this same instance.
     */
    private var dialog: SuccessfulRegistrationDialog? = null

    /**
     * Empty until a code comes from the intent or the entry field. It is copied into every extra
     * or payload as ticketNumber.
     */
    private var ticketNumber: String = ""
    private var examId: String = ""
    private var subjectId: String = ""
    private var subjectName: String = ""
    private var grade: String = ""
    private var ordersType: String = ""
    private var orgId: String = ""
    private var payAmount: String = ""
    /**
     * Stays -1 until the rule detail arrives. A button tap before then falls into the else branch
     * of onClick, which posts the application directly.
     */
    private var subjectType: Int = -1


    override fun initView() {
        findViews()
        // With a ticket supplied, loading starts at once behind a progress dialog. Without one,
        // the exchange layout is shown so the user can type a code and tap the inquire view.
        if (intent.hasExtra("ticketId")) {
            // A string template turns a null extra into the text "null" rather than null.
            ticketNumber = "${intent.getStringExtra("ticketId")}"
            viewModel.showDialog(true)
            viewModel.putExamTicketCheck(ticketNumber)
        } else {
            rExchange.visibility = View.VISIBLE
        }
    }

    override fun initData() {
        // Step one of the chain: the ticket check supplies the exam, subject and fee. These fields
        // must be non-null, because each !! throws otherwise. Only after storing them does it
        // request the exam detail.
        viewModel.getExamTicketCheck().observe(this) {
            examId = it.examId!!
            payAmount = it.fee!!
            subjectName = it.subjectName!!
            subjectId = it.subjectId!!
            grade = it.grade!!
            viewModel.getExamDetail(examId)
            tvExamMajor.text = it.subjectName
            tvExamGrade.text = it.grade + getString(R.string.title_level)
        }
        // Step two: stores the exam type and organisation, then requests the rule detail with
        // orgId, subjectId and grade. The subjectId and grade are the values saved in step one.
        viewModel.getExamDetail().observe(this) {
            ordersType = it.type!!
            orgId = it.orgId!!
            viewModel.getSubjectRuleDetail(orgId, subjectId, grade)
            // The exam type is compared with a fixed literal. Any other value, including null,
            // gets the offline icon.
            if (it.type == "线上") {
                ivType.setImageResource(R.mipmap.icon_test_online)
            } else {
                ivType.setImageResource(R.mipmap.icon_test_offline)
            }
            tvName.text = it.name
            tvTime.text = getString(R.string.title_examination_time) + it.ksStartTime
            tvWay.text = getString(R.string.title_examination_way) + it.type
            tvTestName.text = it.orgName
            tvAddress.text = it.orgAddress
            tvUnit.text = it.attachOrgName
            // Candidate fields are filled only when the cache holds student info; otherwise they
            // keep their layout defaults.
            var stuinfo = GetCacheInfoUtil.getInstance()?.getStudentInfo()
            if (stuinfo != null) {
                tvCandidateName.text = "${stuinfo.name}"
                tvNumber.text = "${stuinfo.phone}"
                tvIdNumber.text = "${stuinfo.cardNumber}"
            }
        }

        // Last step of the chain: fixes subjectType, labels the button, reveals the details and
        // closes the loading dialog opened in initView.
        viewModel.getSubjectRuleDetail().observe(this) {
            subjectType = it.subjectType!!
            val subjectType = it.subjectType
            // This must match the branches in onClick. For example, type 14 with grade "9" gets
            // the next-step label and opens the type-14 screen, while type 14 with grade "10" gets
            // the register label and posts directly.
            if ((subjectType != null && subjectType == 11) || subjectType == 13 || (subjectType == 14 && grade != "10")) {
                tvBut.text = getString(R.string.title_next_step)
            } else {
                tvBut.text = getString(R.string.title_register_now)
            }
            // The details stay hidden until this point, so the user cannot see the button before
            // subjectType is known.
            scrollInfo.visibility = View.VISIBLE
            viewModel.showDialog(false)
        }

        // Runs after postSubjectExamApply succeeds. The grade check reads the grade stored by the
        // ticket check.
        viewModel.getSubjectExamApply().observe(this) {
            // Guqin grade 10 also submits its exam question after applying
            if (subjectType == 14 && grade == "10") {
                viewModel.getClassList(orgId, grade,subjectId,"古琴十级")
            } else {
                if (dialog == null) {
                    dialog = SuccessfulRegistrationDialog(mActivity())
                }
                dialog!!.show()
            }
        }
        // Second stage of the grade-10 type-14 path: fetches the class list, then posts the
        // question payload built from examId, the cached user id and the class id.
        viewModel.getClassList().observe(this) {
            // A failed load (null) or an empty list leaves nothing to submit.
            if (it.isNullOrEmpty()) {
                showError("暂无考题")
                return@observe
            }
            // Requires cached user info with a user id; either being null throws here.
            var userInfo = GetCacheInfoUtil.getInstance()?.userInfo!!
            val jsonObject = JsonObject()
            jsonObject.addProperty("examId", examId)
            jsonObject.addProperty("studentId", userInfo.userId!!)
            // Only the first class is submitted.
            jsonObject.addProperty("questions", it[0].id)
            jsonObject.addProperty("remarks", "古琴十级")
            viewModel.postSubjectExamQuestion(jsonObject)
        }
        // Final success of the grade-10 type-14 path, answered with the same dialog as the direct
        // apply path.
        viewModel.getSubjectExamQuestion().observe(this) {
            if (dialog == null) {
                dialog = SuccessfulRegistrationDialog(mActivity())
            }
            dialog!!.show()
        }

        // Any post on this bus key closes the screen while it is at least started, whatever string
        // is sent.
        LiveEventBus.get<String>("refresh_exam_sign_up").observe(this) {
            finish()
        }

    }

    /**
     * Must run before anything touches the lateinit views; initView calls it first. It also pads
     * the action bar by the status bar height, because the status bar is made translucent.
     */
    private fun findViews() {
        setTranslucentStatus(true)
        layActionBar.setPadding(0, getStatusBarHeight(), 0, 0)
        rExchange = findViewById(R.id.r_exchange)
        edCode = findViewById(R.id.ed_code)
        tvInquire = findViewById(R.id.tv_inquire)
        scrollInfo = findViewById(R.id.scroll_info)
        ivType = findViewById(R.id.iv_type)
        tvName = findViewById(R.id.tv_name)
        tvTime = findViewById(R.id.tv_time)
        tvWay = findViewById(R.id.tv_way)
        tvCandidateName = findViewById(R.id.tv_candidate_name)
        tvNumber = findViewById(R.id.tv_number)
        tvIdNumber = findViewById(R.id.tv_id_number)
        tvExamMajor = findViewById(R.id.tv_exam_major)
        tvExamGrade = findViewById(R.id.tv_exam_grade)
        tvTestName = findViewById(R.id.tv_test_name)
        tvAddress = findViewById(R.id.tv_address)
        tvUnit = findViewById(R.id.tv_unit)
        tvBut = findViewById(R.id.tv_but)
        tvInquire.setOnClickListener(this)
        tvBut.setOnClickListener(this)
    }

    override fun setContentLayoutView(): Int {
        return R.layout.activity_exam_sign_up_details
    }

    /**
     * Errors from the view model and the empty-class-list case are shown as short toasts of their
     * string form.
     */
    override fun showError(obj: Any) {
        Toast.makeText(mContext(), obj.toString(), Toast.LENGTH_SHORT).show()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_but -> {
                // Types 11, 13 and type 14 below grade "10" each open their own screen with the
                // same extras and finish this one. All other cases post the application from here.
                when (subjectType) {
                    11 -> {
                        var intent = Intent(mContext(), ExamScopeActivity::class.java)
                        intent.putExtra("orgId", orgId)
                        intent.putExtra("examId", examId)
                        intent.putExtra("grade", grade)
                        intent.putExtra("ordersType", ordersType)
                        intent.putExtra("payAmount", payAmount)
                        intent.putExtra("subjectId", subjectId)
                        intent.putExtra("subjectName", subjectName)
                        intent.putExtra("ticketNumber", ticketNumber)
                        startActivity(intent)
                        finish()
                    }
                    13 -> {
                        var intent = Intent(mContext(), ExamPianoActivity::class.java)
                        intent.putExtra("orgId", orgId)
                        intent.putExtra("examId", examId)
                        intent.putExtra("grade", grade)
                        intent.putExtra("ordersType", ordersType)
                        intent.putExtra("payAmount", payAmount)
                        intent.putExtra("subjectId", subjectId)
                        intent.putExtra("subjectName", subjectName)
                        intent.putExtra("ticketNumber", ticketNumber)
                        startActivity(intent)
                        finish()

                    }
                    14 -> {
                        if (grade != "10") {
                            var intent = Intent(mContext(), ExamGuQinActivity::class.java)
                            intent.putExtra("orgId", orgId)
                            intent.putExtra("examId", examId)
                            intent.putExtra("grade", grade)
                            intent.putExtra("ordersType", ordersType)
                            intent.putExtra("payAmount", payAmount)
                            intent.putExtra("subjectId", subjectId)
                            intent.putExtra("subjectName", subjectName)
                            intent.putExtra("ticketNumber", ticketNumber)
                            startActivity(intent)
                            finish()
                        } else {
                            // The payload is built only when the cache yields a user id; otherwise
                            // the let chain yields null and nothing is posted, silently. payType
                            // is always "0".
                            GetCacheInfoUtil.getInstance()?.getUserInfo()?.userId?.let { userId ->
                                HashMap<String, String>().apply {
                                    put("examId", examId)
                                    put("grade", grade)
                                    put("ordersType", ordersType)
                                    put("payAmount", payAmount)
                                    put("payType", "0")
                                    put("studentId", userId)
                                    put("subjectId", subjectId)
                                    put("subjectName", subjectName)
                                    put("ticketNumber", ticketNumber)
                                }
                            }?.let { map ->
                                viewModel.postSubjectExamApply(
                                    map
                                )
                            }
                        }
                    }
                    else -> {
                        // This repeats the type-14 grade-10 payload. The difference is in the
                        // apply observer: here grade "10" alone does not trigger question
                        // submission unless subjectType is 14.
                        GetCacheInfoUtil.getInstance()?.getUserInfo()?.userId?.let { userId ->
                            HashMap<String, String>().apply {
                                put("examId", examId)
                                put("grade", grade)
                                put("ordersType", ordersType)
                                put("payAmount", payAmount)
                                put("payType", "0")
                                put("studentId", userId)
                                put("subjectId", subjectId)
                                put("subjectName", subjectName)
                                put("ticketNumber", ticketNumber)
                            }
                        }?.let { map ->
                            viewModel.postSubjectExamApply(
                                map
                            )
                        }
                    }
                }


            }
            R.id.tv_inquire -> {
                // A non-empty code replaces ticketNumber and restarts the chain from the ticket
                // check. The loading dialog is not reopened on this path, although the rule-detail
                // observer still closes it.
                if (edCode.text.toString().length > 0) {
                    ticketNumber = edCode.text.toString()
                    viewModel.putExamTicketCheck(edCode.text.toString())
                } else {
                    Toast.makeText(
                        mContext(),
                        getString(R.string.title_please_enter_redemption_code),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }
}
