/*
 * Shows one exam's details for the current student and lets the student start the exam from here.
 * initData requests the exam detail by examId. Its observer stores the exam fields, refills
 * examQuestions and then requests the subject rule. The rule observer uses subjectType to inflate
 * a subject-specific range layout into flContainer, and the builders read examQuestions and grade
 * from the detail step. The enter-exam button runs a chain through basicWebGuide, with typeId as
 * the shared state, and ends at userSig and startExam, which picks the exam activity and passes
 * the stored fields as extras. onRestart, the refresh_exam_scope event and a submitted question
 * each request the detail again.
 */
package com.meldevel.yiqiexa.ui.exam_relevant.my_exam

import android.content.Intent
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.meldevel.pedestal_library.bean.UserSigBean
import com.meldevel.pedestal_library.parent_class.BaseActivity
import com.meldevel.pedestal_library.utlie.GetCacheInfoUtil
import com.meldevel.yiqiexa.R
import com.meldevel.yiqiexa.dialog.CommitmentDialog
import com.meldevel.yiqiexa.dialog.GradingProcessDialog
import com.meldevel.yiqiexa.ui.exam_relevant.exam_sign_up.ExamGuQinActivity
import com.meldevel.yiqiexa.ui.exam_relevant.exam_sign_up.ExamPianoActivity
import com.meldevel.yiqiexa.ui.exam_relevant.exam_sign_up.ExamScopeActivity
import com.meldevel.yiqiexa.ui.exam_relevant.exam_sign_up.GuQinExamActivity
import com.meldevel.yiqiexa.ui.exam_relevant.exam_sign_up.GuQinUploadingActivity
import com.meldevel.yiqiexa.ui.exam_relevant.my_exam.adapter.ExamRangeAdapter
import com.meldevel.yiqiexa.ui.exam_relevant.my_exam.adapter.ResultAdapter
import com.meldevel.yiqiexa.ui.exam_relevant.my_exam.bean.ExamDetailsBean
import com.meldevel.yiqiexa.ui.exam_relevant.take_an_exam.art_exam.ArtExamActivity
import com.meldevel.yiqiexa.ui.exam_relevant.take_an_exam.recite_exam.ReciteExamActivity
import com.meldevel.yiqiexa.ui.grade_text.exam_data.ExamInfoDetailsActivity

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.jeremyliao.liveeventbus.LiveEventBus

import org.json.JSONObject

/** 考试详情 */

class ExamDetailsActivity: BaseActivity<ExamDetailsViewModel>() {

    /**
     * Each view is looked up on first access and the result is cached, so that first access must
     * happen after the content layout is set.
     */
    private val tvExamName by lazy {
        findViewById<TextView>(R.id.tv_exam_name)
    }
    private val tvExamMajor by lazy {
        findViewById<TextView>(R.id.tv_exam_major)
    }
    private val tvExamGrade by lazy {
         findViewById<TextView>(R.id.tv_exam_grade)
    }
    /**
     * This section is shown or hidden by the lShowMore row; see findViews.
     */
    private val lMore by lazy {
        findViewById<LinearLayout>(R.id.l_more)
    }

    private val tvCampusName by lazy {
        findViewById<TextView>(R.id.tv_campus_name)
    }
    private val tvAddress by lazy {
        findViewById<TextView>(R.id.tv_address)
    }
    private val tvStartExamTime by lazy {
        findViewById<TextView>(R.id.tv_start_exam_time)
    }
    private val tvEndExamTime by lazy {
        findViewById<TextView>(R.id.tv_end_exam_time)
    }
    private val tvUnit by lazy {
        findViewById<TextView>(R.id.tv_unit)
    }
    private val tvExamType by lazy {
        findViewById<TextView>(R.id.tv_exam_type)
    }

    private val tvCandidateName by lazy {
        findViewById<TextView>(R.id.tv_candidate_name)
    }
    private val tvPhone by lazy {
        findViewById<TextView>(R.id.tv_phone)
    }
    private val tvIdNumber by lazy {
        findViewById<TextView>(R.id.tv_id_number)
    }

    private val tvOrderRelated by lazy {
        findViewById<TextView>(R.id.tv_order_related)
    }

    /**
     * Tapping this row flips ivShowMore's selected state, and that state decides whether lMore is
     * visible.
     */
    private val lShowMore by lazy {
        findViewById<LinearLayout>(R.id.l_show_more)
    }
    private val ivShowMore by lazy {
        findViewById<ImageView>(R.id.iv_show_more)
    }

    //------------------------- 考试范围 ---------------------------
    private val flContainer by lazy {
        // This host holds only the range layout chosen by subjectType. It is emptied before each
        // rebuild so that repeated rule results do not stack layouts.
        findViewById<FrameLayout>(R.id.fl_container)
    }
    /**
     * The recite-layout views are assigned only in addViewRecite, so reading them before that
     * layout is inflated throws UninitializedPropertyAccessException.
     */
    private lateinit var recycleModern: RecyclerView
    private lateinit var recycleOld: RecyclerView
    private lateinit var recycleTell: RecyclerView


    /**
     * This is assigned only by addViewRange, which is used for subject types other than 11, 13 and
     * 14.
     */
    private lateinit var recycleRange: RecyclerView

