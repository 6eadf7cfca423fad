/*
 * Runs one proctored art exam: it reads the exam fields and cloud credentials from the launching
 * intent, loads the subject rule to get the duration, and streams the student's camera and
 * microphone into a TRTC live room as anchor while a countdown runs. initView fills the fields,
 * registers the TRTC listener and logs in to IM; initData then observes the rule detail, builds
 * the countdown, and enters the room at once if a check-in time already exists. Otherwise the
 * student picks a question, confirms, grants camera and microphone, and the check-in response
 * enters the room. The visibility of the end-exam button serves as the shared "in room" flag.
 * Ending by button or back key, or by tapping through the dialog shown at timer end, leads to
 * goSubmitWork.
 */
package com.meldevel.yiqiexa.ui.exam_relevant.take_an_exam.art_exam

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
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
import com.meldevel.yiqiexa.ui.exam_relevant.take_an_exam.dialog.DemoDialog
import com.meldevel.yiqiexa.ui.exam_relevant.take_an_exam.dialog.EndTheExamDialog
import com.meldevel.yiqiexa.ui.exam_relevant.take_an_exam.dialog.ExamIsOverDialog
import com.meldevel.yiqiexa.ui.exam_relevant.take_an_exam.dialog.ExamQuestionsDialog
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMSDKConfig
import com.tencent.imsdk.v2.V2TIMSDKListener
import com.tencent.imsdk.v2.V2TIMValueCallback
import com.tencent.liteav.beauty.TXBeautyManager
import com.tencent.rtmp.ui.TXCloudVideoView
import com.tencent.trtc.TRTCCloud
import com.tencent.trtc.TRTCCloudDef
import com.tencent.trtc.TRTCCloudListener

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar

