/*
 * Registers for exams end to end through the app's screens under Robolectric. The path runs
 * through the sign-up list, the redemption code and subject-grade dialogs, the order screen, the
 * scope screens and the pay screen. ExamFlow holds the shared steps. Each list read is laid out
 * first so that RecyclerView binds its rows, and each step that depends on the network polls with
 * AppHost.waitUntil before asserting. Results are checked on screen and also in the registrations
 * and orders that AppHost.backend recorded, found by phone and exam id.
 */
package com.meldevel.yiqiexa

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.meldevel.yiqiexa.dialog.SelectProfessionalGradeDialog
import com.meldevel.yiqiexa.ui.exam_relevant.exam_sign_up.ExamGuQinActivity
import com.meldevel.yiqiexa.ui.exam_relevant.exam_sign_up.ExamPianoActivity
import com.meldevel.yiqiexa.ui.exam_relevant.exam_sign_up.ExamScopeActivity
import com.meldevel.yiqiexa.ui.exam_relevant.exam_sign_up.ExamSignUpActivity
import com.meldevel.yiqiexa.ui.exam_relevant.exam_sign_up.ExamSignUpDetailsActivity
import com.meldevel.yiqiexa.ui.exam_relevant.exam_sign_up.SubmitOrderActivity
import com.meldevel.yiqiexa.ui.grade_text.dialog.RedemptionCodeDialog
import com.meldevel.yiqiexa.ui.grade_text.dialog.SuccessfulRegistrationDialog
import com.meldevel.yiqiexa.ui.grade_text.dialog.WarnDialog
import com.meldevel.yiqiexa.ui.mine.my_order.MyOrderDetailsActivity
import com.meldevel.yiqiexa.ui.mine.my_order.PayActivity
import com.meldevel.pedestal_library.dialog.CommonDialog
import com.tencent.mmkv.MMKV
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Steps shared by the sign-up, order and my-exam tests: the app's screens driven as the user does. */
internal object ExamFlow {
    /**
     * The account every flow logs in with; backend registrations are looked up by it.
     */
    const val PHONE = "13800000001"

    /** Logs in, waits for the grading tab to cache the student's campuses, and clicks [id] on it. */
    fun fromGradeTab(id: Int): Activity {
        val main = AppHost.logIn(PHONE, "abc123456")
        AppHost.waitUntil { MMKV.defaultMMKV().decodeString("student_campus") != null }
        main.findViewById<View>(id).performClick()
        // The !! fails the test if the click started no activity.
        return AppHost.follow()!!
    }

    /** Lays [view] out at phone size, as a frame would, so lists bind their rows. */
    fun layOut(view: View, height: Int = 6000) {
        // Idling first lets pending adapter changes reach the view before measuring; idling again
        // afterwards runs work posted during layout.
        AppHost.idle()
        // The width is 1080 px with an exact height, and the default 6000 is tall enough for a
        // list to bind every row, not just a screenful.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 1080, height)
        AppHost.idle()
    }

