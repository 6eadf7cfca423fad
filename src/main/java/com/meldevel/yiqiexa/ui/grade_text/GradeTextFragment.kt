/*
 * Drives the grade-exam home screen: a campus selector, a banner of notices, a card for the exam
 * in progress, and links to the sign-up, guide, notice, certificate, material and my-exam screens.
 * `initData` subscribes to the ViewModel's LiveData. Reloads on refresh, resume, unhide and bus
 * events fetch the exam in progress, whose first item fills the exam fields here and chains an
 * exam-detail request and then a rule-detail request. Tapping the go button on the card checks
 * that state, may show a process dialog and then a commitment dialog, and ends in a user-sig
 * request whose result `startExam` uses to open an exam screen. The campus list cached in MMKV
 * under "student_campus" gates most clicks.
 */
package com.meldevel.yiqiexa.ui.grade_text

import android.content.Intent
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.jeremyliao.liveeventbus.LiveEventBus
import com.meldevel.pedestal_library.bean.StudentBean
import com.meldevel.pedestal_library.bean.UserSigBean
import com.meldevel.pedestal_library.parent_class.BaseFragment
import com.meldevel.pedestal_library.utlie.GetCacheInfoUtil
import com.meldevel.pedestal_library.utlie.TimeUtil
import com.meldevel.yiqiexa.R
import com.meldevel.yiqiexa.adaptet.BannerImageAdapter
import com.meldevel.yiqiexa.bean.BannerBean
import com.meldevel.yiqiexa.dialog.CommitmentDialog
import com.meldevel.yiqiexa.dialog.EndTheExamNewDialog
import com.meldevel.yiqiexa.dialog.GradingProcessDialog
import com.meldevel.yiqiexa.dialog.NoCampusBoundDialog
import com.meldevel.yiqiexa.ui.exam_relevant.exam_sign_up.ExamGuQinActivity
import com.meldevel.yiqiexa.ui.exam_relevant.exam_sign_up.ExamPianoActivity
import com.meldevel.yiqiexa.ui.exam_relevant.exam_sign_up.ExamScopeActivity
import com.meldevel.yiqiexa.ui.exam_relevant.exam_sign_up.ExamSignUpActivity
import com.meldevel.yiqiexa.ui.exam_relevant.exam_sign_up.GuQinExamActivity
import com.meldevel.yiqiexa.ui.exam_relevant.exam_sign_up.GuQinUploadingActivity
import com.meldevel.yiqiexa.ui.exam_relevant.my_exam.MyExamActivity
import com.meldevel.yiqiexa.ui.exam_relevant.my_exam.bean.ExamDetailsBean
import com.meldevel.yiqiexa.ui.exam_relevant.take_an_exam.art_exam.ArtExamActivity
import com.meldevel.yiqiexa.ui.exam_relevant.take_an_exam.recite_exam.ReciteExamActivity
import com.meldevel.yiqiexa.ui.grade_text.bean.ExamInProgressBean
import com.meldevel.yiqiexa.ui.grade_text.bean.StudentCampusBean
import com.meldevel.yiqiexa.ui.grade_text.exam_data.ExamInfoActivity
import com.meldevel.yiqiexa.ui.grade_text.popup.StudentCampusPopup
import com.meldevel.yiqiexa.ui.grade_text.second_level.CertificateQueryActivity
import com.meldevel.yiqiexa.ui.grade_text.second_level.ContentDisplayActivity
import com.meldevel.yiqiexa.ui.mine.my_news.MyNewsActivity
import com.meldevel.yiqiexa.utlie.setNoLayout
import com.meldevel.yiqiexa.utlie.setYesLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tencent.mmkv.MMKV
import com.youth.banner.Banner
import com.youth.banner.listener.OnPageChangeListener

import org.json.JSONObject

/**
 * Supplies the layout, view binding and data setup to `BaseFragment` through its overrides. It is
 * also the shared click listener for the entry views registered in `findViews`; the news button
 * uses its own lambda, so the campus gate in `onClick` does not apply to it.
 */
class GradeTextFragment : BaseFragment<GradeTextViewModel>(), View.OnClickListener {

