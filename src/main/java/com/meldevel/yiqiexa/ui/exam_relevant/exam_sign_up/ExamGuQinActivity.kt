/*
 * Lets a student pick exam repertoire for a graded subject, from two "A" lists for video
 * submission and two "B" lists for on-site assessment, and then either signs up for the exam or
 * only saves that choice. initView reads the intent extras and wires the submit button. initData
 * sets up the four lists, their selection rules and the view-model observers. A submit checks
 * counts per grade tier and builds comma-joined ID strings; when type is 0 it posts the
 * application first and sends the chosen questions only once the order ID arrives. The questions
 * result then leads to payment, a success dialog, or a refresh event and close.
 */
package com.meldevel.yiqiexa.ui.exam_relevant.exam_sign_up

import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.jeremyliao.liveeventbus.LiveEventBus
import com.meldevel.pedestal_library.dialog.CommonDialog
import com.meldevel.pedestal_library.parent_class.BaseActivity
import com.meldevel.pedestal_library.utlie.GetCacheInfoUtil
import com.meldevel.yiqiexa.R
import com.meldevel.yiqiexa.network.getErrorMsg
import com.meldevel.yiqiexa.ui.exam_relevant.my_exam.MyExamActivity
import com.meldevel.yiqiexa.ui.grade_text.adapter.ExamQuestionsAdapter
import com.meldevel.yiqiexa.ui.grade_text.dialog.SuccessfulRegistrationDialog
import com.meldevel.yiqiexa.ui.mine.my_order.MyOrderDetailsActivity
import com.meldevel.yiqiexa.ui.mine.my_order.PayActivity
import org.json.JSONObject
import rxhttp.wrapper.exception.ParseException

/**
 * Grade is kept as a String, and every tier test compares it as text, character by character, so
 * "8" > "7" holds.
 */
class ExamGuQinActivity : BaseActivity<ExamGuQinViewModel>() {
    private lateinit var mTvAClass: TextView
    private lateinit var mRvAClass: RecyclerView
    private lateinit var mLlAClass: LinearLayout
    private lateinit var mRvAClassTwo: RecyclerView
    private lateinit var mLlAClassTwo: LinearLayout
    private lateinit var mTvBClass: TextView
    private lateinit var mRvBClass: RecyclerView
    private lateinit var mLlBClass: LinearLayout
    private lateinit var mRvBClassTwo: RecyclerView
    private lateinit var mLlBClassTwo: LinearLayout
    private lateinit var mTvSignUp: TextView

    private lateinit var classAAdapter: ExamQuestionsAdapter
    private lateinit var classATwoAdapter: ExamQuestionsAdapter
    private lateinit var classBAdapter: ExamQuestionsAdapter
    private lateinit var classBTwoAdapter: ExamQuestionsAdapter

    /**
     * Counts selections for video submission. The A one-class list raises it; below grade 5 the
     * two-class list sets it to 1 instead.
     */
    private var o_num = 0
    /**
     * Counts selections in the A two-class list from grade 5 up; its sum with o_num is capped at
     * 2.
     */
    private var t_num = 0
    /**
     * 0 means sign-up with an order; any other value only submits the chosen questions and closes.
     */
    private var type = 0
    private var orgId = ""
    private var ticketNumber = ""
    private var examId = ""
    private var subjectId = ""
    private var subjectName = ""
    private var grade = ""
    private var ordersType = ""
    private var payAmount = ""
    /**
     * Holds the comma-terminated IDs of selected A items, e.g. "12,34,", rebuilt on each submit;
     * questionsB holds the B picks the same way.
     */
    private var questions = ""
    private var questionsB = ""
    /**
     * Set from the apply result and used later for payment.
     */
    private var orderId = ""
    /**
     * Holds the intent's int payType as text; "1" sends the user to payment after the questions
     * are saved.
     */
    private var payType = "0"

    /**
     * Created on first use and reused for later successes.
     */
    private var dialog: SuccessfulRegistrationDialog? = null

