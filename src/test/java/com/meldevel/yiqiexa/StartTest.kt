/*
 * Checks the two launch paths: a first run shows the three-page guide, whose skip link leads to
 * log-in, and after a log-in a fresh launch reaches MainActivity. setUp and tearDown start and
 * stop AppHost around every test, so each test begins from a fresh host.
 */
package com.meldevel.yiqiexa

import android.os.Looper
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.meldevel.yiqiexa.ui.MainActivity
import com.meldevel.yiqiexa.ui.launch.LaunchActivity
import com.meldevel.yiqiexa.ui.log_in.LogInActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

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
        // Index 2 is the last of the three pages; idling lets the pager settle before its title is
        // read.
        pager.currentItem = 2
        AppHost.idle()
        assertEquals(launch.getString(R.string.guide_title_3), launch.findViewById<TextView>(R.id.tv_guide_title).text)
        launch.findViewById<TextView>(R.id.tv_jump).performClick()
        assertTrue(AppHost.follow() is LogInActivity)
    }

    @Test
    fun aStoredLogInOpensTheMainScreenAfterTheWelcome() {
        AppHost.launch(LaunchActivity::class.java).findViewById<TextView>(R.id.tv_jump).performClick()
        AppHost.logIn("13800000001", "abc123456")
        AppHost.launch(LaunchActivity::class.java)
        // Moves the main looper's clock on by 1500 ms, so work the launch screen posted with a
        // delay runs before follow() is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        assertTrue(AppHost.follow() is MainActivity)
    }
}