class ArtExamActivity : BaseActivity<ArtExamViewModel>(), View.OnClickListener {
    private val record: TXCloudVideoView by lazy { findViewById(R.id.record) }
    private val ivBg: ImageView by lazy { findViewById(R.id.iv_bg) }
    private val tvTime: TextView by lazy { findViewById(R.id.tv_time) }
    private val ivSwitch: ImageView by lazy { findViewById(R.id.iv_switch) }
    private val tvTopLook: TextView by lazy { findViewById(R.id.tv_top_look) }
    private val tvLook: TextView by lazy { findViewById(R.id.tv_look) }
    private val tvDemo: TextView by lazy { findViewById(R.id.tv_demo) }
    private val tvEndExam: TextView by lazy { findViewById(R.id.tv_end_exam) }
    /**
     * Stays null until the first rule detail arrives; it is created by initCountTimer but only
     * started by initRoom.
     */
    private var countDownTimer: CountDownTimer? = null
    lateinit var demoDialog: DemoDialog
    lateinit var examQuestionsDialog: ExamQuestionsDialog
    private lateinit var confirmAgain: CommonDialog
    lateinit var mTRTCCloud: TRTCCloud
    private lateinit var mTRTCParams: TRTCCloudDef.TRTCParams
    private var appId = ""
    private var userSig = ""
    private var orgId = ""
    private var subjectId = ""
    private var grade = ""
    private var examName = ""
    private var number = ""
    private var examId = ""
    /**
     * Both are in seconds: totalTime is what a newly built timer counts down from, and
     * remainingTime is refreshed on every tick and read by the end-exam prompt and the error
     * restart.
     */
    private var totalTime: Long = 0
    private var remainingTime: Long = 0
    private var roomId = ""
    private var subjectType = ""
    private var checkDate = ""
    private var recount = ""
    private var studentId = ""
    private var examQuestionsID = ""
    private var questionList = ""
    override fun initView() {
        findViews()
        // Once the room is entered, leaving asks to end and submit, the same as the system back
        // key; before that it simply closes.
        imgBack.setOnClickListener { if (tvEndExam.visibility == View.VISIBLE) showFinish("是否结束考试并提交作品？") else finish() }
        btnRight.setImageResource(R.mipmap.icon_nav_kefu_blak)
        btnRight.setOnClickListener {
            // isIM turns true only after the IM login succeeds, so taps before then do nothing.
            // The message goes to orgId as recipient with the text examId_roomId, e.g. exam "12"
            // in room "345" sends "12_345".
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
        // If no user info is cached, the template yields the text "null".
        studentId = "${GetCacheInfoUtil.getInstance()?.userInfo?.userId}"//登录APP身份识别ID
        // A missing extra becomes the four-letter text "null", not an empty string, because of
        // toString on a null String.
        appId = intent.getStringExtra("appId").toString()//腾讯云APPID
        userSig = intent.getStringExtra("userSig").toString()//腾讯云密钥
        orgId = intent.getStringExtra("orgId").toString()
        subjectId = intent.getStringExtra("subjectId").toString()
        grade = intent.getStringExtra("grade").toString()
        examName = intent.getStringExtra("examName").toString()
        number = intent.getStringExtra("number").toString()
        examId = intent.getStringExtra("examId").toString()
        roomId = intent.getStringExtra("roomId").toString()
        checkDate = intent.getStringExtra("checkDate").toString()
        subjectType = intent.getStringExtra("subjectType").toString()
        recount = intent.getStringExtra("recount").toString()
        questionList = intent.getStringExtra("questionList").toString()
        setTvTitle(examName)
        // The TRTC listener is set here, before any path can enter the room; both later setup
        // steps parse appId as an Int.
        initTRTCCloud()
        initCustomerService()
    }

    private var isIM = false
    private fun initCustomerService() {
        val config = V2TIMSDKConfig()
        config.logLevel = V2TIMSDKConfig.V2TIM_LOG_INFO
        // Integer.parseInt throws NumberFormatException if appId is not all digits.
        V2TIMManager.getInstance().initSDK(this, Integer.parseInt(appId), config, object : V2TIMSDKListener() {
            override fun onConnecting() {

            }

            override fun onConnectSuccess() {

            }

            override fun onConnectFailed(code: Int, error: String?) {

            }
        })
        // The IM login reuses the same userSig that initRoom passes to TRTC, with studentId as the
        // user.
        V2TIMManager.getInstance().login(studentId, userSig, object : V2TIMCallback {
            override fun onSuccess() {
                isIM = true
            }

            override fun onError(code: Int, desc: String?) {

            }
        })
    }

    override fun initData() {
        // The request is sent first and the observer registered after; the observer runs on every
        // rule detail the view model posts.
        viewModel.getSubjectRuleDetail(orgId, subjectId, grade)
        viewModel.subjectRuleDetail.observe(this) {
            if (TextUtils.isEmpty(checkDate)) {
                // The rule duration is in minutes: 90 becomes 5400 seconds.
                totalTime = it.duration!! * 60L
                remainingTime = totalTime
            } else {
                val calendar = Calendar.getInstance()
                val format = SimpleDateFormat("HH:mm:ss")
                // The current time of day is built without zero padding, e.g. "9:5:7", which the
                // lenient HH:mm:ss parser accepts. Both parsed values fall on the same base day,
                // so their difference is the number of seconds since check-in within that day.
                val sysTime1 = "" + calendar[Calendar.HOUR_OF_DAY] + ":" + calendar[Calendar.MINUTE] + ":" + calendar[Calendar.SECOND]
                try {
                    val date1 = format.parse(sysTime1)
                    if (!TextUtils.isEmpty(checkDate)) {
                        // checkDate must be at least 19 characters long, or substring throws; only
                        // a ParseException is caught, and it leaves totalTime at its previous
                        // value, which is 0 on the first load.
                        val string = checkDate.substring(11, 19)
                        val date2 = format.parse(string)
                        // Example: a 60-minute exam checked in at 10:00:00 and reopened at
                        // 10:15:30 gives 3600 - 930 = 2670 seconds left.
                        totalTime = it.duration!! * 60L - (date1.time - date2.time) / 1000
                        remainingTime = totalTime
                    }
                } catch (e: ParseException) {
                    e.printStackTrace()
                }
            }
            tvTime.text = TimeUtil.secondsToTime(totalTime)
            // A new timer object is built on each rule detail; it does not run until initRoom
            // calls start.
            initCountTimer()
            if (!TextUtils.isEmpty(checkDate)) {//有开始时间说明已开始考试，没有则为联系老师、开始考试
                initRoom()
            }
        }
        // The check-in response carries the check-in time, which is stored for later rule-detail
        // calculations.
        viewModel.examCheckIn.observe(this) {
            checkDate = it
            //刷新已开始或未开始
            LiveEventBus.get<String>("refresh_exam_scope").post("refresh_exam_scope")
            // This keeps a check-in from entering the room a second time when the rule-detail path
            // has already done so.
            if (tvEndExam.visibility != View.VISIBLE) {//尚未进入房间时进入房间
                initRoom()
            }
        }
    }

    private fun findViews() {
        setTranslucentStatus(true)
        layActionBar.setPadding(0, getStatusBarHeight(), 0, 0)
        ivSwitch.setOnClickListener(this)
        tvDemo.setOnClickListener(this)
        tvLook.setOnClickListener(this)
        tvTopLook.setOnClickListener(this)
        tvEndExam.setOnClickListener(this)
    }

    override fun showError(obj: Any) {
        Toast.makeText(mContext(), obj.toString(), Toast.LENGTH_SHORT).show()
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.iv_switch -> {//切换摄像头
                // The flag is also read by startLocalPreview whenever the room is entered again.
                mIsFrontCamera = !mIsFrontCamera
                mTRTCCloud.deviceManager.switchCamera(mIsFrontCamera)
            }
            R.id.tv_demo -> showDemo()
            R.id.tv_top_look, R.id.tv_look -> showExamQuestions()
            // remainingTime / 60 is integer division: 2670 seconds shows as 44 minutes.
            R.id.tv_end_exam -> showFinish("距离考试结束还有" + remainingTime / 60 + "分钟\n确定要结束考试吗？")
        }
    }