    private lateinit var lTop: LinearLayout
    private lateinit var lAddress: LinearLayout
    private lateinit var tvAddress: TextView
    private lateinit var ivAddress: ImageView
    private lateinit var fNews: FrameLayout
    private lateinit var ivHint: View
    private lateinit var lBanner: LinearLayout
    private lateinit var banner: Banner<BannerBean, BannerImageAdapter>
    private lateinit var bannerLinear: LinearLayout
    /**
     * Rebuilt by `addIndicator` on each banner load; the page listener reads this field, so it
     * always indexes the latest dots.
     */
    private lateinit var indicators: ArrayList<ImageView>
    private lateinit var refreshLayout: SmartRefreshLayout
    private lateinit var rTest: RelativeLayout
    private lateinit var ivTest: ImageView
    private lateinit var tvTestTitle: TextView
    private lateinit var ivGo: ImageView
    private lateinit var tvTestTime: TextView
    private lateinit var tvTestMechanism: TextView
    private lateinit var tvTestAddress: TextView
    private lateinit var lEnroll: LinearLayout
    private lateinit var lProcess: LinearLayout
    private lateinit var lNotice: LinearLayout
    private lateinit var lGuide: LinearLayout
    private lateinit var tvMyExam: LinearLayout
    private lateinit var tvQuery: LinearLayout
    private lateinit var tvMaterial: LinearLayout

    private var studentCampusPopup: StudentCampusPopup? = null
    var commitmentDialog: CommitmentDialog? = null
    private var noCampusBoundDialog: NoCampusBoundDialog? = null

    /**
     * Set from the rule detail; `onClick` adds five to it when it computes the time after which
     * entry is refused.
     */
    private var duration: Int = 0

    // 考试类型，线上还是线下
    private var examType = ""

    // 后台时间
    private var checkDate = ""

    // 报名
    var orgId = ""
    /**
     * `orgId`, this, `grade` and `examId` come from the exam in progress and feed the detail,
     * rule, process, class-list and exam-start requests. An empty in-progress result hides the
     * card but leaves these values as they were.
     */
    var subjectId = ""
    var grade = ""
    /**
     * Stays -1 until a rule detail arrives. The values 11, 13 and 14 select the picker and exam
     * screens; any other value falls to the defaults.
     */
    var subjectType = -1
    var examId = ""
    /**
     * Replaced whenever an exam detail arrives; while it is empty, the go button asks the student
     * to pick questions and `startExam` does nothing.
     */
    private val examQuestions = ArrayList<ExamDetailsBean.ExamQuestionsDTO>()

    /**
     * Holds the last non-empty campus list. An empty result clears only the MMKV cache, and the
     * click gate reads that cache rather than this field.
     */
    private var studentCampusList: List<StudentCampusBean>? = null
    override fun setResource(): Int {
        return R.layout.fragment_grade_text
    }

    override fun initView(rootView: View) {
        findViews(rootView)
    }

