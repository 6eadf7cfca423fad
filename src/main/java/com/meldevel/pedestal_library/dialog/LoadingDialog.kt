/*
 * Shows a square, centered loading box from the dialog_loading layout that ignores touches outside
 * it. setLoadingMsg can change its message at any time after construction.
 */
package com.meldevel.pedestal_library.dialog

import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import com.meldevel.pedestal_library.R
import com.meldevel.pedestal_library.utlie.DensityUtil

/**
 * 加载小窗口
 *
 *
 */
class LoadingDialog constructor(
    context: Context
) : Dialog(context, R.style.LoadingDialog) {

    private val tvMsg: TextView

    init {
        setCanceledOnTouchOutside(false)
        val rootView = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null, false)
        // The message view is read from the inflated root before that root becomes the content
        // view, so it is usable as soon as the constructor returns.
        tvMsg = rootView.findViewById(R.id.tv_msg)
        setContentView(rootView)

        window!!.let {
            val attr = it.attributes
            attr.width = DensityUtil.dip2px(context, 180f) //设置dialog宽度为180dp
            attr.height = DensityUtil.dip2px(context, 180f) //设置dialog高度为180dp
            attr.gravity = Gravity.CENTER
            it.attributes = attr
        }
    }

    /**
     * Empty strings are skipped, so the previous or layout-defined message stays.
     */
    fun setLoadingMsg(msg: String) {
        if (!TextUtils.isEmpty(msg)) {
            tvMsg.text = msg
        }

    }
}
