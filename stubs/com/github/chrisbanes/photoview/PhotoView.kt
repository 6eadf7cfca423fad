// Stands in for PhotoView's com.github.chrisbanes.photoview.PhotoView (the library is served by no registry reached
// here): an ImageView that tells a tap outside the drawn picture to its OnOutsidePhotoTapListener.
package com.github.chrisbanes.photoview

import android.content.Context
import android.graphics.RectF
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.widget.ImageView

fun interface OnOutsidePhotoTapListener {
    fun onOutsidePhotoTap(imageView: ImageView)
}

/**
 * Only the outside tap is handled here: there is no pinch, double-tap or fling zoom and no
 * panning, all of which PhotoView provides, so the picture stays where the ImageView's scaleType
 * puts it.
 */
class PhotoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    ImageView(context, attrs, defStyle) {

    private var outsidePhotoTapListener: OnOutsidePhotoTapListener? = null

    private val detector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent) = true

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            val rect = displayRect() ?: return false
            if (!rect.contains(e.x, e.y)) outsidePhotoTapListener?.onOutsidePhotoTap(this@PhotoView)
            return true
        }
    }).apply { setOnDoubleTapListener(null) } // every tap counts, however quick the next one

    fun setOnOutsidePhotoTapListener(listener: OnOutsidePhotoTapListener) {
        outsidePhotoTapListener = listener
    }

    /** Where the picture is drawn in this view; null while there is none. */
    private fun displayRect(): RectF? {
        val d = drawable ?: return null
        val rect = RectF(0f, 0f, d.intrinsicWidth.toFloat(), d.intrinsicHeight.toFloat())
        imageMatrix.mapRect(rect)
        rect.offset(paddingLeft.toFloat(), paddingTop.toFloat())
        return rect
    }

    override fun onTouchEvent(event: MotionEvent): Boolean = detector.onTouchEvent(event) || super.onTouchEvent(event)
}