    override fun setContentLayoutView(): Int {
        return R.layout.activity_exam_gu_qin
    }

    /**
     * The cast assumes every error passed in is a ParseException; the error code picks one of
     * three reactions.
     */
    override fun showError(obj: Any) {
        // Already registered: the sure button returns result code 1, closes this screen and opens
        // the user's exam list.
        if ((obj as ParseException).errorCode=="1101001"){
            val confirmAgain = CommonDialog(
                this.mContext(),
                "",
                "本场考试已报名",
                "返回",
                "查看详情"
            )
            confirmAgain.setSureOnClick {
                confirmAgain.dismiss()
                setResult(1)
                finish()
                startActivity(Intent(this.mContext(),MyExamActivity::class.java))
            }
            confirmAgain.show()
        }else if (obj.errorCode=="1101002"){
            val errorMsg = getErrorMsg(obj)
            val jsonObject = JSONObject(errorMsg)
            val idExist = jsonObject.get("id").toString()
            val confirmAgain = CommonDialog(
                this.mContext(),
                "",
                "本场考试存在未付款的报名订单，如需重新报名，请先取消原订单",
                "返回",
                "查看订单"
            )
            confirmAgain.setSureOnClick {
                confirmAgain.dismiss()
                val intent = Intent(this.mContext(), MyOrderDetailsActivity::class.java)
                intent.putExtra("order_id",idExist)
                startActivity(intent)
            }
            confirmAgain.show()
        }else{
            Toast.makeText(
                this.mContext(),
                getErrorMsg(obj),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * initData reads grade and type, so it depends on them being set here first; a missing string
     * extra becomes the text "null" through toString().
     */
    override fun initView() {
        setTranslucentStatus(true)
        layActionBar.setPadding(0, getStatusBarHeight(), 0, 0)
        initViews()

        type = intent.getIntExtra("type", 0)
        orgId = intent.getStringExtra("orgId").toString()
        subjectId = intent.getStringExtra("subjectId").toString()
        grade = intent.getStringExtra("grade").toString()
        examId = intent.getStringExtra("examId").toString()
        payType = intent.getIntExtra("payType", 0).toString()
        // Only the sign-up flow needs the order fields; the scope-only flow just relabels the
        // button.
        if (type == 0) {
            ordersType = intent.getStringExtra("ordersType").toString()
            payAmount = intent.getStringExtra("payAmount").toString()
            subjectName = intent.getStringExtra("subjectName").toString()
            ticketNumber = "${intent.getStringExtra("ticketNumber")}"
        } else {
            mTvSignUp.text = "确定考试范围"
        }

        mTvSignUp.setOnClickListener {
            // Cleared first because the select helpers append to these strings; without the reset
            // a second tap would resend earlier IDs.
            questions = ""
            questionsB = ""
            isASelect()
            // Above 7, the form needs two video picks plus one from each B list. From 5 to 7 it
            // needs two video picks and one B one-class pick. Lower grades need one video pick and
            // one B one-class pick. The first failing rule shows its toast and stops the submit.
            if (grade > "7") {
                if (o_num + t_num < 2) {
                    Toast.makeText(
                        this,
                        "视频上传选项2首",
                        Toast.LENGTH_SHORT
                    ).show()
                    return@setOnClickListener
                }
                // isBSelect and isBTwoSelect also append to questionsB, so they must run here,
                // before the request is built.
                if (!isBSelect()) {
                    Toast.makeText(
                        this,
                        "现场考评限定一类中选项1首",
                        Toast.LENGTH_SHORT
                    ).show()
                    return@setOnClickListener
                }
                if (!isBTwoSelect()) {
                    Toast.makeText(
                        this,
                        "现场考评限定二类中选项1首",
                        Toast.LENGTH_SHORT
                    ).show()
                    return@setOnClickListener
                }
            } else if (grade > "4") {
                if (o_num + t_num < 2) {
                    Toast.makeText(
                        this,
                        "视频上传选项2首",
                        Toast.LENGTH_SHORT
                    ).show()
                    return@setOnClickListener
                }
                if (!isBSelect()) {
                    Toast.makeText(
                        this,
                        "现场考评限定一类中选项1首",
                        Toast.LENGTH_SHORT
                    ).show()
                    return@setOnClickListener
                }
            } else {
                if (o_num < 1) {
                    Toast.makeText(
                        this,
                        "视频提交选题一首",
                        Toast.LENGTH_SHORT
                    ).show()
                    return@setOnClickListener
                }
                if (!isBSelect()) {
                    Toast.makeText(
                        this,
                        "现场考评限定一类中选项1首",
                        Toast.LENGTH_SHORT
                    ).show()
                    return@setOnClickListener
                }
            }
            // Nothing is sent if no cached user ID is found.
            GetCacheInfoUtil.getInstance()?.getUserInfo()?.userId?.let {
                // Sign-up posts only the application; the question lists follow in the
                // subjectExamApply observer once the order ID is known.
                if (type == 0) {
                    showDialog("报名中...")
                    val requestHashMap = HashMap<String, String>()
                    requestHashMap["examId"] = examId
                    requestHashMap["grade"] = grade
                    requestHashMap["ordersType"] = ordersType
                    requestHashMap["payAmount"] = payAmount
                    requestHashMap["payType"] = payType
                    requestHashMap["studentId"] = it
                    requestHashMap["subjectId"] = subjectId
                    requestHashMap["subjectName"] = subjectName
                    requestHashMap["ticketNumber"] = ticketNumber
                    viewModel.postSubjectExamApply(requestHashMap)
                } else {
                    showDialog("")
                    val jsonObjectA = JsonObject()
                    jsonObjectA.addProperty("examId", examId)
                    jsonObjectA.addProperty("studentId", it)
                    jsonObjectA.addProperty("questions", questions)
                    jsonObjectA.addProperty("remarks", "A视频提交")
                    val jsonObjectB = JsonObject()
                    jsonObjectB.addProperty("examId", examId)
                    jsonObjectB.addProperty("studentId", it)
                    jsonObjectB.addProperty("questions", questionsB)
                    jsonObjectB.addProperty("remarks", "B现场考评")
                    viewModel.postSubjectExamQuestion(jsonObjectA, jsonObjectB)
                }
            }
        }
    }

    override fun initData() {
        // Below 5, the A one-class block and the B two-class block are hidden; from 5 to 7, only
        // the B two-class block is hidden.
        if (grade < "5") {
            mLlAClass.visibility = View.GONE
            mLlBClassTwo.visibility = View.GONE
        } else if (grade < "8") {
            mLlBClassTwo.visibility = View.GONE
            mTvAClass.text = "（选项2首，至少1个限定二类）"
        } else {
            mTvAClass.text = "（限定一类和二类任选，选项2首）"
            mTvBClass.text = "（限定一类、限定二类中各任选 1 首）"
        }
        // Both A and B first load the one-class category; the two-class lists are requested from
        // the observers below once these arrive.
        viewModel.getClassList(orgId, grade, subjectId, "限定一类")
        viewModel.getClassBList(orgId, grade, subjectId, "限定一类")

        //一类
        classAAdapter = ExamQuestionsAdapter()
        mRvAClass.layoutManager = LinearLayoutManager(this)
        mRvAClass.adapter = classAAdapter
        // Tapping a selected item always deselects it and lowers o_num.
        classAAdapter.setOnItemClickListener { _, _, position ->
            val item = classAAdapter.getItem(position)
            if (item.isSelect) {
                item.isSelect = false
                o_num--
                classAAdapter.notifyItemChanged(position)
            } else {
                Log.d("TAG", "initData: $o_num $t_num")

                // Above grade 7, any mix of up to two picks is allowed. Otherwise one one-class
                // pick is allowed, and none once t_num is 2. E.g. grade "6", o_num 0, t_num 1:
                // allowed, and o_num becomes 1. A second one-class tap then fails o_num < 1 and
                // shows the one-class limit toast.
                if (if (grade > "7") o_num + t_num < 2 else t_num != 2 && o_num < 1) {
                    o_num++
                    item.isSelect = true
                    classAAdapter.notifyItemChanged(position)
                } else {
                    if (grade > "7") {
                        Toast.makeText(
                            this,
                            "视频上传最多选项2首",
                            Toast.LENGTH_SHORT
                        ).show()
                    } else if (t_num == 2) {
                        Toast.makeText(
                            this,
                            "视频上传最多选项2首",
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        Toast.makeText(
                            this,
                            "限定一类最多选项1首",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }
        }

        //二类
        classATwoAdapter = ExamQuestionsAdapter()
        mRvAClassTwo.layoutManager = LinearLayoutManager(this)
        mRvAClassTwo.adapter = classATwoAdapter
        classATwoAdapter.setOnItemClickListener { _, _, position ->
            val item = classATwoAdapter.getItem(position)
            // From grade 5 up, this list toggles like a multi-select that shares the cap of two
            // with o_num.
            if (grade > "4") {
                if (item.isSelect) {
                    t_num--
                    item.isSelect = false
                    classATwoAdapter.notifyItemChanged(position)
                } else {
                    Log.d("TAG", "initData: $o_num $t_num")
                    if ((grade > "4" && t_num + o_num < 2) || (grade <= "4" && t_num < 1)) {
                        t_num++
                        item.isSelect = true
                        classATwoAdapter.notifyItemChanged(position)
                    } else {
                        if (grade > "4") {
                            Toast.makeText(
                                this,
                                "视频上传最多选项2首",
                                Toast.LENGTH_SHORT
                            ).show()
                        } else {
                            Toast.makeText(
                                this,
                                "视频上传最多选项1首",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }
            } else {
                // Below grade 5 the list acts as a single choice. Tapping the selected item does
                // nothing; tapping another clears all others. o_num is fixed at 1, so the submit
                // check for one video pick passes.
                if (item.isSelect) {
                } else {
                    for (datum in classATwoAdapter.data) {
                        datum.isSelect = false
                    }
                    o_num = 1
                    item.isSelect = true
                    classATwoAdapter.notifyDataSetChanged()
                }
            }
        }

        //B一类
        classBAdapter = ExamQuestionsAdapter()
        mRvBClass.layoutManager = LinearLayoutManager(this)
        mRvBClass.adapter = classBAdapter
        // Single choice: a selected item cannot be cleared by tapping it, and picking another
        // clears the rest, so isBSelect finds at most one.
        classBAdapter.setOnItemClickListener { _, _, position ->
            val item = classBAdapter.getItem(position)
            if (item.isSelect) {
            } else {
                for (datum in classBAdapter.data) {
                    datum.isSelect = false
                }
                item.isSelect = true
                classBAdapter.notifyDataSetChanged()
            }
        }

        //B二类
        classBTwoAdapter = ExamQuestionsAdapter()
        mRvBClassTwo.layoutManager = LinearLayoutManager(this)
        mRvBClassTwo.adapter = classBTwoAdapter
        // Same single-choice rule as the B one-class list.
        classBTwoAdapter.setOnItemClickListener { _, _, position ->
            val item = classBTwoAdapter.getItem(position)
            if (item.isSelect) {
            } else {
                for (datum in classBTwoAdapter.data) {
                    datum.isSelect = false
                }
                item.isSelect = true
                classBTwoAdapter.notifyDataSetChanged()
            }
        }

        // Each one-class result triggers the matching two-class request, so the requests run one
        // after the other.
        viewModel.classList.observe(this) {
            classAAdapter.setList(it)
            viewModel.getClassATwoList(orgId, grade, subjectId, "限定二类")
        }
        viewModel.classATwoList.observe(this) {
            classATwoAdapter.setList(it)
        }
        viewModel.classBList.observe(this) {
            classBAdapter.setList(it)
            viewModel.getClassBTwoList(orgId, grade, subjectId, "限定二类")
        }
        viewModel.classBTwoList.observe(this) {
            classBTwoAdapter.setList(it)
        }
        // The apply result is the order ID, and both question sets are posted only after it
        // arrives. The !! calls assume the cached user info checked before submit is still
        // present.
        viewModel.subjectExamApply.observe(this) {
            orderId = it
            val userInfo = GetCacheInfoUtil.getInstance()?.getUserInfo()
            val jsonObjectA = JsonObject()
            jsonObjectA.addProperty("examId", examId)
            jsonObjectA.addProperty("studentId", userInfo!!.userId!!)
            jsonObjectA.addProperty("questions", questions)
            jsonObjectA.addProperty("remarks", "A视频提交")
            val jsonObjectB = JsonObject()
            jsonObjectB.addProperty("examId", examId)
            jsonObjectB.addProperty("studentId", userInfo.userId!!)
            jsonObjectB.addProperty("questions", questionsB)
            jsonObjectB.addProperty("remarks", "B现场考评")
            viewModel.postSubjectExamQuestion(jsonObjectA, jsonObjectB)
        }
        // Once the questions are saved, payType "1" goes to payment with the order ID. Otherwise
        // sign-up shows the success dialog, and the scope flow posts "refresh_exam_scope" on
        // LiveEventBus and closes.
        viewModel.subjectExamQuestion.observe(this) {
            run {
                if (payType=="1"){
                    gotoPay(orderId)
                }else{
                    if (type == 0) {
                        if (dialog == null) {
                            dialog = SuccessfulRegistrationDialog(mActivity())
                        }
                        dialog!!.show()
                    } else {
                        LiveEventBus
                            .get<String>("refresh_exam_scope")
                            .post("refresh_exam_scope")
                        finish()
                    }
                }
            }
        }
    }

    private fun initViews() {
        mTvAClass = findViewById(R.id.tv_A_class)
        mRvAClass = findViewById(R.id.rv_A_class)
        mLlAClass = findViewById(R.id.ll_A_class)
        mRvAClassTwo = findViewById(R.id.rv_A_class_two)
        mLlAClassTwo = findViewById(R.id.ll_A_class_two)
        mTvBClass = findViewById(R.id.tv_B_class)
        mRvBClass = findViewById(R.id.rv_B_class)
        mLlBClass = findViewById(R.id.ll_B_class)
        mRvBClassTwo = findViewById(R.id.rv_B_class_two)
        mLlBClassTwo = findViewById(R.id.ll_B_class_two)
        mTvSignUp = findViewById(R.id.tv_sign_up)
    }

    /**
     * Appends every selected ID from both A lists to questions, in list order, each followed by a
     * comma; it returns nothing, since the caller checks the counts.
     */
    private fun isASelect() {
        for (bean in classAAdapter.data) {
            if (bean.isSelect) {
                questions += bean.id + ","
            }
        }
        for (bean in classATwoAdapter.data) {
            if (bean.isSelect) {
                questions += bean.id + ","
            }
        }
    }

    /**
     * Appends the first selected B one-class ID to questionsB and reports whether one exists.
     */
    private fun isBSelect(): Boolean {
        for (bean in classBAdapter.data) {
            if (bean.isSelect) {
                questionsB += bean.id + ","
                return true
            }
        }
        return false
    }

    /**
     * Works like isBSelect for the B two-class list. It is called only above grade 7, after
     * isBSelect succeeded, so questionsB then holds two IDs.
     */
    private fun isBTwoSelect(): Boolean {
        for (bean in classBTwoAdapter.data) {
            if (bean.isSelect) {
                questionsB += bean.id + ","
                return true
            }
        }
        return false
    }

    //去付款
    private fun gotoPay(id: String) {
        // Passes the amount and order ID with type 0, then finishes this screen so going back does
        // not return to the form.
        val intent = Intent(mContext(), PayActivity::class.java)
        intent.putExtra("payAmount", payAmount)
        intent.putExtra("id", id)
        intent.putExtra("type", 0)
        startActivity(intent)
        finish()

    }
}
