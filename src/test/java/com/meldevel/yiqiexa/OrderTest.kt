/*
 * Exercises paying an order, the orders screen's three tabs, an order's details with cancelling,
 * and how unpaid orders time out, all under Robolectric against AppHost's backend.
 * ExamFlow.placeOrder returns the pay screen with the new order's id in its intent. The tests then
 * read the backend's record for that id to see what the screens sent. Tab rows come from the
 * MyOrderFragment whose typeId is one more than the tab index, once it holds data. The time-out
 * test changes the JVM's default time zone between paying and viewing, and restores it in finally.
 */
package com.meldevel.yiqiexa

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.meldevel.yiqiexa.ui.exam_relevant.take_an_exam.dialog.EndTheExamDialog
import com.meldevel.yiqiexa.ui.grade_text.dialog.SuccessPayDialog
import com.meldevel.yiqiexa.ui.mine.my_order.MyOrderActivity
import com.meldevel.yiqiexa.ui.mine.my_order.MyOrderDetailsActivity
import com.meldevel.yiqiexa.ui.mine.my_order.PayActivity
import com.meldevel.yiqiexa.ui.mine.my_order.fragment.MyOrderFragment
import com.scwang.smart.refresh.layout.constant.RefreshState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.TimeZone

/** Jobs 19 and 33: paying an order, and the orders screen with its tabs, details and cancel. */
@RunWith(RobolectricTestRunner::class)
class OrderTest {
    @Before fun setUp() { AppHost.start() }
    @After fun tearDown() = AppHost.stop()

    /**
     * A getter, so it always reads the backend of the current AppHost run, which the time-zone
     * test restarts.
     */
    private val backend get() = AppHost.backend

    @Test
    fun payingThroughWeChatLeavesTheOrderUnpaidUntilTheBackendMarksItPaid() {
        AppHost.logIn(ExamFlow.PHONE, "abc123456")
        val pay = ExamFlow.placeOrder()
        // The order id arrives as the "id" extra and is the key for every backend.order lookup
        // below.
        val id = pay.intent.getStringExtra("id")!!
        assertEquals("300", ExamFlow.text(pay, R.id.tv_price))
        // tv_time only gets its countdown text once the order's details have loaded. Polling it
        // tells the test the screen is ready to pay.
        assertTrue(AppHost.waitUntil { ExamFlow.text(pay, R.id.tv_time).startsWith("剩余时间") }) // once the order's details arrive

        pay.findViewById<View>(R.id.tv_but).performClick()
        // A payPreId on the order shows the prepay request reached the backend.
        assertTrue(AppHost.waitUntil { backend.order(id)!!["payPreId"] != null }) // prepaid, handed to WeChat
        AppHost.idle()
        // Status 0 is the unpaid state, and no success dialog appears while it lasts.
        assertEquals(0, backend.order(id)!!["status"]) // WeChat is not installed: nothing paid
        assertNull(ExamFlow.shown<SuccessPayDialog>())

        backend.markOrderPaid(id)
        // Marking the order paid on the backend alone changes nothing on screen. The success
        // dialog only appears after the pay screen is paused and resumed.
        AppHost.controllerOf(pay).pause().resume() // back from WeChat
        assertTrue(AppHost.waitUntil { ExamFlow.shown<SuccessPayDialog>() != null })
        assertEquals("300", ExamFlow.shown<SuccessPayDialog>()!!.findViewById<TextView>(R.id.tv_price).text.toString())
        // The pay screen hands result code 1 back to its caller.
        assertEquals(1, shadowOf(pay).resultCode)
    }

    @Test
    fun ordersShowInTheirTabsAndAnUnpaidOneIsCancelledFromItsDetails() {
        // Four orders are paid before logging in. With the one placed next, that gives five in
        // All, one unpaid and four paid.
        AppHost.pay(ExamFlow.PHONE, 304, 305, 306, 307)
        val main = AppHost.logIn(ExamFlow.PHONE, "abc123456")
        val id = ExamFlow.placeOrder().intent.getStringExtra("id")!!
        main.findViewById<View>(R.id.l_mine).performClick()
        // The profile tab must be shown and idle before its order row can be clicked.
        AppHost.idle()
        main.findViewById<View>(R.id.l_my_order).performClick()
        val orders = AppHost.follow() as MyOrderActivity

        // All (the new unpaid one first, then the four seeded ones, paid here), unpaid, paid.
        assertEquals(listOf(5, 1, 4), listOf(R.id.r_all, R.id.r_stay, R.id.r_already).mapIndexed { tab, tabId ->
            orders.findViewById<View>(tabId).performClick()
            tabRows(orders, tab).size
        })
        val unpaid = tabRows(orders, 1).single()
        assertTrue(unpaid, unpaid.startsWith("春季线上考级（朗诵·美术） 3级 考生姓名：李小艺 专业：美术"))
        // The countdown is matched only on its leading 00:1, so the check does not hang on the
        // exact second it is read.
        assertTrue(unpaid, unpaid.contains("待付款00:1") && unpaid.endsWith("取消订单 去支付"))
        assertTrue(tabRows(orders, 2).none { it.contains("待付款") })

        ExamFlow.click(fragment(orders, 1).recycleList, 0)
        val details = AppHost.follow() as MyOrderDetailsActivity
        AppHost.waitUntil { ExamFlow.text(details, R.id.tv_order_number).isNotEmpty() }
        assertEquals("春季线上考级（朗诵·美术）", ExamFlow.text(details, R.id.tv_name))
        assertEquals("3级", ExamFlow.text(details, R.id.tv_grade))
        assertTrue(ExamFlow.text(details, R.id.tv_status).startsWith("待付款"))
        details.findViewById<View>(R.id.tv_cancel).performClick()
        // Cancelling asks for confirmation first. Only its sure button sends the cancel, after
        // which the details screen finishes.
        ExamFlow.shown<EndTheExamDialog>()!!.findViewById<View>(R.id.tv_sure).performClick()
        assertTrue(AppHost.waitUntil { details.isFinishing })
        // Status 1 is what a cancelled order holds on the backend.
        assertEquals(1, backend.order(id)!!["status"])
    }

