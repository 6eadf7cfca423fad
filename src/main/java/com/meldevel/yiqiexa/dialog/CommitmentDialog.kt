/*
 * Wraps GuideTextDialog with the commitment layout and passes the sure tap on to a listener
 * interface; with no listener set, the tap does nothing.
 */
package com.meldevel.yiqiexa.dialog

import android.content.Context

import com.meldevel.yiqiexa.R

/**
 * The exam commitment shown after the grading process guide. content is the commitment's HTML
 * text from the server. The sure button only calls the listener, which dismisses the dialog.
 */
class CommitmentDialog(context: Context, content: String) : GuideTextDialog(context, R.layout.dialog_commitment, content) {

    private var onSureClickListener: OnSureClickListener? = null

    fun setOnSureClickListener(listener: OnSureClickListener) {
        this.onSureClickListener = listener
    }

    override fun onSureClick() {
        onSureClickListener?.onSureClick()
    }

    /**
     * This is a plain interface, not a fun interface, so Kotlin callers implement it with an
     * object expression.
     */
    interface OnSureClickListener {
        fun onSureClick()
    }
}
