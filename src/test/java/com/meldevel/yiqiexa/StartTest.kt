package com.meldevel.yiqiexa

import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.meldevel.yiqiexa.ui.launch.LaunchActivity
import com.meldevel.yiqiexa.ui.log_in.LogInActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 1: the start. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Before fun setUp() { AppHost.start() }
    @After fun tearDown() = AppHost.stop()

    @Test
    fun firstRunShowsTheThreePageGuideThenTheLogInScreen() {
        val launch = AppHost.launch(LaunchActivity::class.java)
        val pager = launch.findViewById<ViewPager>(R.id.vp_guide)
        assertEquals(3, pager.adapter!!.count)
        pager.currentItem = 2
        AppHost.idle()
        assertEquals(launch.getString(R.string.guide_title_3), launch.findViewById<TextView>(R.id.tv_guide_title).text)
        launch.findViewById<TextView>(R.id.tv_jump).performClick()
        assertTrue(AppHost.follow() is LogInActivity)
    }
}
