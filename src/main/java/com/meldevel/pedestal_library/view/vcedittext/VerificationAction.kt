/*
 * Contract for a code input that reports each edit and the filled-in code to one listener.
 */
package com.meldevel.pedestal_library.view.vcedittext

/**
 * 验证码输入框的行为
 */
interface VerificationAction {

    /**
     * Replaces any earlier listener; VerificationCodeEditText stores null too, which stops
     * callbacks.
     */
    fun setOnVerificationCodeChangedListener(listener: OnVerificationCodeChangedListener?)

    interface OnVerificationCodeChangedListener {
        /**
         * 输入内容改变, with the arguments of TextWatcher.onTextChanged
         */
        fun onVerCodeChanged(text: CharSequence?, start: Int, before: Int, count: Int)

        /**
         * 输入完成: the code has reached its full length
         */
        fun onInputCompleted(text: CharSequence?)
    }
}
