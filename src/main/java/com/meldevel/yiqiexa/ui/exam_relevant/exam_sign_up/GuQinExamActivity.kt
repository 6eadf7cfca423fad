/*
 * Runs a 45-minute multiple-choice theory exam. Questions loaded by the view model fill a
 * RecyclerView adapter. Submitting by the button, the back image, the back key or the timer
 * running out cuts each question's options down to the selected ones and asks the view model for a
 * score. When the score arrives, the timer stops, a finish record is posted and a pass or fail
 * dialog appears. A failure may relaunch this activity as a retake, while a pass leads to
 * GuQinUploadingActivity. The observers in initData write to questionsAdapter, which initView
 * creates.
 */
package com.meldevel.yiqiexa.ui.exam_relevant.exam_sign_up

import android.content.Intent
import android.os.CountDownTimer
import android.view.KeyEvent
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.jeremyliao.liveeventbus.LiveEventBus
import com.meldevel.pedestal_library.parent_class.BaseActivity
import com.meldevel.pedestal_library.utlie.GetCacheInfoUtil
import com.meldevel.pedestal_library.utlie.TimeUtil
import com.meldevel.yiqiexa.R
import com.meldevel.yiqiexa.bean.GuQinExamBean
import com.meldevel.yiqiexa.dialog.EndTheExamNewDialog
import com.meldevel.yiqiexa.ui.exam_relevant.exam_sign_up.adapter.GuQinQuestionsAdapter

class GuQinExamActivity : BaseActivity<GuQinExamViewModel>(){

    /**
     * Exam context read from the intent in initData, then forwarded unchanged to the retake intent
     * and to gotoUploading.
     */
    private var appId: String = ""
    private var userSig: String = ""
    private var orgId: String = ""
    private var subjectId: String = ""
    private var grade: String = ""
    private var examName: String = ""
    private var number: String = ""
    private var examId: String = ""
    private var roomId: String = ""
    private var subjectType: String = ""
    private var checkDate: String = ""
    private var recount: String = ""
    /**
     * Kept so that onDestroy and the score observer can cancel it; onDestroy sets it to null.
     */
    private var countDownTimer: CountDownTimer? = null
    private var studentId: String = ""
    private var question: String = ""
    /**
     * Taken from the "count" extra, which defaults to 0. The value 1 marks a retake, and a retake
     * is not offered a further one on failure.
     */
    var counts: Int = 0
    var type: String = ""
    private lateinit var mRvList: RecyclerView
    private lateinit var mTvSubmit: TextView
    private var examQuestionsID: String = ""


    private lateinit var mTvTime: TextView
    lateinit var questionsAdapter: GuQinQuestionsAdapter


    override fun setContentLayoutView(): Int {
        return R.layout.activity_gu_qin_exam
    }

    /**
     * Wires the back image and the submit button. It also binds mRvList and mTvTime, which
     * initView and the timer rely on.
     */
    private fun initViews() {
        imgBack.setOnClickListener {
            //返回
            val endTheExamDialog = EndTheExamNewDialog(mContext(), "是否确认提交试卷", "提交试卷", "继续考试")
            endTheExamDialog.setCancelable(false)
            endTheExamDialog.setSureOnClick {
                if (it) {
                    endTheExamDialog.dismiss()
                } else {
                    // 提交试卷
                    endTheExamDialog.dismiss()
                    calculateScore()
                }
            }
            endTheExamDialog.show()
        }
        mRvList = findViewById(R.id.rv_list)
        mTvSubmit = findViewById(R.id.tv_submit)
        mTvSubmit.setOnClickListener {

            val submitDialog = EndTheExamNewDialog(mContext(), "提交后显示成绩\n确认要提交吗", "确认", "取消")
            submitDialog.setSureOnClick {
                if (it) {
                    submitDialog.dismiss()
                } else {
                    // i counts questions from 1, so i - 1 is the list index. For example, if the
                    // third question has nothing selected, the list scrolls to position 2 and the
                    // toast is shown.
                    var i = 0
                    submitDialog.dismiss()
                    // 获取考试成绩
                    val data = questionsAdapter.data
                    for (datum in data) {
                        i += 1
                        val optionIds = ArrayList<GuQinExamBean.Option>()
                        for (option in datum.optionList!!) {
                            if (option.isSelect) {
                                optionIds.add(option)
                            }
                        }
                        if (optionIds.size == 0) {
                            mRvList.smoothScrollToPosition(i - 1)
                            Toast.makeText(mContext(), "当前有未完成的考题", Toast.LENGTH_SHORT).show()
                            // Leaving the lambda here leaves every optionList unchanged, so
                            // nothing reaches the view model until each question has a selection.
                            return@setSureOnClick
                        }


                    }

                    // Mutates the adapter's own question objects in place, so each optionList
                    // keeps only its selected options. A question with options A and C selected
                    // out of four keeps two entries.
                    data.forEach {
                        val optionIds = ArrayList<GuQinExamBean.Option>()
                        it.optionList!!.forEach { option ->
                            if (option.isSelect) {
                                optionIds.add(option)
                            }
                        }
                        it.optionList.clear()
                        it.optionList.addAll(optionIds)
                    }

                    viewModel.getExamScore(data)
                }
            }

            submitDialog.show()
        }
        mTvTime = findViewById(R.id.tv_time)


    }