    override fun initData() {
        // The request is issued before observing; LiveData hands the observer the latest value
        // once it is attached.
        viewModel.getStudentCampus()
        viewModel.studentCampus.observe(this) {
            // 缓存下校区
            val mmkv = MMKV.defaultMMKV()
            // The JSON cache is what `ifBindingCampus` reads. The loop writes the name for every
            // current item, so the last current one wins; if none is current, the label keeps its
            // text.
            if (it != null && it.isNotEmpty()) {
                mmkv.encode("student_campus", Gson().toJson(it))
                studentCampusList = it
                for (item in it) {
                    if (item.isCurrent == true) {
                        tvAddress.text = item.simpleName
                    }
                }

            } else {
                mmkv.remove("student_campus")
                tvAddress.text = getString(R.string.title_please_select_campus)
            }
        }
        viewModel.getInformAppList()
        // A null or empty list hides the banner section, and that visibility decides whether
        // `onStart`, `onStop` and `onDestroy` touch the banner.
        viewModel.informAppList.observe(this) {
            if (it == null || it.isEmpty()) {
                lBanner.visibility = View.GONE
            } else {
                startBanner(it)
            }
        }
        // Ends the pull-to-refresh on every result, including an empty one; only the first exam in
        // the list is shown.
        viewModel.examAgoing.observe(this) {
            refreshLayout.finishRefresh() // 完成下拉刷新
            if (it == null || it.isEmpty()) {
                rTest.visibility = View.GONE
            } else {
                setExamAgoingData(it[0])
            }
        }
        // One LiveData serves both the process request and the commitment request, so `typeId`
        // tells which step returned. A null result skips the dialogs and goes straight to the user
        // sig. The content is force-unwrapped, so a null content throws.
        viewModel.basicWebGuide.observe(this) {
            if (it == null) {
                viewModel.getUserSig()
            } else {
                if (typeId == "2") {
                    showGradingProcess(it.content!!)
                } else if (typeId == "5") {
                    gradingProcess?.dismiss()
                    showCommitment(it.content!!)
                }
            }
        }

        // Force-unwrapped: a rule detail without a duration or subject type throws here.
        viewModel.subjectRuleDetail.observe(this) {
            duration = it.duration!!
            subjectType = it.subjectType!!
        }
        // `toString` on a null value gives "null"; `startExam` treats that string like an empty
        // detail. This step also chains the rule-detail request using the fields set by
        // `setExamAgoingData`.
        viewModel.subjectExamDetail.observe(this) {
            number = it.number!!
            recount = it.examStudent!!.recount.toString() // 已考次数
            question = it.examStudent!!.question.toString() // 已选题目数量
            detail = it.examResult?.detail.toString() // 考情 已有数据
            viewModel.getSubjectRuleDetail(orgId,subjectId,grade)
            examQuestions.clear()
            examQuestions.addAll(it.examQuestions!!)
        }
        // `autoRefresh` fires the refresh listener, which asks for campuses and the exam in
        // progress again, so campuses are requested twice after a switch.
        viewModel.switchStudentCampus.observe(this) {
            // 重新获取学生校区 刷新数据
            viewModel.getStudentCampus()
            refreshLayout.autoRefresh()
        }
        viewModel.userSig.observe(this) {
            startExam(it)
        }
        // Posts the first class's id as the chosen questions for the current exam and student; an
        // empty list or a missing cached user throws. The reply at `subjectExamQuestion` re-reads
        // the exam detail, which refills `examQuestions`.
        viewModel.classList.observe(this) {
            val instance = GetCacheInfoUtil.getInstance()
            val userInfo = instance?.userInfo
            val params = JsonObject()
            params.addProperty("examId", examId)
            params.addProperty("studentId", userInfo!!.userId!!)
            params.addProperty("questions", it[0].id)
            params.addProperty("remarks", "古琴十级")
            viewModel.postSubjectExamQuestion(params)
        }
        viewModel.subjectExamQuestion.observe(this) {
            viewModel.getSubjectExamDetail(examId) // 一但报名就要请求详情
        }
        // Sign-up, scope selection and exam completion elsewhere all reload the in-progress exam
        // card.
        LiveEventBus.get("refresh_exam_sign_up", String::class.java).observe(this) {
            viewModel.getExamAgoing()
        }
        LiveEventBus.get("refresh_exam_scope", String::class.java).observe(this) {
            viewModel.getExamAgoing()
        }
        LiveEventBus.get("exam_completed", String::class.java).observe(this) {
            viewModel.getExamAgoing()
        }
        // A bound campus may be the new current one: the cached user and student are read again as
        // after a switch, whose success reloads the campuses.
        LiveEventBus.get("refresh_binding_campus", String::class.java).observe(this) {
            viewModel.getUserProfile()
        }
    }

