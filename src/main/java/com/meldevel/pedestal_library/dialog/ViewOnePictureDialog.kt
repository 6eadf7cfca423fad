/*
 * Displays one image full screen in a zoomable PhotoView. Glide loads the image from the given
 * string, and the dialog closes when the user taps outside the photo.
 */
package com.meldevel.pedestal_library.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.WindowManager.LayoutParams
import com.bumptech.glide.Glide
import com.github.chrisbanes.photoview.PhotoView
import com.meldevel.pedestal_library.R

/**
 * 查看一张图片
 *
 *
 */
class ViewOnePictureDialog(context: Context, data: String) :
    Dialog(context, R.style.PublicDialog) {
    private var photoView: PhotoView

    init {
        setCanceledOnTouchOutside(true)
        setContentView(R.layout.dialog_view_one_picture)

        window!!.setGravity(Gravity.CENTER)

        val attr = window!!.attributes
        attr.width = LayoutParams.MATCH_PARENT
        attr.height = LayoutParams.MATCH_PARENT
        window!!.attributes = attr
        photoView = findViewById(R.id.photoView)
        photoView.setOnOutsidePhotoTapListener { dismiss() }
        // Glide loads asynchronously, so the dialog can appear before the image is drawn; the
        // request is bound to the given context.
        Glide.with(context).load(data).into(photoView)
    }

}
