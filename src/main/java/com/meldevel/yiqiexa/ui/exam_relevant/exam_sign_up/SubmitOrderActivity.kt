/*
 * Shows an exam sign-up summary, then either submits the registration or opens a subject-specific
 * step. initData requests the exam detail. Its observer fills the views, resolves subjectId from
 * subjectName, and then requests the fee and the subject rule. The rule sets subjectType, which
 * picks the button label and the click route. Codes 11, 13 and 14 below grade 10 open another
 * screen, and every other case posts an application whose order id leads to PayActivity. The
 * grade-10 Guqin case first posts a question. Most fields are filled by observers, so a click
 * before the replies arrive sends their defaults.
 */
package com.meldevel.yiqiexa.ui.exam_relevant.exam_sign_up

import android.annotation.SuppressLint
import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.google.gson.JsonObject
import com.meldevel.pedestal_library.dialog.CommonDialog
import com.meldevel.pedestal_library.parent_class.BaseActivity
import com.meldevel.pedestal_library.utlie.GetCacheInfoUtil
import com.meldevel.yiqiexa.R
import com.meldevel.yiqiexa.network.getErrorMsg
import com.meldevel.yiqiexa.ui.exam_relevant.my_exam.MyExamActivity
import com.meldevel.yiqiexa.ui.mine.my_order.MyOrderDetailsActivity
import com.meldevel.yiqiexa.ui.mine.my_order.PayActivity
import org.json.JSONObject
import rxhttp.wrapper.exception.ParseException

