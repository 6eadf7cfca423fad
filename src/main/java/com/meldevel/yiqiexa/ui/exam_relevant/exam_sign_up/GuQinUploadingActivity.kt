/*
 * Lets a student pick one exam video, or two when grade is above 4. Each video is compressed on
 * the device, uploaded to COS object storage, and the resulting URLs are posted as the exam
 * result. Picking goes through gotoVideo, which checks the metadata, chooses a downscale from the
 * file size and compresses on a background thread. Compression progress sets isOkA or isOkB and
 * colours the submit button. Submit calls viewModel.getCosKey(), and the cosBeans observer hands
 * each credential set to initCosSDK for A or for B, depending on whether videoA already holds a
 * URL. After the last upload the content JSON goes to postStudentExamFinish, and the
 * studentExamFinish observer closes the screen, opening ReciteExamActivity first for online exams.
 */
package com.meldevel.yiqiexa.ui.exam_relevant.exam_sign_up

import android.content.Intent
import android.media.MediaMetadataRetriever
import android.os.Environment
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import cn.jzvd.Jzvd
import cn.jzvd.JzvdStd

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.huantansheng.easyphotos.Builder.AlbumBuilder
import com.huantansheng.easyphotos.EasyPhotos
import com.huantansheng.easyphotos.callback.SelectCallback
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.hw.videoprocessor.VideoProcessor
import com.jeremyliao.liveeventbus.LiveEventBus
import com.meldevel.pedestal_library.bean.StudentBean
import com.meldevel.pedestal_library.parent_class.BaseActivity
import com.meldevel.pedestal_library.utlie.ClickUtils
import com.meldevel.pedestal_library.utlie.GetCacheInfoUtil
import com.meldevel.pedestal_library.utlie.GlideEngine
import com.meldevel.pedestal_library.utlie.TimeUtil
import com.meldevel.yiqiexa.R
import com.meldevel.yiqiexa.bean.CosBean
import com.meldevel.yiqiexa.ui.exam_relevant.my_exam.bean.ExamDetailsBean
import com.meldevel.yiqiexa.ui.exam_relevant.take_an_exam.art_exam.MySessionCredentialProvider
import com.meldevel.yiqiexa.ui.exam_relevant.take_an_exam.recite_exam.ReciteExamActivity
import com.tencent.cos.xml.CosXmlService
import com.tencent.cos.xml.CosXmlServiceConfig
import com.tencent.cos.xml.CosXmlSimpleService
import com.tencent.cos.xml.exception.CosXmlClientException
import com.tencent.cos.xml.exception.CosXmlServiceException
import com.tencent.cos.xml.listener.CosXmlResultListener
import com.tencent.cos.xml.model.CosXmlRequest
import com.tencent.cos.xml.model.CosXmlResult
import com.tencent.cos.xml.model.tag.InitiateMultipartUpload
import com.tencent.cos.xml.transfer.COSXMLUploadTask
import com.tencent.cos.xml.transfer.InitMultipleUploadListener
import com.tencent.cos.xml.transfer.TransferConfig
import com.tencent.cos.xml.transfer.TransferManager
import com.tencent.qcloud.core.auth.QCloudCredentialProvider

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.lang.reflect.Type
import java.text.DecimalFormat
import java.util.ArrayList
import java.util.HashMap
import java.util.UUID

/**
 * GuQinUploadingVM supplies the calls getCosKey and postStudentExamFinish and the LiveData
 * cosBeans and studentExamFinish that initData observes. Slot A is always shown; slot B only when
 * grade is above 4.
 */
class GuQinUploadingActivity : BaseActivity<GuQinUploadingVM>() {
    /**
     * Views of slot A: title, add button, player, progress bar with percent text, delete icon and
     * container.
     */
    private lateinit var mTvTitle: TextView
    private lateinit var mLlAdd: LinearLayout
    private lateinit var mVideoView: JzvdStd
    private lateinit var mProgress: ProgressBar
    private lateinit var mTvNumber: TextView
    private lateinit var mLlProgress: LinearLayout
    private lateinit var mIvDelect: ImageView
    private lateinit var mRlVideo: RelativeLayout
    /**
     * Views of slot B, mirroring slot A one for one.
     */
    private lateinit var mTvTitleB: TextView
    private lateinit var mLlAddB: LinearLayout
    private lateinit var mVideoViewB: JzvdStd
    private lateinit var mProgressB: ProgressBar
    private lateinit var mTvNumberB: TextView
    private lateinit var mLlProgressB: LinearLayout
    private lateinit var mIvDelectB: ImageView
    private lateinit var mRlVideoB: RelativeLayout
    private lateinit var mTvSubmit: TextView

