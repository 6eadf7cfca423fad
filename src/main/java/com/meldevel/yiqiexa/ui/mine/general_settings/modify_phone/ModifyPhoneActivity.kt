/*
 * Runs a two-step phone number change: the user first proves ownership of the cached current
 * number with an SMS code, then enters a new number, receives a code for it and confirms it. After
 * that the server record and the local cache are updated. Every SMS request carries the typed
 * image captcha plus the uuid of the last loaded captcha image. Results from the view model (code
 * sent, code checked, record edited, captcha image) move the screen forward, while firstSteps
 * picks which number each send or check uses. One 60-second countdown limits resends in both
 * steps.
 */
package com.meldevel.yiqiexa.ui.mine.general_settings.modify_phone

import android.annotation.SuppressLint
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.meldevel.pedestal_library.bean.StudentBean
import com.meldevel.pedestal_library.bean.UserBean
import com.meldevel.pedestal_library.parent_class.BaseActivity
import com.meldevel.pedestal_library.utlie.GetCacheInfoUtil
import com.meldevel.pedestal_library.view.vcedittext.VerificationAction
import com.meldevel.pedestal_library.view.vcedittext.VerificationCodeEditText
import com.meldevel.yiqiexa.R
import com.tencent.mmkv.MMKV

/**
 * Registered as the click listener for the captcha image, the action button and the code boxes,
 * which onClick tells apart by view id.
 */
class ModifyPhoneActivity : BaseActivity<ModifyPhoneViewModel>(), View.OnClickListener {

    private lateinit var tvHeadline: TextView
    private lateinit var tvContent: TextView
    private lateinit var edCode: VerificationCodeEditText
    private lateinit var tvTime: TextView
    private lateinit var lNumber: LinearLayout
    private lateinit var tvCountry: TextView
    private lateinit var edPhone: EditText
    private lateinit var tvButton: TextView
    /**
     * Captcha answer; it is cleared after every code check and after a captcha error, so each new
     * request needs a freshly typed answer.
     */
    lateinit var ed_image :EditText
    lateinit var iv_image : ImageView
    /**
     * Overwritten by each loaded captcha image and sent with every SMS code request.
     */
    var uuid : String = ""

    // 1 = verifying the current number, 2 = binding the new number
    private var firstSteps = 1

    /**
     * Filled from the cached user when the step-1 button is tapped. Until then, step-1 code entry
     * does nothing because phone is still empty.
     */
    private var userID = ""
    private var phone = ""

    override fun initView() {
        findViews()
    }

    override fun initData() {
        // Fires once a code has been sent. In step 2 it swaps the number form for the code boxes
        // and shows the new number in the message. In both steps it starts the resend countdown.
        viewModel.commonCode.observe(this) {
            if (firstSteps==2){
                tvHeadline.text = getString(R.string.title_reacquire)
                tvContent.text = getString(R.string.title_code_already_sent) + "${edPhone.text}"
                edCode.visibility = View.VISIBLE
                lNumber.visibility = View.GONE
                tvButton.visibility = View.GONE
            }
            tvTime.visibility = View.VISIBLE
            setCodeCountDown()
        }
        // After any check result, pass or fail, the captcha is cleared and reloaded, so the next
        // send goes out with a new image and uuid.
        viewModel.commonCheck.observe(this) {
            if (it) {
                when(firstSteps){
                    1->{
                        edCode.text?.clear()

                        firstSteps = 2

                        tvHeadline.text = getString(R.string.hint_bind_new_number)
                        tvContent.text = getString(R.string.hint_original_phone_code_login)
                        edCode.visibility = View.GONE
                        tvTime.visibility = View.GONE
                        lNumber.visibility = View.VISIBLE

                        tvButton.text = getString(R.string.title_bind)
                        // The step-1 countdown disabled the button; step 2 needs it to send the new number's code.
                        tvButton.isEnabled = true
                    }
                    2->{
                        // userID is only set by the step-1 button tap, so this edit depends on
                        // step 1 having been started from that button.
                        if (userID.isNotEmpty()) {
                            val mParameter = HashMap<String, String>()
                            mParameter["id"] = userID
                            mParameter["phone"] = edPhone.text.toString()
                            // Sends the record id and the new number; the outcome arrives through
                            // studentEdit.
                            viewModel.putStudentEdit(mParameter)
                        }
                    }
                }
            }else{
                edCode.text?.clear()
            }
            ed_image.setText("")
            viewModel.getImageCode()
        }
        // On success the local cache is rewritten, and setLocalCache closes the screen once both
        // entries are saved.
        viewModel.studentEdit.observe(this) {
            edCode.text?.clear()
            if (it){
                setLocalCache()
            }
        }
        viewModel.getImageCode()
        viewModel.imageCodeBean.observe(this){
            // The image arrives as Base64. Its uuid is kept so the next code request can be
            // matched to this image. A reply without it, or with malformed bytes, gives no bitmap and
            // leaves the image empty; tapping it fetches a new one.
            val bitmap = it.bitmap()
            uuid = it.uuid.toString()
            Glide.with(mContext()).load(bitmap).into(iv_image)
        }
    }

