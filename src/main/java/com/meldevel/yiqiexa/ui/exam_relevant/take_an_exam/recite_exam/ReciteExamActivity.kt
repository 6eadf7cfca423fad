/*
 * Runs one live exam attempt as a chain of view model answers and room calls. initView reads the
 * exam's ids from the intent and sets up the video room and the chat service. initData asks for
 * the subject rule, whose duration sets totalTime and enables start; if a check-in time came in,
 * it re-enters the room at once. Start checks the camera and microphone and posts the check-in,
 * whose answer enters the room and starts the countdown. Ending, time running out, or back in the
 * room leads to the finish call. A recount answer leaves the room and resets the screen for
 * another check-in.
 */
package com.meldevel.yiqiexa.ui.exam_relevant.take_an_exam.recite_exam

import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.jeremyliao.liveeventbus.LiveEventBus
import com.meldevel.pedestal_library.dialog.CommonDialog
import com.meldevel.pedestal_library.parent_class.BaseActivity
import com.meldevel.pedestal_library.utlie.GetCacheInfoUtil
import com.meldevel.pedestal_library.utlie.TimeUtil
import com.meldevel.yiqiexa.R
import com.meldevel.yiqiexa.constant.Constant
import com.meldevel.yiqiexa.ui.exam_relevant.my_exam.bean.ExamDetailsBean
import com.meldevel.yiqiexa.ui.exam_relevant.take_an_exam.dialog.EndTheExamDialog
import com.meldevel.yiqiexa.ui.exam_relevant.take_an_exam.dialog.ExamIsOverDialog
import com.meldevel.yiqiexa.ui.exam_relevant.take_an_exam.dialog.ExamQuestionsDialog
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMSDKConfig
import com.tencent.imsdk.v2.V2TIMSDKListener
import com.tencent.imsdk.v2.V2TIMValueCallback
import com.tencent.rtmp.ui.TXCloudVideoView
import com.tencent.trtc.TRTCCloud
import com.tencent.trtc.TRTCCloudDef
import com.tencent.trtc.TRTCCloudListener

import java.text.ParseException
import java.text.SimpleDateFormat

/**
 * The live recitation, piano or online guqin exam: the student checks in with the chosen question,
 * the camera and microphone are streamed to the examiners' room for the rule's duration, and the
 * student finishes, or takes it once more.
 */
class ReciteExamActivity : BaseActivity<ReciteExamViewModel>(), View.OnClickListener {
    /**
     * The surface the local camera preview is drawn into once the room is entered.
     */
    private val record: TXCloudVideoView by lazy { findViewById(R.id.record) }
    private val vBg: View by lazy { findViewById(R.id.v_bg) }
    private val tvTime: TextView by lazy { findViewById(R.id.tv_time) }
    private val tvSwitch: TextView by lazy { findViewById(R.id.tv_switch) }
    private val tvLook: TextView by lazy { findViewById(R.id.tv_look) }
    private val tvStart: TextView by lazy { findViewById(R.id.tv_start) }
    private val tvRecount: TextView by lazy { findViewById(R.id.tv_recount) }
    private val tvEndExam: TextView by lazy { findViewById(R.id.tv_end_exam) }
    /**
     * Replaced on each initCountTimer; cancelled by exitRoom and onDestroy.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * Built on first view and reused after that, so the question list parsed that first time is
     * kept.
     */
    private var examQuestionsDialog: ExamQuestionsDialog? = null
    /**
     * Reassigned on every start tap; the permission callback dismisses whichever dialog is
     * current.
     */
    private lateinit var confirmAgain: CommonDialog
    /**
     * Assigned in initTRTCCloud from initView, before any room call.
     */
    lateinit var mTRTCCloud: TRTCCloud
    private var appId = ""
    private var userSig = ""
    private var orgId = ""
    private var subjectId = ""
    private var grade = ""
    private var examName = ""
    private var number = ""
    private var examId = ""
    private var roomId = ""
    /**
     * Empty means not checked in. It is set by the check-in answer, cleared by a recount, and read
     * by getLeftTime.
     */
    private var checkDate = ""
    /**
     * The attempt count as text. It is part of the record and stream ids and is bumped here after
     * a recount.
     */
    private var recount = ""
    private var question = ""
    /**
     * JSON array text of ExamQuestionsDTO, parsed only when the questions are opened.
     */
    private var questionList = ""
    private var studentId = ""