    private lateinit var tvModern:TextView
    private lateinit var tvOld:TextView
    private lateinit var tvTell:TextView

    /**
     * The piano-layout views are assigned only in addViewPiano.
     */
    private lateinit var tv_etude: TextView
    private lateinit var recycle_etude: RecyclerView
    private lateinit var tv_baroque: TextView
    private lateinit var recycle_baroque: RecyclerView
    private lateinit var tv_sonata: TextView
    private lateinit var recycle_sonata: RecyclerView
    private lateinit var tv_optional: TextView
    private lateinit var recycle_optional: RecyclerView
    private lateinit var tv_basic_exercise: TextView
    private lateinit var recycle_basic_exercise: RecyclerView

    /**
     * Each rebuild creates the adapters again. Each one is fed a list filtered from examQuestions
     * by tag or remarks.
     */
    private lateinit var etudeAdapter: ExamRangeAdapter
    private lateinit var baroqueAdapter: ExamRangeAdapter
    private lateinit var sonataAdapter: ExamRangeAdapter
    private lateinit var optionalAdapter: ExamRangeAdapter
    private lateinit var basicExerciseAdapter: ExamRangeAdapter
    private lateinit var basicGuqinAdapter: ExamRangeAdapter

    private lateinit var tellAdapter: ExamRangeAdapter
    private lateinit var modernAdapter: ExamRangeAdapter
    private lateinit var oldAdapter: ExamRangeAdapter
    private lateinit var examAdapter: ExamRangeAdapter
    /**
     * These are visible only when grade is above 5.
     */
    private lateinit var ll_sonata:LinearLayout
    private lateinit var view_sonata:View
    //-------------------- 古琴范围 --------------------------------
    private lateinit var tv_A: TextView
    /**
     * The guqin-layout views are assigned in addViewGuqin. At grade 10 only ll_ten is visible; at
     * other grades only ll_a, ll_b and ll_basics are.
     */
    private lateinit var recycle_A: RecyclerView
    private lateinit var tv_B: TextView
    private lateinit var recycle_B: RecyclerView
    private lateinit var tv_guqin_basic_exercise: TextView
    private lateinit var recycle_guqin_basic_exercise: RecyclerView
    private lateinit var ll_ten: LinearLayout
    private lateinit var tv_ten: TextView
    private lateinit var recycle_ten: RecyclerView

    private lateinit var ll_a: LinearLayout
    private lateinit var ll_b: LinearLayout
    private lateinit var ll_basics: LinearLayout
    private lateinit var tenAdapter: ExamRangeAdapter
    private lateinit var aAdapter: ExamRangeAdapter
    private lateinit var bAdapter: ExamRangeAdapter




    private val lResult by lazy {
         findViewById<LinearLayout>(R.id.l_result)
    }
    private val tvResult by lazy {
       findViewById<TextView>(R.id.tv_result)
    }
    private val recycleResult by lazy {
        findViewById<RecyclerView>(R.id.recycle_result)
    }

    /**
     * This adapter is created only when the detail has both result text and a non-empty examJudge
     * list.
     */
    private lateinit var resultAdapter: ResultAdapter

    /**
     * The dialogs are kept in fields so that later steps of the chain can dismiss them.
     * gradingProcess is dismissed when the typeId 5 guide arrives.
     */
    private var commitmentDialog: CommitmentDialog? = null
    private var gradingProcess: GradingProcessDialog? = null

    /**
     * These stay empty until the first detail arrives. After that they are used as request
     * parameters and as intent extras.
     */
    var orgId: String = ""
    var subjectId: String = ""//科目id
    var examId: String = ""

    /**
     * This stays -1 until the rule detail arrives. addViewNull and startExam both branch on it.
     */
    var subjectType: Int = -1 //科目类型：11 朗诵，13 钢琴，14 古琴
    private var examName: String = ""
    /**
     * This is the exam's number from the detail response. It is forwarded as the "number" extra.
     */
    private var number: String = ""
    /**
     * This is filled in initView from the cached student number and passed as the "roomId" extra.
     */
    private var roomId: String = ""
    /**
     * This is parsed from examStudent.grade. It controls which sections show: sonata when above 5,
     * and the grade-ten section for guqin at 10.
     */
    var grade: Int = 0
    /**
     * This comes from the launching intent and defaults to 0. The enter-exam button appears only
     * when it is 1.
     */
    private var isCompleted: Int = 0
    var checkDate: String = "" //认证时间
    /**
     * These three are built with string templates, so a null source value becomes the text "null".
     * startExam checks detail against that text.
     */
    private var recount: String = ""
    private var question: String = ""
    private var detail: String = ""

    /**
     * This is passed to every subject-specific range adapter through setCompleted.
     */
    private var isShow = 0 //0 不显示，1 显示 "进入考场"按钮

