package com.meldevel.yiqiexa

import android.view.View
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.meldevel.yiqiexa.dialog.CommitmentDialog
import com.meldevel.yiqiexa.dialog.GradingProcessDialog
import com.meldevel.yiqiexa.ui.exam_relevant.my_exam.ExamDetailsActivity
import com.meldevel.yiqiexa.ui.exam_relevant.my_exam.MyExamActivity
import com.meldevel.yiqiexa.ui.exam_relevant.my_exam.fragment.MyExamFragment
import com.meldevel.yiqiexa.ui.exam_relevant.take_an_exam.art_exam.ArtExamActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 20: my exams, an exam's details (scope, result, examiners' comments), and entering the exam room. */
@RunWith(RobolectricTestRunner::class)
class MyExamTest {
    @Before fun setUp() { AppHost.start() }
    @After fun tearDown() = AppHost.stop()

    @Test
    fun myExamsByTabAndAFinishedExamsScopeResultAndComments() {
        val exams = ExamFlow.fromGradeTab(R.id.tv_my_exam) as MyExamActivity
        val coming = tabRows(exams, 0)
        assertEquals(3, coming.size)
        assertTrue(coming.toString(), coming.any { it.startsWith("即将开始 朗诵线上考级（即将开始）") })
        assertTrue(coming.toString(), coming.any { it.startsWith("考试中 美术线上考级（考试中）") })

        exams.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.view.performClick()
        val ended = tabRows(exams, 1)
        assertEquals(listOf("通过 钢琴考级（已结束）"), ended.map { it.substringBefore(" 20") })
        ExamFlow.click(fragment(exams, 1).recycleList, 0)
        val details = AppHost.follow() as ExamDetailsActivity
        AppHost.waitUntil { ExamFlow.text(details, R.id.tv_result).isNotEmpty() && details.subjectType != -1 }
        assertEquals("钢琴", ExamFlow.text(details, R.id.tv_exam_major))
        assertEquals("4级", ExamFlow.text(details, R.id.tv_exam_grade))
        assertEquals("通过", ExamFlow.text(details, R.id.tv_result))
        assertEquals(listOf("节奏稳定，音色饱满，乐句处理清楚。 通过 -考官：王雅琴", "技术扎实，巴洛克作品声部清晰。 通过 -考官：孙悦"),
            ExamFlow.rowTexts(details.findViewById(R.id.recycle_result)))
        val scope = AppHost.texts(details.findViewById(R.id.fl_container))
        assertTrue(scope.toString(), scope.containsAll(listOf("车尔尼 Op.599 No.19", "巴赫《G大调小步舞曲》", "《献给爱丽丝》")))
        assertTrue(details.btnRightText.visibility != View.VISIBLE) // no exam room once it is over
    }

    @Test
    fun enteringTheExamRoomShowsTheProcessAndTheCommitmentThenOpensTheExam() {
        val exams = ExamFlow.fromGradeTab(R.id.tv_my_exam) as MyExamActivity
        tabRows(exams, 0)
        val list = fragment(exams, 0)
        ExamFlow.click(list.recycleList, list.adapter.data.indexOfFirst { it.name == "美术线上考级（考试中）" })
        val details = AppHost.follow() as ExamDetailsActivity
        AppHost.waitUntil { details.subjectType != -1 }
        assertEquals("进入考场", details.btnRightText.text.toString())

        details.btnRightText.performClick()
        assertTrue(AppHost.waitUntil { ExamFlow.shown<GradingProcessDialog>() != null })
        val process = ExamFlow.shown<GradingProcessDialog>()!!
        assertTrue(process.findViewById<TextView>(R.id.tv_content).text.contains("签到后开始计时"))
        process.findViewById<View>(R.id.tv_sure).performClick()
        assertTrue(AppHost.waitUntil { ExamFlow.shown<CommitmentDialog>() != null })
        val commitment = ExamFlow.shown<CommitmentDialog>()!!
        assertTrue(commitment.findViewById<TextView>(R.id.tv_content).text.contains("城东校区考试规则")) // the campus's own
        commitment.findViewById<View>(R.id.tv_sure).performClick()
        val exam = ExamFlow.started()!!
        assertEquals(ArtExamActivity::class.java.name, exam.component!!.className)
        assertEquals("305", exam.getStringExtra("examId"))
    }

    private fun fragment(exams: MyExamActivity, tab: Int): MyExamFragment {
        ExamFlow.settle(exams)
        return exams.supportFragmentManager.fragments.filterIsInstance<MyExamFragment>()
            .first { it.arguments?.getString("type") == "${tab + 1}" }
    }

    private fun tabRows(exams: MyExamActivity, tab: Int): List<String> {
        val list = fragment(exams, tab)
        AppHost.waitUntil { list.adapter.data.isNotEmpty() }
        return ExamFlow.rowTexts(list.recycleList)
    }
}
