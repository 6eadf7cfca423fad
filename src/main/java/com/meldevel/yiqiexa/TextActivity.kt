/*
 * Shows the activity_text layout with two buttons; tapping the start button opens an
 * EndTheExamDialog asking whether to re-record, with a custom confirm label and error color.
 */
package com.meldevel.yiqiexa

import android.widget.Button

import com.meldevel.pedestal_library.parent_class.BaseNoModelActivity
import com.meldevel.yiqiexa.ui.exam_relevant.take_an_exam.dialog.EndTheExamDialog

class TextActivity: BaseNoModelActivity() {
    /**
     * Looked up on first access, so the layout must already be set by then.
     */
    private val tvStart: Button by lazy {
        findViewById(R.id.tv_start)
    }

    private val tvEnd: Button by lazy {
        findViewById(R.id.tv_end)
    }
    override fun initView() {
        tvStart.setOnClickListener {
            EndTheExamDialog(mContext(),"当前仅有一次重新录制的机会，是否重新录制？",sure = "重新录制",errorColor = R.color.color_EB2424).show()
        }
    }

    override fun initData() {
    }

    override fun setContentLayoutView(): Int {
        return R.layout.activity_text
    }
}