class SubmitOrderActivity :
    BaseActivity<SubmitOrderVM>() {
    /**
     * Kotlin's toString on a null String? returns the text "null", so a missing extra becomes
     * "null" and never a Kotlin null.
     */
    private val examId by lazy {
        intent.getStringExtra("examId").toString()
    }
    /**
     * The grade is kept as text, so later checks compare it with "10" as a string; a missing extra
     * gives "0".
     */
    private val grade by lazy {
        intent.getIntExtra("grade", 0).toString()
    }
    /**
     * These fields start empty and are filled by the LiveData observers in initData; submitApply
     * and the click routes send whatever they hold at click time.
     */
    private var ordersType = ""
    private var orgId = ""
    private var payAmount = ""
    private val subjectName by lazy {
        intent.getStringExtra("subjectName").toString()
    }
    private var studentId = ""
    private var subjectId = ""
    /**
     * -1 means the subject rule has not arrived; the click handler then takes its else branch and
     * submits directly.
     */
    private var subjectType = -1
    private var orderId = ""
    private lateinit var mIvType: ImageView
    private lateinit var mTvName: TextView
    private lateinit var mTvTime: TextView
    private lateinit var mTvWay: TextView
    private lateinit var mTvTestName: TextView
    private lateinit var mTvAddress: TextView
    private lateinit var mTvUnit: TextView
    private lateinit var mTvCandidateName: TextView
    private lateinit var mTvNumber: TextView
    private lateinit var mTvIdNumber: TextView
    private lateinit var mTvExamMajor: TextView
    private lateinit var mTvExamGrade: TextView
    private lateinit var mTvBut: TextView
    private lateinit var mTvPrice: TextView
    /**
     * Binds every view field; this must run before any observer writes to a view, or the lateinit
     * access throws.
     */
    private fun initViews() {
        mIvType = findViewById(R.id.iv_type)
        mTvName = findViewById(R.id.tv_name)
        mTvTime = findViewById(R.id.tv_time)
        mTvWay = findViewById(R.id.tv_way)
        mTvCandidateName = findViewById(R.id.tv_candidate_name)
        mTvNumber = findViewById(R.id.tv_number)
        mTvIdNumber = findViewById(R.id.tv_id_number)
        mTvExamMajor = findViewById(R.id.tv_exam_major)
        mTvExamGrade = findViewById(R.id.tv_exam_grade)
        mTvTestName = findViewById(R.id.tv_test_name)
        mTvAddress = findViewById(R.id.tv_address)
        mTvUnit = findViewById(R.id.tv_unit)
        mTvPrice = findViewById(R.id.tv_price)
        mTvBut = findViewById(R.id.tv_but)
    }

    /**
     * Treats the error as a ParseException and branches on its server error code; any other code
     * is shown as a short toast.
     */
    @SuppressLint("SetTextI18n")
    override fun showError(error: Any) {
        val parseError = error as ParseException
        // Already registered for this exam: confirming sets result 1, closes this screen and opens
        // MyExamActivity.
        if (parseError.errorCode == "1101001") {
            val dialog = CommonDialog(
                mContext(), "", "本场考试已报名", "返回", "查看详情"
            )
            dialog.setSureOnClick {
                dialog.dismiss()
                setResult(1)
                finish()
                startActivity(Intent(mContext(), MyExamActivity::class.java))
            }
            dialog.show()
        } else if (parseError.errorCode == "1101002") {
            // Here the error message holds JSON whose "id" is the unpaid order, and confirming
            // opens that order's details.
            val jsonObject = JSONObject(parseError.getErrorMsg())
            val id = jsonObject.get("id").toString()
            val dialog = CommonDialog(
                mContext(), "", "本场考试存在未付款的报名订单，如需重新报名，请先取消原订单", "返回", "查看订单"
            )
            dialog.setSureOnClick {
                dialog.dismiss()
                val intent = Intent(mContext(), MyOrderDetailsActivity::class.java)
                intent.putExtra("order_id", id)
                startActivity(intent)
            }
            dialog.show()
        } else {
            Toast.makeText(mContext(), parseError.getErrorMsg(), Toast.LENGTH_SHORT).show()
        }
    }

    override fun initData() {
        if (examId != null) viewModel.getExamDetail(examId)
        // Fills the page once the exam detail arrives, then chains the fee and rule requests,
        // which both need the resolved subjectId.
        viewModel.examDetail.observe(this) {
            ordersType = it.type.toString()
            orgId = it.orgId.toString()
            // A later match overwrites an earlier one; with no match, subjectId stays "" and is
            // still sent below.
            it.refExamSubjectList!!.forEach { subject ->
                if (subject.subjectName.equals(subjectName)) {
                    subjectId = subject.subjectId.toString()
                }
            }
            // The online type picks the online icon, and any other value shows the offline one.
            if (it.type == "线上") {
                mIvType.setImageResource(R.mipmap.icon_test_online)
            } else {
                mIvType.setImageResource(R.mipmap.icon_test_offline)
            }
            mTvName.text = it.name
            mTvTime.text = getString(R.string.title_examination_time) + it.ksStartTime
            mTvWay.text = getString(R.string.title_examination_way) + it.type
            mTvTestName.text = it.orgName
            mTvAddress.text = it.orgAddress
            mTvUnit.text = it.attachOrgName
            mTvExamMajor.text = subjectName
            mTvExamGrade.text = "$grade" + "级"
            // studentId comes from the cached student, not from the exam; without a cached student
            // it stays "" for submitApply.
            val studentInfo = GetCacheInfoUtil.getInstance()?.studentInfo
            studentInfo?.let { item ->
                studentId = item.id.toString()
                mTvCandidateName.text = item.name.toString()
                mTvNumber.text = item.phone.toString()
                mTvIdNumber.text = item.cardNumber.toString()
            }
            viewModel.getPayDetail(it.orgId!!, subjectId, grade)
            viewModel.getSubjectRuleDetail(it.orgId!!, subjectId, grade)
        }
        // Only the first fee entry is used; it is shown and kept as payAmount for submitApply, the
        // next-step screens and PayActivity.
        viewModel.payDetail.observe(this) {
            payAmount = it[0].fee.toString()
            mTvPrice.text = it[0].fee.toString()
        }
        // The apply result is the order id. It is stored because the grade-10 Guqin path reaches
        // gotoPay only after two more responses.
        viewModel.subjectExamApply.observe(this) {
            orderId = it
            // Guqin grade 10 attaches its exam question before going to payment
            if (subjectType == 14 && grade == "10") {
                viewModel.getClassList(orgId, grade, subjectId, "古琴十级")
            } else {
                gotoPay(orderId)
            }
        }
        viewModel.subjectRuleDetail.observe(this) {
            // Example: 14 with grade "8" shows the next-step label, 14 with grade "10" shows the
            // register label, and 12 shows the register label.
            subjectType = it!!.subjectType!!
            if (it.subjectType == 11 || subjectType == 13 || (subjectType == 14 && grade != "10")) {
                mTvBut.text = getString(R.string.title_next_step)
            } else {
                mTvBut.text = getString(R.string.title_register_now)
            }
        }
        // Posts the first class's id as the question, together with examId and the logged-in
        // user's userId, which differs from the studentId sent in the application.
        viewModel.classList.observe(this) {
            val userInfo = GetCacheInfoUtil.getInstance()?.userInfo
            val jsonObject = JsonObject()
            jsonObject.addProperty("examId", examId)
            jsonObject.addProperty("studentId", userInfo?.userId!!)
            jsonObject.addProperty("questions", it[0].id)
            jsonObject.addProperty("remarks", "古琴十级")
            viewModel.postSubjectExamQuestion(jsonObject)
        }
        // The question post ends the Guqin chain, and payment uses the order id saved from the
        // apply response.
        viewModel.subjectExamQuestion.observe(this) {
            gotoPay(orderId)
        }
    }

    /**
     * type 0 and the stored payAmount go to PayActivity along with the order id.
     */
    private fun gotoPay(orderId: String) {
        val intent = Intent(mContext(), PayActivity::class.java)
        intent.putExtra("payAmount", payAmount)
        intent.putExtra("id", orderId)
        intent.putExtra("type", 0)
        startActivity(intent)
    }

    override fun initView() {
        setTranslucentStatus(true)
        // Because the status bar is translucent, the action bar is pushed down by the status-bar
        // height so it is not covered.
        layActionBar.setPadding(0, getStatusBarHeight(), 0, 0)
        initViews()
        mTvBut.setOnClickListener {
            // Routes by subjectType. For 11, 13, or 14 below grade 10, it hands all collected
            // fields to the matching screen and closes this one. For grade-10 Guqin and every
            // other value, including the unloaded -1, it calls submitApply.
            when (subjectType) {
                11 -> {
                    val intent = Intent(mContext(), ExamScopeActivity::class.java)
                    intent.putExtra("orgId", orgId)
                    intent.putExtra("examId", examId)
                    intent.putExtra("grade", grade)
                    intent.putExtra("ordersType", ordersType)
                    intent.putExtra("payAmount", payAmount)
                    intent.putExtra("subjectId", subjectId)
                    intent.putExtra("subjectName", subjectName)
                    intent.putExtra("payType", 1)
                    startActivity(intent)
                    finish()
                }
                13 -> {
                    val intent = Intent(mContext(), ExamPianoActivity::class.java)
                    intent.putExtra("orgId", orgId)
                    intent.putExtra("examId", examId)
                    intent.putExtra("grade", grade)
                    intent.putExtra("ordersType", ordersType)
                    intent.putExtra("payAmount", payAmount)
                    intent.putExtra("subjectId", subjectId)
                    intent.putExtra("subjectName", subjectName)
                    intent.putExtra("payType", 1)
                    startActivity(intent)
                    finish()
                }
                14 -> {
                    if (grade != "10") {
                        val intent = Intent(mContext(), ExamGuQinActivity::class.java)
                        intent.putExtra("orgId", orgId)
                        intent.putExtra("examId", examId)
                        intent.putExtra("grade", grade)
                        intent.putExtra("ordersType", ordersType)
                        intent.putExtra("payAmount", payAmount)
                        intent.putExtra("subjectId", subjectId)
                        intent.putExtra("subjectName", subjectName)
                        intent.putExtra("payType", 1)
                        startActivity(intent)
                        finish()
                    } else {
                        submitApply()
                    }
                }
                else -> {
                    submitApply()
                }
            }
        }
    }

    /**
     * Sends every field as a string with payType fixed to "1"; the reply arrives through
     * subjectExamApply, and a server error goes to showError.
     */
    private fun submitApply() {
        val hashMap = hashMapOf<String, String>()
        hashMap["examId"] = examId
        hashMap["grade"] = grade
        hashMap["ordersType"] = ordersType
        hashMap["payAmount"] = payAmount
        hashMap["payType"] = "1"
        hashMap["studentId"] = studentId
        hashMap["subjectId"] = subjectId
        hashMap["subjectName"] = subjectName
        viewModel.postSubjectExamApply(hashMap)
    }

    override fun setContentLayoutView(): Int {
        return R.layout.activity_submit_order
    }
}