    private fun showFinish(content: String) {
        val dialog = EndTheExamDialog(mContext(), content, errorColor = R.color.color_EB2424)
        // Confirming goes straight to submission; the room is left later, in onDestroy after
        // finish.
        dialog.setSureOnClick { goSubmitWork() }
        dialog.show()
    }

    private fun showExamQuestions() {
        if (TextUtils.isEmpty(questionList)) {
            Toast.makeText(mContext(), "暂无考题", Toast.LENGTH_SHORT).show()
            return
        }
        val gson = Gson()
        // The TypeToken keeps the generic element type so Gson builds ExamQuestionsDTO objects
        // rather than maps.
        val listType = object : TypeToken<ArrayList<ExamDetailsBean.ExamQuestionsDTO?>?>() {}.type
        val examQuestionsList = gson.fromJson<ArrayList<ExamDetailsBean.ExamQuestionsDTO>>(questionList, listType)
        if (examQuestionsList.size <= 0) {
            Toast.makeText(mContext(), "暂无考题", Toast.LENGTH_SHORT).show()
            return
        }
        // The dialog is built once from the first parsed list and reused afterwards. Its confirm
        // handler only records a question and starts the exam while the room has not been entered;
        // once inside, it just shows the questions.
        if (!::examQuestionsDialog.isInitialized) {
            examQuestionsDialog = ExamQuestionsDialog(mActivity(), examQuestionsList)
            examQuestionsDialog.setSureOnClick {
                examQuestionsDialog.dismiss()
                if (tvEndExam.visibility != View.VISIBLE) {
                    // The chosen question ID is sent with the check-in request in showStartExam or
                    // requestForAccess.
                    examQuestionsID = examQuestionsDialog.getExamQuestionsID()
                    showStartExam()
                }
            }
        }
        examQuestionsDialog.show()
    }

    private fun showDemo() {
        if (!::demoDialog.isInitialized) demoDialog = DemoDialog(mActivity())
        demoDialog.show()
    }

    private fun showStartExam() {
        // A new dialog replaces confirmAgain each time, and the permission callback dismisses
        // whichever one is current.
        confirmAgain = CommonDialog(mContext(), "温馨提示", "点击确定开始考试,为避免耽误考试时间,请做好考前准备再开始考试")
        confirmAgain.setSureOnClick {
            val perms = arrayOf(Permission.CAMERA, Permission.RECORD_AUDIO)
            // Both camera and microphone must be granted. Otherwise the dialog stays open while
            // permissions are requested.
            if (XXPermissions.isGranted(mContext(), perms)) {
                confirmAgain.dismiss()
                viewModel.postExamCheckIn(examId, examQuestionsID, studentId)
            } else {
                requestForAccess(perms)
            }
        }
        confirmAgain.show()
    }

