/*
 * A password-reset screen. The user enters a phone number and the text of a captcha picture and
 * requests an SMS code, then submits phone, code and new password. All taps go through one
 * onClick, which checks the fields and passes requests to ForgetPasswordViewModel. Results come
 * back through that view model's LiveData fields, which are observed in initData. The captcha
 * reply supplies both the picture and the uuid that the next SMS request must carry, so uuid is
 * state shared between the image observer and the send-code tap.
 */
package com.meldevel.yiqiexa.ui.log_in

import android.content.Intent
import android.os.CountDownTimer
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.meldevel.pedestal_library.parent_class.BaseActivity
import com.meldevel.pedestal_library.utlie.CheckUtil
import com.meldevel.yiqiexa.R
import com.meldevel.yiqiexa.utlie.hidePassword
import com.meldevel.yiqiexa.utlie.showPassword

class ForgetPasswordActivity: BaseActivity<ForgetPasswordViewModel>(), View.OnClickListener{
    lateinit var lStatusBar:LinearLayout
    lateinit var edPhone:EditText
    lateinit var lCode:LinearLayout
    lateinit var edCode:EditText
    lateinit var tvCode:TextView
    lateinit var tvReturn:TextView
    lateinit var tvLogIn:TextView
    lateinit var lPass:LinearLayout
    lateinit var edPass:EditText
    lateinit var ivEye:ImageView
    lateinit var ed_image:EditText
    lateinit var iv_image:ImageView

    /**
     * Empty until the first captcha reply arrives, then replaced by each new picture, so the SMS
     * request carries the id of the most recently received picture.
     */
    var uuid = ""

    /**
     * Created on first use by setCodeCountDown and reused after that; cancelled in onDestroy so
     * ticks stop touching views once the screen is gone.
     */
    private var mDownTimer:CountDownTimer?=null
    override fun initView() {
        hideTitle()
        setTranslucentStatus(true);
        lStatusBar = findViewById(R.id.l_status_bar)
        // Pushes content below the status bar, which the translucent setting above lets the layout
        // draw under.
        lStatusBar.setPadding(0,getStatusBarHeight(),0,0)
        edPhone = findViewById(R.id.ed_phone)
        lCode = findViewById(R.id.l_code)
        edCode = findViewById(R.id.ed_code)
        tvCode = findViewById(R.id.tv_code)
        lPass = findViewById(R.id.l_pass)
        edPass = findViewById(R.id.ed_pass)
        ivEye = findViewById(R.id.iv_eye)
        tvLogIn = findViewById(R.id.tv_log_in)
        tvReturn = findViewById(R.id.tv_return)
        ed_image = findViewById(R.id.ed_image)
        iv_image = findViewById(R.id.iv_image)

        tvCode.setOnClickListener(this)
        ivEye.setOnClickListener(this)
        tvLogIn.setOnClickListener(this)
        tvReturn.setOnClickListener(this)
        iv_image.setOnClickListener(this)


    }

    override fun setContentLayoutView(): Int = R.layout.activity_forget_password

    override fun initData() {
        // Fires only after the server answers the SMS request with code 200, so the button locks
        // only when a code was sent; the value itself is ignored.
        viewModel.commonCode.observe(this) {
            setCodeCountDown()
        }
        // A successful reset opens the login screen and closes this one, so Back does not return
        // here.
        viewModel.loginReset.observe(this) {
            startActivity(Intent(this@ForgetPasswordActivity, LogInActivity::class.java))
            finish()
        }
        // Requested before the observer is attached: the reply arrives later on the main thread,
        // and LiveData gives a new observer the latest value anyway.
        viewModel.getImageCode()
        viewModel.imageCodeBean.observe(this) { imageCodeBean ->
            // A reply without a picture decodes to no bitmap and leaves the image empty; tapping it
            // fetches a new one.
            val bitmap = imageCodeBean.bitmap()

            uuid = imageCodeBean.uuid.toString()

            Glide.with(mContext())
                .load(bitmap)
                .into(iv_image)
        }
    }

    override fun showError(obj: Any) {
        // When the error text equals this fixed message, the picture is swapped for a new one and
        // the typed text is cleared, so the next try uses a fresh uuid; the toast below shows for
        // every error.
        if (obj.toString() == "验证码错误") {
            viewModel.getImageCode()
            ed_image.setText("")
        }
        Toast.makeText(mContext(), obj.toString(), Toast.LENGTH_SHORT).show()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_code -> {
                // Sending needs a non-empty, 11-character phone and captcha text; each failed
                // check shows one hint and stops. Length counts characters, not digits.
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
                    Toast.makeText(
                        mContext(),
                        "请输入图形验证码",
                        Toast.LENGTH_SHORT
                    ).show()
                    return
                }
                viewModel.getCommonCode(edPhone.text.toString(), ed_image.text.toString(), uuid)
            }

            // isSelected records whether the password is visible: unselected means hidden, so the
            // first tap reveals it and flips the flag.
            R.id.iv_eye -> {
                if (ivEye.isSelected) {
                    hidePassword(edPass)
                } else {
                    showPassword(edPass)
                }
                ivEye.isSelected = !ivEye.isSelected
            }

            // Same phone checks as sending, then code, password and the CheckUtil password rule;
            // the captcha text is not checked here.
            R.id.tv_log_in -> {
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
                    Toast.makeText(mContext(), getString(R.string.hint_input_pass), Toast.LENGTH_SHORT).show()
                    return
                }
                if (!CheckUtil.isAccordWithPass(edPass.text.toString())) {
                    Toast.makeText(mContext(), getString(R.string.hint_set_password), Toast.LENGTH_SHORT).show()
                    return
                }
                viewModel.putLoginReset(edPhone.text.toString(), edCode.text.toString(), edPass.text.toString())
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
     * 设置验证码倒计时
     */
    fun setCodeCountDown() {
        // Because the timer is built once, a second send restarts the same timer from 60 s instead
        // of running two timers over one button.
        if (null == mDownTimer) {
            mDownTimer = object : CountDownTimer(60000, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    // Shows whole seconds left, rounded down: 45300 ms left gives 45. The button
                    // stays disabled until onFinish.
                    tvCode.setText("${millisUntilFinished / 1000}秒")
                    tvCode.isEnabled = false
                }

                override fun onFinish() {
                    tvCode.setText(getString(R.string.hint_recapture))
                    tvCode.isEnabled = true
                }

            }
        }
        mDownTimer?.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        mDownTimer?.cancel()
    }
}
