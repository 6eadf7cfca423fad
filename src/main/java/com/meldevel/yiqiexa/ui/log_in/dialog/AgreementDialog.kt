/*
 * Shows a centred consent dialog whose text contains two agreement titles, each appearing twice;
 * tapping any of them opens the matching web page in WebActivity. Agreeing stores the boolean
 * "agreement" as true in the default MMKV instance and closes the dialog. Refusing closes it and
 * finishes the activity that hosts it. Outside taps are ignored, but the back key is not blocked
 * here, so it can close the dialog without storing the flag or finishing the activity.
 */
package com.meldevel.yiqiexa.ui.log_in.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.meldevel.pedestal_library.network.BaseUrl
import com.meldevel.yiqiexa.R
import com.meldevel.yiqiexa.ui.web.WebActivity
import com.tencent.mmkv.MMKV

/**
 * Takes an Activity rather than a plain Context because the refuse button must finish that
 * activity.
 */
class AgreementDialog(activity: Activity): Dialog(activity, R.style.PublicDialog) {

    /**
     * These lookups run on first access and are cached, so they must first be read after
     * setContentView in init, when the inflated views exist.
     */
    private val tvContent by lazy { findViewById<TextView>(R.id.tv_content) }
    private val tvRefuse by lazy { findViewById<TextView>(R.id.tv_refuse) }
    private val tvAgree by lazy { findViewById<TextView>(R.id.tv_agree) }

    init {
        setCanceledOnTouchOutside(false)
        setContentView(
            LayoutInflater.from(context).inflate(R.layout.dialog_agreement, null, false)
        )
        // The width is 90% of the screen width, e.g. 1080 px gives 972 px; the attributes are
        // written back so the window applies them.
        window!!.attributes.let {
            it.width = (context.resources.displayMetrics.widthPixels * 0.9).toInt()
            it.height = WindowManager.LayoutParams.WRAP_CONTENT
            it.gravity = Gravity.CENTER
            window!!.attributes = it
        }
        val builder = SpannableStringBuilder()
        builder.append("您在使用我们的服务时，我们可能会收集和使用您的相关信息。我们希望通过本《用户协议》和《隐私政策》向您说明，" +
                "在使用我们的服务时，我们如何收集、使用、存储和分享这些信息，以及我们为您提供的访问、更新、控制和保护这些信息的方式。" +
                "本《用户协议》和《隐私政策》，希望您仔细阅读，充分理解协议中的内容后再点击同意。")
        // The span ranges below cover each 《用户协议》 and 《隐私政策》 title in the text above
        builder.setSpan(object : ClickableSpan(){
            // Making the highlight transparent stops the tapped title from keeping a coloured
            // selection background before WebActivity opens with that title's caption and URL.
            override fun onClick(widget: View) {
                (widget as TextView).highlightColor = ContextCompat.getColor(context, android.R.color.transparent)
                WebActivity.startMe(context, "用户协议", BaseUrl.USER_URL)
            }

            // Draws every linked title in the same fixed colour without an underline, so the links
            // differ from plain text by colour only.
            override fun updateDrawState(ds: TextPaint) {
                ds.color = Color.parseColor("#EE622B")
                ds.isUnderlineText = false
            }
        },35, 41, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.setSpan(object : ClickableSpan(){
            override fun onClick(widget: View) {
                (widget as TextView).highlightColor = ContextCompat.getColor(context, android.R.color.transparent)
                WebActivity.startMe(context, "隐私政策", BaseUrl.PRIVACY_URL)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = Color.parseColor("#EE622B")
                ds.isUnderlineText = false
            }
        },42, 48, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // This span and the next repeat the first two for the second appearance of each title near
        // the end of the text.
        builder.setSpan(object : ClickableSpan(){
            override fun onClick(widget: View) {
                (widget as TextView).highlightColor = ContextCompat.getColor(context, android.R.color.transparent)
                WebActivity.startMe(context, "用户协议", BaseUrl.USER_URL)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = Color.parseColor("#EE622B")
                ds.isUnderlineText = false
            }
        },112, 118, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.setSpan(object : ClickableSpan(){
            override fun onClick(widget: View) {
                (widget as TextView).highlightColor = ContextCompat.getColor(context, android.R.color.transparent)
                WebActivity.startMe(context, "隐私政策", BaseUrl.PRIVACY_URL)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = Color.parseColor("#EE622B")
                ds.isUnderlineText = false
            }
        },119, 125, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Without LinkMovementMethod the ClickableSpans would still be drawn but would never
        // receive taps.
        tvContent.movementMethod = LinkMovementMethod.getInstance()
        tvContent.text = builder

        // Dismisses first, then finishes the host activity, so the user leaves that screen without
        // agreeing.
        tvRefuse.setOnClickListener {
            dismiss()
            activity.finish()
        }
        tvAgree.setOnClickListener {
            // The !! throws if defaultMMKV returns null; the stored flag is what persists the
            // user's consent beyond this dialog.
            val mmkv = MMKV.defaultMMKV()!!
            mmkv.encode("agreement", true)
            dismiss()
        }
    }
}
