/*
 * Shows a full-screen, swipeable walkthrough of pages in a ViewPager, with a row of indicator
 * images that follows the selected page. The constructor first styles the system bars and sizes
 * the window to fill the screen. It then builds the indicators and gives the adapter
 * Constant.resultList when type is 0, or Constant.processList otherwise, before wiring the
 * listeners. onPageSelected stores the page index in currentItem. The touch listener reads
 * currentItem to close the dialog on a long enough leftward swipe from the last page. The skip
 * text closes the dialog at any time.
 */
package com.meldevel.yiqiexa.ui.exam_relevant.take_an_exam.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.gyf.immersionbar.ImmersionBar
import com.meldevel.yiqiexa.R
import com.meldevel.yiqiexa.constant.Constant
import com.meldevel.yiqiexa.ui.exam_relevant.take_an_exam.adapter.ExamProcessAdapter
import com.meldevel.yiqiexa.utlie.setNoLayout

class DemoDialog (activity: Activity, val type: Int = 0): Dialog(activity, R.style.PublicDialog) {

    private lateinit var viewPage: ViewPager
    private lateinit var bannerLinear: LinearLayout //指示器容器
    /**
     * Stays -1 until onPageSelected first runs.
     */
    private var currentItem = -1 //记录当前滑动到第几张
    private lateinit var tvJumpOver: TextView //跳过
    private lateinit var indicators: ArrayList<ImageView> //指示器集合

    init {
        ImmersionBar.with(activity, this)
            .navigationBarEnable(false)
            .transparentBar()
            .statusBarDarkFont(false)
            .init()
        // Touches outside the window do not close the dialog. The skip text and the last-page
        // swipe close it with dismiss.
        setCanceledOnTouchOutside(false)
        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_demo, null, false)
        setContentView(view)
        val window = window
        val layoutParams = window!!.attributes
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.gravity = Gravity.CENTER
        window.attributes = layoutParams

        tvJumpOver = findViewById(R.id.tv_jump_over)
        tvJumpOver.setOnClickListener {
            dismiss()
        }
        viewPage = findViewById(R.id.view_page)
        bannerLinear = findViewById(R.id.banner_linear)

        // Must run before the page listener is added, because onPageSelected loops over
        // indicators, which is lateinit.
        addIndicator(activity) //添加指示器

        // 将自定义的adapter设置到ViewPager中
        val list = if (type == 0) Constant.resultList else Constant.processList
        viewPage.adapter = ExamProcessAdapter(activity,list)

        viewPage.addOnPageChangeListener(object :ViewPager.OnPageChangeListener{
            /**
             * @param position 当前滑动到的位置
             * @param positionOffset 滑动百分比
             * @param positionOffsetPixels 滑动像素
             */
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                currentItem = position
                for (i in indicators.indices) {
                    // Exactly one indicator ends up selected: the one whose index equals the page.
                    // For example, page 2 selects indicators[2] and clears all the others.
                    indicators[i].isSelected = position == i
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }

        })
        var startX = 0f
        var endX = 0f
        // startX and endX are captured by the listener, so the value stored on ACTION_DOWN is
        // still there when ACTION_UP of the same gesture arrives.
        viewPage.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> { //按下
                    //记录起始坐标
                    startX = event.x
                    Log.i("XXX", "startX=$startX")
                }
                MotionEvent.ACTION_UP -> { //抬起
                    //记录结束坐标
                    endX = event.x
                    val dm = activity.resources.displayMetrics
                    // A quarter of the screen width, e.g. 270 pixels on a 1080-pixel-wide screen.
                    val width = dm.widthPixels / 4
                    // 当前条目是最后一页并且起始位置和结束位置的偏移量不小于屏幕宽度的四分之一
                    if (currentItem == Constant.resultList.size - 1 && (startX - endX >= width)) {
                        dismiss()
                    }
                }
            }
            // Returning false leaves the event unconsumed, so the ViewPager still pages on the
            // same gesture.
            return@setOnTouchListener false
        }
    }

    //添加指示器
    private fun addIndicator(context: Context) {
        indicators = ArrayList()
        // Adds one indicator per entry of Constant.resultList. The first starts selected to match
        // page 0 before any page change is reported.
        for (i in 1..Constant.resultList.size) {
            val imageView = ImageView(context)
            imageView.setImageResource(R.drawable.bg_banner_exam_process)
            imageView.setNoLayout(context)
            if (i == 1) {
                imageView.isSelected = true
            } else {
                imageView.isSelected = false
            }
            indicators.add(imageView)
            bannerLinear.addView(imageView)
        }
    }

}
