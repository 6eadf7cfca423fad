/*
 * Shows a fixed array of drawable resource ids in a ViewPager, one full-size, center-cropped
 * ImageView per page. instantiateItem adds the view to the container and returns it as the page
 * key. destroyItem removes that same view, and isViewFromObject matches by identity.
 */
package com.meldevel.yiqiexa.ui.exam_relevant.take_an_exam.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.viewpager.widget.PagerAdapter

class ExamProcessAdapter(context: Context, myData: Array<Int>) : PagerAdapter() {
    private val mContext = context
    val data = myData

    override fun getCount(): Int {
        return data.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): View {
        val view = ImageView(container.context)
        view.scaleType = ImageView.ScaleType.CENTER_CROP
        view.setImageResource(data[position])
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun isViewFromObject(
        view: View,
        obj: Any
    ): Boolean {
        // Identity works because the object returned from instantiateItem is the page view itself.
        return view === obj
    }

}