    fun row(list: RecyclerView, position: Int): View {
        layOut(list)
        // findViewHolderForAdapterPosition returns null for a position that is not bound, so the
        // !! fails the test if the row lies beyond the laid-out height.
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    fun rowTexts(list: RecyclerView): List<String> {
        layOut(list)
        // Positions without a bound holder are dropped, and each row's texts are joined with
        // spaces into one searchable string.
        return (0 until list.adapter!!.itemCount).mapNotNull { list.findViewHolderForAdapterPosition(it)?.itemView }
            .map { AppHost.texts(it).joinToString(" ") }
    }

    /** Clicks row [position] of [list], or the child [childId] of that row. */
    fun click(list: RecyclerView, position: Int, childId: Int? = null) {
        val row = row(list, position)
        (if (childId == null) row else row.findViewById(childId)).performClick()
        // Idling here means a dialog or toast raised by the click exists when the caller asserts.
        AppHost.idle()
    }

    fun text(activity: Activity, id: Int): String = activity.findViewById<TextView>(id).text.toString()

    /**
     * Only the most recent toast is read, and the result is null if none was shown.
     */
    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    inline fun <reified T : Dialog> shown(): T? =
        ShadowDialog.getShownDialogs().filterIsInstance<T>().lastOrNull { it.isShowing }

    /** Waits for the app to start an activity over the network's answer, and launches it. */
    fun next(): Activity {
        // Peeking leaves the intent in place for follow, and the wait lets the network answer
        // arrive first.
        AppHost.waitUntil { shadowOf(AppHost.app).peekNextStartedActivity() != null }
        return AppHost.follow()!!
    }

    /** Waits for the next activity the app starts, without launching it (for screens other tests drive). */
    fun started(): Intent? {
        AppHost.waitUntil { shadowOf(AppHost.app).peekNextStartedActivity() != null }
        // nextStartedActivity removes the intent it returns, so a later wait does not see the same
        // start again.
        return shadowOf(AppHost.app).nextStartedActivity
    }

    /** The row of the sign-up list that shows the exam [name], once the list has loaded. */
    fun rowOf(list: ExamSignUpActivity, name: String): Int {
        AppHost.waitUntil { list.adapter.data.isNotEmpty() }
        // The result is -1 when no row has that name, and the later row lookup then fails.
        return list.adapter.data.indexOfFirst { it.name == name }
    }

    /** On the sign-up list, taps "pay to register" on [row], picks the subject and grade, and opens the order. */
    fun orderFromList(list: ExamSignUpActivity, exam: String, subject: Int, grade: Int): SubmitOrderActivity {
        // [subject] and [grade] are spinner positions counted from 0, so grade 2 is the third
        // grade.
        click(list.findViewById(R.id.recycle_list), rowOf(list, exam), R.id.tv_pay)
        val dialog = shown<SelectProfessionalGradeDialog>()!!
        // Laying the dialog out at 1080 by 1920 gives its spinners views before their selections
        // are set.
        layOut(dialog.window!!.decorView, 1920)
        // false sets the position without animation.
        dialog.findViewById<Spinner>(R.id.sn_one).setSelection(subject, false)
        dialog.findViewById<Spinner>(R.id.sn).setSelection(grade, false)
        // Idling lets both selection listeners run before the sure button reads them.
        AppHost.idle()
        dialog.findViewById<View>(R.id.tv_sure).performClick()
        val order = AppHost.follow() as SubmitOrderActivity
        // The order screen is ready once a price shows and the button carries one of its two
        // labels: 下一步 leads to a scope screen first, and 立即报名 leads straight to paying.
        AppHost.waitUntil { text(order, R.id.tv_price).isNotEmpty() && text(order, R.id.tv_but).let { it == "下一步" || it == "立即报名" } }
        return order
    }

    /** Places an unpaid order for art (美术), grade 3, of the spring exam 301, as SubmitOrderActivity does; returns the pay screen. */
    fun placeOrder(): PayActivity {
        // Skips the list and the dialog by giving the order screen their extras directly. That
        // means exam 301, grade 3 as a number rather than a spinner position, and the subject
        // name.
        val order = AppHost.launch(SubmitOrderActivity::class.java, Intent(AppHost.app, SubmitOrderActivity::class.java)
            .putExtra("examId", "301").putExtra("grade", 3).putExtra("subjectName", "美术"))
        AppHost.waitUntil { text(order, R.id.tv_but) == "立即报名" && text(order, R.id.tv_price).isNotEmpty() }
        order.findViewById<View>(R.id.tv_but).performClick()
        return next() as PayActivity
    }

    /** Runs some frames, laying the screen out, so pagers settle on the page chosen and make its fragment. */
    fun settle(activity: Activity) = repeat(10) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
        layOut(activity.window.decorView, 1920)
    }
}

