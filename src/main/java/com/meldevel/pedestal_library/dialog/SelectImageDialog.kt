/*
 * Slides up a full-width sheet with photograph and photo-album choices and a close view. Callers
 * attach the two choice actions afterwards; only the close view dismisses the dialog by itself.
 */
package com.meldevel.pedestal_library.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.meldevel.pedestal_library.R

/**
 * 图片选择
 *
 *
 */
class SelectImageDialog constructor(context: Context) :
    Dialog(context, R.style.PublicDialog) {
    private val tvPhotograph: TextView
    private val tvPhotoAlbum: TextView
    private val tvClose: TextView

    init {
        setContentView(R.layout.dialog_select_image)
        setCanceledOnTouchOutside(true)

        // The sheet is pinned to the bottom edge and stretched to the full window width.
        // PopUpBottomAnimation is used as its window enter and exit animation.
        window!!.setGravity(Gravity.BOTTOM)
        val attributes = window!!.attributes
        attributes.windowAnimations = R.style.PopUpBottomAnimation
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT
        window!!.attributes = attributes

        tvPhotograph = findViewById(R.id.tv_photograph)
        tvPhotoAlbum = findViewById(R.id.tv_photo_album)
        tvClose = findViewById(R.id.tv_close)

        tvClose.setOnClickListener {
            dismiss()
        }
    }


    /**
     * Passing null removes the listener, which leaves the view with no click action.
     */
    fun setPhotograph(listener: View.OnClickListener?) {
        tvPhotograph.setOnClickListener(listener)
    }

    fun setPhotoAlbum(listener: View.OnClickListener?) {
        tvPhotoAlbum.setOnClickListener(listener)
    }
}
