/*
 * Holds the shared helpers that let Robolectric tests wait on an app that talks to a live backend,
 * and the home screen tests built on them. runClock and pause move the main looper's clock in 50
 * ms steps and also sleep in real time, so responses from other threads get posted and run. home()
 * logs in and waits for the home tab's first data. popupRows and pickInPopup read and click the
 * latest popup list. Every test is bracketed by AppHost.start and AppHost.stop, and several seed
 * backend state, such as payments or a published version, before they log in.
 */
package com.meldevel.yiqiexa

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.meldevel.pedestal_library.dialog.CommonDialog
import com.meldevel.pedestal_library.utlie.upgrade.AppUpdateDialog
import com.meldevel.yiqiexa.dialog.CommitmentDialog
import com.meldevel.yiqiexa.dialog.GradingProcessDialog
import com.meldevel.yiqiexa.dialog.NoCampusBoundDialog
import com.meldevel.yiqiexa.ui.MainActivity
import com.meldevel.yiqiexa.ui.exam_relevant.exam_sign_up.ExamSignUpActivity
import com.meldevel.yiqiexa.ui.exam_relevant.my_exam.MyExamActivity
import com.meldevel.yiqiexa.ui.exam_relevant.take_an_exam.dialog.ExamQuestionsDialog
import com.meldevel.yiqiexa.ui.exam_relevant.take_an_exam.recite_exam.ReciteExamActivity
import com.meldevel.yiqiexa.ui.find.FindFragment
import com.meldevel.yiqiexa.ui.grade_text.GradeTextFragment
import com.meldevel.yiqiexa.ui.grade_text.exam_data.ExamInfoActivity
import com.meldevel.yiqiexa.ui.grade_text.second_level.CertificateQueryActivity
import com.meldevel.yiqiexa.ui.grade_text.second_level.ContentDisplayActivity
import com.meldevel.yiqiexa.ui.log_in.dialog.SingleColumnSelectorDialog
import com.meldevel.yiqiexa.ui.mine.MineFragment
import com.meldevel.yiqiexa.ui.mine.dialog.BindingCampusDialog
import com.meldevel.yiqiexa.ui.mine.my_news.MyNewsActivity
import com.meldevel.yiqiexa.ui.mine.user_info.UserInfoActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.youth.banner.Banner
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

// Helpers for the home, study and find screens, shared by HomeTest, StudyTest and FindTest.

/**
 * Runs the main looper with the clock moving on (the refresh header's animation, delayed posts) while the app's
 * requests go to the backend, until [done] holds.
 */
internal fun runClock(done: () -> Boolean): Boolean {
    // At most 400 rounds: 400 × 50 ms gives 20 s of app clock, and the 20 ms sleeps add at least 8
    // s of real time before it gives up.
    repeat(400) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        // Checked after every step, so the wait ends as soon as the condition holds.
        if (done()) return true
        Thread.sleep(20)
    }
    // One last check after the final round. Callers assert the result where the wait is the test,
    // and home() ignores it.
    return done()
}

/** Logs in as the seeded student with campuses and returns the main screen with its home tab loaded. */
internal fun home(phone: String = "13800000001"): MainActivity {
    val main = AppHost.logIn(phone, "abc123456") as MainActivity
    // The result is not asserted, so home() still returns after the full wait if either value
    // never arrives.
    runClock { homeTab(main).viewModel.examAgoing.value != null && homeTab(main).viewModel.studentCampus.value != null }
    return main
}

/** Whether an ImageView shows a picture loaded from the backend, not nothing or a placeholder of the app's own. */
internal fun loaded(image: ImageView): Boolean =
    (image.drawable as? BitmapDrawable)?.let { shadowOf(it).createdFromResId == -1 } == true

/**
 * The cast throws if no fragment carries that tag, so a missing home tab fails the test at once.
 */
internal fun homeTab(main: MainActivity) = main.supportFragmentManager.findFragmentByTag("gradeText") as GradeTextFragment

/** The rows of the popup list last shown (campus, subject or grade pickers). */
internal fun popupRows(): List<View> =
    rows(shadowOf(AppHost.app).latestPopupWindow.contentView.findViewById<RecyclerView>(R.id.recycle_list))