/** Jobs 17 and 18: the exam sign-up list, registering with an exam ticket, and paid registration with its scope choice. */
@RunWith(RobolectricTestRunner::class)
class SignUpTest {
    @Before fun setUp() { AppHost.start() }
    @After fun tearDown() = AppHost.stop()

    /**
     * The getter reads AppHost.backend at each use. A stored value would be taken when JUnit
     * builds the test instance, which happens before setUp starts the host.
     */
    private val backend get() = AppHost.backend

    @Test
    fun signUpListThenRegisteringWithAnExamTicket() {
        val list = ExamFlow.fromGradeTab(R.id.l_enroll) as ExamSignUpActivity
        val ticketRow = ExamFlow.rowOf(list, "钢琴古琴线上考级（兑换码报名）")
        val rows = ExamFlow.rowTexts(list.findViewById(R.id.recycle_list))
        // The student's campus lists three exams open for sign-up.
        assertEquals(3, rows.size) // the campus's exams open for sign-up
        assertTrue(rows[ticketRow], rows[ticketRow].contains("考试时间："))
        val recycler = list.findViewById<RecyclerView>(R.id.recycle_list)

        // No code, then a code of another exam: both refused on the list.
        ExamFlow.click(recycler, ticketRow, R.id.tv_register)
        val codeDialog = ExamFlow.shown<RedemptionCodeDialog>()!!
        codeDialog.findViewById<View>(R.id.tv_sure).performClick()
        // An empty code is refused with no wait, while the wrong exam's code below needs the
        // backend's answer.
        assertEquals("请输入兑换码", ExamFlow.toast())
        codeDialog.findViewById<EditText>(R.id.ed_code).setText("DH10003")
        codeDialog.findViewById<View>(R.id.tv_sure).performClick()
        assertTrue(AppHost.waitUntil { ExamFlow.toast() == "兑换码与所选考试不匹配" })

        // The guqin ticket of this exam: its details, then the scope, then registered.
        ExamFlow.click(recycler, ticketRow, R.id.tv_register)
        // The first dialog object is still used after the second tap, so the list reopens that
        // same instance.
        codeDialog.findViewById<EditText>(R.id.ed_code).setText("DH10002")
        codeDialog.findViewById<View>(R.id.tv_sure).performClick()
        val details = ExamFlow.next() as ExamSignUpDetailsActivity
        // The button label appears once the registration details have loaded.
        AppHost.waitUntil { ExamFlow.text(details, R.id.tv_but) == "下一步" }
        assertEquals("钢琴古琴线上考级（兑换码报名）", ExamFlow.text(details, R.id.tv_name))
        assertEquals("古琴", ExamFlow.text(details, R.id.tv_exam_major))
        assertEquals("李小艺", ExamFlow.text(details, R.id.tv_candidate_name))
        details.findViewById<View>(R.id.tv_but).performClick()
        val scope = AppHost.follow() as ExamGuQinActivity
        val videoList = scope.findViewById<RecyclerView>(R.id.rv_A_class_two)
        val liveList = scope.findViewById<RecyclerView>(R.id.rv_B_class)
        // Both lists load from the network, so the wait covers both before anything is picked.
        AppHost.waitUntil { videoList.adapter!!.itemCount > 0 && liveList.adapter!!.itemCount > 0 }
        ExamFlow.click(videoList, 0)
        ExamFlow.click(liveList, 0)
        scope.findViewById<View>(R.id.tv_sign_up).performClick()
        // The ticket pays for the exam, so success shows here and no pay screen opens.
        assertTrue(AppHost.waitUntil { ExamFlow.shown<SuccessfulRegistrationDialog>() != null })

        @Suppress("UNCHECKED_CAST")
        val chosen = backend.registration(ExamFlow.PHONE, 302)!!["examQuestions"] as List<Map<String, Any?>>
        assertEquals(listOf("《阳关三叠》", "《仙翁操》"), chosen.map { it["title"] })
        assertEquals(2, (backend.registration(ExamFlow.PHONE, 302)!!["examOrders"] as Map<*, *>)["status"]) // paid by the ticket
    }

