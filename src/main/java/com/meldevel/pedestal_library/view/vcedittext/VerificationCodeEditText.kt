/*
 * Edit text that caps input at figures characters and forwards text changes to one optional
 * listener. It also calls the listener on completion whenever the text reaches that length. The
 * cap and the watcher are installed after the superclass constructor has run.
 */
package com.meldevel.pedestal_library.view.vcedittext

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * 验证码输入框: reports every change and, once the code has its full length, the completed code.
 * The length is the layout's android:maxLength, 6 when it sets none.
 */
class VerificationCodeEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr), VerificationAction {

    /**
     * Declared before init so it is already set when init reads it; a missing attribute set or a
     * missing maxLength gives 6.
     */
    private val figures: Int =
        attrs?.getAttributeIntValue("http://schemas.android.com/apk/res/android", "maxLength", 6) ?: 6
    private var onCodeChangedListener: VerificationAction.OnVerificationCodeChangedListener? = null

    init {
        // Replaces every filter already on the view, including any from the layout, with this
        // single length cap.
        filters = arrayOf(InputFilter.LengthFilter(figures))
        // Added after the superclass constructor, so any text set from the layout during
        // construction is not reported.
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                onCodeChangedListener?.onVerCodeChanged(s, start, before, count)
            }

            override fun afterTextChanged(s: Editable?) {
                // Fires on every change that leaves the text at full length, so deleting a digit
                // and typing another reports completion again.
                if (s != null && s.length == figures) {
                    onCodeChangedListener?.onInputCompleted(s)
                }
            }
        })
    }

    override fun setOnVerificationCodeChangedListener(listener: VerificationAction.OnVerificationCodeChangedListener?) {
        onCodeChangedListener = listener
    }
}
