/*
 * Shows exam questions as pages in a ViewPager inside a centered dialog, with previous and next
 * arrows, a page counter and the current question title. mPosition is the shared cursor.
 * onPageSelected sets it from swipes, and the arrow handlers move and clamp it before moving the
 * pager. getExamQuestionsID reads it to report which question is showing. Unlike the other exam
 * dialogs, touching outside closes this one.
 */
package com.meldevel.yiqiexa.ui.exam_relevant.take_an_exam.dialog

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.gyf.immersionbar.ImmersionBar
import com.meldevel.yiqiexa.R
import com.meldevel.yiqiexa.ui.exam_relevant.my_exam.bean.ExamDetailsBean
import com.meldevel.yiqiexa.ui.exam_relevant.take_an_exam.adapter.ExamQuestionsPicAdapter

/*
    试题
*/
class ExamQuestionsDialog(activity: Activity, var list: ArrayList<ExamDetailsBean.ExamQuestionsDTO>): Dialog(activity, R.style.PublicDialog) {

    private lateinit var tvName: TextView //试题名称
    private lateinit var ivLeft: ImageView //上一页
    private lateinit var viewPage: ViewPager //图片
    private lateinit var ivRight: ImageView //下一页
    private lateinit var tvNum: TextView //当前图片页数
    private lateinit var tvSure: TextView //确定按钮
    /**
     * The arrow handlers keep this within 0 to list.size - 1. It starts at 0 to match the pager's
     * first page.
     */
    private var mPosition = 0 //记录当前position

    init {
        ImmersionBar.with(activity, this)
            .navigationBarEnable(false)
            .transparentBar()
            .statusBarDarkFont(false)
            .init()
        setCanceledOnTouchOutside(true)
        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_exam_questions, null, false)
        setContentView(view)
        val window = window
        val layoutParams = window!!.attributes
        layoutParams.width = (context.resources.displayMetrics.widthPixels * 0.8).toInt()
        layoutParams.height = (context.resources.displayMetrics.heightPixels * 0.45).toInt()
        layoutParams.gravity = Gravity.CENTER
        window.attributes = layoutParams

        tvName = findViewById(R.id.tv_name)
        ivLeft = findViewById(R.id.iv_left)
        viewPage = findViewById(R.id.view_page)
        ivRight = findViewById(R.id.iv_right)
        tvNum = findViewById(R.id.tv_num)
        tvSure = findViewById(R.id.tv_sure)


        // 将自定义的adapter设置到ViewPager中
        viewPage.adapter = ExamQuestionsPicAdapter(activity,list)

        viewPage.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            /**
             * @param position 当前滑动到的位置
             * @param positionOffset 滑动百分比
             * @param positionOffsetPixels 滑动像素
             */
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                mPosition = position
                // The counter is 1-based, e.g. position 0 in a three-item list shows 1/3.
                tvNum.text = "${position + 1}/${list.size}" //页数
                tvName.text = list[position].title //试题名称
            }

            override fun onPageScrollStateChanged(state: Int) {

            }

        })
        // Setting viewPage.currentItem to a new page fires onPageSelected. That writes the same
        // value back into mPosition and refreshes the counter and title.
        ivLeft.setOnClickListener { //上一页
            mPosition --
            if (mPosition < 0) {
                mPosition = 0
                return@setOnClickListener
            }
            viewPage.currentItem = mPosition
        }
        ivRight.setOnClickListener { //下一页
            mPosition ++
            if (mPosition > list.size - 1) {
                mPosition = list.size - 1
                return@setOnClickListener
            }
            viewPage.currentItem = mPosition
        }

        // The list must hold at least one item, since list[0] is read here and an empty list
        // throws IndexOutOfBoundsException.
        tvNum.text = "1/${list.size}" //页数
        tvName.text = list[0].title //试题名称
    }

    fun setSureOnClick(listener: View.OnClickListener) {
        tvSure.setOnClickListener(listener)
    }

    fun getExamQuestionsID(): String {
        // Returns the id of the question at mPosition as a string, for use by the caller's confirm
        // handler.
        return list[mPosition].id.toString()
    }

}