    /**
     * The rule's exam length in minutes.
     */
    private var duration = 0
    /**
     * totalTime is the number of seconds the countdown starts from; remainingTime is updated on
     * each tick and shown in the end dialog.
     */
    private var totalTime: Long = 0
    private var remainingTime: Long = 0
    /**
     * True from initRoom until exitRoom. It decides what back does and keeps a second check-in
     * answer from re-entering the room.
     */
    private var isInRoom = false
    private var isIM = false
    /**
     * Which camera the preview starts with; flipped by the switch button.
     */
    private var mIsFrontCamera = true

    override fun setContentLayoutView(): Int = R.layout.activity_recite_exam

    override fun initView() {
        setTranslucentStatus(true)
        layActionBar.setPadding(0, getStatusBarHeight(), 0, 0)
        // In the room, leaving asks to finish the exam; before that it just closes.
        imgBack.setOnClickListener { if (isInRoom) showFinish("是否结束考试？") else finish() }
        btnRight.setImageResource(R.mipmap.icon_nav_kefu_blak)
        // Hidden until initRoom shows it, and hidden again by a recount.
        btnRight.visibility = View.GONE
        btnRight.setOnClickListener {
            // Calls the campus's customer service (the IM user named orgId) with "examId_roomId".
            if (isIM) {
                V2TIMManager.getInstance().sendC2CTextMessage("${examId}_$roomId", orgId, object : V2TIMValueCallback<V2TIMMessage> {
                    override fun onSuccess(t: V2TIMMessage?) {
                        Toast.makeText(mContext(), "呼叫客服中，请等待...", Toast.LENGTH_SHORT).show()
                    }

                    override fun onError(code: Int, desc: String?) {
                    }
                })
            }
        }
        // Used as the room user, as the chat log-in id and in every request body.
        studentId = "${GetCacheInfoUtil.getInstance()?.userInfo?.userId}"
        appId = intent.getStringExtra("appId").toString()
        userSig = intent.getStringExtra("userSig").toString()
        orgId = intent.getStringExtra("orgId").toString()
        subjectId = intent.getStringExtra("subjectId").toString()
        grade = intent.getStringExtra("grade").toString()
        examName = intent.getStringExtra("examName").toString()
        number = intent.getStringExtra("number").toString()
        examId = intent.getStringExtra("examId").toString()
        roomId = intent.getStringExtra("roomId").toString()
        // These two fall back to empty because later code tests them for emptiness.
        checkDate = intent.getStringExtra("checkDate") ?: ""
        recount = intent.getStringExtra("recount").toString()
        question = intent.getStringExtra("question").toString()
        questionList = intent.getStringExtra("questionList") ?: ""
        setTvTitle(examName)

        tvSwitch.setOnClickListener(this)
        tvLook.setOnClickListener(this)
        tvStart.setOnClickListener(this)
        tvRecount.setOnClickListener(this)
        tvEndExam.setOnClickListener(this)
        // Nothing can start before the rule's duration is known.
        tvStart.isEnabled = false

        // The chat service logs in with the same appId and userSig as the video room.
        initTRTCCloud()
        initCustomerService()
    }

    private fun initCustomerService() {
        val config = V2TIMSDKConfig()
        config.logLevel = V2TIMSDKConfig.V2TIM_LOG_INFO
        // A non-numeric appId gives 0.
        V2TIMManager.getInstance().initSDK(this, appId.toIntOrNull() ?: 0, config, object : V2TIMSDKListener() {
        })
        V2TIMManager.getInstance().login(studentId, userSig, object : V2TIMCallback {
            override fun onSuccess() {
                // The customer service button works once this log-in succeeds.
                isIM = true
            }

            override fun onError(code: Int, desc: String?) {
            }
        })
    }