    @Test
    fun paidRegistrationPlacesAnUnpaidOrderAndASecondOneIsSentToIt() {
        val list = ExamFlow.fromGradeTab(R.id.l_enroll) as ExamSignUpActivity
        // Positions 1 and 2 select the second subject and the third grade.
        val order = ExamFlow.orderFromList(list, "春季线上考级（朗诵·美术）", subject = 1, grade = 2) // 美术, 三级
        assertEquals("美术", ExamFlow.text(order, R.id.tv_exam_major))
        assertEquals("3级", ExamFlow.text(order, R.id.tv_exam_grade))
        assertEquals("300", ExamFlow.text(order, R.id.tv_price))
        assertEquals("立即报名", ExamFlow.text(order, R.id.tv_but))
        order.findViewById<View>(R.id.tv_but).performClick()
        val pay = ExamFlow.next() as PayActivity
        val id = pay.intent.getStringExtra("id")!!
        // status 0 is the unpaid state of a new order.
        assertEquals(0, backend.order(id)!!["status"])
        assertNotNull(backend.registration(ExamFlow.PHONE, 301))

        // Registering again while that order is unpaid leads to it.
        order.findViewById<View>(R.id.tv_but).performClick()
        assertTrue(AppHost.waitUntil { ExamFlow.shown<CommonDialog>() != null })
        ExamFlow.shown<CommonDialog>()!!.findViewById<View>(R.id.tv_sure).performClick()
        val shown = AppHost.follow() as MyOrderDetailsActivity
        // The details open on the earlier unpaid order, passed as order_id.
        assertEquals(id, shown.intent.getStringExtra("order_id"))
    }

    @Test
    fun payingAsksAChineseStudentForTheNationAndTakesAGradeReportedWithNoView() {
        val list = ExamFlow.fromGradeTab(R.id.l_enroll) as ExamSignUpActivity
        val recycler = list.findViewById<RecyclerView>(R.id.recycle_list)
        val row = ExamFlow.rowOf(list, "春季线上考级（朗诵·美术）")
        val student = MMKV.defaultMMKV().decodeString("user_student")!!
        // Dropping nation from the cached student record leaves the profile incomplete.
        MMKV.defaultMMKV().encode("user_student", JSONObject(student).apply { remove("nation") }.toString())
        ExamFlow.click(recycler, row, R.id.tv_pay)
        assertNull(ExamFlow.shown<SelectProfessionalGradeDialog>()) // the profile is to be completed first
        // The warning is cancelled so it does not linger as a shown dialog.
        ExamFlow.shown<WarnDialog>()!!.cancel()

        // The spinner may report a selection before its row view exists (on restore, before layout).
        MMKV.defaultMMKV().encode("user_student", student)
        ExamFlow.click(recycler, row, R.id.tv_pay)
        val dialog = ExamFlow.shown<SelectProfessionalGradeDialog>()!!
        val grade = dialog.findViewById<Spinner>(R.id.sn)
        // Calls the listener directly with a null view and position 2; the dialog must still
        // record the selection.
        grade.onItemSelectedListener!!.onItemSelected(grade, null, 2, 2L)
        dialog.findViewById<View>(R.id.tv_sure).performClick()
        // Position 2 arrives at the next screen as grade 3.
        assertEquals(3, ExamFlow.started()!!.getIntExtra("grade", 0))
    }

