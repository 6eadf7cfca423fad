/*
 * Shows a three-page welcome guide on first launch, and otherwise waits 1.5 seconds. It then sends
 * the user to the main screen or to login, depending on the stored session strings. An MMKV flag
 * under first_time picks the path and is written false as soon as it reads true, so later launches
 * take the delay path. A ViewPager listener keeps the dot indicators, title and body text in step
 * with the current page. The delayed handler message and the tvJump button both call
 * startNextStep, which acts only once and then finishes the activity.
 */
package com.meldevel.yiqiexa.ui.launch

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.meldevel.pedestal_library.parent_class.BaseActivity
import com.meldevel.yiqiexa.R
import com.meldevel.yiqiexa.ui.MainActivity
import com.meldevel.yiqiexa.ui.launch.adapter.GuidePicAdapter
import com.meldevel.yiqiexa.ui.log_in.LogInActivity
import com.tencent.mmkv.MMKV

class LaunchActivity : BaseActivity<LaunchViewModel>() {

    private var mmkv: MMKV = MMKV.defaultMMKV()

    lateinit var rWelcome : RelativeLayout
    lateinit var vpGuide : ViewPager
    lateinit var guideLinear : LinearLayout
    lateinit var tvGuideTitle : TextView
    lateinit var tvGuideContent : TextView
    lateinit var tvJump : TextView

    private lateinit var dotViews : ArrayList<ImageView>

    /**
     * This flag guards startNextStep, so a tap on tvJump and the delayed message cannot both open
     * a screen.
     */
    private var nextStepStarted = false
    /**
     * The handler is bound to the looper of the thread that builds the activity. Any message it
     * receives, whatever its what value, advances to the next screen.
     */
    private val mHandler = object : Handler(Looper.myLooper()!!) {
        override fun handleMessage(msg: Message) {
            startNextStep()
        }
    }

    override fun setContentLayoutView(): Int {
        return R.layout.activity_launch
    }

    override fun initView() {
        setTranslucentStatus(false)
        hideTitle()
        rWelcome = findViewById(R.id.r_welcome);
        vpGuide = findViewById(R.id.vp_guide)
        guideLinear = findViewById(R.id.guide_linear)
        tvGuideTitle = findViewById(R.id.tv_guide_title)
        tvGuideContent = findViewById(R.id.tv_guide_content)
        tvJump = findViewById(R.id.tv_jump)

        val isFirstOpen = mmkv.decodeBool("first_time",true)
        if (isFirstOpen) {
            mmkv.encode("first_time",false)
            rWelcome.visibility=View.VISIBLE;
            startGuide()
        } else {
            // handleMessage never reads the what value 1; only the 1500 ms delay matters.
            mHandler.sendEmptyMessageDelayed(1,1500)
        }

        // The listener is attached on both paths, not only while the guide is showing.
        tvJump.setOnClickListener { startNextStep() }
    }

    private fun startGuide() {
        val images = arrayOf(
            R.mipmap.icon_guide_one,
            R.mipmap.icon_guide_two,
            R.mipmap.icon_guide_three
        )
        val adapter = GuidePicAdapter(mContext(), images.toList())
        initDots()
        vpGuide.adapter = adapter
        vpGuide.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // Exactly one dot is selected: on page 2, only the dot at index 2 turns on.
                for ((i,imageView) in dotViews.withIndex()) {
                    imageView.isSelected = position == i
                }

                // ViewPager does not call onPageSelected for the page shown first, so page 0's
                // text is only set here after the user returns to it.
                when(position) {
                    0 -> {
                        tvGuideTitle.text = getString(R.string.guide_title_1)
                        tvGuideContent.text = getString(R.string.guide_content_1)
                    }
                    1 -> {
                        tvGuideTitle.text = getString(R.string.guide_title_2)
                        tvGuideContent.text = getString(R.string.guide_content_2)
                    }
                    2 -> {
                        tvGuideTitle.text = getString(R.string.guide_title_3)
                        tvGuideContent.text = getString(R.string.guide_content_3)
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }

        })
    }

    private fun initDots() {
        // The size and margins are raw pixels, not dp.
        val params = LinearLayout.LayoutParams(20,20)
        params.setMargins(10,0,10,0)
        this.dotViews = ArrayList()
        // The loop runs for i = 1, 2 and 3, giving three dots to match the three images. Only the
        // dot for i == 1 starts selected, mirroring page 0.
        for (i in 1 until 4) {
            val view = ImageView(this)
            view.layoutParams = params
            view.setImageResource(R.drawable.bg_launch_point)
            view.isSelected = i == 1
            dotViews.add(view)
            guideLinear.addView(view)
        }
    }

    private fun startNextStep() {
        if(nextStepStarted){
            return
        }
        nextStepStarted=true
        // This drops the pending delayed message so it cannot arrive after a jump tap.
        mHandler.removeCallbacksAndMessages(null)
        val userToken = mmkv.decodeString("user_token")
        val userInfo = mmkv.decodeString("user_data")
        val student = mmkv.decodeString("user_student")
        // A session needs all three stored strings to be present and non-empty. For example, a
        // saved token with an empty user_data string still goes to login.
        if (userToken == null || userInfo == null || student == null) {
            resetData()
        } else {
            if (userToken?.isNotEmpty() == true && userInfo?.isNotEmpty() == true && student?.isNotEmpty() == true) {
                startActivity(Intent(this, MainActivity::class.java))
            } else {
                resetData()
            }
        }
        // The activity finishes on either route, so Back does not return to the launch screen.
        finish()
    }

    private fun resetData() {
        // All three keys are cleared together, so no partial session is left for the next launch
        // to check.
        mmkv.removeValuesForKeys(arrayOf("user_token", "user_data", "user_student"))
        startActivity(Intent(this, LogInActivity::class.java))
    }

    override fun initData() {
    }

    override fun showError(obj: Any) {
    }

    override fun onDestroy() {
        super.onDestroy()
        // A wait still pending when the screen goes starts nothing; a recreated screen waits anew.
        mHandler.removeCallbacksAndMessages(null)
    }
}
