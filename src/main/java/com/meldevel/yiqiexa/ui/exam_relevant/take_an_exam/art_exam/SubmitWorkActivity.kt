/*
 * Lets the student choose one picture, then runs a chain of calls, each started by the previous
 * one's answer. Submit asks the view model for temporary storage credentials, cosBeans starts the
 * upload, a successful upload posts the save, studentExamSave posts the finish, and
 * studentExamFinish broadcasts exam_completed and closes the screen. filePath is the state shared
 * between the picker and the upload. The exam number, the student number and the student id tie
 * the stored picture and both calls to this attempt. A failed upload stops the chain and leaves
 * the picture chosen.
 */
package com.meldevel.yiqiexa.ui.exam_relevant.take_an_exam.art_exam

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.jeremyliao.liveeventbus.LiveEventBus
import com.meldevel.pedestal_library.dialog.SelectImageDialog
import com.meldevel.pedestal_library.parent_class.BaseActivity
import com.meldevel.pedestal_library.utlie.ClickUtils
import com.meldevel.pedestal_library.utlie.GetCacheInfoUtil
import com.meldevel.pedestal_library.utlie.TimeUtil
import com.meldevel.yiqiexa.R
import com.meldevel.yiqiexa.bean.CosBean
import com.meldevel.yiqiexa.ui.exam_relevant.take_an_exam.bean.SubmitWorkBean
import com.meldevel.yiqiexa.utlie.pickOnePhoto
import com.tencent.cos.xml.CosXmlService
import com.tencent.cos.xml.CosXmlServiceConfig
import com.tencent.cos.xml.CosXmlSimpleService
import com.tencent.cos.xml.exception.CosXmlClientException
import com.tencent.cos.xml.exception.CosXmlServiceException
import com.tencent.cos.xml.listener.CosXmlResultListener
import com.tencent.cos.xml.model.CosXmlRequest
import com.tencent.cos.xml.model.CosXmlResult
import com.tencent.cos.xml.transfer.COSXMLUploadTask
import com.tencent.cos.xml.transfer.TransferConfig
import com.tencent.cos.xml.transfer.TransferManager
import com.tencent.qcloud.core.auth.QCloudCredentialProvider

import java.util.UUID

/**
 * After an art exam: the student photographs or picks the finished artwork, it is uploaded to
 * COS, recorded with the exam and the exam is finished.
 */
class SubmitWorkActivity : BaseActivity<SubmitWorkViewModel>(), View.OnClickListener {
    private lateinit var rAdd: FrameLayout
    private lateinit var ivPic: ImageView
    private lateinit var tvAdd: TextView
    private lateinit var tvSubmit: TextView
    /**
     * Built on the first tap of the add area and reused after that.
     */
    private lateinit var selectImageDialog: SelectImageDialog

    private var examId = ""
    private var examName = ""
    /**
     * Used only as a folder in the uploaded object's key.
     */
    private var examNumber = ""
    /**
     * Sent with both the save call and the finish call.
     */
    private var studentId = ""

    /**
     * Local path of the chosen picture; empty until one is taken or picked.
     */
    private var filePath = ""

    override fun setContentLayoutView(): Int = R.layout.activity_submit_work

    override fun initView() {
        setTranslucentStatus(true)
        switchTitleStyle(false)
        layActionBar.setPadding(0, getStatusBarHeight(), 0, 0)
        rAdd = findViewById(R.id.r_add)
        ivPic = findViewById(R.id.iv_pic)
        tvAdd = findViewById(R.id.tv_add)
        tvSubmit = findViewById(R.id.tv_submit)
        rAdd.setOnClickListener(this)
        tvSubmit.setOnClickListener(this)

        // ExcessiveResultsActivity passes all three.
        examId = intent.getStringExtra("examId").toString()
        examName = intent.getStringExtra("examName").toString()
        examNumber = intent.getStringExtra("examNumber").toString()
        studentId = "${GetCacheInfoUtil.getInstance()?.userInfo?.userId}"
        setTvTitle(examName)
    }