    /**
     * The detail observer refills this list in place. The layout builders read it, and startExam
     * needs it to be non-empty.
     */
    var examQuestions: ArrayList<ExamDetailsBean.ExamQuestionsDTO> = arrayListOf()
    var duration: Int = 0 //考试时长
    /**
     * The basicWebGuide observer chooses which dialog to show from this value, so it must be set
     * before each getCommitment call.
     */
    var typeId = "2"//2：考级流程，5：考试承诺
    /**
     * This is forwarded as an extra and compared with "线上" in startExam's guqin branch.
     */
    private var type = "" //线上、现场
    override fun initView() {
        // The student number is cached as roomId; the !! throws if there is no cached student info
        // or number.
        findViews()
        roomId = GetCacheInfoUtil.getInstance()?.studentInfo?.number!!
    }

    /**
     * This is the layout the lazy view lookups resolve against.
     */
    override fun setContentLayoutView(): Int = R.layout.activity_exam_details

    override fun onRestart() {
        super.onRestart()
        // Returning to this screen from another activity reloads the detail, so the status, range
        // and result are current again.
        viewModel.getSubjectExamDetail(examId)
    }

    override fun initData() {
        viewModel.showDialog(true)
        // examId is a required extra, and a missing value throws here.
        examId = intent.getStringExtra("examId")!!
        // If the extra is missing this is 0, and the enter-exam button then stays hidden.
        isCompleted = intent.getIntExtra("isCompleted", 0)
        viewModel.getSubjectExamDetail(examId)
        // This runs for each detail result, both the first load and every refresh. It updates the
        // stored fields, the button and the labels, and then chains to the rule request.
        viewModel.subjectExamDetail.observe(this) {
            //考试信息
            orgId = it.orgId!!
            examName = it.name!!
            number = it.number!!
            type = it.type!!
            // orgId, name, number, type, examStudent and subjectId are all required, and a null in
            // any of them throws.
            subjectId = it.examStudent!!.subjectId!!

            // checkDate keeps its previous value, which starts as "", when the response has none.
            if(!TextUtils.isEmpty(it.examStudent!!.checkDate)){
                checkDate = it.examStudent!!.checkDate!!
            }

            // The grade goes through a string template before toInt. A grade of 6 becomes "6" and
            // then 6, while a null grade becomes "null" and toInt throws.
            grade = "${it.examStudent!!.grade}".toInt()
            recount = "${it.examStudent!!.recount}"
            question= "${it.examStudent!!.question}"
            detail= "${it.examResult?.detail}"
            // The rule request uses this response's org, subject and grade. Its observer then
            // builds the range area from examQuestions.
            viewModel.getSubjectRuleDetail(orgId,subjectId,grade.toString())

            //考试范围
            if (examQuestions.size > 0) examQuestions.clear()
            examQuestions.addAll(it.examQuestions!!)


            //进入考场按钮
            if(it.ksStatus == 4 && isCompleted == 1){
                isShow = 1
                btnRightText.setTextColor(ContextCompat.getColor(this,R.color.color_EF622A))
                btnRightText.text = getString(R.string.title_go_exam_room)
                btnRightText.visibility = View.VISIBLE
                btnRightText.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // This starts the chain: guide typeId 2, then the grading process dialog,
                        // then guide typeId 5, then the commitment dialog, then getUserSig, then
                        // startExam. Resetting to "2" makes every click restart at the grading
                        // process.
                        typeId = "2"
                        viewModel.getCommitment(typeId, orgId)
                    }
                })
            }else{
                btnRightText.visibility = View.GONE
            }

            tvExamName.text = it.name
            tvExamMajor.text = it.examStudent?.subjectName
            // The grade number is followed by the level suffix, so 6 is shown as "6" plus
            // title_level.
            tvExamGrade.text = "${it.examStudent!!.grade}" + getString(R.string.title_level)
            tvCampusName.text = it.orgName
            tvAddress.text = it.orgAddress
            tvStartExamTime.text = it.ksStartTime
            tvEndExamTime.text = it.ksStopTime
            tvUnit.text = it.attachOrgName
            tvExamType.text = it.type
            // The candidate fields come from the local cache, not from this response. If there is
            // no cached student, they keep whatever they showed before.
            val studentBean = GetCacheInfoUtil.getInstance()?.studentInfo
            if (studentBean != null) {
                tvCandidateName.text = studentBean.name
                tvPhone.text = studentBean.phone
                tvIdNumber.text = studentBean.cardNumber
            }
            // examOrders is required here, and a null value throws.
            tvOrderRelated.text = it.examOrders!!.number

            //考试结果
            val result = it.examResult?.result
            // The result section is shown only when the result text and the judge list are both
            // non-empty. Each time that holds, a new adapter is created and attached.
            if (!TextUtils.isEmpty(result) && !it.examJudge.isNullOrEmpty()) {
                tvResult.text = result
                resultAdapter = ResultAdapter()
                recycleResult.layoutManager = LinearLayoutManager(mContext())
                recycleResult.adapter = resultAdapter
                resultAdapter.setList(it.examJudge)

                lResult.visibility = View.VISIBLE
            }
        }
        viewModel.subjectRuleDetail.observe(this) {
            // The loading dialog shown at the start of initData is closed only when a rule result
            // arrives.
            viewModel.showDialog(false)

            // duration is required, and a null value throws.
            duration = it.duration!!
            //考试范围
            flContainer.removeAllViews()
            subjectType =it.subjectType!!
            Log.i("XXX", "subjectType: $subjectType")
           // When there are questions, the range is grouped by subject. When there are none, only
           // types 11, 13 and 14 get the empty layout with its pick button, and other types leave
           // the area blank.
           if(examQuestions.isNotEmpty()){
               when(it.subjectType){
                   11 ->addViewRecite()  //背诵考试
                   13 ->addViewPiano() // 钢琴考试
                   14 ->addViewGuqin()  //古琴考试
                    else ->addViewRange()
               }
           }else{
               if(it.subjectType ==11 || it.subjectType ==13 || it.subjectType ==14 ){
                   addViewNull()
               }
           }
        }
        // Another screen posts this event after the range changes, and the detail is then
        // reloaded.
        LiveEventBus.get("refresh_exam_scope", String::class.java).observe(this) {
            viewModel.getSubjectExamDetail(examId)
        }
        //无说明内容时直接获取签名，否则依次显示考级流程、考试承诺
        viewModel.basicWebGuide.observe(this) {
            // A null guide skips both dialogs and goes straight to the signature request.
            if(it ==null){
                viewModel.getUserSig()
            }else{
                // Only typeIds "2" and "5" show a dialog; any other value does nothing.
                when(typeId){
                    "2" -> {
                        showGradingProcess(it.content!!)
                    }
                    "5" ->{
                        // The grading dialog is closed before the commitment dialog opens, so only
                        // one of them is on screen.
                        gradingProcess?.dismiss()
                        showCommitment(it.content!!)
                    }
                }
            }
        }

        //考试完成后关闭当前页面
        LiveEventBus.get("exam_completed", String::class.java).observe(this) {
            finish()
        }

        //开始考试
        viewModel.userSig.observe(this) {
            // startExam accepts a null value and does nothing in that case.
            startExam(it)
        }


        //古琴十级：取第一个题目提交到考试范围
        viewModel.classList.observe(this) {
            // A failed load (null) or an empty list leaves nothing to submit.
            if (it.isNullOrEmpty()) {
                showError("暂无考题")
                return@observe
            }
            // The user info comes from the cache, and userId is required.
            val userInfo = GetCacheInfoUtil.getInstance()?.userInfo
            val jsonObject = JsonObject()
            jsonObject.addProperty("examId", examId)
            jsonObject.addProperty("studentId", userInfo!!.userId!!)
            // Only the first returned item's id is submitted, as "questions".
            jsonObject.addProperty("questions", it[0].id)
            jsonObject.addProperty("remarks", "古琴十级")
            viewModel.postSubjectExamQuestion(jsonObject)
        }

        //提交后刷新考试详情
        viewModel.subjectExamQuestion.observe(this) {
            viewModel.getSubjectExamDetail(examId)
        }
    }

    override fun showError(obj: Any) {
        // Any object is shown through its toString() in a short toast.
        Toast.makeText(
            mContext(),
            obj.toString(),
            Toast.LENGTH_SHORT
        ).show()
    }

    /**
     * The guqin layout is inflated and its sections are shown by grade. examQuestions is then
     * split by the exact remarks text. Items whose remarks match none of the four values are left
     * out. For example, three "A视频提交" items and one "基本功练习曲" item give "共3篇", "共0篇", "共1篇" and
     * "共0篇".
     */
    private fun addViewGuqin() {
        val inflater = layoutInflater
        val view: View = inflater.inflate(R.layout.layout_exam_details_guqin, null)
        // The layout is inflated with no parent, so the params are set here.
        flContainer.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        tv_A = view.findViewById(R.id.tv_A)
        recycle_A = view.findViewById(R.id.recycle_A)

        tv_B = view.findViewById(R.id.tv_B)
        recycle_B = view.findViewById(R.id.recycle_B)

        tv_guqin_basic_exercise = view.findViewById(R.id.tv_basic_exercise)
        recycle_guqin_basic_exercise = view.findViewById(R.id.recycle_basic_exercise)

        ll_ten = view.findViewById(R.id.ll_ten)
        tv_ten = view.findViewById(R.id.tv_ten)
        recycle_ten = view.findViewById(R.id.recycle_ten)

        ll_a = view.findViewById(R.id.ll_a)
        ll_b = view.findViewById(R.id.ll_b)
        ll_basics = view.findViewById(R.id.ll_basics)
        // Grade 10 shows only the single grade-ten section. Every other grade shows the A, B and
        // basic sections and hides the grade-ten one.
        if(grade ==10){
            ll_a.visibility = View.GONE
            ll_b.visibility = View.GONE
            ll_basics.visibility = View.GONE
            ll_ten.visibility = View.VISIBLE
        }else{
            ll_a.visibility = View.VISIBLE
            ll_b.visibility = View.VISIBLE
            ll_basics.visibility = View.VISIBLE
            ll_ten.visibility = View.GONE
        }

        val aList: MutableList<ExamDetailsBean.ExamQuestionsDTO> = ArrayList()
        val bList: MutableList<ExamDetailsBean.ExamQuestionsDTO> = ArrayList()
        val basic: MutableList<ExamDetailsBean.ExamQuestionsDTO> = ArrayList()
        val ten: MutableList<ExamDetailsBean.ExamQuestionsDTO> = ArrayList()


        for (i in examQuestions.indices) {
            //        A视频提交 B现场考评 基本功练习曲 古琴十级
            when (examQuestions[i].remarks) {
                "A视频提交" -> {
                    aList.add(examQuestions[i])
                }
                "B现场考评" -> {
                    bList.add(examQuestions[i])
                }
                "基本功练习曲" -> {
                    basic.add(examQuestions[i])
                }
                "古琴十级" -> {
                    ten.add(examQuestions[i])
                }
            }
        }

        // Each label shows the count of its own bucket, whether or not its section is visible.
        tv_A.text = "共" + aList.size + "篇"
        tv_B.text = "共" + bList.size + "篇"
        tv_guqin_basic_exercise.text = "共" + basic.size + "篇"
        tv_ten.text = "共" + ten.size + "篇"

        // Every section follows the same pattern. It gets a new adapter with isShow passed in, a
        // linear layout whose own vertical scrolling is off, and a click that opens that item's
        // detail.
        tenAdapter = ExamRangeAdapter()
        tenAdapter.setCompleted(isShow)
        // With vertical scrolling off inside the list, its items are laid out in the surrounding
        // page.
        recycle_ten.layoutManager = object : LinearLayoutManager(mContext()) {
            override fun canScrollVertically(): Boolean = false
        }
        recycle_ten.adapter = tenAdapter
        tenAdapter.setOnItemClickListener { _, _, i ->
            startExamInfoDetails(tenAdapter.getItem(i))
        }
        tenAdapter.setList(ten)

        aAdapter = ExamRangeAdapter()
        aAdapter.setCompleted(isShow)
        recycle_A.layoutManager = object : LinearLayoutManager(mContext()) {
            override fun canScrollVertically(): Boolean = false
        }
        recycle_A.adapter = aAdapter
        aAdapter.setOnItemClickListener { _, _, i ->
            startExamInfoDetails(aAdapter.getItem(i))
        }
        aAdapter.setList(aList)

        bAdapter = ExamRangeAdapter()
        bAdapter.setCompleted(isShow)
        recycle_B.layoutManager = object : LinearLayoutManager(mContext()) {
            override fun canScrollVertically(): Boolean = false
        }
        recycle_B.adapter = bAdapter
        bAdapter.setOnItemClickListener { _, _, i ->
            startExamInfoDetails(bAdapter.getItem(i))
        }
        bAdapter.setList(bList)

        basicGuqinAdapter = ExamRangeAdapter()
        basicGuqinAdapter.setCompleted(isShow)
        recycle_guqin_basic_exercise.layoutManager = object : LinearLayoutManager(mContext()) {
            override fun canScrollVertically(): Boolean = false
        }
        recycle_guqin_basic_exercise.adapter = basicGuqinAdapter
        basicGuqinAdapter.setOnItemClickListener { _, _, i ->
            startExamInfoDetails(basicGuqinAdapter.getItem(i))
        }
        basicGuqinAdapter.setList(basic)

    }

    /**
     * The piano layout is inflated and examQuestions is split by the exact tag text into five
     * buckets. Items with any other tag are left out.
     */
    private fun addViewPiano() {
        val inflater = layoutInflater
        val view: View = inflater.inflate(R.layout.layout_exam_details_piano, null)
        flContainer.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        tv_etude = view.findViewById(R.id.tv_etude)
        recycle_etude = view.findViewById(R.id.recycle_etude)

        tv_baroque = view.findViewById(R.id.tv_baroque)
        recycle_baroque = view.findViewById(R.id.recycle_baroque)

        tv_sonata = view.findViewById(R.id.tv_sonata)
        recycle_sonata = view.findViewById(R.id.recycle_sonata)

        tv_optional = view.findViewById(R.id.tv_optional)
        recycle_optional = view.findViewById(R.id.recycle_optional)

        tv_basic_exercise = view.findViewById(R.id.tv_basic_exercise)
        recycle_basic_exercise = view.findViewById(R.id.recycle_basic_exercise)

        ll_sonata = view.findViewById(R.id.ll_sonata)
        view_sonata = view.findViewById(R.id.view_sonata)
        // The sonata section and its divider appear only above grade 5: grade 6 shows them and
        // grade 5 hides them. The sonata bucket and its count are still filled either way.
        if(grade >5){
            ll_sonata.visibility = View.VISIBLE
            view_sonata.visibility = View.VISIBLE
        }else{
            ll_sonata.visibility = View.GONE
            view_sonata.visibility = View.GONE
        }

        val etude: MutableList<ExamDetailsBean.ExamQuestionsDTO> = ArrayList()
        val baroque: MutableList<ExamDetailsBean.ExamQuestionsDTO> = ArrayList()
        val sonata: MutableList<ExamDetailsBean.ExamQuestionsDTO> = ArrayList()
        val optional: MutableList<ExamDetailsBean.ExamQuestionsDTO> = ArrayList()
        val basic: MutableList<ExamDetailsBean.ExamQuestionsDTO> = ArrayList()

        for (index in examQuestions.indices) {
            when (examQuestions[index].tag) {
                "练习曲" -> {//练习曲
                    etude.add(examQuestions[index])
                }
                "巴洛克" -> {//巴洛克
                    baroque.add(examQuestions[index])
                }
                "奏鸣曲" -> {//奏鸣曲
                    sonata.add(examQuestions[index])
                }
                "自选乐曲" -> {//自选乐曲
                    optional.add(examQuestions[index])
                }
                "基本练习" -> {// 基本练习
                    basic.add(examQuestions[index])
                }
            }
        }
        // For example, two "练习曲" items give "共2篇".
        tv_etude.text = "共" + etude.size + "篇"
        tv_baroque.text = "共" + baroque.size + "篇"
        tv_sonata.text = "共" + sonata.size + "篇"
        tv_optional.text = "共" + optional.size + "篇"
        tv_basic_exercise.text = "共" + basic.size + "篇"

        // Each piano section is wired the same way as the guqin sections: a new adapter, isShow
        // passed in, a non-scrolling list and a click through to startExamInfoDetails.
        etudeAdapter = ExamRangeAdapter()
        etudeAdapter.setCompleted(isShow)
        recycle_etude.layoutManager = object : LinearLayoutManager(mContext()) {
            override fun canScrollVertically(): Boolean = false
        }
        recycle_etude.adapter = etudeAdapter
        etudeAdapter.setOnItemClickListener { _, _, i ->
            startExamInfoDetails(etudeAdapter.getItem(i))
        }
        etudeAdapter.setList(etude)

        baroqueAdapter = ExamRangeAdapter()
        baroqueAdapter.setCompleted(isShow)
        recycle_baroque.layoutManager = object : LinearLayoutManager(mContext()) {
            override fun canScrollVertically(): Boolean = false
        }
        recycle_baroque.adapter = baroqueAdapter
        baroqueAdapter.setOnItemClickListener { _, _, i ->
            startExamInfoDetails(baroqueAdapter.getItem(i))
        }
        baroqueAdapter.setList(baroque)

        sonataAdapter = ExamRangeAdapter()
        sonataAdapter.setCompleted(isShow)
        recycle_sonata.layoutManager = object : LinearLayoutManager(mContext()) {
            override fun canScrollVertically(): Boolean = false
        }
        recycle_sonata.adapter = sonataAdapter
        sonataAdapter.setOnItemClickListener { _, _, i ->
            startExamInfoDetails(sonataAdapter.getItem(i))
        }
        sonataAdapter.setList(sonata)

        optionalAdapter = ExamRangeAdapter()
        optionalAdapter.setCompleted(isShow)
        recycle_optional.layoutManager = object : LinearLayoutManager(mContext()) {
            override fun canScrollVertically(): Boolean = false
        }
        recycle_optional.adapter = optionalAdapter
        optionalAdapter.setOnItemClickListener { _, _, i ->
            startExamInfoDetails(optionalAdapter.getItem(i))
        }
        optionalAdapter.setList(optional)

        basicExerciseAdapter = ExamRangeAdapter()
        basicExerciseAdapter.setCompleted(isShow)
        recycle_basic_exercise.layoutManager = object : LinearLayoutManager(mContext()) {
            override fun canScrollVertically(): Boolean = false
        }
        recycle_basic_exercise.adapter = basicExerciseAdapter
        basicExerciseAdapter.setOnItemClickListener { _, _, i ->
            startExamInfoDetails(basicExerciseAdapter.getItem(i))
        }
        basicExerciseAdapter.setList(basic)

    }

    /**
     * The recite layout is inflated and examQuestions is split by tag into three buckets: "现代诗文",
     * "古诗文" and "讲述表达". Other tags are left out.
     */
    private fun addViewRecite() {
        val inflater = layoutInflater
        val view: View = inflater.inflate(R.layout.layout_exam_details_range_recite, null)
        flContainer.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        tvModern = view.findViewById(R.id.tv_modern)
        recycleModern = view.findViewById(R.id.recycle_modern)

        tvOld = view.findViewById(R.id.tv_old)
        recycleOld = view.findViewById(R.id.recycle_old)

        tvTell = view.findViewById(R.id.tv_tell)
        recycleTell = view.findViewById(R.id.recycle_tell)

        val modern: MutableList<ExamDetailsBean.ExamQuestionsDTO> = ArrayList()
        val old: MutableList<ExamDetailsBean.ExamQuestionsDTO> = ArrayList()
        val tell: MutableList<ExamDetailsBean.ExamQuestionsDTO> = ArrayList()

        for (index in examQuestions.indices) {
            when (examQuestions[index].tag) {
                "现代诗文" -> {//现代诗文
                    modern.add(examQuestions[index])
                }
                "古诗文" -> {//古诗文
                    old.add(examQuestions[index])
                }
                "讲述表达" -> {//讲述表达
                    tell.add(examQuestions[index])
                }
            }
        }
        // Each count label shows the size of its bucket, for example "共0篇" when no item has that
        // tag.
        tvModern.text = "共" + modern.size + "篇"
        tvOld.text = "共" + old.size + "篇"
        tvTell.text = "共" + tell.size + "篇"

        // The three recite sections are wired like the others: a new adapter with isShow passed
        // in, a non-scrolling list and a click that opens the item's detail.
        modernAdapter = ExamRangeAdapter()
        modernAdapter.setCompleted(isShow)
        recycleModern.layoutManager = object : LinearLayoutManager(mContext()) {
            override fun canScrollVertically(): Boolean = false
        }
        recycleModern.adapter = modernAdapter
        modernAdapter.setOnItemClickListener { _, _, i ->
            startExamInfoDetails(modernAdapter.getItem(i))
        }
        modernAdapter.setList(modern)

        oldAdapter = ExamRangeAdapter()
        oldAdapter.setCompleted(isShow)
        recycleOld.layoutManager = object : LinearLayoutManager(mContext()) {
            override fun canScrollVertically(): Boolean = false
        }
        recycleOld.adapter = oldAdapter
        oldAdapter.setOnItemClickListener { _, _, i ->
            startExamInfoDetails(oldAdapter.getItem(i))
        }
        oldAdapter.setList(old)

        tellAdapter = ExamRangeAdapter()
        tellAdapter.setCompleted(isShow)
        recycleTell.layoutManager = object : LinearLayoutManager(mContext()) {
            override fun canScrollVertically(): Boolean = false
        }
        recycleTell.adapter = tellAdapter
        tellAdapter.setOnItemClickListener { _, _, i ->
            startExamInfoDetails(tellAdapter.getItem(i))
        }
        tellAdapter.setList(tell)

    }
    /** 考试范围-详情 */
    private fun startExamInfoDetails(item: ExamDetailsBean.ExamQuestionsDTO) {
        // The detail screen is opened with file_type 1 and the item id as a string. A null id is
        // sent as the text "null" because of the template.
        val intent = Intent(mContext(), ExamInfoDetailsActivity::class.java)
        intent.putExtra("file_type", 1)
        intent.putExtra("file_id", "${item.id}")
        startActivity(intent)
    }

    /**
     * This path is used for subject types other than 11, 13 and 14. The whole question list goes
     * into one adapter, with no filtering and no setCompleted call.
     */
    private fun addViewRange() {
        val inflater = layoutInflater
        val view: View = inflater.inflate(R.layout.layout_exam_details_range, null)
        flContainer.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        recycleRange = view.findViewById(R.id.recycle_range)
        recycleRange.layoutManager = object : LinearLayoutManager(mContext()) {
            override fun canScrollVertically(): Boolean = false
        }
        examAdapter = ExamRangeAdapter()
        recycleRange.adapter = examAdapter
        // The click sends the same extras as startExamInfoDetails, built inline here.
        examAdapter.setOnItemClickListener { _, _, i ->
            val intent = Intent(mContext(), ExamInfoDetailsActivity::class.java)
            intent.putExtra("file_type", 1)
            intent.putExtra("file_id", "${examAdapter.getItem(i).id}")
            startActivity(intent)
        }
        examAdapter.setList(examQuestions)
    }
    private lateinit var tvGoRange: TextView
    /**
     * This layout is shown when there are no questions for types 11, 13 or 14, and its button lets
     * the student pick a range. For guqin at grade 10 there is no picker: the button requests the
     * "古琴十级" class list, and the classList observer submits its first item. All other cases open
     * the subject's picker with type 1 and the same org, subject, grade and exam extras.
     */
    private fun addViewNull() {
        val inflater = layoutInflater
        val view: View = inflater.inflate(R.layout.layout_exam_details_range_null, null)
        flContainer.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        tvGoRange = view.findViewById(R.id.tv_go_range)

        tvGoRange.setOnClickListener {
            // The guqin grade-ten check comes before the subject switch, so those students never
            // reach the picker screen.
            if(subjectType ==14 && grade==10){
                viewModel.getClassList(orgId, grade.toString(), subjectId,"古琴十级")
            }else{
                when(subjectType){
                    11->{//背诵
                        val intent = Intent(mContext(), ExamScopeActivity::class.java)
                        intent.putExtra("type", 1)
                        intent.putExtra("orgId", orgId)
                        intent.putExtra("subjectId", subjectId)
                        intent.putExtra("grade", grade.toString())
                        intent.putExtra("examId", examId)
                        startActivity(intent)
                    }
                    13->{//钢琴
                        val intent = Intent(mContext(), ExamPianoActivity::class.java)
                        intent.putExtra("type", 1)
                        intent.putExtra("orgId", orgId)
                        intent.putExtra("subjectId", subjectId)
                        intent.putExtra("grade", grade.toString())
                        intent.putExtra("examId", examId)
                        startActivity(intent)
                    }
                    else ->{//古琴
                        val intent = Intent(mContext(), ExamGuQinActivity::class.java)
                        intent.putExtra("type", 1)
                        intent.putExtra("orgId", orgId)
                        intent.putExtra("subjectId", subjectId)
                        intent.putExtra("grade", grade.toString())
                        intent.putExtra("examId", examId)
                        startActivity(intent)
                    }
                }

            }
        }
    }


    private fun findViews() {
        // The status bar is made translucent, and the action bar is padded by the status bar
        // height so its content sits below the status bar.
        setTranslucentStatus(true)
        layActionBar.setPadding(0, getStatusBarHeight(), 0, 0)

        lShowMore.setOnClickListener {
            //展开收起
            ivShowMore.isSelected = !ivShowMore.isSelected
            // The first tap sets selected to true and shows lMore. The next tap clears it and
            // hides lMore again.
            lMore.visibility = if (ivShowMore.isSelected) View.VISIBLE else View.GONE

        }
    }

    /** 考级流程说明*/
    private fun showGradingProcess(content:String) {
        // A new dialog is created each time with the guide content. It is not dismissed here; the
        // basicWebGuide observer closes it when the typeId "5" guide arrives.
        gradingProcess = GradingProcessDialog(mContext(), content)
        gradingProcess?.setSureOnClick {
            // typeId has to change before the request, because the basicWebGuide observer uses it
            // to choose the commitment dialog.
            typeId ="5"
            viewModel.getCommitment(typeId,orgId)
        }
        gradingProcess?.show()
    }

    /** 考试承诺*/
    private fun showCommitment(content:String) {
        // On confirm, the signature is requested and the dialog then closes. The userSig observer
        // carries on to startExam.
        commitmentDialog = CommitmentDialog(mContext(),content)
        commitmentDialog?.setOnSureClickListener(object : CommitmentDialog.OnSureClickListener {
            override fun onSureClick() {
                //获取签名
                viewModel.getUserSig()
                commitmentDialog?.dismiss()
            }
        })

        commitmentDialog?.show()
    }
    private fun startExam(userSigBean: UserSigBean?) {
        try {
            // Nothing happens when the signature is missing or there are no questions. Types 11
            // and 13 both open ReciteExamActivity. Type 14 chooses by the stage in detail, and any
            // other type opens ArtExamActivity.
            if (userSigBean != null && examQuestions.isNotEmpty()) {
                val intent = Intent()
                when (subjectType) {
                  11 -> {  // 背诵考试
                        intent.setClass(mContext(), ReciteExamActivity::class.java)
                    }
                    13 -> { // 钢琴考试
                        intent.setClass(mContext(), ReciteExamActivity::class.java)
                    }
                    // 古琴考试：stage 1 首次考试（最多两次），stage 2 上传视频，其它线上进入考场
                    14 -> {
                        // detail is "null" text when the response had no exam result, because of
                        // the string template, so both checks mean that no attempt has been
                        // recorded yet.
                        if(TextUtils.isEmpty(detail) || detail == "null"){
                            intent.setClass(mContext(), GuQinExamActivity::class.java)
                        }else{
                            val jsonObject = JSONObject(detail)
                            // Both keys must be present and hold integers. Otherwise get or the
                            // cast throws, the catch below logs it, and no screen opens.
                            val stage = jsonObject.get("stage") as Int
                            val recount = jsonObject.get("recount") as Int
                            when(stage){
                                1->{
                                    // Stage 1 allows two attempts. A recount of 0 or 1 opens the
                                    // exam with that count, and 2 or more shows a toast and stops.
                                    if(recount < 2){
                                        intent.setClass(mContext(), GuQinExamActivity::class.java)
                                        intent.putExtra("count",recount)
                                    }else{
                                        Toast.makeText(mContext(),"考试已超过两次",Toast.LENGTH_SHORT).show()
                                        return
                                    }

                                }
                                2->{
                                    intent.setClass(mContext(), GuQinUploadingActivity::class.java)
                                }
                                else->{
                                    // Any stage other than 1 or 2 goes online only when type is
                                    // "线上". Otherwise a toast explains that the exam is on site
                                    // and nothing is started.
                                    if(type == "线上"){
                                        intent.setClass(mContext(), ReciteExamActivity::class.java)
                                    }else{
                                        Toast.makeText(mContext(),"现场考评需在线下考点进行，如有疑问请联系考点老师",Toast.LENGTH_SHORT).show()
                                        return
                                    }
                                }

                            }

                        }


                    }
                    else -> {  //  其他学科
                        intent.setClass(mContext(), ArtExamActivity::class.java)
                    }
                }
                // Every branch that does not return gets these same extras.
                intent.putExtra("appId", userSigBean.appId)
                intent.putExtra("userSig", userSigBean.userSig)
                intent.putExtra("orgId", orgId)
                intent.putExtra("subjectId", subjectId)
                intent.putExtra("grade", grade.toString())
                intent.putExtra("examName", examName)
                intent.putExtra("number", number)
                intent.putExtra("examId", examId)
                intent.putExtra("roomId", roomId)
                intent.putExtra("subjectType", subjectType.toString())
                intent.putExtra("checkDate", checkDate)
                // This passes the recount field string from examStudent. The Int parsed from
                // detail is sent only as "count".
                intent.putExtra("recount", recount)
                intent.putExtra("question",question)
                // The full question list is sent as a JSON string made by Gson.
                intent.putExtra("questionList", Gson().toJson(examQuestions))
                intent.putExtra("type", type)
                startActivity(intent)
            }
        } catch (e: Exception) {
            // Any exception in this method, such as a bad detail JSON, is only logged, and no exam
            // screen opens.
            Log.i("XXX", "startExam: ${e.message}")
        }

    }

}
