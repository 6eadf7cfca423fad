/*
 * Shows a list of image addresses as ViewPager pages. Each page is a zoomable PhotoView that is
 * created on demand and filled by Glide. The page view itself serves as the page key, so
 * isViewFromObject compares by identity and destroyItem casts the key back to a View.
 */
package com.meldevel.pedestal_library.adapter

import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import com.github.chrisbanes.photoview.PhotoView

class ViewPictureAdapter(context: Context, var data: List<String>) : PagerAdapter() {

    interface OnOutsidePhotoTapListener {
        fun onOutsidePhotoTap()
    }

    private val mContext = context
    /**
     * Null means outside taps are dropped; because it is read at tap time, a replacement also
     * affects pages that already exist.
     */
    private var tapListener: OnOutsidePhotoTapListener? = null
    public fun setOnOutsidePhotoTapListener(listener: OnOutsidePhotoTapListener?) {
        this.tapListener = listener
    }

    override fun getCount(): Int {
        // Replacing data changes the count only after notifyDataSetChanged is called on this
        // adapter.
        return data.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }

    override fun instantiateItem(container: ViewGroup, position: Int): View {
        val imageView = PhotoView(container.context)
        imageView.setOnOutsidePhotoTapListener {
            Log.i("XXX", "setOnOutsidePhotoTapListener")
            tapListener?.onOutsidePhotoTap()
        }
        Glide.with(mContext)
            .load(data[position])
            .into(imageView)
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT)
        return imageView
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}
