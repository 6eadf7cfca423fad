/*
 * Drives a sign-up screen that collects a phone number, a captcha image answer, an SMS code and a
 * password. Taps on the views feed one click handler, which validates input and calls the view
 * model. The view model's LiveData results come back through observers set up in initData. The
 * captcha answer and its uuid go with the SMS request. A passing code check moves on to
 * WriteInfoActivity, carrying the phone and password.
 */
package com.meldevel.yiqiexa.ui.log_in

import android.content.Intent
import android.graphics.Color
import android.os.CountDownTimer
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.meldevel.pedestal_library.network.BaseUrl
import com.meldevel.pedestal_library.parent_class.BaseActivity
import com.meldevel.pedestal_library.utlie.CheckUtil
import com.meldevel.yiqiexa.R
import com.meldevel.yiqiexa.ui.web.WebActivity
import com.meldevel.yiqiexa.utlie.hidePassword
import com.meldevel.yiqiexa.utlie.showPassword

/**
 * The base class is expected to call initView before initData, because the observers in initData
 * read views bound in initView.
 */
class RegisterActivity : BaseActivity<RegisterViewModel>(), View.OnClickListener {

    lateinit var lStatusBar: LinearLayout
    lateinit var edPhone: EditText
    lateinit var lCode: LinearLayout
    lateinit var edCode: EditText
    lateinit var tvCode: TextView
    lateinit var edPass: EditText
    lateinit var lPass: LinearLayout
    lateinit var ivEye: ImageView
    lateinit var tvLogIn: TextView
    lateinit var tvReturn: TextView
    lateinit var tvPrivacy: TextView
    lateinit var ed_image: EditText
    lateinit var iv_image: ImageView

    /**
     * Server id of the captcha image now on screen, sent with getCommonCode so the typed answer
     * can be matched to it; it stays empty until the first imageCodeBean reply arrives.
     */
    var uuid = ""

    override fun initView() {
        hideTitle()
        setTranslucentStatus(true)
        lStatusBar = findViewById(R.id.l_status_bar)
        // Top padding equal to the status bar height keeps content below the translucent status
        // bar set just above.
        lStatusBar.setPadding(0, getStatusBarHeight(), 0, 0)
        edPhone = findViewById(R.id.ed_phone)
        lCode = findViewById(R.id.l_code)
        edCode = findViewById(R.id.ed_code)
        tvCode = findViewById(R.id.tv_code)
        lPass = findViewById(R.id.l_pass)
        edPass = findViewById(R.id.ed_pass)
        ivEye = findViewById(R.id.iv_eye)
        tvLogIn = findViewById(R.id.tv_log_in)
        tvReturn = findViewById(R.id.tv_return)
        tvPrivacy = findViewById(R.id.tv_privacy)
        ed_image = findViewById(R.id.ed_image)
        iv_image = findViewById(R.id.iv_image)


        tvCode.setOnClickListener(this)
        ivEye.setOnClickListener(this)
        tvLogIn.setOnClickListener(this)
        tvReturn.setOnClickListener(this)
        tvPrivacy.setOnClickListener(this)
        iv_image.setOnClickListener(this)
        setPrivacyContent()
    }

    override fun initData() {
        // Any value from commonCode means the SMS request succeeded, so the resend countdown
        // starts.
        viewModel.commonCode.observe(this) {
            setCodeCountDown()
        }
        // Only phone and code are sent for checking; the password travels as an extra so the next
        // screen can use it.
        viewModel.commonCheck.observe(this) {
            startActivity(Intent(mContext(), WriteInfoActivity::class.java).apply {
                putExtra("phone", edPhone.text.toString())
                putExtra("pass", edPass.text.toString())
            })
        }

        // Fetching before observing is fine: LiveData hands the latest value to an observer added
        // later.
        viewModel.getImageCode()
        viewModel.imageCodeBean.observe(this) {
            // it.img holds base64 image bytes. A reply without them, or with malformed ones, gives
            // no bitmap and leaves the image empty; tapping it fetches a new one.
            val bitmap = it.bitmap()
            // Replaced on every refresh, so after a new image only the newest captcha answer can
            // match.
            uuid = it.uuid.toString()
            Glide.with(mContext()).load(bitmap).into(iv_image)
        }

    }