    /**
     * A captcha error (matched by the exact server text) also reloads the image and clears the
     * answer. Every error, including that one, is shown as a toast.
     */
    override fun showError(obj: Any) {
        if (obj.toString() == "验证码错误"){
            viewModel.getImageCode()
            ed_image.setText("")
        }
        Toast.makeText(mContext(),obj.toString(), Toast.LENGTH_SHORT).show()
    }

    override fun setContentLayoutView(): Int {
        return R.layout.activity_modify_phone
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            // Tapping the code boxes in step 2 requests another code for the new number. In step 1
            // it only warns when the captcha is empty.
            R.id.ed_code->{
                if (ed_image.text.isEmpty()) {
                    Toast.makeText(mContext(),"请输入图形验证码", Toast.LENGTH_SHORT).show()
                }else{
                    if (firstSteps == 2){
                        viewModel.getCommonCode(edPhone.text.toString(),ed_image.text.toString(),uuid)
                    }
                }
            }
            R.id.tv_button -> {
                when (firstSteps) {
                    1 -> {
                        if (ed_image.text.isEmpty()) {
                            Toast.makeText(mContext(),"请输入图形验证码", Toast.LENGTH_SHORT).show()
                            return
                        }
                        // Reads the logged-in user from the cache to get the record id and the
                        // current number that step 1 verifies.
                        val mUserInfo = GetCacheInfoUtil.getInstance()?.userInfo!!
                        userID = mUserInfo.userId.toString()
                        phone = mUserInfo.phoneNumber.toString()

                        viewModel.getCommonCode(phone,ed_image.text.toString(),uuid)
                    }
                    2 -> {
                        if (edPhone.text.toString().isEmpty()) {
                            Toast.makeText(mContext(), getString(R.string.hint_number), Toast.LENGTH_SHORT).show()
                            return
                        } else if (edPhone.text.length != 11) {
                            Toast.makeText(
                                mContext(),
                                getString(R.string.hint_correct_number),
                                Toast.LENGTH_SHORT
                            ).show()
                            return
                        }
                        if (ed_image.text.isEmpty()) {
                            Toast.makeText(mContext(),"请输入图形验证码", Toast.LENGTH_SHORT).show()
                        }else{

                            // On success commonCode switches the screen from the number form to
                            // the code boxes.
                            viewModel.getCommonCode(edPhone.text.toString(),ed_image.text.toString(),uuid)
                        }
                    }
                }
            }
            R.id.iv_image->{
                viewModel.getImageCode()
            }
        }
    }

    private var mDownTimer: CountDownTimer? = null
    /**
     * The timer is built once and reused; start() restarts it from 60 seconds each time a code is
     * sent.
     */
    private fun setCodeCountDown() {
        if (mDownTimer == null) {
            mDownTimer = object : CountDownTimer(60000, 1000) {
                @SuppressLint("SetTextI18n")
                override fun onTick(millisUntilFinished: Long) {
                    // Shows whole seconds left, e.g. 42800 ms remaining displays 42 followed by
                    // the label.
                    tvTime.text = "${millisUntilFinished / 1000}${getString(R.string.title_reacquire)}"
                    when (firstSteps) {
                        1->{
                            tvButton.isEnabled = false
                            tvButton.isSelected = true
                        }
                        2->{
                            tvTime.isEnabled = false
                        }
                    }
                }

                // Re-enables the control that onTick disabled for the current step and shows the
                // recapture text.
                override fun onFinish() {
                    tvTime.text = getString(R.string.hint_recapture)
                    when (firstSteps) {
                        1->{
                            tvButton.isEnabled = true
                            tvButton.isSelected = false
                        }
                        2->{
                            tvTime.isEnabled = true
                        }
                    }
                }
            }
        }
        mDownTimer?.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown from ticking into the views of a finished screen.
        mDownTimer?.cancel()
    }

    /**
     * Must run in initView, before initData's observers and the view model results touch these
     * views.
     */
    private fun findViews() {
        setTvTitle("")
        setTranslucentStatus(true)
        // With a translucent status bar the content draws under it, so the action bar is pushed
        // down by the status bar height.
        layActionBar.setPadding(0, getStatusBarHeight(),0,0)
        tvHeadline = findViewById(R.id.tv_headline)
        tvContent = findViewById(R.id.tv_content)
        edCode = findViewById(R.id.ed_code)
        tvTime = findViewById(R.id.tv_time)
        lNumber = findViewById(R.id.l_number)
        tvCountry = findViewById(R.id.tv_country)
        edPhone = findViewById(R.id.ed_phone)
        tvButton = findViewById(R.id.tv_button)
        ed_image = findViewById(R.id.ed_image)
        iv_image = findViewById(R.id.iv_image)

        iv_image.setOnClickListener(this)
        tvButton.setOnClickListener(this)
        edCode.setOnClickListener(this)
        edCode.setOnVerificationCodeChangedListener(object :
            VerificationAction.OnVerificationCodeChangedListener {
            override fun onVerCodeChanged(text: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Fires when every code box is filled. It checks the code against the current number
            // in step 1 or the typed new number in step 2, and the result returns through
            // commonCheck.
            override fun onInputCompleted(text: CharSequence?) {
                when (firstSteps) {
                    1 -> {
                        if (!TextUtils.isEmpty(phone))
                            viewModel.putCommonCheck(phone, text.toString())
                    }
                    2 -> {
                        viewModel.putCommonCheck(edPhone.text.toString(), text.toString())
                    }
                }
            }
        })
    }

    /**
     * Rewrites the phone number inside both cached JSON entries in the default MMKV store, leaving
     * their other fields as decoded.
     */
    private fun setLocalCache() {
        val mMMKV = MMKV.defaultMMKV()
        val mUserInfo = mMMKV.decodeString("user_data")
        val mResponseUserInfo = Gson().fromJson(mUserInfo, UserBean::class.java)
        mResponseUserInfo.phoneNumber = edPhone.text.toString()
        val mPutUserInfo = mMMKV.encode("user_data", Gson().toJson(mResponseUserInfo))
        val mUserStudent = mMMKV.decodeString("user_student")
        val mResponseUserStudent = Gson().fromJson(mUserStudent, StudentBean::class.java)
        mResponseUserStudent.phone = edPhone.text.toString()
        val mPutUserStudent = mMMKV.encode("user_student", Gson().toJson(mResponseUserStudent))
        // The screen closes only if both writes report success; otherwise it stays open with the
        // code boxes cleared.
        if (mPutUserInfo && mPutUserStudent) { finish() }
    }
}