    override fun initData() {
        // Fresh credentials upload the chosen picture.
        viewModel.cosBeans.observe(this) { initCosSDK(filePath, it) }
        // Finish is posted only here, after the save answers, so the exam closes only once its
        // picture is recorded.
        viewModel.studentExamSave.observe(this) {
            val map = HashMap<String, String>()
            map["examId"] = examId
            map["studentId"] = studentId
            viewModel.postStudentExamFinish(map)
        }
        viewModel.studentExamFinish.observe(this) {
            // Posts to exam_completed for any observers, then shows the toast and closes.
            LiveEventBus.get<String>("exam_completed").post("exam_completed")
            Toast.makeText(mContext(), "提交成功", Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    override fun showError(obj: Any) {
        Toast.makeText(mContext(), obj.toString(), Toast.LENGTH_SHORT).show()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.r_add -> showSelectImage()
            R.id.tv_submit -> {
                // Without a picture, no network call is made at all.
                if (filePath.isEmpty()) {
                    Toast.makeText(mContext(), "请先拍摄作品照片", Toast.LENGTH_SHORT).show()
                    return
                }
                if (ClickUtils.isFastClick()) {
                    // The dialog stays up through upload, save and finish; the finish call hides it.
                    viewModel.showDialog(true)
                    viewModel.getCosKey()
                }
            }
        }
    }

    private fun showSelectImage() {
        // The camera maps to 1 and the album to 2, matching openSelectImage.
        if (!this::selectImageDialog.isInitialized) {
            selectImageDialog = SelectImageDialog(mContext())
            selectImageDialog.setPhotograph { openSelectImage(1) }
            selectImageDialog.setPhotoAlbum { openSelectImage(2) }
        }
        selectImageDialog.show()
    }

    /**
     * 1 takes a picture with the camera, anything else picks one from the album.
     */
    private fun openSelectImage(position: Int) {
        selectImageDialog.dismiss()
        // true opens the camera. A later pick replaces both the path and the preview; only the
        // path is uploaded, while the uri only feeds Glide.
        pickOnePhoto(this, position == 1) { photo ->
            filePath = photo.path
            ivPic.visibility = View.VISIBLE
            tvAdd.visibility = View.GONE
            Glide.with(this@SubmitWorkActivity).load(photo.uri).into(ivPic)
        }
    }

    /**
     * Builds a new COS service and transfer manager for each upload from the fresh credentials,
     * over HTTPS in the bean's region, and uploads srcPath into the bean's bucket.
     */
    private fun initCosSDK(srcPath: String, cosBean: CosBean) {
        // studentInfo's number is read here, at upload time, for the object key.
        val studentInfo = GetCacheInfoUtil.getInstance()?.studentInfo
        val credentialProvider: QCloudCredentialProvider = MySessionCredentialProvider(
            cosBean.tmpSecretId,
            cosBean.tmpSecretKey,
            cosBean.sessionToken
        )
        val serviceConfig = CosXmlServiceConfig.Builder().setRegion(cosBean.region).isHttps(true).builder()
        val cosXmlService: CosXmlSimpleService = CosXmlService(this, serviceConfig, credentialProvider)
        val transferManager = TransferManager(cosXmlService, TransferConfig.Builder().build())
        // "/<prefix>/<exam number>/<student number>/<time>-<uuid>.jpg", as the guqin videos are kept.
        val cosxmlUploadTask: COSXMLUploadTask = transferManager.upload(
            cosBean.bucket,
            "/" + cosBean.prefix + "/" + examNumber + "/" + studentInfo?.number + "/" + TimeUtil.getMillon(
                System.currentTimeMillis()
            ) + "-" + UUID.randomUUID() + ".jpg", srcPath, null
        )
        cosxmlUploadTask.setCosXmlResultListener(object : CosXmlResultListener {
            // Upload callbacks move onto the main thread with runOnUiThread before they touch the
            // view model or show a toast.
            override fun onSuccess(request: CosXmlRequest, result: CosXmlResult) {
                runOnUiThread {
                    val file = JsonObject()
                    // accessUrl is the uploaded object's address and becomes the only file entry.
                    file.addProperty("file_url", result.accessUrl)
                    file.addProperty("file_type", "jpg")
                    val files = JsonArray()
                    files.add(file)
                    val content = JsonObject()
                    content.add("resultRecordImage", files)
                    val bean = SubmitWorkBean()
                    bean.examId = examId
                    bean.studentId = studentId
                    bean.content = content.toString()
                    viewModel.postStudentExamSave(bean)
                }
            }

            override fun onFail(
                request: CosXmlRequest,
                exception: CosXmlClientException?,
                serviceException: CosXmlServiceException?
            ) {
                // The picture stays chosen, so submitting again asks for new credentials.
                runOnUiThread {
                    // Hides the dialog opened at submit, since the chain stops here.
                    viewModel.showDialog(false)
                    Toast.makeText(mContext(), "上传失败，请重新提交", Toast.LENGTH_SHORT).show()
                }
            }
        })
    }
}
