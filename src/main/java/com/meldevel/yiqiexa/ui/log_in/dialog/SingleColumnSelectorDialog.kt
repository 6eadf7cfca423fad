/*
 * Bottom-sheet picker with one wheel over a list of strings and a caption. A type other than 1
 * swaps the background for a rounded-top drawable. Confirming reports the selected index and its
 * string to the listener without closing the dialog.
 */
package com.meldevel.yiqiexa.ui.log_in.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.example.picker_view.adapter.ArrayWheelAdapter
import com.example.wheelview.view.WheelView
import com.meldevel.yiqiexa.R

/**
 * The list must not be empty once confirm is tapped, since the wheel starts at index 0 and the
 * handler reads list at the current index.
 */
class SingleColumnSelectorDialog(context: Context, type: Int, title: String, list: MutableList<String>): Dialog(context, R.style.PublicDialog) {

    private val lBg by lazy { findViewById<LinearLayout>(R.id.l_bg) }
    private val tvTitle by lazy { findViewById<TextView>(R.id.tv_title) }
    private val options1 by lazy { findViewById<WheelView>(R.id.options1) }
    private val ivClose by lazy { findViewById<ImageView>(R.id.iv_close) }
    private val tvDetermine by lazy { findViewById<TextView>(R.id.tv_determine) }
    private var listener: OnDetermineClickListener? = null

    init {
        setCanceledOnTouchOutside(true)
        val view = LayoutInflater.from(context).inflate( R.layout.dialog_single_column_selector, null, false)
        setContentView(view)
        // With type 1 the layout's own background is kept.
        if (type != 1) lBg.setBackgroundResource(R.drawable.bg_top_fillet_22)
        tvTitle.text = title
        window!!.attributes.let {
            it.windowAnimations = R.style.PopUpBottomAnimation
            it.width = WindowManager.LayoutParams.MATCH_PARENT
            it.height = (context.resources.displayMetrics.heightPixels * 0.45).toInt()
            it.gravity = Gravity.BOTTOM
            window!!.attributes = it
        }
        ivClose.setOnClickListener {
            dismiss()
        }
        options1.setCyclic(false)
        options1.setLineSpacingMultiplier(2f)
        options1.setAdapter(ArrayWheelAdapter(list))
        options1.currentItem = 0

        // The dialog stays open after reporting, so the listener has to call dismiss if the picker
        // should close.
        tvDetermine.setOnClickListener {
            listener?.onDetermine(options1.currentItem, list[options1.currentItem])
        }
    }

    /**
     * Passing null removes the callback, and confirming then does nothing visible.
     */
    fun setOnDetermineClickListener(listener: OnDetermineClickListener?) {
        this.listener = listener
    }

    interface OnDetermineClickListener {
        fun onDetermine(position: Int, title: String)
    }
}
