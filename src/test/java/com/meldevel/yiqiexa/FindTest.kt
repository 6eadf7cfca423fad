/*
 * Drives the find tab end to end under Robolectric against the test backend. It logs in through
 * home(), opens the tab and waits with runClock for the teacher list. It then checks a failed pull
 * to refresh, a name search, the grade and subject pickers, and the details screen of the one
 * teacher left. Each step builds on the filters the one before it set, so the assertions depend on
 * this order.
 */
package com.meldevel.yiqiexa

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.meldevel.pedestal_library.network.Url
import com.meldevel.yiqiexa.ui.find.FindDetailsActivity
import com.meldevel.yiqiexa.ui.find.FindFragment
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * Job 16: find a teacher. The details screen lays its text out by the font's line height, which only the native
 * graphics have (the legacy ones measure every font as 0 high).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FindTest {
    @Before fun setUp() { AppHost.start() }
    @After fun tearDown() = AppHost.stop()

    @Test
    fun teachersAreListedSearchedFilteredAndShown() {
        val main = home()
        main.findViewById<View>(R.id.l_find).performClick()
        AppHost.idle()
        val view = (main.supportFragmentManager.findFragmentByTag("find") as FindFragment).requireView()
        val list = view.findViewById<RecyclerView>(R.id.recycle_list)
        // Reads the names from the rows bound at the moment of the call, so each runClock
        // condition sees the list as the latest response redrew it.
        fun names() = rows(list).map { it.findViewById<TextView>(R.id.tv_name).text.toString() }
        // The result of runClock is asserted, so a list that never reaches five rows fails here,
        // not at the exact comparison below.
        assertTrue(runClock { names().size == 5 })
        assertEquals(listOf("王雅琴", "陈墨", "刘清音", "赵朗", "孙悦"), names())
        assertEquals(listOf("钢琴", "高级"), rows(list)[0].let { row -> listOf(R.id.tv_type, R.id.tv_grade).map { row.findViewById<TextView>(it).text.toString() } })

        // With no network a pull to refresh ends and the rows shown stay.
        val fragment = main.supportFragmentManager.findFragmentByTag("find") as FindFragment
        val refresh = view.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        // Kept so the address can be put back once the failure is seen, letting the later steps
        // reach the backend again.
        val base = Url.baseUrl
        // Lets requests still in flight from the first load land first, so the error awaited below
        // comes from the refresh.
        pause()
        Url.baseUrl = "https://127.0.0.1:9/platform"
        refresh.autoRefresh()
        // A non-null error from the view model shows that the refresh request failed.
        assertTrue(runClock { fragment.viewModel.getError().value != null })
        pause()
        Url.baseUrl = base
        // State None means the header ended its refresh despite the failure, and the five rows
        // show the list was not cleared.
        assertEquals(RefreshState.None, refresh.state)
        assertEquals(5, names().size)

        val search = view.findViewById<EditText>(R.id.ed_content)
        pause()
        search.setText("王")
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertTrue(runClock { names() == listOf("王雅琴") })
        // Emptied so the grade pick below is not narrowed by the earlier name.
        search.setText("")

        view.findViewById<View>(R.id.l_grade).performClick()
        pickInPopup("中级")
        assertTrue(runClock { names() == listOf("陈墨", "孙悦") })
        view.findViewById<View>(R.id.l_type).performClick()
        // Only the first text of each popup row is compared, with the catch-all entry leading the
        // subjects.
        assertEquals(listOf("全部", "朗诵", "美术", "钢琴", "古琴"), popupRows().map { AppHost.texts(it).first() })
        pickInPopup("钢琴")
        // The grade picked before still holds, so both filters together leave one teacher.
        assertTrue(runClock { names() == listOf("孙悦") })
        assertEquals("钢琴", view.findViewById<TextView>(R.id.tv_type).text.toString())
        assertEquals("中级", view.findViewById<TextView>(R.id.tv_grade).text.toString())

        rows(list)[0].performClick()
        val details = AppHost.follow() as FindDetailsActivity
        assertTrue(runClock { details.viewModel.teacherInfo.value != null })
        assertEquals(listOf("孙悦", "钢琴", "中级"),
            listOf(R.id.tv_name, R.id.tv_type, R.id.tv_grade).map { details.findViewById<TextView>(it).text.toString() })
        // The teacher's own introduction and photo.
        assertTrue(runClock { details.tvContent.text.toString() + details.tvContentLeft.text == "钢琴考级考官，青少年钢琴比赛评委。" })
        assertTrue(runClock { details.findViewById<ImageView>(R.id.iv_avatar).drawable is BitmapDrawable }) // no placeholder here
    }
}