    @Test
    fun recitationScopeIsChosenBeforePaying() {
        val list = ExamFlow.fromGradeTab(R.id.l_enroll) as ExamSignUpActivity
        val order = ExamFlow.orderFromList(list, "春季线上考级（朗诵·美术）", subject = 0, grade = 1) // 朗诵, 二级
        // This subject needs a scope, so the button becomes 下一步.
        assertTrue(AppHost.waitUntil { ExamFlow.text(order, R.id.tv_but) == "下一步" })
        order.findViewById<View>(R.id.tv_but).performClick()
        val scope = AppHost.follow() as ExamScopeActivity
        val modern = scope.findViewById<RecyclerView>(R.id.modern_list)
        val old = scope.findViewById<RecyclerView>(R.id.modern_old)
        val express = scope.findViewById<RecyclerView>(R.id.modern_express)
        AppHost.waitUntil { express.adapter!!.itemCount > 0 }
        scope.findViewById<View>(R.id.tv_sign_up).performClick()
        // Signing up with nothing chosen fails on the first rule, which is one modern text.
        assertEquals("现代诗文必须选择1篇", ExamFlow.toast())
        ExamFlow.click(modern, 0)
        (0..2).forEach { ExamFlow.click(old, it) }
        ExamFlow.click(old, 3)
        assertEquals("最多自选3篇", ExamFlow.toast())
        ExamFlow.click(express, 0)
        scope.findViewById<View>(R.id.tv_sign_up).performClick()
        assertTrue(ExamFlow.next() is PayActivity)

        val registration = backend.registration(ExamFlow.PHONE, 301)!!
        // The registration holds all five pieces: 1 modern, 3 older and 1 express.
        assertEquals(5, (registration["examQuestions"] as List<*>).size)
        // Choosing the scope still leaves the order unpaid.
        assertEquals(0, (registration["examOrders"] as Map<*, *>)["status"])
    }

    @Test
    fun pianoScopeIsChosenBeforePaying() {
        val list = ExamFlow.fromGradeTab(R.id.l_enroll) as ExamSignUpActivity
        // Another exam's subjects first, backed out of: the dialog is built for the row tapped next.
        ExamFlow.click(list.findViewById(R.id.recycle_list), ExamFlow.rowOf(list, "春季线上考级（朗诵·美术）"), R.id.tv_pay)
        // Cancelling rather than confirming means no order screen starts for the first exam.
        ExamFlow.shown<SelectProfessionalGradeDialog>()!!.cancel()
        val order = ExamFlow.orderFromList(list, "钢琴线下考级", subject = 0, grade = 2) // 钢琴, 三级
        assertEquals("钢琴", ExamFlow.text(order, R.id.tv_exam_major))
        assertTrue(AppHost.waitUntil { ExamFlow.text(order, R.id.tv_but) == "下一步" })
        order.findViewById<View>(R.id.tv_but).performClick()
        val scope = AppHost.follow() as ExamPianoActivity
        val lists = listOf(R.id.rv_etude, R.id.rv_baroque, R.id.rv_optional).map { scope.findViewById<RecyclerView>(it) }
        // All three lists load before anything is picked.
        AppHost.waitUntil { lists.all { it.adapter!!.itemCount > 0 } }
        ExamFlow.click(lists[0], 0)
        scope.findViewById<View>(R.id.tv_sign_up).performClick()
        // With only an etude chosen, the baroque rule is checked next.
        assertEquals("请选择巴洛克", ExamFlow.toast())
        // The second baroque piece and the first optional piece complete the scope.
        ExamFlow.click(lists[1], 1)
        ExamFlow.click(lists[2], 0)
        scope.findViewById<View>(R.id.tv_sign_up).performClick()
        val pay = ExamFlow.next() as PayActivity
        assertEquals("360", ExamFlow.text(pay, R.id.tv_price))

        @Suppress("UNCHECKED_CAST")
        val chosen = backend.registration(ExamFlow.PHONE, 303)!!["examQuestions"] as List<Map<String, Any?>>
        // Titles come back in list order: etude, baroque, optional.
        assertEquals(listOf("车尔尼 Op.599 No.19", "巴赫《二部创意曲》No.1", "《献给爱丽丝》"), chosen.map { it["title"] })
    }
}
