/*
 * Drives the settings screen and the feedback form under Robolectric, reached from the mine tab of
 * a session that AppHost starts for each test. Clicks go to real views. AppHost.waitUntil polls
 * for results that depend on AppHost.backend, and AppHost.follow yields the activity a click
 * started. Assertions cover what the user sees (toasts, dialogs and texts) and what the backend
 * received.
 */
package com.meldevel.yiqiexa

import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.meldevel.pedestal_library.dialog.LoadingDialog
import com.meldevel.pedestal_library.utlie.upgrade.AppUpdateDialog
import com.meldevel.yiqiexa.ui.log_in.dialog.SingleColumnSelectorDialog
import com.meldevel.yiqiexa.ui.mine.general_settings.GeneralSettingsActivity
import com.meldevel.yiqiexa.ui.mine.general_settings.feedback.FeedbackActivity
import com.meldevel.yiqiexa.ui.web.WebActivity
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Jobs 27 and 32: the settings screen and feedback. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @Before fun setUp() { AppHost.start() }
    @After fun tearDown() = AppHost.stop()

    /**
     * Opens settings the way the user does, through iv_set on the mine tab; the cast fails the
     * test if another screen opens.
     */
    private fun settings(): GeneralSettingsActivity = openFromMine(mineTab(), R.id.iv_set) as GeneralSettingsActivity

    private fun text(settings: GeneralSettingsActivity, id: Int) = settings.findViewById<TextView>(id).text.toString()

    @Test
    fun settingsShowThePhoneClearTheCacheAndCheckTheVersion() {
        // 200 KiB in the cache directory makes the shown size non-zero, so the later 0K proves
        // that clearing did something.
        File(AppHost.app.cacheDir, "cached.bin").writeBytes(ByteArray(200 * 1024))
        val settings = settings()
        assertEquals("13800000001", text(settings, R.id.tv_number))
        assertNotEquals("0K", text(settings, R.id.tv_clear_cache))

        settings.findViewById<View>(R.id.l_clear_cache).performClick()
        assertEquals(settings.getString(R.string.title_cleared_successfully), toast())
        assertEquals("0K", text(settings, R.id.tv_clear_cache))

        // The backend's version is the installed one: the check offers no update.
        settings.findViewById<View>(R.id.l_version).performClick()
        // A loading dialog shows while the backend is asked; only after it closes does the missing
        // update dialog mean no update was offered.
        assertTrue(AppHost.waitUntil { shownDialog<LoadingDialog>() == null })
        assertNull(shownDialog<AppUpdateDialog>())

        // A newer one is offered, and may be put off.
        AppHost.backend.publishVersion("9.9.9", false, "新增证书查询")
        settings.findViewById<View>(R.id.l_version).performClick()
        assertTrue(AppHost.waitUntil { shownDialog<AppUpdateDialog>() != null })
        val update = shownDialog<AppUpdateDialog>()!!
        // The dialog title puts a v before the published version name.
        assertEquals("发现新版本 v9.9.9", update.findViewById<TextView>(R.id.tv_version).text.toString())
        update.findViewById<View>(R.id.tv_cancel).performClick()
        // Cancelling closes the dialog instead of forcing the update.
        assertTrue(!update.isShowing)

        // Each part of the name is a number: 1.10 is newer than an installed 1.9.
        shadowOf(settings.packageManager).getInternalMutablePackageInfo(settings.packageName).versionName = "1.9"
        // As strings, 1.10 would sort below 1.9; only a part-by-part numeric comparison (10 > 9)
        // offers this update.
        AppHost.backend.publishVersion("1.10", false, "新增证书查询")
        settings.findViewById<View>(R.id.l_version).performClick()
        assertTrue(AppHost.waitUntil { shownDialog<AppUpdateDialog>() != null })
    }

    @Test
    fun theAgreementPagesOpen() {
        val settings = settings()
        // Each row is paired with the title its web screen must show and the path its URL must end
        // with; the host is not checked.
        for ((row, title, page) in listOf(Triple(R.id.l_user, "用户协议", "/doc/privacy_policy_kwstu_ua.html"),
                Triple(R.id.l_privacy, "隐私政策", "/doc/privacy_policy_kwstu_pp.html"))) {
            settings.findViewById<View>(row).performClick()
            val web = AppHost.follow() as WebActivity
            assertEquals(title, web.tvTitle.text.toString())
            assertTrue(shadowOf(web.findViewById<WebView>(R.id.web)).lastLoadedUrl.endsWith(page))
        }
    }

    @Test
    fun feedbackIsSent() {
        val settings = settings()
        settings.findViewById<View>(R.id.l_feedback).performClick()
        val feedback = AppHost.follow() as FeedbackActivity
        feedback.findViewById<View>(R.id.tv_submit).performClick()
        // Submitting with no type chosen is refused first.
        assertEquals(feedback.getString(R.string.title_please_select_feedback_type), toast())

        feedback.findViewById<View>(R.id.l_type).performClick()
        // Picks the second entry of the type selector, which reaches the backend as typeId 2.
        pick(shownDialog<SingleColumnSelectorDialog>()!!, 1)
        feedback.findViewById<View>(R.id.tv_submit).performClick()
        // With a type but no content, the form is still refused, with another toast.
        assertEquals(feedback.getString(R.string.title_please_stay), toast())

        feedback.findViewById<TextView>(R.id.ed_content).text = "报名页面的级别说明不够清楚"
        // The counter shows characters typed over the 500 limit, and this text has 13 characters.
        assertEquals("13/500", feedback.findViewById<TextView>(R.id.tv_num).text.toString())
        feedback.findViewById<View>(R.id.tv_submit).performClick()
        // The form closes itself once the backend accepts, which is what the wait polls for.
        assertTrue(AppHost.waitUntil { feedback.isFinishing })
        assertEquals("感谢您的反馈", toast())
        // single() also fails if more than one feedback was sent.
        val sent = AppHost.backend.feedbacks.single()
        assertEquals("报名页面的级别说明不够清楚", sent["content"])
        assertEquals("2", sent["typeId"])
        assertEquals("13800000001", sent["userPhone"])
    }
}
