/*
 * Wraps GuideTextDialog with the grading-process layout and hands the sure tap to a lambda; taps
 * before setSureOnClick do nothing, and a later call replaces the earlier lambda.
 */
package com.meldevel.yiqiexa.dialog

import android.content.Context

import com.meldevel.yiqiexa.R

/**
 * The grading process guide shown before the exam room opens. content is the guide's HTML text
 * from the server. The sure button does not dismiss; the caller closes the dialog when the next
 * step arrives.
 */
class GradingProcessDialog(context: Context, content: String) : GuideTextDialog(context, R.layout.dialog_grading_process, content) {

    private var onSure: (() -> Unit)? = null

    fun setSureOnClick(listener: () -> Unit) {
        this.onSure = listener
    }

    override fun onSureClick() {
        onSure?.invoke()
    }
}