    /**
     * Prunes the same way as the submit button, but with no completeness check. A question with
     * nothing selected reaches getExamScore with an empty optionList. In this activity it is used
     * by the back image, the back key and the timer's onFinish.
     */
    fun calculateScore() {
        val data = questionsAdapter.data
        data.forEach {
            var optionIds = ArrayList<GuQinExamBean.Option>()
            it.optionList!!.forEach { option ->
                if (option.isSelect) {
                    optionIds.add(option)
                }
            }
            it.optionList.clear()
            it.optionList.addAll(optionIds)
        }
        viewModel.getExamScore(data)
    }

    /**
     * Passes on the same extras as the retake intent, except "count", which is not sent.
     */
    fun gotoUploading() {
        val intent = Intent(mContext(), GuQinUploadingActivity::class.java)
        intent.putExtra("appId", appId)
        intent.putExtra("userSig", userSig)
        intent.putExtra("orgId", orgId)
        intent.putExtra("subjectId", subjectId)
        intent.putExtra("grade", grade)
        intent.putExtra("examName", examName)
        intent.putExtra("number", number)
        intent.putExtra("examId", examId)
        intent.putExtra("roomId", roomId)
        intent.putExtra("subjectType", subjectType)
        intent.putExtra("checkDate", checkDate)
        intent.putExtra("recount", recount)
        intent.putExtra("question", question)
        intent.putExtra("questionList", questionList)
        intent.putExtra("type", type)
        startActivity(intent)
    }

    /**
     * initViews has to run first because it assigns mRvList. The timer starts here, before any
     * questions have arrived.
     */
    override fun initView() {
        setTranslucentStatus(true);
        layActionBar.setPadding(0, getStatusBarHeight(), 0, 0)
        initViews()
        initCountTimer()
        questionsAdapter = GuQinQuestionsAdapter()
        mRvList.layoutManager = LinearLayoutManager(mContext())
        mRvList.adapter = questionsAdapter
    }

