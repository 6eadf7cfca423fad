/*
 * Feeds a ViewPager with image pages built on demand. Each page is a new ImageView that is added
 * to the container and returned as its own key, so lookup is by identity and removal drops that
 * same view.
 */
package com.meldevel.yiqiexa.ui.launch.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter

/**
 * The guide pages: one full-size ImageView per drawable or mipmap id in images, in order.
 */
class GuidePicAdapter(private val context: Context, private val images: List<Int>) : PagerAdapter() {

    override fun getCount(): Int {
        return images.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val imageView = ImageView(context)
        // CENTER_CROP fills the page and trims the image edges instead of letterboxing.
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        imageView.setImageResource(images[position])
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return imageView
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view === obj
    }
}