    private fun requestForAccess(perms: Array<String>) {
        XXPermissions.with(this).permission(perms).request(object : OnPermissionCallback {
            override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                // all is true only when every requested permission was granted; a partial grant
                // leaves the dialog open with no request sent.
                if (all) {
                    confirmAgain.dismiss()
                    viewModel.postExamCheckIn(examId, examQuestionsID, studentId)
                }
            }

            override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                // never marks a permanent denial, so the user is sent to the app's permission
                // settings. A plain denial does nothing, and the user can tap confirm again.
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


    private var mIsFrontCamera = true
    private fun initTRTCCloud() {
        mTRTCCloud = TRTCCloud.sharedInstance(applicationContext)
        // The listener is set once and stays in place across every room entry and re-entry.
        mTRTCCloud.setListener(object : TRTCCloudListener() {
            override fun onRemoteUserEnterRoom(userId: String?) {
                super.onRemoteUserEnterRoom(userId)
                Log.i("XXX", "onRemoteUserEnterRoom: ")
            }

            override fun onRemoteUserLeaveRoom(userId: String?, reason: Int) {
                super.onRemoteUserLeaveRoom(userId, reason)
                Log.i("XXX", "onRemoteUserLeaveRoom: ")
            }

            override fun onUserVideoAvailable(userId: String?, available: Boolean) {
                super.onUserVideoAvailable(userId, available)
                // Remote video is never rendered: each stream that becomes available is stopped,
                // so only the local preview shows.
                mTRTCCloud.stopRemoteView(userId)
            }

            // Low local volume reports in a row, kept across callbacks; over 20 shows the warning.
            private var count: Int = 0

            // Reports arrive about every 1000 ms, per enableAudioVolumeEvaluation in initRoom, and
            // an empty userId marks the local user. So the warning appears after 21 consecutive
            // quiet reports, roughly 21 seconds.
            override fun onUserVoiceVolume(userVolumes: ArrayList<TRTCCloudDef.TRTCVolumeInfo>, totalVolume: Int) {
                super.onUserVoiceVolume(userVolumes, totalVolume)
                for (volumeInfo in userVolumes) {
                    if (TextUtils.isEmpty(volumeInfo.userId)) {
                        if (volumeInfo.volume < 20) {
                            count++
                            if (count > 20) {
                                //设备音量极小
                                Toast.makeText(mContext(), "当前检测音量较小\n请检查设备或大声作答", Toast.LENGTH_SHORT).show()
                                count = 0
                            }
                        } else {
                            count = 0
                        }
                    }

                }
            }

            override fun onUserSubStreamAvailable(userId: String?, available: Boolean) {
                super.onUserSubStreamAvailable(userId, available)
                mTRTCCloud.stopRemoteSubStreamView(userId)
            }

            override fun onError(errCode: Int, errMsg: String, extraInfo: Bundle) {
                super.onError(errCode, errMsg, extraInfo)
                Toast.makeText(mContext(), "onError: $errMsg[$errCode]", Toast.LENGTH_SHORT).show()
                // For this error code the whole initRoom runs again: it builds new params, enters
                // the room again and goes on counting down from the time left.
                if (errCode == -3301) {
                    // Only if a timer exists: the old one is cancelled and a new one is built from
                    // the time left, e.g. 1200 seconds left gives a new 1200-second timer.
                    // initRoom below then starts it.
                    countDownTimer?.let {
                        it.cancel()
                        totalTime = remainingTime
                        initCountTimer()
                    }
                    initRoom()
                }
            }
        })
    }

    private fun initRoom() {
        // This switches the screen into its in-room state; making tvEndExam visible is what the
        // back handling and question dialog check.
        ivBg.visibility = View.GONE
        tvLook.visibility = View.GONE
        tvDemo.visibility = View.GONE
        tvTopLook.visibility = View.VISIBLE
        tvEndExam.visibility = View.VISIBLE
        btnRight.visibility = View.VISIBLE
        ivSwitch.visibility = View.VISIBLE
        mTRTCParams = TRTCCloudDef.TRTCParams()
        // parseInt throws NumberFormatException if appId or roomId is not numeric.
        mTRTCParams.sdkAppId = Integer.parseInt(appId) //sdkAppId 应用标识
        mTRTCParams.userId = studentId    //userId 用户标识
        mTRTCParams.roomId = Integer.parseInt(roomId)   //roomId  房间号
        mTRTCParams.userSig = userSig          //userSig 用户签名
        mTRTCParams.role = TRTCCloudDef.TRTCRoleAnchor              //role 直播场景下，设置角色是上麦主播还是观众
        // With number "7", room "345" and recount "2", the record id is "7_345_2", and the stream
        // id adds the appId in front, e.g. "100_7_345_2".
        mTRTCParams.userDefineRecordId = "${number}_${roomId}_$recount"
        mTRTCParams.streamId = "${appId}_${number}_${roomId}_$recount"
        mTRTCCloud.enterRoom(mTRTCParams, TRTCCloudDef.TRTC_APP_SCENE_LIVE)
        //美颜模式
        val manager = mTRTCCloud.beautyManager
        manager.setBeautyStyle(TXBeautyManager.TXBeautyStyleNature)//自然美颜
        manager.setBeautyLevel(5f)//磨皮等级
        manager.setWhitenessLevel(1f)//美白等级
        mTRTCCloud.switchRole(TRTCCloudDef.TRTCRoleAnchor)//切换角色
        //开启音量大小回调
        mTRTCCloud.enableAudioVolumeEvaluation(1000)
        mTRTCCloud.startLocalAudio(TRTCCloudDef.TRTC_AUDIO_QUALITY_MUSIC)
        //开启视频
        mTRTCCloud.startLocalPreview(mIsFrontCamera, record)
        val encParams = TRTCCloudDef.TRTCVideoEncParam()
        encParams.videoResolution = 106//视频分辨率
        encParams.videoFps = Constant.VIDEO_FPS//视频帧率
        //视频码率
        encParams.videoBitrate = Constant.LIVE_270_480_VIDEO_BITRATE
        encParams.videoResolutionMode = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT
        mTRTCCloud.setVideoEncoderParam(encParams)
        // The timer is made by initCountTimer when the rule detail arrives; a check-in before that
        // enters the room without it, and the rule detail then enters again with the clock.
        // CountDownTimer.start() counts from the full totalTime it was made with.
        countDownTimer?.start()
    }

    private fun initCountTimer() {
        // The duration is converted to milliseconds with one-second ticks. If totalTime is zero or
        // negative, onFinish comes almost at once and leaves the room.
        countDownTimer = object : CountDownTimer(totalTime * 1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                remainingTime = millisUntilFinished / 1000
                // Skips the text update once the activity is finishing.
                if (!isFinishing) tvTime.text = TimeUtil.secondsToTime(millisUntilFinished / 1000)
            }

            override fun onFinish() {
                // Leaving the room happens first; submission waits until the user confirms the
                // exam-over dialog.
                exitRoom()
                closeDialog()
            }
        }
    }

    private fun exitRoom() {
        if (mTRTCCloud != null) {
            // Local audio and preview are stopped before leaving. This also runs again in
            // onDestroy after a timer-driven exit.
            mTRTCCloud.stopLocalAudio()
            mTRTCCloud.stopLocalPreview()
            mTRTCCloud.exitRoom()
        }
    }

    private fun closeDialog() {
        val dialog = ExamIsOverDialog(mContext())
        dialog.setSureOnClick { goSubmitWork() }
        dialog.show()
    }

    private fun goSubmitWork() {
        // The results screen gets examId and examName, and number under the key "examNumber".
        val intent = Intent(mContext(), ExcessiveResultsActivity::class.java)
        intent.putExtra("examId", examId)
        intent.putExtra("examName", examName)
        intent.putExtra("examNumber", number)
        startActivity(intent)
        // The completion event is posted after the results screen is launched and before this
        // activity finishes.
        LiveEventBus.get<String>("exam_completed").post("exam_completed")
        finish()
    }

    override fun onBackPressed() {
        if (tvEndExam.visibility == View.VISIBLE) {
            showFinish("是否结束考试并提交作品？")
        } else {
            super.onBackPressed()
        }
    }

    override fun onResume() {
        super.onResume()
        // The screen is kept on only while the activity is in the foreground; onPause clears the
        // flag.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onPause() {
        super.onPause()
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The timer is cancelled first so onFinish cannot show the exam-over dialog after
        // destruction. The room is then left and the listener cleared, so SDK callbacks stop
        // reaching this activity.
        if (countDownTimer != null) {
            countDownTimer!!.cancel()
            countDownTimer = null
        }
        exitRoom()
        mTRTCCloud.setListener(null)
    }

    override fun setContentLayoutView(): Int = R.layout.activity_art_exam
}