    override fun showError(obj: Any) {
        // When the server rejects the captcha, a new image is loaded and the old answer is
        // cleared, since it belongs to the previous uuid; every error is still shown as a toast.
        if (obj.toString() == "验证码错误") {
            viewModel.getImageCode()
            ed_image.setText("")
        }
        Toast.makeText(mContext(), obj.toString(), Toast.LENGTH_SHORT).show()

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_code -> {
                // Phone, then length, then captcha must pass in that order before an SMS is
                // requested; the length check is a raw count of 11 characters, with no digit
                // check.
                if (edPhone.text.isEmpty()) {
                    Toast.makeText(mContext(), getString(R.string.hint_number), Toast.LENGTH_SHORT)
                        .show()
                    return
                }
                if (edPhone.text.length != 11) {
                    Toast.makeText(
                        mContext(),
                        getString(R.string.hint_correct_number),
                        Toast.LENGTH_SHORT
                    ).show()

                    return
                }
                if (ed_image.text.isEmpty()) {
                    Toast.makeText(mContext(), "请输入图形验证码", Toast.LENGTH_SHORT)
                        .show()
                    return
                }

                viewModel.getCommonCode(
                    edPhone.text.toString(),
                    ed_image.text.toString(),
                    uuid
                )
            }
            R.id.iv_eye -> {
                // The selected state records whether the password is visible, so each tap flips
                // both the field and the flag.
                if (ivEye.isSelected) hidePassword(edPass) else showPassword(edPass)
                ivEye.isSelected = !ivEye.isSelected
            }
            R.id.tv_log_in -> {
                // Checks run in a fixed order and stop at the first failure: phone present, 11
                // characters, SMS code, password present, password rule from CheckUtil, then
                // agreement.
                if (edPhone.text.isEmpty()) {
                    Toast.makeText(mContext(), getString(R.string.hint_number), Toast.LENGTH_SHORT)
                        .show()
                    return
                }
                if (edPhone.text.length != 11) {
                    Toast.makeText(
                        mContext(),
                        getString(R.string.hint_correct_number),
                        Toast.LENGTH_SHORT
                    ).show()

                    return
                }
                if (edCode.text.isEmpty()) {
                    Toast.makeText(
                        mContext(),
                        getString(R.string.hint_verification_copy),
                        Toast.LENGTH_SHORT
                    ).show()

                    return
                }
                if (edPass.text.isEmpty()) {
                    Toast.makeText(
                        mContext(),
                        getString(R.string.hint_input_pass),
                        Toast.LENGTH_SHORT
                    ).show()

                    return
                }
                if (!CheckUtil.isAccordWithPass(edPass.text.toString())) {
                    Toast.makeText(
                        mContext(),
                        getString(R.string.hint_set_password),
                        Toast.LENGTH_SHORT
                    ).show()

                    return
                }
                // The privacy text's selected state stands for agreement, and it is toggled by the
                // tv_privacy branch below.
                if (!tvPrivacy.isSelected) {
                    Toast.makeText(
                        mContext(),
                        getString(R.string.hint_please_privacy),
                        Toast.LENGTH_SHORT
                    ).show()

                    return
                }
                viewModel.putCommonCheck(edPhone.text.toString(), edCode.text.toString())
            }
            R.id.tv_privacy -> {
                tvPrivacy.isSelected = !tvPrivacy.isSelected
            }
            R.id.tv_return -> {
                finish()
            }
            R.id.iv_image -> {
                viewModel.getImageCode()
            }
        }
    }

    /**
     * 获取验证码后，按键倒计时
     */
    private var mDownTimer: CountDownTimer? = null
    /**
     * A single timer is built lazily and reused on later calls. It runs 60000 ms with 1000 ms
     * ticks, and onTick shows whole seconds: 59999 ms left / 1000 = 59, shown as "59秒".
     */
    fun setCodeCountDown() {
        if (mDownTimer == null) {
            mDownTimer = object : CountDownTimer((1000 * 60).toLong(), 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    val leftTime = millisUntilFinished / 1000
                    tvCode.text = "${leftTime}秒"
                    // Disabling the button on each tick blocks new SMS requests while the
                    // countdown runs; onFinish turns it back on with the retry text.
                    tvCode.isEnabled = false
                }

                override fun onFinish() {
                    tvCode.text = getString(R.string.hint_recapture)
                    tvCode.isEnabled = true
                }
            }
        }

        mDownTimer?.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops the ticks from writing to tvCode after the activity is gone.
        mDownTimer?.cancel()
    }


    private fun setPrivacyContent() {
        // The span offsets index into this string, so they must change if it changes: 《 at 7
        // through 》 at 12 is the user agreement, and 《 at 14 through 》 at 19 is the privacy
        // policy.
        val userContent = "注册即代表同意《用户协议》和《隐私政策》"
        val userSpan = SpannableStringBuilder()
        userSpan.append(userContent)
        userSpan.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                (widget as TextView).highlightColor =
                    ContextCompat.getColor(mContext(), android.R.color.transparent)
                WebActivity.startMe(
                    mContext(),
                    "用户协议",
                    BaseUrl.USER_URL
                )
            }

            override fun updateDrawState(ds: TextPaint) {
                // Link text is drawn in this orange with no underline, in place of the default
                // link style.
                ds.color = Color.parseColor("#EF622A")
                ds.isUnderlineText = false
            }
        }, 7, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        userSpan.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                (widget as TextView).highlightColor =
                    ContextCompat.getColor(mContext(), android.R.color.transparent)
                WebActivity.startMe(
                    mContext(),
                    "隐私政策",
                    BaseUrl.PRIVACY_URL
                )
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = Color.parseColor("#EF622A")
                ds.isUnderlineText = false
            }
        }, 14, 20, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        // Without LinkMovementMethod the ClickableSpans would draw but not respond to taps.
        tvPrivacy.movementMethod = LinkMovementMethod.getInstance()
        tvPrivacy.text = userSpan
    }

    override fun setContentLayoutView(): Int {
        return R.layout.activity_register
    }


}