    @Test
    fun unpaidOrdersRunOutByTheirDateAndEachRowKeepsItsOwnCountdown() {
        // The seeded orders are placed one day (at UTC-10) and looked at the next, at the same hour (at UTC+14).
        val zone = TimeZone.getDefault()
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("GMT-10:00"))
            // The host is restarted after the zone change so the orders paid next are created
            // while GMT-10 is in force.
            AppHost.stop()
            AppHost.start()
            AppHost.pay(ExamFlow.PHONE, 304, 305)
            // The two zones are 24 hours apart. At 09:00 in GMT-10 it is 09:00 the next day in
            // GMT+14, so the unpaid orders now date from yesterday at the same hour.
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+14:00"))
            val main = AppHost.logIn(ExamFlow.PHONE, "abc123456")
            main.findViewById<View>(R.id.l_mine).performClick()
            AppHost.idle()
            main.findViewById<View>(R.id.l_my_order).performClick()
            val orders = AppHost.follow() as MyOrderActivity
            val all = fragment(orders, 0)
            val rows = tabRows(orders, 0) // two unpaid from yesterday, two paid
            assertEquals(4, rows.size)
            // The two unpaid rows come first, and both show the time-out text instead of a
            // countdown.
            assertTrue(rows.toString(), rows.take(2).all { it.contains("订单已超时") })
            ExamFlow.click(all.recycleList, 0)
            val details = AppHost.follow() as MyOrderDetailsActivity
            assertTrue(AppHost.waitUntil { ExamFlow.text(details, R.id.tv_status) == "订单已超时" })
            // The pay button on row 1 opens the pay screen, which must also show the time-out for
            // that order.
            ExamFlow.click(all.recycleList, 1, R.id.tv_pay)
            val pay = AppHost.follow() as PayActivity
            assertTrue(AppHost.waitUntil { ExamFlow.text(pay, R.id.tv_time) == "订单已超时" })

            // Today's order, on top after a refresh, counts down; the row that showed a paid order shows the time out.
            ExamFlow.placeOrder()
            all.refreshLayout.autoRefresh()
            // runClock moves time on so the refresh header's animation can finish and the list can
            // reach five rows.
            assertTrue(runClock { all.adapter.data.size == 5 })
            val now = ExamFlow.rowTexts(all.recycleList)
            assertTrue(now[0], now[0].contains("待付款00:1"))
            assertTrue(now[2], now[2].contains("订单已超时"))
            // Cancelled, its row goes to the order below, and its countdown does not.
            assertTrue(runClock { all.refreshLayout.state == RefreshState.None })
            ExamFlow.click(all.recycleList, 0, R.id.tv_cancel)
            assertTrue(runClock { all.adapter.data.size == 4 })
            // The rows are read once to lay the list out after the removal. They are read again
            // after pause() to see what the top row shows then.
            ExamFlow.rowTexts(all.recycleList)
            pause()
            assertTrue(ExamFlow.rowTexts(all.recycleList)[0].contains("订单已超时"))
        } finally {
            // Restoring the zone keeps later tests in the same JVM on the original default.
            TimeZone.setDefault(zone)
        }
    }

    private fun fragment(orders: Activity, tab: Int): MyOrderFragment {
        ExamFlow.settle(orders)
        // The cast needs the activity to be a MyOrderActivity. first throws if no fragment has
        // typeId tab + 1.
        return (orders as MyOrderActivity).supportFragmentManager.fragments.filterIsInstance<MyOrderFragment>()
            .first { it.typeId == "${tab + 1}" }
    }

    private fun tabRows(orders: Activity, tab: Int): List<String> {
        val list = fragment(orders, tab)
        // An empty tab just returns no rows once the wait ends.
        AppHost.waitUntil { list.adapter.data.isNotEmpty() }
        return ExamFlow.rowTexts(list.recycleList)
    }
}
