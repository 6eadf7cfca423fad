/*
 * Runs the login screen, which offers two modes: phone plus password, or phone plus SMS code.
 * initView binds the views, wires every tappable view to the single onClick dispatcher and builds
 * the agreement text with two links. initData subscribes to the view model's LiveData for the
 * picture code, the SMS code request and the login result. The SMS code request sends the phone
 * number, the typed picture code and the uuid stored from the last picture reply. The countdown,
 * the mode flag and the agreement flag live in the view state shared by onClick and the observers.
 */
package com.meldevel.yiqiexa.ui.log_in

import android.content.Intent
import android.graphics.Bitmap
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
import androidx.lifecycle.Observer

import com.bumptech.glide.Glide
import com.meldevel.pedestal_library.network.BaseUrl
import com.meldevel.pedestal_library.parent_class.BaseActivity
import com.meldevel.yiqiexa.R
import com.meldevel.yiqiexa.ui.MainActivity
import com.meldevel.yiqiexa.ui.log_in.dialog.AgreementDialog
import com.meldevel.yiqiexa.ui.web.WebActivity
import com.meldevel.yiqiexa.utlie.hidePassword
import com.meldevel.yiqiexa.utlie.showPassword
import com.tencent.mmkv.MMKV

class LogInActivity : BaseActivity<LogInViewModel>(),View.OnClickListener {
    lateinit var lStatusBar: LinearLayout
    lateinit var tvRegister: TextView
    lateinit var edPhone: EditText
    lateinit var edPass: EditText
    lateinit var ivEye: ImageView
    lateinit var lPass: LinearLayout
    lateinit var edCode: EditText
    lateinit var tvCode: TextView
    lateinit var lCode: LinearLayout
    lateinit var tvLogIn: TextView
    lateinit var tvForget: TextView
    lateinit var tvToggle: TextView
    lateinit var tvPrivacy: TextView
    lateinit var l_image: LinearLayout
    lateinit var ed_image: EditText
    lateinit var iv_image: ImageView
    lateinit var tv_hint: TextView
    /**
     * Identifier of the picture code currently shown, passed with the SMS request. It changes only
     * when a reply decodes to a bitmap, so a failed reply leaves the previous value in place.
     */
    var uuid = ""
    override fun initView() {
        hideTitle()
        setTranslucentStatus(true)
        lStatusBar = findViewById(R.id.l_status_bar)
        tvRegister = findViewById(R.id.tv_register)
        edPhone = findViewById(R.id.ed_phone)
        lPass = findViewById(R.id.l_pass)
        edPass = findViewById(R.id.ed_pass)
        ivEye = findViewById(R.id.iv_eye)
        lCode = findViewById(R.id.l_code)
        edCode = findViewById(R.id.ed_code)
        tvCode = findViewById(R.id.tv_code)
        tvLogIn = findViewById(R.id.tv_log_in)
        tvForget = findViewById(R.id.tv_forget)
        tvToggle = findViewById(R.id.tv_toggle)
        tvPrivacy = findViewById(R.id.tv_privacy)
        l_image = findViewById(R.id.l_image)
        ed_image = findViewById(R.id.ed_image)
        iv_image = findViewById(R.id.iv_image)
        tv_hint = findViewById(R.id.tv_hint)
        // Status-bar translucency lets the layout draw under the status bar, so this top padding
        // of the bar's height keeps content below it.
        lStatusBar.setPadding(0, getStatusBarHeight(), 0, 0)
        tvRegister.setOnClickListener(this)
        ivEye.setOnClickListener(this)
        tvToggle.setOnClickListener(this)
        tvPrivacy.setOnClickListener(this)
        tvCode.setOnClickListener(this)
        tvLogIn.setOnClickListener(this)
        tvForget.setOnClickListener(this)
        iv_image.setOnClickListener(this)
        tv_hint.setOnClickListener(this)
        //超链接
        val spanStr = SpannableStringBuilder()
        // Span offsets below index into this exact text, which is 20 characters long. Changing the
        // wording means recounting them.
        spanStr.append("登录即代表同意《用户协议》和《隐私政策》")
        spanStr.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                (widget as TextView).setHighlightColor(ContextCompat.getColor(mContext(), android.R.color.transparent))
                WebActivity.startMe(mContext(), "用户协议", BaseUrl.USER_URL)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = Color.parseColor("#EF622A")
                ds.isUnderlineText = false
            }
        }, 7, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        spanStr.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                (widget as TextView).setHighlightColor(ContextCompat.getColor(mContext(), android.R.color.transparent))
                WebActivity.startMe(mContext(), "隐私政策", BaseUrl.PRIVACY_URL)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = Color.parseColor("#EF622A")
                ds.isUnderlineText = false
            }
        }, 14, 20, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        // Without LinkMovementMethod the ClickableSpans draw but never receive taps.
        tvPrivacy.setMovementMethod(LinkMovementMethod.getInstance())
        tvPrivacy.setText(spanStr)
        // Runs after the views are bound, so the dialog can open over a complete screen on first
        // launch.
        agreeOrNot()
    }

    override fun initData() {
        // Any value posted here means an SMS code was sent, so the payload is ignored and only the
        // resend countdown starts.
        viewModel.commonCode.observe(this, Observer {
            setCodeCountDown()
        })
        viewModel.logIn.observe(this, Observer {
            startActivity(Intent(mContext(), MainActivity::class.java))
            finish()
        })
        // The request goes out before the observer is attached. LiveData hands a new observer its
        // latest value, so a reply already set is still delivered.
        viewModel.getImageCode()
        viewModel.imageCodeBean.observe(this,Observer{
            // A reply without a picture, or with bytes that are none, gives no bitmap; the hint
            // then stays, and tapping it fetches a new picture.
            //转换为Bitmap
            val bitmap: Bitmap = it.bitmap() ?: run {
                iv_image.visibility = View.GONE
                tv_hint.visibility = View.VISIBLE
                return@Observer
            }
            // Stored only after a bitmap exists, so the uuid always matches the picture on screen.
            uuid = it.uuid.toString()
            iv_image.visibility=View.VISIBLE
            tv_hint.visibility=View.GONE
            Glide.with(mContext()).load(bitmap).into(iv_image)
        })
    }

    override fun setContentLayoutView(): Int {
        return R.layout.activity_log_in
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.tv_register -> startActivity(Intent(mContext(), RegisterActivity::class.java))
            R.id.tv_forget -> startActivity(Intent(mContext(), ForgetPasswordActivity::class.java))
            R.id.iv_eye -> {
                // Selected means the password is currently visible. The tap reverses the
                // visibility, then the flag.
                if (ivEye.isSelected) {
                    hidePassword(edPass)
                } else {
                    showPassword(edPass)
                }
                ivEye.isSelected = !ivEye.isSelected
            }
            // tvToggle.isSelected false means password mode and true means SMS-code mode. Login
            // reads the same flag.
            R.id.tv_toggle -> {
                if (tvToggle.isSelected) {
                    lPass.visibility = View.VISIBLE
                    lCode.visibility = View.GONE
                    l_image.visibility = View.GONE
                    tvToggle.text = "切换验证码登录"
                } else {
                    lPass.visibility = View.GONE
                    lCode.visibility = View.VISIBLE
                    l_image.visibility = View.VISIBLE
                    tvToggle.text = "切换密码登录"
                }
                tvToggle.isSelected = !tvToggle.isSelected
            }
            R.id.tv_privacy -> {
                // The selected state of tvPrivacy is the agreement checkbox. Login is refused
                // until it is set.
                tvPrivacy.isSelected = !tvPrivacy.isSelected
            }
            // Checks run in order and the first failure toasts and returns: empty phone, phone not
            // 11 characters, empty picture code. For example, "1380013800" has 10 characters and
            // is rejected before any request.
            R.id.tv_code ->{
                if (edPhone.text.isEmpty()) {
                    Toast.makeText(mContext(), getString(R.string.hint_number), Toast.LENGTH_SHORT).show()
                    return
                }
                if (edPhone.text.length != 11) {
                    Toast.makeText(mContext(), getString(R.string.hint_correct_number), Toast.LENGTH_SHORT).show()
                    return
                }
                if (ed_image.text.isEmpty()) {
                    Toast.makeText(mContext(), "请输入图形验证码", Toast.LENGTH_SHORT).show()
                    return
                }
                viewModel.getCommonCode(edPhone.text.toString(),ed_image.text.toString(),uuid)
            }
            // Validation order is phone, then the credential of the active mode, then the
            // agreement flag. So with an empty password and an unticked agreement, only the
            // password toast appears.
            R.id.tv_log_in -> {
                if (edPhone.text.isEmpty()){
                    Toast.makeText(mContext(), "请输入账号", Toast.LENGTH_SHORT).show()
                    return
                }
                if (edPhone.text.length != 11) {
                    Toast.makeText(mContext(), getString(R.string.hint_correct_number), Toast.LENGTH_SHORT).show()
                    return
                }
                if (!tvToggle.isSelected) {
                    if (edPass.text.isEmpty()){
                        Toast.makeText(mContext(), "请输入密码", Toast.LENGTH_SHORT).show()
                        return
                    }
                }else{
                    if (edCode.text.isEmpty()){
                        Toast.makeText(mContext(), "请输验证码", Toast.LENGTH_SHORT).show()
                        return
                    }
                }
                if (!tvPrivacy.isSelected) {
                    Toast.makeText(mContext(), "请阅读并同意《用户协议》和《隐私政策》", Toast.LENGTH_SHORT).show()
                    return
                }
                // Mode is read again here because the earlier block only validated. Password mode
                // calls loginPassword and code mode calls loginCode. The picture code is not sent
                // on login; it only gates the SMS request.
                if (!tvToggle.isSelected) {
                    viewModel.loginPassword(edPhone.text.toString(),edPass.text.toString())
                }else{
                    viewModel.loginCode(edPhone.text.toString(),edCode.text.toString())
                }

            }
            R.id.iv_image -> {
                viewModel.getImageCode()
            }
            R.id.tv_hint -> {
                viewModel.getImageCode()

            }
        }
    }

    private var mDownTimer: CountDownTimer? = null

    /**
     * An error equal to the wrong-code message fetches a fresh picture and clears the typed
     * answer, because the old picture can no longer be used. On every error the picture is hidden
     * and the tap-to-reload hint is shown.
     */
    override fun showError(obj: Any) {
        if (obj.toString()=="验证码错误"){
            viewModel.getImageCode()
            ed_image.setText("")
        }
        iv_image.visibility = View.GONE
        tv_hint.visibility = View.VISIBLE
        Toast.makeText(mContext(), obj.toString(), Toast.LENGTH_SHORT).show()
    }

    /**
     * Creates the timer once and reuses it for later sends. The timer runs for 60000 ms and ticks
     * each 1000 ms.
     */
    private fun setCodeCountDown() {
        if (mDownTimer == null) {
            mDownTimer = object : CountDownTimer(60000, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    // Whole seconds by integer division. For example, 42300 ms left shows "42秒".
                    tvCode.text = "${millisUntilFinished / 1000}秒"
                    // Keeps the button disabled for the whole countdown so no second request can
                    // be sent.
                    tvCode.isEnabled = false
                }

                // Restores the resend label and re-enables the button.
                override fun onFinish() {
                    tvCode.text = getString(R.string.hint_recapture)
                    tvCode.isEnabled = true
                }
            }
        }
        mDownTimer!!.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops later ticks from writing to tvCode after the activity is gone.
        mDownTimer?.cancel()
    }

    /**
     * Reads the "agreement" flag from the default MMKV store, defaulting to false. The dialog
     * shows on each creation of this screen until some code stores true.
     */
    private fun agreeOrNot() {
        var mmkv = MMKV.defaultMMKV()
        var agreed = mmkv.decodeBool("agreement", false)
        if (!agreed) {
            AgreementDialog(mActivity()).show()
        }
    }
}
