/*
 * Checks the my-exams screen and an ended exam's details under Robolectric, against AppHost's
 * backend. AppHost.pay first gives the student paid exams by id, then ExamFlow.fromGradeTab opens
 * the screen. Each tab is a MyExamFragment found by its "type" argument, which is one more than
 * the tab index. tabRows waits for that fragment's adapter to hold data before reading its row
 * texts. The second test stops the backend after a good load, to show that a failed refresh and a
 * failed load-more both end without dropping rows or moving the page counter.
 */
package com.meldevel.yiqiexa

import android.view.View
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.google.android.material.tabs.TabLayout
import com.meldevel.yiqiexa.ui.exam_relevant.my_exam.ExamDetailsActivity
import com.meldevel.yiqiexa.ui.exam_relevant.my_exam.MyExamActivity
import com.meldevel.yiqiexa.ui.exam_relevant.my_exam.fragment.MyExamFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import com.scwang.smart.refresh.layout.constant.RefreshState

/** Job 20: my exams, an exam's details (scope, result, examiners' comments); entering the exam room is ExamTakingTest's. */
@RunWith(RobolectricTestRunner::class)
class MyExamTest {
    @Before fun setUp() { AppHost.start() }
    @After fun tearDown() = AppHost.stop()

    @Test
    fun myExamsByTabAndAFinishedExamsScopeResultAndComments() {
        // Four paid exams split into three rows on the first tab and one on the second, as the
        // counts below check.
        AppHost.pay(ExamFlow.PHONE, 304, 305, 306, 307)
        val exams = ExamFlow.fromGradeTab(R.id.tv_my_exam) as MyExamActivity
        val coming = tabRows(exams, 0)
        assertEquals(3, coming.size)
        // Rows are matched with any rather than by position. The whole list is passed as the
        // failure message so a miss shows what was listed.
        assertTrue(coming.toString(), coming.any { it.startsWith("即将开始 朗诵线上考级（即将开始）") })
        assertTrue(coming.toString(), coming.any { it.startsWith("考试中 美术线上考级（考试中）") })

        // Clicking the tab's view selects tab 1 so its fragment is created before tabRows looks
        // for it.
        exams.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.view.performClick()
        val ended = tabRows(exams, 1)
        // substringBefore(" 20") keeps the text up to the first " 20" and drops the rest of the
        // row, so only the status and title are compared.
        assertEquals(listOf("通过 钢琴考级（已结束）"), ended.map { it.substringBefore(" 20") })
        ExamFlow.click(fragment(exams, 1).recycleList, 0)
        val details = AppHost.follow() as ExamDetailsActivity
        // The details arrive asynchronously. Waiting for both a result text and a subjectType
        // other than -1 lets the checks below read a fully filled screen.
        AppHost.waitUntil { ExamFlow.text(details, R.id.tv_result).isNotEmpty() && details.subjectType != -1 }
        assertEquals("钢琴", ExamFlow.text(details, R.id.tv_exam_major))
        assertEquals("4级", ExamFlow.text(details, R.id.tv_exam_grade))
        assertEquals("通过", ExamFlow.text(details, R.id.tv_result))
        // Each comment row reads as comment, result and examiner joined by spaces, in the order
        // the backend lists them.
        assertEquals(listOf("节奏稳定，音色饱满，乐句处理清楚。 通过 -考官：王雅琴", "技术扎实，巴洛克作品声部清晰。 通过 -考官：孙悦"),
            ExamFlow.rowTexts(details.findViewById(R.id.recycle_result)))
        // The scope is every text under fl_container. containsAll ignores order and extra entries.
        val scope = AppHost.texts(details.findViewById(R.id.fl_container))
        assertTrue(scope.toString(), scope.containsAll(listOf("车尔尼 Op.599 No.19", "巴赫《G大调小步舞曲》", "《献给爱丽丝》")))
        assertTrue(details.btnRightText.visibility != View.VISIBLE) // no exam room once it is over
    }

    @Test
    fun aFailedLoadEndsTheRefreshAndTheNextPageAsFailed() {
        AppHost.pay(ExamFlow.PHONE, 304, 305, 306)
        val exams = ExamFlow.fromGradeTab(R.id.tv_my_exam) as MyExamActivity
        assertEquals(3, tabRows(exams, 0).size)
        // The fragment is taken before the backend stops, so the checks below read the same
        // instance's refresh layout and adapter.
        val list = fragment(exams, 0)
        AppHost.backend.stop() // the network is gone
        list.refreshLayout.autoRefresh()
        // settle runs on every poll so the activity's pending work proceeds while the state is
        // checked.
        assertTrue(AppHost.waitUntil { ExamFlow.settle(exams); list.refreshLayout.state == RefreshState.None })
        assertEquals(3, list.adapter.data.size) // the rows shown are kept
        // The list is never scrolled, so loading the next page is started by hand.
        list.adapter.loadMoreModule.loadMoreToLoading()
        assertTrue(AppHost.waitUntil { list.adapter.loadMoreModule.loadMoreStatus == LoadMoreStatus.Fail })
        assertEquals(1, list.pageNum) // the next page is asked for again on retry
    }

    private fun fragment(exams: MyExamActivity, tab: Int): MyExamFragment {
        // settle first so the pager's fragments exist. Tab 0 matches type "1" and tab 1 matches
        // type "2", and first throws if no fragment matches.
        ExamFlow.settle(exams)
        return exams.supportFragmentManager.fragments.filterIsInstance<MyExamFragment>()
            .first { it.arguments?.getString("type") == "${tab + 1}" }
    }

    private fun tabRows(exams: MyExamActivity, tab: Int): List<String> {
        val list = fragment(exams, tab)
        // The wait's outcome is not checked here. An empty tab gives an empty list, which the
        // caller's count check then catches.
        AppHost.waitUntil { list.adapter.data.isNotEmpty() }
        return ExamFlow.rowTexts(list.recycleList)
    }
}