    /**
     * Set to true only when compression of that slot reports 100 percent, and reset by that slot's
     * delete icon. Submit needs isOkA, and also isOkB when grade is above 4.
     */
    private var isOkA = false
    private var isOkB = false
    /**
     * Paths of the compressed output files. They become the upload sources in initCosSDK; a new
     * pick replaces the path with a new file.
     */
    private var filePathA = ""
    private var filePathB = ""
    /**
     * Access URLs returned by COS. An empty videoA tells the cosBeans observer that the next
     * credentials are for slot A.
     */
    private var videoA = ""
    private var videoB = ""
    private lateinit var appId: String
    private lateinit var userSig: String
    private lateinit var orgId: String
    private lateinit var subjectId: String
    /**
     * Parsed from the "grade" extra. Above 4, both slots are shown and both must be ready before
     * submit.
     */
    private var grade: Int = 0
    private lateinit var mLlA: LinearLayout
    private lateinit var mLlB: LinearLayout
    /**
     * Downscale factor shared by both slots. gotoVideo reassigns it on every pick, and the
     * compression thread reads it for width, height and bitrate.
     */
    private var divide = 2
    private lateinit var examName: String
    private lateinit var number: String
    private lateinit var examId: String
    private lateinit var roomId: String
    private lateinit var subjectType: String
    private lateinit var checkDate: String
    private lateinit var recount: String
    private lateinit var studentId: String
    private lateinit var question: String
    private lateinit var type: String
    private lateinit var questionList: String

    /**
     * jsonObject is the posted "content" body and gets its "resultRecordVideo" member set before
     * each post. jsonArray holds one file_url/file_type entry per finished upload.
     */
    private lateinit var jsonObject: JsonObject
    private lateinit var jsonArray: JsonArray
    override fun setContentLayoutView(): Int = R.layout.activity_gu_qin_uploading