    override fun initData() {
        viewModel.subjectRuleDetail.observe(this) {
            // A missing duration gives 0 minutes, so totalTime is 0 and a started countdown ends
            // at once.
            duration = it.duration ?: 0
            totalTime = getLeftTime()
            remainingTime = totalTime
            tvTime.text = TimeUtil.secondsToTime(totalTime)
            tvStart.isEnabled = true
            // A check-in time means the exam was started before: go on with the time left.
            if (!TextUtils.isEmpty(checkDate)) initRoom()
        }
        viewModel.examCheckIn.observe(this) {
            // The answer is the check-in time, which getLeftTime now measures from.
            checkDate = it
            //刷新已开始或未开始
            LiveEventBus.get<String>("refresh_exam_scope").post("refresh_exam_scope")
            // The guard keeps a repeated answer from re-entering the room and restarting the
            // countdown.
            if (!isInRoom) {
                totalTime = getLeftTime()
                initRoom()
            }
        }
        viewModel.studentExamFinish.observe(this) {
            // The finish call shows the dialog and leaves hiding it to the screen.
            viewModel.showDialog(false)
            // The streams stop before the completion broadcast and the close.
            exitRoom()
            LiveEventBus.get<String>("exam_completed").post("exam_completed")
            Toast.makeText(mContext(), "考试已完成", Toast.LENGTH_SHORT).show()
            finish()
        }
        viewModel.studentExamRecount.observe(this) {
            // The attempt is dropped: out of the room, the full time again, and a new check-in
            // starts the next attempt under the next record id.
            exitRoom()
            // E.g. "0" becomes "1", so canRecount is false and the next initRoom hides the retake
            // button.
            recount = ((recount.toIntOrNull() ?: 0) + 1).toString()
            checkDate = ""
            totalTime = getLeftTime()
            remainingTime = totalTime
            tvTime.text = TimeUtil.secondsToTime(totalTime)
            vBg.visibility = View.VISIBLE
            tvStart.visibility = View.VISIBLE
            tvRecount.visibility = View.GONE
            tvEndExam.visibility = View.GONE
            tvSwitch.visibility = View.GONE
            btnRight.visibility = View.GONE
            Toast.makeText(mContext(), "请重新开始考试", Toast.LENGTH_SHORT).show()
        }
        // Starts the chain; the start button stays disabled until this call answers.
        viewModel.getSubjectRuleDetail(orgId, subjectId, grade)
    }

    /**
     * Seconds left: the whole duration before check-in, else the duration less the time since
     * the check-in ("yyyy-MM-dd HH:mm:ss"), never below 0.
     */
    private fun getLeftTime(): Long {
        val all = duration * 60L
        if (TextUtils.isEmpty(checkDate)) return all
        return try {
            // SimpleDateFormat reads the text in the device's default time zone; a null parse
            // result counts as now, which gives the full duration.
            val start = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(checkDate)?.time ?: System.currentTimeMillis()
            // E.g. 30 minutes is 1800 s. A check-in 10 minutes ago gives 1800 - 600 = 1200; a
            // check-in 40 minutes ago gives -600, which is returned as 0.
            val left = all - (System.currentTimeMillis() - start) / 1000
            if (left > 0) left else 0
        } catch (e: ParseException) {
            // Text that does not match the pattern also gives the full duration.
            all
        }
    }

    /**
     * One retake is allowed: recount counts the attempts taken over, as for the guqin theory test
     * (two attempts in all).
     */
    private fun canRecount(): Boolean = (recount.toIntOrNull() ?: 0) < 1

