/*
 * Shows a five-minute countdown asking the user to photograph and upload their work, then hands
 * off to SubmitWorkActivity. initView reads examId, examName and examNumber from the launching
 * intent. The add button forwards those three extras and closes this screen, so they must be read
 * before it is tapped. When the timer runs out the activity finishes by itself, the back key does
 * nothing, and onDestroy cancels the timer.
 */
package com.meldevel.yiqiexa.ui.exam_relevant.take_an_exam.art_exam

import android.content.Intent
import android.os.CountDownTimer
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.meldevel.pedestal_library.parent_class.BaseActivity
import com.meldevel.yiqiexa.R

class ExcessiveResultsActivity : BaseActivity<SubmitWorkViewModel>() {


    private lateinit var fHead: FrameLayout
    private lateinit var tvTime: TextView
    private lateinit var rAdd: RelativeLayout
    private lateinit var ivAdd: ImageView
    private lateinit var tvAdd: TextView
    private lateinit var ivPic: ImageView
    private var countDownTimer: CountDownTimer? = null

    private var examId = ""
    private var examName = ""
    private var examNumber = ""

    override fun initData() {
        // 5 * 60 * 1000 is 300000 ms in total, ticking once every 1000 ms.
        countDownTimer = object : CountDownTimer(5 * 60 * 1000L, 1000L) {

            override fun onTick(millisUntilFinished: Long) {
                // Skips the label update once the activity is already finishing.
                if (!this@ExcessiveResultsActivity.isFinishing) {
                    // Example: 125000 ms left gives 125 seconds, shown as 2分5秒; seconds are not
                    // zero-padded.
                    val seconds = millisUntilFinished / 1000
                    tvTime.text = "请拍摄作品照片并上传 ${seconds / 60}分${seconds % 60}秒"
                }
            }

            override fun onFinish() {
                finish()
            }
        }
        countDownTimer!!.start()
    }

    override fun showError(obj: Any) {
        Toast.makeText(mContext(), obj.toString(), Toast.LENGTH_SHORT).show()
    }

    override fun setContentLayoutView(): Int = R.layout.activity_excessive_results

    override fun initView() {
        findViews()

        // The !! means launching without any one of these extras throws here.
        examId = intent.getStringExtra("examId")!!
        examName = intent.getStringExtra("examName")!!
        examNumber = intent.getStringExtra("examNumber")!!

        setTvTitle(examName)
    }

    private fun findViews() {
        // 隐藏系统的标题布局
        hideTitle()
        setTranslucentStatus(true)

        fHead = findViewById(R.id.f_head)
        tvTime = findViewById(R.id.tv_time)
        rAdd = findViewById(R.id.r_add)
        ivAdd = findViewById(R.id.iv_add)
        tvAdd = findViewById(R.id.tv_add)
        ivPic = findViewById(R.id.iv_pic)

        // Pads the header by the status bar height, since the status bar was made translucent
        // above.
        fHead.setPadding(0, getStatusBarHeight(), 0, 0)

        rAdd.setOnClickListener {
            startActivity(
                Intent(mContext(), SubmitWorkActivity::class.java)
                    .putExtra("examId", examId)
                    .putExtra("examName", examName)
                    .putExtra("examNumber", examNumber)
            )
            // Finishing right after the launch takes this screen off the back stack, so the user
            // cannot return to the countdown.
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops further ticks and the onFinish call from reaching an activity that is
        // already destroyed.
        countDownTimer?.cancel()
    }

    /**
     * An empty override, so the back key cannot leave this screen before the countdown ends.
     */
    override fun onBackPressed() {

    }

}
