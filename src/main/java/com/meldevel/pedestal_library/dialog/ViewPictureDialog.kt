/*
 * Shows a full-screen pager of images built from a list of strings. It opens at index num and
 * keeps a one-based "current/total" counter in tvNum. The adapter reports taps outside a photo,
 * which close the dialog, and each page selection rewrites the counter.
 */
package com.meldevel.pedestal_library.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.WindowManager.LayoutParams
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.meldevel.pedestal_library.R
import com.meldevel.pedestal_library.adapter.ViewPictureAdapter

/**
 * 查看多张图片
 *
 *
 */
class ViewPictureDialog(context: Context, list: List<String>, num: Int) :
    Dialog(context, R.style.PublicDialog) {

    private val tvNum: TextView
    private val viewPage: ViewPager

    init {
        setCanceledOnTouchOutside(true)
        setContentView(R.layout.dialog_view_picture)

        // The dialog is anchored at the bottom with PopUpBottomAnimation, so the viewer slides up
        // even though it then fills the whole window.
        window!!.setGravity(Gravity.BOTTOM)
        val attributes = window!!.attributes
        attributes.windowAnimations = R.style.PopUpBottomAnimation
        attributes.width = LayoutParams.MATCH_PARENT
        attributes.height = LayoutParams.MATCH_PARENT
        window!!.attributes = attributes

        tvNum = findViewById(R.id.tv_num)
        viewPage = findViewById(R.id.view_page)
        val adapter = ViewPictureAdapter(context, list)
        adapter.setOnOutsidePhotoTapListener(object : ViewPictureAdapter.OnOutsidePhotoTapListener {
            override fun onOutsidePhotoTap() {
                dismiss()
            }
        })
        viewPage.adapter = adapter
        // Only onPageSelected does any work; the other two callbacks are empty because the
        // interface requires them.
        viewPage.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                tvNum.text = (position + 1).toString() + "/" + list.size
            }
        })
        // Jumps to the start page without animation. With num = 2 and five images, the third page
        // shows and the counter reads 3/5; the counter is set here directly rather than left to
        // the page callback.
        viewPage.setCurrentItem(num, false)
        tvNum.text = (num + 1).toString() + "/" + list.size
    }
}