    override fun showError(obj: Any) {
        Toast.makeText(mContext(), obj.toString(), Toast.LENGTH_SHORT).show()
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.tv_switch -> {//切换摄像头
                // Only reachable in the room, where the switch button is shown.
                mIsFrontCamera = !mIsFrontCamera
                mTRTCCloud.deviceManager.switchCamera(mIsFrontCamera)
            }
            R.id.tv_look -> showExamQuestions()
            R.id.tv_start -> showStartExam()
            R.id.tv_recount -> showRecount()
            // Whole minutes only: 1199 seconds left shows 19.
            R.id.tv_end_exam -> showFinish("距离考试结束还有" + remainingTime / 60 + "分钟\n确定要结束考试吗？")
        }
    }

    /**
     * A new dialog each time; its sure button closes it and posts the finish.
     */
    private fun showFinish(content: String) {
        val dialog = EndTheExamDialog(mContext(), content)
        dialog.setSureOnClick {
            dialog.dismiss()
            finishExam()
        }
        dialog.show()
    }

    /**
     * Shared by the end button, by back in the room and by the timer's end; the studentExamFinish
     * observer handles the answer.
     */
    private fun finishExam() {
        val map = HashMap<String, String>()
        map["examId"] = examId
        map["question"] = question
        map["studentId"] = studentId
        viewModel.postStudentExamFinish(map)
    }

    private fun showRecount() {
        // The server is asked first; the screen resets only when studentExamRecount answers.
        val dialog = CommonDialog(mContext(), "温馨提示", "重新考试将重新开始计时，确定要重新考试吗？")
        dialog.setSureOnClick {
            dialog.dismiss()
            val map = HashMap<String, String>()
            map["examId"] = examId
            map["question"] = question
            map["studentId"] = studentId
            // The recount call only hides the dialog.
            viewModel.showDialog(true)
            viewModel.postStudentExamRecount(map)
        }
        dialog.show()
    }

    /**
     * The questions of the exam, to read; the one recited was chosen at sign-up.
     */
    private fun showExamQuestions() {
        // A missing or empty list gives a toast instead of a dialog.
        val examQuestionsList: ArrayList<ExamDetailsBean.ExamQuestionsDTO>? = if (TextUtils.isEmpty(questionList)) null else
            Gson().fromJson(questionList, object : TypeToken<ArrayList<ExamDetailsBean.ExamQuestionsDTO>>() {}.type)
        if (examQuestionsList.isNullOrEmpty()) {
            Toast.makeText(mContext(), "暂无考题", Toast.LENGTH_SHORT).show()
            return
        }
        if (examQuestionsDialog == null) {
            examQuestionsDialog = ExamQuestionsDialog(mActivity(), examQuestionsList)
            examQuestionsDialog?.setSureOnClick { examQuestionsDialog?.dismiss() }
        }
        examQuestionsDialog?.show()
    }

    private fun showStartExam() {
        confirmAgain = CommonDialog(mContext(), "温馨提示", "点击确定开始考试,为避免耽误考试时间,请做好考前准备再开始考试")
        confirmAgain.setSureOnClick {
            // If both are already granted, check in at once; otherwise ask, and the grant callback
            // checks in.
            val perms = arrayOf(Permission.CAMERA, Permission.RECORD_AUDIO)
            // Check-in needs both the camera and the microphone.
            if (XXPermissions.isGranted(mContext(), perms)) {
                confirmAgain.dismiss()
                viewModel.postExamCheckIn(examId, question, studentId)
            } else {
                requestForAccess(perms)
            }
        }
        confirmAgain.show()
    }

    private fun requestForAccess(perms: Array<String>) {
        XXPermissions.with(this).permission(perms).request(object : OnPermissionCallback {
            override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                // Only a full grant checks in; a partial one leaves the dialog up for another tap.
                if (all) {
                    confirmAgain.dismiss()
                    viewModel.postExamCheckIn(examId, question, studentId)
                }
            }

            override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                // never is true once a permission is denied for good, and the dialog then sends
                // the user to the app's permission settings. Any other denial is dropped without a
                // message.
                if (never) {
                    val dialog = EndTheExamDialog(mContext(), "相机权限、麦克风权限未开启，无法开始考试，请开启应用权限")
                    dialog.setSureOnClick {
                        dialog.dismiss()
                        XXPermissions.startPermissionActivity(mContext(), permissions)
                    }
                    dialog.show()
                }
            }
        })
    }

    private fun initTRTCCloud() {
        // sharedInstance returns one TRTCCloud for the whole process, so this listener replaces
        // any earlier one.
        mTRTCCloud = TRTCCloud.sharedInstance(applicationContext)
        mTRTCCloud.setListener(object : TRTCCloudListener() {
            override fun onError(errCode: Int, errMsg: String, extraInfo: Bundle) {
                super.onError(errCode, errMsg, extraInfo)
                // Errors are only shown; the room state and the countdown are left as they are.
                Toast.makeText(mContext(), "onError: $errMsg[$errCode]", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Enters the examiners' room as the anchor, streams the camera and microphone under a record
     * id of number, room and attempt, and starts the countdown from totalTime.
     */
    private fun initRoom() {
        // Set first, so back and exitRoom treat the screen as in the room from here on.
        isInRoom = true
        vBg.visibility = View.GONE
        tvStart.visibility = View.GONE
        tvEndExam.visibility = View.VISIBLE
        tvRecount.visibility = if (canRecount()) View.VISIBLE else View.GONE
        tvSwitch.visibility = View.VISIBLE
        btnRight.visibility = View.VISIBLE
        val params = TRTCCloudDef.TRTCParams()
        // A non-numeric appId or roomId becomes 0.
        params.sdkAppId = appId.toIntOrNull() ?: 0
        params.userId = studentId
        params.roomId = roomId.toIntOrNull() ?: 0
        params.userSig = userSig
        params.role = TRTCCloudDef.TRTCRoleAnchor
        // E.g. number N, room 12 and recount 0 give N_12_0; after a retake, recount 1 gives
        // N_12_1, so each attempt is recorded and streamed under its own id.
        params.userDefineRecordId = "${number}_${roomId}_$recount"
        params.streamId = "${appId}_${number}_${roomId}_$recount"
        mTRTCCloud.enterRoom(params, TRTCCloudDef.TRTC_APP_SCENE_LIVE)
        mTRTCCloud.switchRole(TRTCCloudDef.TRTCRoleAnchor)
        mTRTCCloud.startLocalAudio(TRTCCloudDef.TRTC_AUDIO_QUALITY_MUSIC)
        mTRTCCloud.startLocalPreview(mIsFrontCamera, record)
        val encParams = TRTCCloudDef.TRTCVideoEncParam()
        encParams.videoResolution = 106//视频分辨率
        encParams.videoFps = Constant.VIDEO_FPS//视频帧率
        encParams.videoBitrate = Constant.LIVE_270_480_VIDEO_BITRATE//视频码率
        encParams.videoResolutionMode = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT
        mTRTCCloud.setVideoEncoderParam(encParams)
        initCountTimer()
    }

    private fun initCountTimer() {
        // Any earlier timer is dropped, so two never count at once.
        countDownTimer?.cancel()
        remainingTime = totalTime
        tvTime.text = TimeUtil.secondsToTime(totalTime)
        // E.g. a totalTime of 1200 runs for 1,200,000 ms with a tick each second; a totalTime of 0
        // goes straight to onFinish.
        countDownTimer = object : CountDownTimer(totalTime * 1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                remainingTime = millisUntilFinished / 1000
                // The label is left alone once the activity is finishing.
                if (!isFinishing) tvTime.text = TimeUtil.secondsToTime(millisUntilFinished / 1000)
            }

            // Time is up: streaming stops at once, and the exam is finished once the student
            // confirms.
            override fun onFinish() {
                remainingTime = 0
                tvTime.text = TimeUtil.secondsToTime(0)
                exitRoom()
                val dialog = ExamIsOverDialog(mContext())
                // The dialog cannot be cancelled, so the only way out is the button, which sends
                // the finish.
                dialog.setCancelable(false)
                dialog.setSureOnClick {
                    dialog.dismiss()
                    finishExam()
                }
                dialog.show()
            }
        }.start()
    }

    private fun exitRoom() {
        // The timer is cancelled even outside the room; the isInRoom check keeps the room calls
        // from running twice, e.g. when onDestroy follows a finished exam.
        countDownTimer?.cancel()
        if (isInRoom) {
            isInRoom = false
            mTRTCCloud.stopLocalAudio()
            mTRTCCloud.stopLocalPreview()
            mTRTCCloud.exitRoom()
        }
    }

    override fun onBackPressed() {
        // Same rule as the back arrow in initView.
        if (isInRoom) {
            showFinish("是否结束考试？")
        } else {
            super.onBackPressed()
        }
    }

    override fun onResume() {
        super.onResume()
        // The screen stays on only while this screen is in front.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onPause() {
        super.onPause()
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onDestroy() {
        super.onDestroy()
        countDownTimer?.cancel()
        countDownTimer = null
        // Leaving by any other path still stops the streams.
        exitRoom()
    }
}