    override fun showError(obj: Any) {

    }
    /**
     * Binds every view and click handler. initData later writes to mLlB, mTvTitle and mTvTitleB,
     * so these lookups must already have run.
     */
    private fun initViews() {
        mTvTitle = findViewById(R.id.tv_title)
        mLlAdd = findViewById(R.id.ll_add)
        mLlAdd.setOnClickListener {
            gotoVideo(1)
        }
        mVideoView = findViewById(R.id.video_view)
        mProgress = findViewById(R.id.progress)
        mTvNumber = findViewById(R.id.tv_number)
        mLlProgress = findViewById(R.id.ll_progress)
        mIvDelect = findViewById(R.id.iv_delect)
        // Returns slot A to its empty state. Submit is greyed because A is required whatever the
        // grade. The compressed file and videoA are left as they are.
        mIvDelect.setOnClickListener {
            filePathA = ""
            isOkA = false
            mLlAdd.visibility = View.VISIBLE
            mIvDelect.visibility = View.GONE
            mLlProgress.visibility = View.GONE
            mVideoView.visibility = View.GONE
            mTvSubmit.setBackgroundResource(R.drawable.bg_capsule_edeff1)
        }
        mRlVideo = findViewById(R.id.rl_video)
        mTvTitleB = findViewById(R.id.tv_title_b)
        mLlAddB = findViewById(R.id.ll_add_b)
        mLlAddB.setOnClickListener {
            gotoVideo(2)
        }
        mVideoViewB = findViewById(R.id.video_view_b)
        mProgressB = findViewById(R.id.progress_b)
        mTvNumberB = findViewById(R.id.tv_number_b)
        mLlProgressB = findViewById(R.id.ll_progress_b)
        mIvDelectB = findViewById(R.id.iv_delect_b)
        // Same reset for slot B. The slot is only visible when grade is above 4, where B is
        // required.
        mIvDelectB.setOnClickListener {
            filePathB = ""
            isOkB = false
            mLlAddB.visibility = View.VISIBLE
            mIvDelectB.visibility = View.GONE
            mLlProgressB.visibility = View.GONE
            mVideoViewB.visibility = View.GONE
            mTvSubmit.setBackgroundResource(R.drawable.bg_capsule_edeff1)
        }
        mRlVideoB = findViewById(R.id.rl_video_b)
        mTvSubmit = findViewById(R.id.tv_submit)
        mTvSubmit.setOnClickListener {
            // The upload chain starts only when ClickUtils.isFastClick() returns true and the
            // required slots are ready; otherwise the click does nothing.
            if (ClickUtils.isFastClick()) {
                if (grade > 4) {
                    if (!isOkA) {
                        return@setOnClickListener
                    }
                    if (!isOkB) {
                        return@setOnClickListener
                    }
                } else {
                    if (!isOkA) {
                        return@setOnClickListener
                    }
                }
                // Each submit uploads from video A on, into a fresh list, so a submit after a
                // failed post neither skips A nor repeats an entry.
                videoA = ""
                jsonArray = JsonArray()
                viewModel.getCosKey()
            }
        }
        mLlA = findViewById(R.id.ll_a)
        mLlB = findViewById(R.id.ll_b)
    }
    /**
     * videoIndex 1 fills slot A, and any other value fills slot B. The album opens restricted to
     * videos with a count of one.
     */
    private fun gotoVideo(videoIndex: Int) {
        val builder: AlbumBuilder =
            EasyPhotos.createAlbum(mActivity(), false, false, GlideEngine.getInstance()!!).setCount(
                1
            ).onlyVideo()
        builder.start(object : SelectCallback() {
            override fun onResult(photos: java.util.ArrayList<Photo>?, isOriginal: Boolean) {
                // setCount(1) limits the selection, so only the first entry is used.
                val photo = photos!![0]
                val retriever = MediaMetadataRetriever()
                val mWidth: Int
                val mHeight: Int
                val mBitrate: Int
                val time: Int
                try {
                    retriever.setDataSource(mContext(), photo.uri)
                    // Width, height, bitrate and duration must all be present in the metadata; a
                    // missing value throws here and the pick is refused.
                    mWidth = Integer.parseInt(
                        retriever.extractMetadata(
                            MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH
                        )!!
                    )
                    mHeight = Integer.parseInt(
                        retriever.extractMetadata(
                            MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT
                        )!!
                    )
                    mBitrate = Integer.parseInt(
                        retriever.extractMetadata(
                            MediaMetadataRetriever.METADATA_KEY_BITRATE
                        )!!
                    )
                    val duration: String =
                        retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)!!
                    time = Integer.parseInt(duration)
                } catch (e: Exception) {
                    // A file the platform cannot read, or a video without these values: the slot
                    // stays empty.
                    Toast.makeText(mContext(), "视频无法读取，请重新上传", Toast.LENGTH_SHORT).show()
                    return
                } finally {
                    retriever.release()
                }
                // The duration is in milliseconds, so 1,200,000 is twenty minutes. Example: a clip
                // of 1,250,000 ms is refused, and one of 1,200,000 ms is accepted.
                if (time > 1200000) {
                    Toast.makeText(mContext(), "视频大于二十分钟，请重新上传", Toast.LENGTH_SHORT).show()
                    return
                }
                // The picked source is shown as a paused preview with its poster loaded by Glide.
                // The progress row replaces the add button until compression finishes.
                if (videoIndex == 1) {
                    mLlAdd.visibility = View.GONE
                    mLlProgress.visibility = View.VISIBLE
                    mVideoView.setUp(photo.path, "")
                    mVideoView.posterImageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
                    mVideoView.changeUiToPauseShow()
                    mVideoView.fullscreenButton.visibility = View.INVISIBLE
                    Glide.with(mContext())
                        .load(photo.uri)
                        .into(mVideoView.posterImageView)
                } else {
                    mLlAddB.visibility = View.GONE
                    mLlProgressB.visibility = View.VISIBLE
                    mVideoViewB.setUp(photo.path, "")
                    mVideoViewB.posterImageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
                    mVideoViewB.changeUiToPauseShow()
                    mVideoViewB.fullscreenButton.visibility = View.INVISIBLE
                    Glide.with(mContext())
                        .load(photo.uri)
                        .into(mVideoViewB.posterImageView)
                }
                try {
                    if (videoIndex == 1) {
                        // The output goes into the app's external Pictures directory, in a
                        // subfolder named by the literal, with the current millis as the file
                        // name. Each pick therefore writes a new file.
                        filePathA = getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!.absolutePath + "/结果类/" + System.currentTimeMillis() + ".mp4"
                    } else {
                        filePathB = getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!.absolutePath + "/结果类/" + System.currentTimeMillis() + ".mp4"
                    }
                    val file =
                        File(if (videoIndex == 1) filePathA else filePathB)
                    // Parent folders are created before the file, because createNewFile fails when
                    // its directory is missing.
                    if (!file.exists()) {
                        file.parentFile.mkdirs()
                        file.createNewFile()
                    }

                    Log.d("TAG", "onResult: " + getFileOrFilesSize(photo.path))
                    // getFileOrFilesSize returns megabytes, and the larger the source, the
                    // stronger the downscale. Example: a 300 MB 1920x1080 video gives divide = 4,
                    // so the output is 480x270 at a quarter of the source bitrate; 50 MB or less
                    // gives 2, whatever an earlier pick gave.
                    if (getFileOrFilesSize(photo.path) > 1000) {
                        divide = 8
                    } else if (getFileOrFilesSize(photo.path) > 500) {
                        divide = 6
                    } else if (getFileOrFilesSize(photo.path) > 200) {
                        divide = 4
                    } else {
                        divide = 2
                    }
                    if (videoIndex == 1) {
                        // Compression runs off the main thread. Progress callbacks are posted back
                        // with runOnUiThread because they touch views. A source that cannot be
                        // compressed empties the slot again, as deleting it does.
                        Thread {
                            try {
                                VideoProcessor.processor(applicationContext)
                                    .input(photo.uri)
                                    .output(filePathA)
                                    .outWidth(mWidth / divide)
                                    .outHeight(mHeight / divide)
                                    .bitrate(mBitrate / divide)
                                    .progressListener { progress ->
                                        runOnUiThread {
                                            // The listener gives a fraction, which becomes a whole
                                            // percent. Example: 0.456 gives 45, and only exactly
                                            // 100 marks the slot ready and swaps the progress row
                                            // for the player and delete icon.
                                            val cur = (progress * 100).toInt()
                                            if (cur == 100) {
                                                isOkA = true
                                                // With two slots required, the button turns active
                                                // only if B is already done; otherwise A alone is
                                                // enough.
                                                if (grade > 4) {
                                                    if (isOkB) {
                                                        mTvSubmit.setBackgroundResource(R.drawable.button_ef622a_22)
                                                    }
                                                } else {
                                                    mTvSubmit.setBackgroundResource(R.drawable.button_ef622a_22)
                                                }

                                                mLlProgress.visibility = View.GONE
                                                mIvDelect.visibility = View.VISIBLE
                                                mVideoView.visibility = View.VISIBLE
                                            }
                                            mProgress.progress = cur
                                            mTvNumber.text = "$cur %"
                                        }
                                    }.process()
                            } catch (e: Exception) {
                                // Deleting through performClick resets the slot on the main thread
                                // with the same steps as the user's delete.
                                runOnUiThread {
                                    mIvDelect.performClick()
                                    Toast.makeText(mContext(), "视频处理失败，请重新上传", Toast.LENGTH_SHORT).show()
                                }
                            }
                        }.start()
                    } else {
                        Thread {
                            try {
                                VideoProcessor.processor(applicationContext)
                                    .input(photo.uri)
                                    .output(filePathB)
                                    .outWidth(mWidth / divide)
                                    .outHeight(mHeight / divide)
                                    .bitrate(mBitrate / divide)
                                    .progressListener { progress ->
                                        runOnUiThread {
                                            val cur = (progress * 100).toInt()
                                            // B counts as done here, and the button becomes active
                                            // only if A has also finished.
                                            if (cur == 100) {
                                                isOkB = true
                                                if (isOkA) {
                                                    mTvSubmit.setBackgroundResource(R.drawable.button_ef622a_22)
                                                }
                                                mLlProgressB.visibility = View.GONE
                                                mIvDelectB.visibility = View.VISIBLE
                                                mVideoViewB.visibility = View.VISIBLE
                                            }
                                            mProgressB.progress = cur
                                            mTvNumberB.text = "$cur %"
                                        }
                                    }.process()
                            } catch (e: Exception) {
                                // A failed compression of B clears slot B the same way its delete
                                // icon does.
                                runOnUiThread {
                                    mIvDelectB.performClick()
                                    Toast.makeText(mContext(), "视频处理失败，请重新上传", Toast.LENGTH_SHORT).show()
                                }
                            }
                        }.start()
                    }
                } catch (e: Exception) {
                }
            }

            override fun onCancel() {
            }
        })
    }

    /**
     * Makes the status bar translucent and pads the action bar by the status bar height, so the
     * bar is not drawn under it.
     */
    override fun initView() {
        setTranslucentStatus(true)
        layActionBar.setPadding(0, getStatusBarHeight(), 0, 0)
        initViews()
    }

    /**
     * Every extra read with !! must be present or this throws. "grade" must also parse as an
     * integer.
     */
    override fun initData() {
        // Falls back to an empty studentId when no cached user or userId exists.
        studentId = GetCacheInfoUtil.getInstance()?.getUserInfo()?.userId ?: ""
        appId = intent.getStringExtra("appId")!!
        userSig = intent.getStringExtra("userSig")!!
        orgId = intent.getStringExtra("orgId")!!
        subjectId = intent.getStringExtra("subjectId")!!
        grade = intent.getStringExtra("grade")!!.toInt()
        examName = intent.getStringExtra("examName")!!
        number = intent.getStringExtra("number")!!
        examId = intent.getStringExtra("examId")!!
        roomId = intent.getStringExtra("roomId")!!
        checkDate = intent.getStringExtra("checkDate")!!
        subjectType = intent.getStringExtra("subjectType")!!
        recount = intent.getStringExtra("recount")!!
        questionList = intent.getStringExtra("questionList")!!
        question = intent.getStringExtra("question")!!
        type = intent.getStringExtra("type")!!
        jsonObject = JsonObject()
        jsonArray = JsonArray()
        // Slot B appears only for grades above 4, which matches the two-video checks in the submit
        // handler and the upload chain.
        if (grade > 4) {
            mLlB.visibility = View.VISIBLE
        } else {
            mLlB.visibility = View.GONE
        }
        // Both uploads share this observer. While videoA is still empty the fresh credentials
        // upload file A. Once A's upload succeeds, videoA holds its URL, so the next credentials
        // (requested only when grade > 4) upload file B. videoA must be set before getCosKey() is
        // called again, or A would be uploaded twice; a submit clears it to start again from A.
        viewModel.cosBeans.observe(this) {
            if (TextUtils.isEmpty(videoA)) {
                initCosSDK(filePathA, it, 1)
            } else {
                initCosSDK(filePathB, it, 2)
            }
        }
        // After the result is accepted, an exam of type "线上" goes on to ReciteExamActivity with
        // the same extras. This activity always posts "exam_completed", shows the success toast and
        // closes.
        viewModel.studentExamFinish.observe(this) {
            // The full set of exam extras is forwarded unchanged, with grade turned back into a
            // string.
            if (type == "线上") {
                val intent = Intent()
                intent.setClass(mContext(), ReciteExamActivity::class.java)
                intent.putExtra("appId", appId)
                intent.putExtra("userSig", userSig)
                intent.putExtra("orgId", orgId)
                intent.putExtra("subjectId", subjectId)
                intent.putExtra("grade", grade.toString())
                intent.putExtra("examName", examName)
                intent.putExtra("number", number)
                intent.putExtra("examId", examId)
                intent.putExtra("roomId", roomId)
                intent.putExtra("subjectType", subjectType)
                intent.putExtra("checkDate", checkDate)
                intent.putExtra("recount", recount)
                intent.putExtra("question", question)
                intent.putExtra("questionList", questionList)
                startActivity(intent)
            }
            LiveEventBus.get<String>("exam_completed").post("exam_completed")
            Toast.makeText(mContext(), "提交成功", Toast.LENGTH_SHORT).show()
            finish()
        }
        // questionList is JSON for a list of ExamQuestionsDTO. Titles of entries whose remarks
        // equal the literal "A视频提交" are kept in list order.
        val type: Type = object : TypeToken<ArrayList<ExamDetailsBean.ExamQuestionsDTO>>() {}.type
        val examDetailsBeans = Gson().fromJson<ArrayList<ExamDetailsBean.ExamQuestionsDTO>>(
            questionList,
            type
        )
        val stringList: ArrayList<String> = ArrayList<String>()
        for (index in examDetailsBeans.indices) {
            // Example: three questions where the second and third match give two titles. The first
            // becomes slot A's title and the second becomes slot B's.
            if (examDetailsBeans[index].remarks.equals("A视频提交")) {
                stringList.add(examDetailsBeans[index].title.toString())
            }
        }
        if (grade > 4) {
            // With two slots and fewer than two matching titles, both titles keep their layout
            // text.
            if (stringList.size > 1) {
                mTvTitle.text = stringList[0]
                mTvTitleB.text = stringList[1]
            }
        } else {
            // With one slot, at least one matching entry is needed, since index 0 is read
            // directly.
            mTvTitle.text = stringList[0]
        }
    }

    /**
     * 取得文件或文件夹大小
     *
     * @param filePath
     * filePath 路径
     * @return 大小 单位M
     */
    fun getFileOrFilesSize(filePath: String): Double {
        val file = File(filePath)
        var blockSize: Long = 0
        try {
            if (file.isDirectory) {
                blockSize = getFileSizes(file)
            } else {
                blockSize = getFileSize(file)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("获取文件大小", "获取失败!")
        }
        return formetFileSize(blockSize)
    }

    /**
     * 取得文件夹大小
     *
     * @param f f
     * @return size
     */
    @Throws(IOException::class)
    private fun getFileSizes(f: File): Long {
        // Sizes add up depth first: subfolders recurse and plain files are measured by
        // getFileSize.
        var size: Long = 0
        val flist = f.listFiles()
        for (i in flist.indices) {
            if (flist[i].isDirectory) {
                size = size + getFileSizes(flist[i])
            } else {
                size = size + getFileSize(flist[i])
            }
        }
        return size
    }

    /**
     * 转换文件大小，单位M
     *
     * @param fileS fileS
     * @return 大小 单位M
     */
    private fun formetFileSize(fileS: Long): Double {
        // Bytes are divided by 1,048,576, formatted with two decimals and parsed back. Example:
        // 1,572,864 bytes gives 1.5.
        val df = DecimalFormat("#.00")
        return df.format(fileS.toDouble() / (1024 * 1024)).toDouble()
    }

    /**
     * 取得文件大小
     *
     * @param f f
     * @return size
     */
    @Throws(IOException::class)
    private fun getFileSize(f: File): Long {
        // For a file stream, available() reports the bytes left to read, which is the whole file
        // length at open. use closes the stream afterwards.
        var size: Long = 0
        if (f.exists()) {
            val fis: FileInputStream?
            fis = FileInputStream(f)
            size = fis.use { it.available().toLong() }
        } else {
            // A missing path is created as an empty file and counted as 0 bytes.
            f.createNewFile()
            Log.e("获取文件大小", "文件不存在!")
        }
        return size
    }


    /**
     * Builds a new COS client from the temporary credentials in cosBean for each upload and
     * uploads srcPath to cosBean.bucket in cosBean.region over HTTPS. videoIndex is carried
     * through to the result callback to tell A from B.
     */
    private fun initCosSDK(srcPath: String, cosBean: CosBean, videoIndex: Int) {
        // The dialog stays up until the result listener dismisses it on success or on failure.
        showDialog("")
        val studentInfo: StudentBean? = GetCacheInfoUtil.getInstance()?.getStudentInfo()
        val credentialProvider: QCloudCredentialProvider = MySessionCredentialProvider(
            cosBean.tmpSecretId,
            cosBean.tmpSecretKey,
            cosBean.sessionToken
        )
        val serviceConfig = CosXmlServiceConfig.Builder().setRegion(cosBean.region).isHttps(true).builder()
        val cosXmlService: CosXmlSimpleService = CosXmlService(this, serviceConfig, credentialProvider)
        val transferConfig = TransferConfig.Builder().build()
        val transferManager = TransferManager(cosXmlService, transferConfig)
        // The object key is built as "/" + prefix + "/" + exam number + "/" + student number + "/"
        // + time + "-" + random UUID + ".mp4". Example: prefix p, number N1 and student S9 give
        // "/p/N1/S9/<time>-<uuid>.mp4". A null studentInfo puts "null" in that segment.
        val cosxmlUploadTask: COSXMLUploadTask = transferManager.upload(
            cosBean.bucket,
            "/" + cosBean.prefix + "/" + number + "/" + studentInfo?.getNumber() + "/" + TimeUtil.getMillon(
                System.currentTimeMillis()
            ) + "-" + UUID.randomUUID() + ".mp4", srcPath, null
        )
        cosxmlUploadTask.setInitMultipleUploadListener(object : InitMultipleUploadListener {
            override fun onSuccess(result: InitiateMultipartUpload) {
                val uploadId = result.uploadId
            }
        })

        //设置进度监听
        cosxmlUploadTask.setCosXmlProgressListener { complete, target ->
        }

        //设置返回结果回调
        cosxmlUploadTask.setCosXmlResultListener(object : CosXmlResultListener {
            // The callback may arrive off the main thread, so the dialog, the fields and the view
            // model calls are all handled through runOnUiThread. Each post carries examId,
            // question, studentId and content.
            override fun onSuccess(request: CosXmlRequest, result: CosXmlResult) {
                runOnUiThread {
                    dismissDialog()
                    val hashMap = HashMap<String, String>()
                    hashMap.put("examId", examId)
                    hashMap.put("question", question)
                    hashMap.put("studentId", studentId)
                    // jsonArray collects one entry per finished upload, so the posted
                    // "resultRecordVideo" array lists A first and then B. The array is made anew on
                    // each submit; jsonObject is created once in initData.
                    if (videoIndex == 2) {
                        videoB = result.accessUrl
                        val jsonObject3 = JsonObject()
                        jsonObject3.addProperty("file_url", videoB)
                        jsonObject3.addProperty("file_type", "mp4")
                        jsonArray?.add(jsonObject3)
                        this@GuQinUploadingActivity.jsonObject?.add("resultRecordVideo",jsonArray)
                        hashMap.put("content", this@GuQinUploadingActivity.jsonObject.toString())
                        viewModel.postStudentExamFinish(hashMap)
                    } else {
                        // Storing A's URL before getCosKey() runs again makes the cosBeans
                        // observer send the next credentials to file B. With one slot, the content
                        // is posted right away holding only A.
                        videoA = result.accessUrl
                        val jsonObject2 = JsonObject()
                        jsonObject2.addProperty("file_url", videoA)
                        jsonObject2.addProperty("file_type", "mp4")
                        jsonArray?.add(jsonObject2)
                        if (grade > 4) {
                            viewModel.getCosKey()
                        } else {
                            this@GuQinUploadingActivity.jsonObject?.add("resultRecordVideo",jsonArray)
                            hashMap.put("content", jsonObject.toString())
                            viewModel.postStudentExamFinish(hashMap)
                        }
                    }
                }
            }

            // COS passes either a client or a service exception. Only the dialog is closed,
            // nothing is posted, and a new submit starts again from video A.
            override fun onFail(
                request: CosXmlRequest,
                exception: CosXmlClientException?,
                serviceException: CosXmlServiceException?
            ) {
                runOnUiThread { dismissDialog() }
                if (exception != null) {
                    exception.printStackTrace()
                } else {
                    serviceException!!.printStackTrace()
                }
            }
        })

        //设置任务状态回调
        cosxmlUploadTask.setTransferStateListener {
        }

    }

    /**
     * Releases every Jzvd player, so previews do not keep playing after the screen closes.
     */
    override fun onDestroy() {
        super.onDestroy()
        Jzvd.releaseAllVideos()
    }
}