/** Picks an entry of the popup list, a moment after the last change as a person would (the list's refresh settled). */
internal fun pickInPopup(text: String) {
    // Two seconds of clock let the popup's list settle on its refreshed rows before one is
    // clicked.
    pause()
    // first throws when no row holds the text. contains is used because a row may carry several
    // texts.
    popupRows().first { AppHost.texts(it).contains(text) }.performClick()
}

/** Two seconds of the app's clock, over real time too, so that requests still in flight land meanwhile. */
internal fun pause() = repeat(40) {
    // 40 rounds of 50 ms make 2 s of app clock, and the 25 ms sleeps give about 1 s of real time
    // for responses to arrive.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    Thread.sleep(25)
}

/** Job 9 (main screen), 10 (grading home), 11 (switch campus), 12 (guide, process, notice) and 15 (certificate query). */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @Before fun setUp() { AppHost.start() }
    @After fun tearDown() = AppHost.stop()

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    @Test
    fun mainScreenSwitchesBetweenItsThreeTabs() {
        val main = home()
        val fm = main.supportFragmentManager
        assertTrue(homeTab(main).isVisible)
        assertTrue(main.findViewById<View>(R.id.tv_grade_text).isSelected)

        main.findViewById<View>(R.id.l_find).performClick()
        AppHost.idle()
        // The find tab is added under the tag find and shown, while the home tab is hidden rather
        // than removed.
        assertTrue(fm.findFragmentByTag("find") is FindFragment && fm.findFragmentByTag("find")!!.isVisible)
        assertTrue(homeTab(main).isHidden)
        assertTrue(main.findViewById<View>(R.id.tv_find).isSelected)
        assertFalse(main.findViewById<View>(R.id.tv_grade_text).isSelected)

        main.findViewById<View>(R.id.l_mine).performClick()
        AppHost.idle()
        assertTrue(fm.findFragmentByTag("mine") is MineFragment && fm.findFragmentByTag("mine")!!.isVisible)
        assertTrue(fm.findFragmentByTag("find")!!.isHidden)
        assertTrue(main.findViewById<View>(R.id.tv_mine).isSelected)

        main.findViewById<View>(R.id.l_grade_text).performClick()
        AppHost.idle()
        assertTrue(homeTab(main).isVisible)
        assertTrue(fm.findFragmentByTag("mine")!!.isHidden)
        assertTrue(main.findViewById<View>(R.id.tv_grade_text).isSelected)

        // Turned (recreated) on the mine tab: the restored tabs are kept, one of each, and mine stays shown.
        main.findViewById<View>(R.id.l_mine).performClick()
        // recreate() rebuilds the activity as a configuration change does. The checks after it
        // show the restored tabs are reused, not added again.
        val turned = AppHost.controllerOf(main).recreate().get()
        AppHost.idle()
        val tabs = turned.supportFragmentManager.fragments
        assertEquals(1, tabs.count { it is GradeTextFragment })
        assertEquals(listOf("mine"), tabs.filter { it.isVisible }.map { it.tag })
        assertTrue(turned.findViewById<View>(R.id.tv_mine).isSelected)
    }

    @Test
    fun onlyAForcedNewVersionAsksForTheUpdateAndItCannotBePutOff() {
        // The seeded version is not forced: the check six seconds after start shows nothing.
        val main = home()
        // Waiting for configCheck shows the version check has answered before the absence of a
        // dialog is asserted.
        assertTrue(runClock { main.viewModel.configCheck.value != null })
        assertNull(shownDialog<AppUpdateDialog>())

        // Versions are compared part by part as numbers: 1.10.0 is newer than an installed 1.9.0.
        shadowOf(AppHost.app.packageManager).getInternalMutablePackageInfo(AppHost.app.packageName).versionName = "1.9.0"
        AppHost.backend.publishVersion("1.10.0", true, "修复考试页面的已知问题")
        // A fresh launch runs the version check again against the newly published version.
        val again = AppHost.launch(MainActivity::class.java)
        assertTrue(runClock { shownDialog<AppUpdateDialog>() != null })
        val dialog = shownDialog<AppUpdateDialog>()!!
        assertEquals("发现新版本 v1.10.0", dialog.findViewById<TextView>(R.id.tv_version).text.toString())
        assertEquals("修复考试页面的已知问题", dialog.findViewById<TextView>(R.id.tv_details).text.toString())
        // The cancel button is hidden and back is ignored just below, so the forced update cannot
        // be dismissed.
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.tv_cancel).visibility)
        dialog.onBackPressed()
        assertTrue(dialog.isShowing)

        // The update downloads the package and opens the installer on it.
        dialog.findViewById<View>(R.id.tv_update).performClick()
        // The download runs against the backend, so the clock keeps running until the installer
        // intent has been started.
        assertTrue(runClock { shadowOf(AppHost.app).peekNextStartedActivity() != null })
        val install = shadowOf(AppHost.app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        // A length above zero shows that bytes of the package were written to update.apk.
        assertTrue(again.getExternalFilesDir(android.os.Environment.DIRECTORY_DOCUMENTS)!!.resolve("update.apk").length() > 0)
    }

    @Test
    fun homeShowsTheCampusBannerAndExamInProgressAndItsShortcutsOpenTheirScreens() {
        // Paid before logging in, so the home tab's first load already holds the exam in progress
        // checked below.
        AppHost.pay("13800000001", 306)
        val main = home()
        val view = homeTab(main).requireView()
        assertEquals("城东校区", text(view, R.id.tv_address))
        val banner = view.findViewById<Banner<*, *>>(R.id.banner)
        // Two banner entries come from the backend for this campus.
        assertTrue(runClock { banner.realCount == 2 })
        val pages = banner.viewPager2.getChildAt(0) as RecyclerView
        // Laid out so the first banner page exists as a child that an image can load into.
        ExamFlow.layOut(pages, 800)
        assertTrue(runClock { loaded(pages.getChildAt(0) as ImageView) })
        // The indicator has one dot per banner page.
        assertEquals(2, view.findViewById<LinearLayout>(R.id.banner_linear).childCount)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.r_test).visibility)
        assertEquals("古琴线上考级（考试中）", text(view, R.id.tv_test_title))
        assertEquals("青禾艺术培训中心（城东校区）", text(view, R.id.tv_test_mechanism))
        assertEquals("东城区和平路88号", text(view, R.id.tv_test_address))
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.iv_go).visibility)

        val shortcuts = listOf(
            R.id.l_enroll to ExamSignUpActivity::class.java, R.id.l_guide to ContentDisplayActivity::class.java,
            R.id.l_process to ContentDisplayActivity::class.java, R.id.l_notice to ContentDisplayActivity::class.java,
            R.id.tv_query to CertificateQueryActivity::class.java, R.id.tv_material to ExamInfoActivity::class.java,
            R.id.tv_my_exam to MyExamActivity::class.java, R.id.f_news to MyNewsActivity::class.java)
        // Collects the display_type extra of each ContentDisplayActivity start in shortcut order.
        // A missing extra would read as the default 0.
        val displayTypes = ArrayList<Int>()
        for ((id, screen) in shortcuts) {
            view.findViewById<View>(id).performClick()
            // nextStartedActivity removes the intent it returns, so each round sees only the start
            // caused by its own click.
            val started = shadowOf(AppHost.app).nextStartedActivity
            assertEquals(screen.name, started.component!!.className)
            if (screen == ContentDisplayActivity::class.java) displayTypes.add(started.getIntExtra("display_type", 0))
        }
        // Guide, process and notice open the same screen and differ only by types 1, 2 and 3.
        assertEquals(listOf(1, 2, 3), displayTypes)
    }

    @Test
    fun withoutACampusTheShortcutsAskForTheProfileFirst() {
        // This seeded student has no campus, so the address shows the prompt and no exam is
        // listed.
        val main = home("13800000002")
        val view = homeTab(main).requireView()
        assertEquals("请选择校区", text(view, R.id.tv_address))
        assertEquals(View.GONE, view.findViewById<View>(R.id.r_test).visibility)
        view.findViewById<View>(R.id.tv_material).performClick()
        val dialog = shownDialog<NoCampusBoundDialog>()!!
        // Null shows the material shortcut started nothing while the dialog asks for the profile.
        assertNull(shadowOf(AppHost.app).nextStartedActivity)
        dialog.findViewById<View>(R.id.tv_but).performClick()
        assertEquals(UserInfoActivity::class.java.name, shadowOf(AppHost.app).nextStartedActivity.component!!.className)
    }

    @Test
    fun theStudentSwitchesToAnotherBoundCampus() {
        AppHost.pay("13800000001", 306)
        val main = home()
        val view = homeTab(main).requireView()
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.r_test).visibility)
        view.findViewById<View>(R.id.l_address).performClick()
        assertEquals(listOf("城东校区", "城西校区"), popupRows().map { text(it, R.id.tv_title) })
        pickInPopup("城西校区")
        // The backend's own record taking orgId 102 shows that the switch request reached it.
        assertTrue(runClock { AppHost.backend.student("13800000001")!!["orgId"] == "102" })
        // The campus list is read again, now with the new campus current.
        assertTrue(runClock { homeTab(main).viewModel.switchStudentCampus.value == "success" })
        // single throws unless exactly one campus is marked current.
        assertTrue(runClock { homeTab(main).viewModel.studentCampus.value!!.single { it.isCurrent == true }.simpleName == "城西校区" })
        assertEquals("城西校区", text(view, R.id.tv_address))
        // The exam in progress is the first campus's: none at the new one.
        assertTrue(runClock { view.findViewById<View>(R.id.r_test).visibility == View.GONE })
    }

    @Test
    fun aCampusBoundAfterThePickerWasFirstOpenedIsListedAndPicked() {
        val main = home()
        val view = homeTab(main).requireView()
        view.findViewById<View>(R.id.l_address).performClick()
        assertEquals(listOf("城东校区", "城西校区"), popupRows().map { text(it, R.id.tv_title) })
        // Dismissed so that the next popup opened is one built after the binding.
        shadowOf(AppHost.app).latestPopupWindow.dismiss()

        main.findViewById<View>(R.id.l_mine).performClick()
        AppHost.idle()
        val info = openFromMine(main.supportFragmentManager.findFragmentByTag("mine") as MineFragment, R.id.l_user)
        info.findViewById<View>(R.id.l_binding_campus).performClick()
        val dialog = shownDialog<BindingCampusDialog>()!!
        dialog.findViewById<TextView>(R.id.ed_code).text = "KD2001"
        dialog.findViewById<View>(R.id.tv_sure).performClick()
        // The binding made from the profile screen reaches the home tab's campus list, which grows
        // from two to three.
        assertTrue(runClock { homeTab(main).viewModel.studentCampus.value!!.size == 3 })

        view.findViewById<View>(R.id.l_address).performClick()
        assertEquals(listOf("城东校区", "城西校区", "星河音乐学校"), popupRows().map { text(it, R.id.tv_title) })
        pickInPopup("星河音乐学校")
        // The backend record takes orgId 103 for the newly bound campus.
        assertTrue(runClock { AppHost.backend.student("13800000001")!!["orgId"] == "103" })
    }

    @Test
    fun anExamRetakenAfterItsCheckInStartsAgainThroughTheProcess() {
        val reciter = "13800000003"
        AppHost.pay(reciter, 305)
        // Granted up front so the exam screen has camera and microphone without a prompt.
        shadowOf(AppHost.app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO)
        val home = homeTab(home(reciter))
        val view = home.requireView()
        // Pulls the home tab to refresh and waits until the first exam's check-in matches
        // checkedIn, then pauses so later responses land.
        fun refreshed(checkedIn: Boolean) {
            view.findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
            // A null or empty checkDate means no check-in, so the condition holds once that
            // differs from checkedIn.
            assertTrue(runClock { home.viewModel.examAgoing.value!![0].checkDate.isNullOrEmpty() != checkedIn })
            pause()
        }
        fun tap(dialog: android.app.Dialog?, id: Int = R.id.tv_sure) { dialog!!.findViewById<View>(id).performClick(); AppHost.idle() }
        // Waited for so that iv_go is tapped with the subject rules already loaded.
        assertTrue(runClock { home.viewModel.subjectRuleDetail.value != null })
        view.findViewById<View>(R.id.iv_go).performClick()
        assertTrue(runClock { shownDialog<GradingProcessDialog>() != null })
        tap(shownDialog<GradingProcessDialog>())
        assertTrue(runClock { shownDialog<CommitmentDialog>() != null })
        tap(shownDialog<CommitmentDialog>())
        val exam = AppHost.follow() as ReciteExamActivity
        // The timer reading 00:30:00 shows the exam screen has loaded its duration.
        assertTrue(runClock { exam.findViewById<TextView>(R.id.tv_time).text.toString() == "00:30:00" })
        exam.findViewById<View>(R.id.tv_look).performClick()
        tap(shownDialog<ExamQuestionsDialog>())
        exam.findViewById<View>(R.id.tv_start).performClick()
        tap(shownDialog<CommonDialog>())
        // The end button appears only once the exam has started.
        assertTrue(runClock { exam.findViewById<View>(R.id.tv_end_exam).isShown })
        // After the start, the home tab sees a check-in date for the exam.
        refreshed(true)

        // The retake clears the check-in: the start button goes through the process and commitment again.
        exam.findViewById<View>(R.id.tv_recount).performClick()
        tap(shownDialog<CommonDialog>())
        assertTrue(runClock { exam.findViewById<View>(R.id.tv_start).isShown })
        // After the retake the check-in date is empty again on the home tab.
        refreshed(false)
        view.findViewById<View>(R.id.iv_go).performClick()
        // With the check-in cleared, iv_go leads into the process dialog once more.
        assertTrue(runClock { shownDialog<GradingProcessDialog>() != null })
    }

    @Test
    fun guideProcessAndNoticeShowTheTextsKeptForTheSubject() {
        val view = homeTab(home()).requireView()
        fun open(id: Int): ContentDisplayActivity {
            view.findViewById<View>(id).performClick()
            val page = AppHost.follow() as ContentDisplayActivity
            // Not asserted, so a page whose text never loads fails only at the content checks.
            runClock { page.viewModel.basicWebGuide.value != null }
            return page
        }
        // Returns the last HTML handed to the page's WebView through loadDataWithBaseURL.
        fun shown(page: ContentDisplayActivity) =
            shadowOf(page.findViewById<WebView>(R.id.web)).lastLoadDataWithBaseURL.data

        val guide = open(R.id.l_guide)
        assertEquals("报考指南", guide.tvTitle.text.toString())
        assertEquals("朗诵", text(guide.window.decorView, R.id.tv_subject))
        assertEquals("一级", text(guide.window.decorView, R.id.tv_grade))
        assertTrue(shown(guide).contains("考生须先完善个人信息并绑定考点"))
        guide.findViewById<View>(R.id.tv_subject).performClick()
        // Row 2 of the subject selector is the piano entry that the next assertion expects.
        pick(ShadowDialog.getLatestDialog() as SingleColumnSelectorDialog, 2)
        assertEquals("钢琴", text(guide.window.decorView, R.id.tv_subject))
        // The text is fetched again for the new subject, so it is awaited rather than read at
        // once.
        assertTrue(runClock { shown(guide).contains("钢琴考级须演奏练习曲") })

        val process = open(R.id.l_process)
        assertEquals("考级流程", process.tvTitle.text.toString())
        // The process page hides the grade picker that the guide shows.
        assertEquals(View.GONE, process.findViewById<View>(R.id.tv_grade).visibility)
        assertTrue(shown(process).contains("进入考场前请确认摄像头与麦克风可用"))

        val notice = open(R.id.l_notice)
        assertEquals("考试须知", notice.tvTitle.text.toString())
        assertTrue(shown(notice).contains("请提前十五分钟进入考场"))
    }

    @Test
    fun certificateQueryListsTheStudentsCertificates() {
        val view = homeTab(home()).requireView()
        view.findViewById<View>(R.id.tv_query).performClick()
        val query = AppHost.follow() as CertificateQueryActivity
        assertTrue(runClock { query.viewModel.certificateList.value != null })
        val list = query.findViewById<RecyclerView>(R.id.recycle_list)
        // Compared as a set, so the order of the listed certificates is not checked.
        assertEquals(setOf("钢琴3级证书", "朗诵2级证书"), rows(list).map { text(it, R.id.tv_title) }.toSet())
        rows(list)[0].performClick()
        // Tapping a certificate shows the not-supported toast instead of opening a screen.
        assertEquals(query.getString(R.string.hint_not_support), toast())
    }
}
