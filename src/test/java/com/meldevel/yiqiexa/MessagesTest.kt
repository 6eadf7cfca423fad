/*
 * Drives the messages screen reached from the profile tab under Robolectric, against AppHost's
 * backend. Each test logs in through mineTab and opens the screen with openFromMine. It then waits
 * in loaded until the adapter holds data, and reads rows through the shared rows helper. A row
 * counts as unread by the drawable resource its type icon was created from. Read marks are checked
 * first on the open screen and then on a freshly opened one, so they must be held by the backend
 * and not only by the adapter.
 */
package com.meldevel.yiqiexa

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.meldevel.yiqiexa.ui.mine.my_news.MyNewsActivity
import com.scwang.smart.refresh.layout.constant.RefreshState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Job 34: messages. */
@RunWith(RobolectricTestRunner::class)
class MessagesTest {
    /**
     * Both tests expect the same three messages in the same unread state at the start, so the host
     * is started anew before each test and stopped after it.
     */
    @Before fun setUp() { AppHost.start() }
    @After fun tearDown() = AppHost.stop()

    private fun list(news: MyNewsActivity) = news.findViewById<RecyclerView>(R.id.recycle_list)

    /** Per row, whether its icon is the unread one. */
    private fun unread(news: MyNewsActivity): List<Boolean> = rows(list(news)).map {
        // A row is unread only when its icon was created from icon_card_news_order_red. Any other
        // resource id gives false.
        shadowOf(it.findViewById<ImageView>(R.id.iv_type).drawable).createdFromResId == R.mipmap.icon_card_news_order_red
    }

    private fun loaded(news: MyNewsActivity): MyNewsActivity {
        // The list loads through the refresh header's animation, so the clock must move on.
        assertTrue(runClock { news.adapter.data.isNotEmpty() })
        // Gives back the same activity so it can be used inline around openFromMine.
        return news
    }

    @Test
    fun messagesAreListedReadAndTheCodeCopied() {
        val mine = mineTab()
        val news = loaded(openFromMine(mine, R.id.l_my_news) as MyNewsActivity)
        val texts = rowTexts(list(news))
        // The baseline is three messages, with the first two unread. The later checks flip one
        // entry at a time from [true, true, false].
        assertEquals(3, texts.size)
        assertTrue(texts[0].startsWith("考试提醒"))
        assertEquals(listOf(true, true, false), unread(news))

        // Reading one.
        rows(list(news))[0].performClick()
        // Marking a message read happens after the click returns, so the check polls. Only entry 0
        // may change here, and entry 1 stays unread until its code is copied.
        assertTrue(AppHost.waitUntil { unread(news) == listOf(false, true, false) })

        // The redemption code: only its message has the copy button.
        val rows = rows(list(news))
        // Only row 1, the message with the code, shows tv_details. Rows 0 and 2 have it GONE.
        assertEquals(listOf(View.GONE, View.VISIBLE, View.GONE), rows.map { it.findViewById<View>(R.id.tv_details).visibility })
        rows[1].findViewById<View>(R.id.tv_details).performClick()
        assertEquals("复制兑换码成功", toast())
        // The clip's first item must be the code itself, and the toast alone does not prove this.
        val clipboard = news.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("DH10003", clipboard.primaryClip!!.getItemAt(0).text.toString())
        // Copying also marks message 1 read, leaving all three read.
        assertTrue(AppHost.waitUntil { unread(news) == listOf(false, false, false) })

        // The backend holds them read: a fresh list shows none unread.
        news.finish()
        // The same MineFragment opens a new activity whose list is fetched again, so this shows
        // what the backend stored.
        val again = loaded(openFromMine(mine, R.id.l_my_news) as MyNewsActivity)
        assertEquals(listOf(false, false, false), unread(again))
    }

    @Test
    fun allMessagesAreMarkedRead() {
        val mine = mineTab()
        val news = loaded(openFromMine(mine, R.id.l_my_news) as MyNewsActivity)
        // btnRight marks every message read in one go. Waiting for its toast means the request has
        // finished before the icons are checked.
        news.btnRight.performClick()
        assertTrue(AppHost.waitUntil { toast() == "已清除未读信息" })
        assertEquals(listOf(false, false, false), unread(news))

        news.finish()
        val again = loaded(openFromMine(mine, R.id.l_my_news) as MyNewsActivity)
        assertEquals(listOf(false, false, false), unread(again))
    }

    @Test
    fun aRefreshWithNoNetworkEndsAndKeepsTheMessages() {
        val news = loaded(openFromMine(mineTab(), R.id.l_my_news) as MyNewsActivity)
        // autoRefresh is only taken once the refresh from the first load has wound down, so the
        // test waits for the None state first.
        assertTrue(runClock { news.refreshLayout.state == RefreshState.None })
        // From here on every request fails, so the refresh below can only end through its error
        // path.
        AppHost.backend.stop()
        assertTrue(runClock { news.refreshLayout.autoRefresh() }) // taken once the last refresh has wound down
        assertTrue(runClock { news.refreshLayout.state == RefreshState.None })
        // The failed refresh leaves the three rows already loaded in the adapter.
        assertEquals(3, news.adapter.data.size)
    }
}