    /**
     * Runs on each non-empty banner list: it rebuilds the dots, registers the lifecycle observer
     * and page listener, and sets a fresh adapter.
     */
    private fun startBanner(banners: ArrayList<BannerBean>) {
        addIndicator(banners)
        // 设置生命周期观察者
        banner.addBannerLifecycleObserver(this)
        // 设置监听器
        banner.addOnPageChangeListener(object : OnPageChangeListener {
            override fun onPageScrolled(
                position: Int, positionOffset: Float, positionOffsetPixels: Int
            ) {
            }

            // Exactly one dot, the one at the selected position, is marked selected and given the
            // selected layout; the rest get the unselected one.
            override fun onPageSelected(position: Int) {
                for (i in indicators.indices) {
                    if (position == i) {
                        indicators[i].isSelected = true
                        indicators[i].setYesLayout(requireContext())
                    } else {
                        indicators[i].isSelected = false
                        indicators[i].setNoLayout(requireContext())
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })

        banner.setAdapter(BannerImageAdapter(banners, requireContext()))
    }

    /**
     * The range starts at 1, so the first dot starts selected; an empty list adds no dots.
     */
    private fun addIndicator(list: List<BannerBean>) {
        // 移除所有的指示点
        bannerLinear.removeAllViews()
        indicators = ArrayList()
        for (i in 1..list.size) {
            val ivImage = ImageView(requireContext())
            ivImage.setImageResource(R.drawable.bg_banner_point)
            if (i == 1) {
                ivImage.isSelected = true
                ivImage.setYesLayout(requireContext())
            } else {
                ivImage.isSelected = false
                ivImage.setNoLayout(requireContext())
            }
            indicators.add(ivImage)
            bannerLinear.addView(ivImage)
        }
    }

    /**
     * The top bar is padded by the status bar height so its content sits below it.
     */
    private fun findViews(rootView: View) {
        lTop = rootView.findViewById(R.id.l_top)
        lTop.setPadding(0, getStatusBarHeight(), 0, 0)
        lAddress = rootView.findViewById(R.id.l_address)
        tvAddress = rootView.findViewById(R.id.tv_address)
        ivAddress = rootView.findViewById(R.id.iv_address)
        fNews = rootView.findViewById(R.id.f_news)
        ivHint = rootView.findViewById(R.id.iv_hint)
        lBanner = rootView.findViewById(R.id.l_banner)
        banner = rootView.findViewById(R.id.banner)
        bannerLinear = rootView.findViewById(R.id.banner_linear)
        refreshLayout = rootView.findViewById(R.id.refreshLayout)
        rTest = rootView.findViewById(R.id.r_test)
        ivTest = rootView.findViewById(R.id.iv_test)
        tvTestTitle = rootView.findViewById(R.id.tv_test_title)
        ivGo = rootView.findViewById(R.id.iv_go)
        tvTestTime = rootView.findViewById(R.id.tv_test_time)
        tvTestMechanism = rootView.findViewById(R.id.tv_test_mechanism)
        tvTestAddress = rootView.findViewById(R.id.tv_test_address)
        lEnroll = rootView.findViewById(R.id.l_enroll)
        lProcess = rootView.findViewById(R.id.l_process)
        lNotice = rootView.findViewById(R.id.l_notice)
        lGuide = rootView.findViewById(R.id.l_guide)
        tvMyExam = rootView.findViewById(R.id.tv_my_exam)
        tvQuery = rootView.findViewById(R.id.tv_query)
        tvMaterial = rootView.findViewById(R.id.tv_material)

        // Only pull-down is used; it reloads campuses too, since a campus can be removed.
        refreshLayout.setEnableLoadMore(false)

        refreshLayout.setOnRefreshListener {
            // 一但下拉刷新 就重新请求学生校区 因为校区还有删除选项
            viewModel.getStudentCampus()
            viewModel.getExamAgoing()
        }

        fNews.setOnClickListener {
            startActivity(Intent(requireContext(), MyNewsActivity::class.java))
        }
        lAddress.setOnClickListener(this)
        lEnroll.setOnClickListener(this)
        lProcess.setOnClickListener(this)
        lGuide.setOnClickListener(this)
        lNotice.setOnClickListener(this)
        tvQuery.setOnClickListener(this)
        tvMyExam.setOnClickListener(this)
        tvMaterial.setOnClickListener(this)
        ivGo.setOnClickListener(this)


    }

    /**
     * Guarded by the banner section's visibility: once an empty list has hidden it, the banner is
     * not started, stopped or destroyed here.
     */
    override fun onStart() {
        super.onStart()
        if (lBanner.visibility != View.GONE) {
            banner.start()
        }
    }

    override fun onStop() {
        super.onStop()
        if (lBanner.visibility != View.GONE) {
            banner.stop()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (lBanner.visibility != View.GONE) {
            banner.destroy()
        }
    }

    /**
     * Every entry routed here first needs at least one cached campus; without one, only the
     * no-campus dialog appears.
     */
    override fun onClick(v: View?) {
        if (ifBindingCampus()) {
            showNoCampusBound()
            return
        }
        when (v?.id) {
            // The popup opens only when a campus list has been received.
            R.id.l_address -> {
                if (!studentCampusList.isNullOrEmpty()) {
                    showStudentCampus(v)
                }
            }

            R.id.l_enroll -> {
                startActivity(Intent(requireContext(), ExamSignUpActivity::class.java))
            }

            // The three content screens share one activity and differ only by `display_type`: 2
            // for process, 1 for guide, 3 for notice.
            R.id.l_process -> {
                startActivity(Intent(requireContext(), ContentDisplayActivity::class.java).putExtra("display_type", 2))
            }

            R.id.l_guide -> {
                startActivity(Intent(requireContext(), ContentDisplayActivity::class.java).putExtra("display_type", 1))
            }

            R.id.l_notice -> {
                startActivity(Intent(requireContext(), ContentDisplayActivity::class.java).putExtra("display_type", 3))
            }

            R.id.tv_query -> {
                startActivity(Intent(requireContext(), CertificateQueryActivity::class.java))
            }

            R.id.tv_material -> {
                startActivity(Intent(requireContext(), ExamInfoActivity::class.java))
            }

            R.id.tv_my_exam -> {
                startActivity(Intent(requireContext(), MyExamActivity::class.java))
            }

            // A subject other than 14 whose exam type is not the online value stops with the
            // offline toast. For example, offline with subject 11 stops; offline with subject 14
            // goes on to the next checks.
            R.id.iv_go -> {
                if (examType != "线上" && subjectType != 14) {
                    if (subjectType == 14) {
                        Toast.makeText(requireContext(), "现场考评需在线下考点进行，如有疑问请联系考点老师", Toast.LENGTH_SHORT).show()
                        return
                    }
                    Toast.makeText(requireContext(), "此考试为线下考试，请到对应考点考试", Toast.LENGTH_SHORT).show()
                    return
                }
                // Grade "10" of subject 14 stops here with a message to contact the campus.
                if (subjectType == 14 && grade == "10") {
                    Toast.makeText(requireContext(), "古琴十级考级请联系校区咨询详情", Toast.LENGTH_SHORT).show()
                    return
                }
                // With no questions chosen, the dialog offers a picker. Subject 11 opens the scope
                // picker, 13 the piano picker and any other the GuQin picker, each with `type` 1
                // and the exam's identifiers.
                if (examQuestions.isEmpty()) {
                    val endTheExamNewDialog = EndTheExamNewDialog(requireContext(), "考生尚未选择考题，请先选择考题再开始考试", "取消", "去选题")
                    endTheExamNewDialog.setCancelable(false)
                    endTheExamNewDialog.setSureOnClick(object : EndTheExamNewDialog.OnExamListener {
                        override fun onExamClick(b: Boolean) {
                            endTheExamNewDialog.dismiss()
                            if (b) { // 选择试题
                                if (subjectType == 14 && grade == "10") { // 跳到选题班级页面
                                    viewModel.getClassList(orgId, grade, subjectId, "古琴十级")
                                    return
                                }
                                var pickerScreen: Class<*>? = null
                                pickerScreen = when (subjectType) {
                                    11 -> ExamScopeActivity::class.java
                                    13 -> ExamPianoActivity::class.java
                                    else -> ExamGuQinActivity::class.java
                                }
                                val intent = Intent(requireContext(), pickerScreen)
                                intent.putExtra("type", 1)
                                intent.putExtra("orgId", orgId)
                                intent.putExtra("subjectId", subjectId)
                                intent.putExtra("grade", grade)
                                intent.putExtra("examId", examId)
                                startActivity(intent)
                            } else {
                                endTheExamNewDialog.dismiss()
                            }
                        }
                    })
                    endTheExamNewDialog.show()
                    return
                }
                // An empty `checkDate` starts the process dialog flow through the `basicWebGuide`
                // observer. Otherwise entry is refused once the current time passes the `TimeUtil`
                // stamp for `checkDate` with `duration` plus five. For example, a duration of 60
                // passes 65.
                if (TextUtils.isEmpty(checkDate)) { // 此时还没报名 显示流程
                    typeId = "2"
                    // 显示报名流程
                    viewModel.getProcess(typeId, orgId,subjectId)
                } else {
                    val now = System.currentTimeMillis() // 获取当前系统时间戳
                    val newTime = TimeUtil.getTimeStamp(checkDate, duration + 5)
                    if (now > newTime) {
                        Toast.makeText(requireContext(), "考试时间已到,不可进入考试", Toast.LENGTH_SHORT).show()
                        return
                    }
                    // The result arrives at the `userSig` observer, which calls `startExam`.
                    viewModel.getUserSig()
                }
            }
        }
    }

    /**
     * Created once and reused for later taps.
     */
    private fun showNoCampusBound() {
        if (noCampusBoundDialog == null) {
            noCampusBoundDialog = NoCampusBoundDialog(requireContext())
        }
        noCampusBoundDialog!!.show()
    }

    /**
     * Returns true when the cache is missing, empty or parses to an empty list, meaning no campus
     * is bound; at least one entry returns false.
     */
    private fun ifBindingCampus(): Boolean {
        val mmkv = MMKV.defaultMMKV()
        val studentCampus = mmkv.decodeString("student_campus")
        if (!TextUtils.isEmpty(studentCampus)) {
            val school = Gson().fromJson<ArrayList<StudentCampusBean>>(
                studentCampus, object : TypeToken<ArrayList<StudentCampusBean>>() {}.type
            )
            if (school != null && school.isNotEmpty()) {
                // 只要有一个 就不是空
                return false
            }
        }
        return true
    }

    /**
     * The popup and its listeners are built once; the listeners read `studentCampusList` when
     * clicked, so they follow later reloads.
     */
    private fun showStudentCampus(view: View?) {
        if (studentCampusPopup == null) {// 初始化校区学生切换Popup
            studentCampusPopup = StudentCampusPopup(requireContext())

            studentCampusPopup!!.setOnDismissListener {
                ivAddress.isSelected = false
            }

            // 设置popup子条目 点击事件
            studentCampusPopup!!.setOnItemClickListener { _, _, position ->
                tvAddress.text = studentCampusList?.get(position)!!.simpleName
                // The switch result reaches the `switchStudentCampus` observer, which reloads
                // campuses and refreshes the screen.
                viewModel.postSwitchStudentCampus(studentCampusList!![position].id!!)
                studentCampusPopup!!.dismiss()
            }
        }
        // Set on every open, as the list is read again on refresh and after a switch or a bind, and
        // the clicks index the list shown. The cast relies on the stored list being mutable at runtime.
        studentCampusPopup!!.setData(studentCampusList as MutableList<StudentCampusBean>)
        ivAddress.isSelected = true // 用来控制点击空白区域，可以直接切换状态用的  直接隐藏我没法获取到状态
        // The popup is at least 35% of the screen width, or as wide as the anchor if that is
        // wider. For example, on a 1080-pixel screen the minimum is 378: a 300-pixel anchor gets
        // 378, a 500-pixel anchor gets 500.
        val displayMetrics = requireContext().resources.displayMetrics
        val screenWidth = displayMetrics.widthPixels
        val width = (screenWidth * 0.35).toInt()
        if (view!!.width < width) {
            studentCampusPopup!!.width = width
        } else {
            studentCampusPopup!!.width = view.width // 设置popup整体的宽度
        }
        studentCampusPopup!!.showAsDropDown(view)
    }

    /**
     * Every field read here is force-unwrapped, so a missing type, org, subject, grade, id or name
     * throws. Each call also requests the exam detail for the new `examId`.
     */
    private fun setExamAgoingData(it: ExamInProgressBean) {
        examType = it.type!! // 考试类型 线上 还是 线下
        // An exam not yet checked in has no checkDate; it must not keep the previous exam's.
        checkDate = it.checkDate ?: ""
        orgId = it.orgId!!
        subjectId = it.subjectId!!
        grade = it.studentSubjectGrade!!
        examId = it.id!!
        examName = it.name!!

        viewModel.getSubjectExamDetail(examId)

        // Status 3 hides the go button but keeps its space; status 4 shows it. Other statuses
        // leave the image and button as they were.
        if (it.ksStatus != null && it.ksStatus == 3) {
            ivTest.setImageResource(R.mipmap.sign_card_test_jijiang)
            ivGo.visibility = View.INVISIBLE
        } else if (it.ksStatus != null && it.ksStatus == 4) {
            ivTest.setImageResource(R.mipmap.sign_card_home)
            ivGo.visibility = View.VISIBLE
        }
        tvTestTitle.text = it.name
        tvTestTime.text = it.ksStartTime
        tvTestMechanism.text = it.orgName
        tvTestAddress.text = it.orgAddress
        rTest.visibility = View.VISIBLE
    }

    /**
     * Kept so the commitment step can dismiss it once the commitment content arrives.
     */
    var gradingProcess: GradingProcessDialog? = null

    /**
     * Starts at "2", is set back to "2" by the go button before the process request, and becomes
     * "5" when the process dialog is confirmed.
     */
    private var typeId: String = "2" // 用来获取个人承诺书

    /**
     * Reloads the exam card when this fragment is shown again after being hidden; `onResume`
     * reloads it as well.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        Log.i("XXX", "==$hidden")
        if (!hidden) {
            viewModel.getExamAgoing()
        }
    }

    override fun onResume() {
        super.onResume()
        viewModel.getExamAgoing()
    }

    /**
     * A new dialog is built on each call. Confirming requests the commitment with type "5"; this
     * dialog stays open until the `basicWebGuide` observer dismisses it.
     */
    private fun showGradingProcess(content: String) {
        gradingProcess = GradingProcessDialog(requireContext(), content)
        gradingProcess!!.setSureOnClick {
            typeId = "5"
            viewModel.getCommitment(typeId, orgId)
        }
        gradingProcess!!.show()
    }

    /**
     * Confirming requests the user sig, which leads to `startExam`, and closes the dialog.
     */
    private fun showCommitment(content: String) {
        commitmentDialog = CommitmentDialog(requireContext(), content)
        commitmentDialog!!.setOnSureClickListener(object : CommitmentDialog.OnSureClickListener {
            override fun onSureClick() {
                viewModel.getUserSig()
                commitmentDialog?.dismiss()
            }
        })
        commitmentDialog!!.show()
    }

    private var examName: String = ""
    private var number: String = ""
    private var recount: String = ""
    private var question: String = ""
    /**
     * Holds the exam result detail as JSON text, or "null" when none was returned; `startExam`
     * parses its stage and recount for subject 14.
     */
    private var detail: String = "" // 未考 detail = null 已考 detail = {"stage":2,"recount":0}

    /**
     * The cached student info is force-unwrapped and supplies the room id. Nothing opens when no
     * questions are chosen.
     */
    private fun startExam(it: UserSigBean) {
        val instance = GetCacheInfoUtil.getInstance()
        val studentInfo: StudentBean = instance!!.studentInfo!!

        if (examQuestions.isNotEmpty()) {
            var examScreen: Class<*>? = null
            val intent = Intent()
            // Subjects 11 and 13 open the recite screen and any type other than 14 opens the art
            // screen. Subject 14 branches on the stored detail.
            when (subjectType) {
                11 -> examScreen = ReciteExamActivity::class.java
                13 -> examScreen = ReciteExamActivity::class.java
                14 -> // 古琴
                    if (TextUtils.isEmpty(detail) || detail == "null") { // 未考
                        examScreen = GuQinExamActivity::class.java
                    } else {
                        // For example, {"stage":1,"recount":1} opens the GuQin exam with count 1,
                        // while a recount of 2 stops with the toast. Stage 2 opens the upload
                        // screen. Any other stage opens the recite screen only for the online
                        // type.
                        val jsonObject = JSONObject(detail)
                        val stage = jsonObject["stage"] as Int
                        val count = jsonObject["recount"] as Int // 已考次数
                        when (stage) {
                            1 -> {
                                if (count >= 2) {
                                    Toast.makeText(requireContext(), "考试已超过两次", Toast.LENGTH_SHORT).show()
                                    return
                                }
                                examScreen = GuQinExamActivity::class.java // 去古琴考试页面
                                intent.putExtra("count", count)
                            }

                            2 -> examScreen = GuQinUploadingActivity::class.java
                            else ->
                                if (examType == "线上") {
                                    examScreen = ReciteExamActivity::class.java
                                } else {
                                    Toast.makeText(requireContext(), "现场考评需在线下考点进行，如有疑问请联系考点老师", Toast.LENGTH_SHORT).show()
                                    return
                                }
                        }
                    }

                else -> examScreen = ArtExamActivity::class.java
            }
            // Each exam screen receives the same extras: the user sig, exam identifiers, counters,
            // the check date, the chosen questions as JSON and the exam type.
            intent.setClass(requireContext(), examScreen)
            intent.putExtra("appId", it.appId)
            intent.putExtra("userSig", it.userSig)
            intent.putExtra("orgId", orgId)
            intent.putExtra("subjectId", subjectId)
            intent.putExtra("grade", grade)
            intent.putExtra("examName", examName)
            intent.putExtra("number", number)
            intent.putExtra("examId", examId)
            intent.putExtra("roomId", studentInfo.number)
            intent.putExtra("subjectType", subjectType.toString())
            intent.putExtra("checkDate", checkDate)
            intent.putExtra("recount", recount) // 已考次数
            intent.putExtra("question", question) // 已选题目
            intent.putExtra("questionList", Gson().toJson(examQuestions)) // 当前报名可选的题目
            intent.putExtra("type", examType)

            startActivity(intent)
        }
    }

    /**
     * Left empty, so nothing is shown through this override.
     */
    override fun showError(obj: Any) {}


}