    var questionList: String = ""
    /**
     * studentId stays empty if the cache instance, its user info or the user id is null.
     */
    override fun initData() {
        var instance = GetCacheInfoUtil.getInstance()
        if (instance != null) {
            var userInfo = instance.userInfo
            if (userInfo != null) {
                var userId = userInfo.userId
                if (userId != null) {
                    studentId = userId
                }
            }

        }
        // Each !! throws when an extra is missing, so a launcher must supply every one of these
        // string extras, as the retake intent below does.
        appId = intent.getStringExtra("appId")!!
        userSig = intent.getStringExtra("userSig")!!
        orgId = intent.getStringExtra("orgId")!!
        subjectId = intent.getStringExtra("subjectId")!!
        grade = intent.getStringExtra("grade")!!
        examName = intent.getStringExtra("examName")!!
        number = intent.getStringExtra("number")!!
        examId = intent.getStringExtra("examId")!!
        roomId = intent.getStringExtra("roomId")!!
        checkDate = intent.getStringExtra("checkDate")!!
        subjectType = intent.getStringExtra("subjectType")!!
        recount = intent.getStringExtra("recount")!!
        questionList = intent.getStringExtra("questionList")!!
        question = intent.getStringExtra("question")!!
        counts = intent.getIntExtra("count", 0)
        type = intent.getStringExtra("type")!!

        // Requests the questions for examId; the observer registered next puts the delivered list
        // into the adapter.
        viewModel.getQuestions(examId)
        viewModel.getQuestions().observe(this) {
            questionsAdapter.setList(it)
        }
        // Each value from the finish request is rebroadcast as "exam_completed" on LiveEventBus.
        viewModel.getStudentExamFinish().observe(this) {
            LiveEventBus.get<String>("exam_completed").post("exam_completed")
        }
        viewModel.getExamScore().observe(this) {
            // The paper is scored: the clock stops, so running out cannot score it again.
            countDownTimer?.cancel()
            // Integer.parseInt throws if the score string is not an integer. The content becomes
            // JSON such as {"resultQuestionScore":{"score":80,"total":20}} for 80 points over 20
            // questions. Total is the adapter's question count.
            var resResultQuestionScore = JsonObject()
            val resultQuestionScore = JsonObject()
            resultQuestionScore.addProperty("score", Integer.parseInt(it))
            resultQuestionScore.addProperty("total", questionsAdapter.data.size)

            resResultQuestionScore.add("resultQuestionScore", resultQuestionScore)

            val map: HashMap<String, String> = HashMap()
            map["examId"] = examId
            map["question"] = question
            map["studentId"] = studentId
            map["content"] = resResultQuestionScore.toString()
            viewModel.postStudentExamFinish(map)
            // 60 is the pass mark: a score of 59 takes this failure branch, and 60 takes the pass
            // branch.
            if (Integer.parseInt(it) < 60) {
                // When counts is not 1, both labels are filled. On a retake the first label is an
                // empty string and the second changes to a confirm text.
                val endTheExamDialog = EndTheExamNewDialog(mContext(), "很遗憾，您未通过理论考试", if (counts != 1) "稍后重考" else "", if (counts != 1) "立即重考" else "确认")
                endTheExamDialog.setCancelable(false)
                endTheExamDialog.setSureOnClick {
                    endTheExamDialog.dismiss()
                    // A true value with counts not 1 relaunches this activity with count 1, so
                    // that run cannot offer another retake. Every path finishes the current
                    // instance.
                    if (it) {
                        if (counts != 1) {

                            val intent = Intent()
                            intent.setClass(mContext(), GuQinExamActivity::class.java)
                            intent.putExtra("appId", appId)
                            intent.putExtra("userSig", userSig)
                            intent.putExtra("orgId", orgId)
                            intent.putExtra("subjectId", subjectId)
                            intent.putExtra("grade", grade)
                            intent.putExtra("examName", examName)
                            intent.putExtra("number", number)
                            intent.putExtra("examId", examId)
                            intent.putExtra("roomId", roomId)
                            intent.putExtra("subjectType", subjectType)
                            intent.putExtra("checkDate", checkDate)
                            intent.putExtra("recount", recount)
                            intent.putExtra("question", question)
                            intent.putExtra("count", 1)
                            intent.putExtra("type", type)
                            intent.putExtra("questionList", questionList)
                            startActivity(intent)

                        }
                        finish()
                    } else {
                        finish()
                    }
                }
                endTheExamDialog.show()
            } else {

                val endTheExamDialog = EndTheExamNewDialog(mContext(), "恭喜您，已通过理论考试", "", "下一步")
                endTheExamDialog.setCancelable(false)
                endTheExamDialog.setSureOnClick {
                    endTheExamDialog.dismiss()

                    // Only a true value opens the uploading screen; both values finish this
                    // activity.
                    if (it) {
                        //跳转
                        gotoUploading()

                        finish()
                    } else {
                        finish()

                    }
                }
                endTheExamDialog.show()
            }
        }
    }

    private fun initCountTimer() {
        // 45 * 60 * 1000 = 2,700,000 ms, ticking every 1000 ms. onTick shows the remaining whole
        // seconds; for example, 2,699,500 ms becomes 2699 seconds formatted by TimeUtil.
        countDownTimer = object : CountDownTimer((45 * 60 * 1000).toLong(), 1000) {
            override fun onTick(millisUntilFinished: Long) {
                mTvTime.text = "考试时长 " + TimeUtil.secondsToTime(millisUntilFinished / 1000)
            }

            // When time runs out, the exam is submitted as it stands, and unanswered questions go
            // with empty option lists.
            override fun onFinish() {
                calculateScore()
            }

        }.start()

    }

    override fun showError(obj: Any) {
    }

    /**
     * Cancelling here stops a later onFinish from calling calculateScore after the activity is
     * destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (countDownTimer != null) {
            countDownTimer!!.cancel()
            countDownTimer = null
        }
    }

    /**
     * Returning true consumes the back key whichever choice is made, so back never closes the
     * screen directly. Leaving goes through submission and the score dialogs.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //是否确认提交试卷？
            val endTheExamDialog = EndTheExamNewDialog(mContext(), "是否确认提交试卷", "提交试卷", "继续考试")
            endTheExamDialog.setCancelable(false)
            endTheExamDialog.setSureOnClick {
                if (it) {
                    endTheExamDialog.dismiss()
                } else {
                    // 提交试卷
                    endTheExamDialog.dismiss()
                    calculateScore()
                }
            }
            endTheExamDialog.show()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
