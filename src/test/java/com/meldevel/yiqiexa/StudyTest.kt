/*
 * Drives the study-materials screens as a student would. It covers the list by type tab with its
 * subject and grade filters and collect marks, the details screen for each file type with its
 * related files, the document viewer, and the demo PDF opened from the profile tab. The private
 * helpers open the list from the home tab, select tabs, read row titles and open files. Each
 * helper waits with runClock until data shows, so the assertions only ever read loaded screens.
 */
package com.meldevel.yiqiexa

import android.media.MediaPlayer
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.jzvd.JzvdStd
import com.google.android.material.tabs.TabLayout
import com.meldevel.pedestal_library.dialog.ViewPictureDialog
import com.meldevel.yiqiexa.constant.Constant
import com.meldevel.yiqiexa.ui.grade_text.exam_data.ExamInfoActivity
import com.meldevel.yiqiexa.ui.grade_text.exam_data.ExamInfoDetailsActivity
import com.meldevel.yiqiexa.ui.grade_text.exam_data.FileDisplayActivity
import com.meldevel.yiqiexa.ui.grade_text.exam_data.LocalFileDisplayActivity
import com.meldevel.yiqiexa.ui.grade_text.exam_data.fragment.ExamInfoListFragment
import com.youth.banner.Banner
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

/** Job 13 (study materials) and 14 (study file details). */
@RunWith(RobolectricTestRunner::class)
class StudyTest {
    @Before fun setUp() {
        AppHost.start()
        // The list filters are process-wide fields, empty in a freshly started app.
        Constant.ExamSubjectId = ""
        // Both fields are reset before each test, so a subject or grade picked in one test (such
        // as 美术 in the list test) cannot filter the lists of the next one.
        Constant.ExamGrade = ""
    }

    @After fun tearDown() = AppHost.stop()

    /**
     * Taps the home tab's materials entry and casts what follow() gives to ExamInfoActivity. It
     * then waits until the pictures tab (0) has rows; a failed cast or a false wait fails the test
     * there.
     */
    private fun materials(): ExamInfoActivity {
        homeTab(home()).requireView().findViewById<View>(R.id.tv_material).performClick()
        val info = AppHost.follow() as ExamInfoActivity
        assertTrue(runClock { titles(info, 0).isNotEmpty() })
        return info
    }

    /** The list of one type's tab (0 pictures, 1 documents, 2 audio, 3 videos). */
    private fun list(info: ExamInfoActivity, tab: Int): RecyclerView =
        info.supportFragmentManager.fragments.filterIsInstance<ExamInfoListFragment>()
            .first { it.typeId == (tab + 1).toString() }.recycleList

    /**
     * first throws NoSuchElementException when no row's texts contain the title, which fails the
     * calling test.
     */
    private fun row(info: ExamInfoActivity, tab: Int, title: String): View =
        rows(list(info, tab)).first { AppHost.texts(it).contains(title) }

    /**
     * list() throws while the tab's fragment does not exist yet. runCatching turns that into an
     * empty list, so runClock can keep polling this until rows appear.
     */
    private fun titles(info: ExamInfoActivity, tab: Int): List<String> =
        runCatching { rows(list(info, tab)).map { it.findViewById<TextView>(R.id.tv_title).text.toString() } }.getOrDefault(emptyList())

    /**
     * Waiting for non-empty titles means this only suits tabs expected to have rows; an empty tab
     * is checked directly with titles().
     */
    private fun showTab(info: ExamInfoActivity, tab: Int) {
        info.findViewById<TabLayout>(R.id.tabLayout).getTabAt(tab)!!.select()
        assertTrue(runClock { titles(info, tab).isNotEmpty() })
    }

    /** Opens a file of the list as the student does and waits for its related files. */
    private fun open(info: ExamInfoActivity, tab: Int, title: String): ExamInfoDetailsActivity {
        showTab(info, tab)
        row(info, tab, title).performClick()
        val details = AppHost.follow() as ExamInfoDetailsActivity
        // The details are ready once archiveRelation is set; the tv_name check then confirms that
        // the file tapped is the one shown.
        assertTrue(runClock { details.viewModel.archiveRelation.value != null })
        assertEquals(title, details.findViewById<TextView>(R.id.tv_name).text.toString())
        return details
    }

    /** The related files a section shows, by heading. */
    private fun related(details: ExamInfoDetailsActivity): Map<String, List<String>> =
        listOf(Triple(R.id.l_one, R.id.tv_related_one, R.id.recycle_one), Triple(R.id.l_two, R.id.tv_related_two, R.id.recycle_two),
            Triple(R.id.l_three, R.id.tv_related_three, R.id.recycle_three))
            .filter { details.findViewById<View>(it.first).visibility == View.VISIBLE }
            .associate { (_, heading, list) ->
                details.findViewById<TextView>(heading).text.toString() to
                    rows(details.findViewById(list)).map { it.findViewById<TextView>(R.id.tv_name).text.toString() }
            }

    @Test
    fun materialsAreListedByTypeFilteredBySubjectAndGradeAndCollected() {
        val info = materials()
        assertEquals(listOf("素描基础：几何体结构", "色彩静物范画"), titles(info, 0))
        showTab(info, 1)
        assertEquals(listOf("钢琴三级考级曲目讲解", "乐理知识手册"), titles(info, 1))

        // Grade 3 keeps the files for every grade and those for grade 3.
        info.findViewById<View>(R.id.l_grade).performClick()
        pickInPopup("三级")
        assertTrue(runClock { titles(info, 0) == listOf("素描基础：几何体结构") })
        assertEquals(listOf("钢琴三级考级曲目讲解", "乐理知识手册"), titles(info, 1))
        info.findViewById<View>(R.id.l_type).performClick()
        // The first text of each popup row is the subject name, and the subjects must appear in
        // this order.
        assertEquals(listOf("朗诵", "美术", "钢琴", "古琴"), popupRows().map { AppHost.texts(it).first() })
        pickInPopup("美术")
        // With 美术 and 三级 both picked, the documents tab empties and only the sketch file remains
        // on the pictures tab.
        assertTrue(runClock { titles(info, 1).isEmpty() })
        assertEquals(listOf("素描基础：几何体结构"), titles(info, 0))
        assertEquals("美术", info.findViewById<TextView>(R.id.tv_type).text.toString())
        assertEquals("三级", info.findViewById<TextView>(R.id.tv_grade).text.toString())

        // Collected, the file stays marked when the list is read again from the backend.
        fun collect(): ImageView = row(info, 0, "素描基础：几何体结构").findViewById(R.id.iv_collect)
        // Picking 全部 makes the list load again. Waiting for both picture rows ensures that
        // collect() afterwards reads the reloaded rows, not the ones that were tapped.
        fun reload() {
            info.findViewById<View>(R.id.l_grade).performClick()
            pickInPopup("全部")
            assertTrue(runClock { titles(info, 0).size == 2 })
        }
        collect().performClick()
        assertTrue(runClock { collect().isSelected })
        reload()
        // Read after the reload, the mark shows what the loaded data says, while the other picture
        // stays unmarked.
        assertTrue(collect().isSelected)
        assertFalse(row(info, 0, "色彩静物范画").findViewById<View>(R.id.iv_collect).isSelected)

        Thread.sleep(1100) // the list takes one tap a second
        collect().performClick()
        assertTrue(runClock { !collect().isSelected })
        reload()
        assertFalse(collect().isSelected)
    }

    @Test
    fun aPictureFileShowsItsPicturesAndRelatedFilesAndIsCollectedThere() {
        val info = materials()
        val details = open(info, 0, "素描基础：几何体结构")
        assertEquals("图片详情", details.tvTitle.text.toString())
        assertEquals("从立方体到球体，讲解结构素描的观察与起形方法。", details.findViewById<TextView>(R.id.tv_introduction).text.toString())
        val banner = details.findViewById<Banner<*, *>>(R.id.banner)
        // A realCount of 2 means the file carries two pictures.
        assertEquals(2, banner.realCount)
        assertEquals(mapOf("相关文档" to listOf("钢琴三级考级曲目讲解"), "相关音频" to listOf("古琴《仙翁操》示范音频"),
            "相关视频" to listOf("朗诵技巧示范视频")), related(details))

        // A tap on the picture opens the viewer on all the file's pictures.
        val pages = banner.viewPager2.getChildAt(0) as RecyclerView
        // The banner's page list is measured and laid out by hand at 1080x800 so that it creates
        // its first page view; without this, getChildAt(0) would have no view to tap.
        pages.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        pages.layout(0, 0, 1080, 800)
        // The tap waits until the first page's picture has loaded.
        assertTrue(runClock { loaded(pages.getChildAt(0) as ImageView) })
        pages.getChildAt(0).performClick()
        assertTrue(shownDialog<ViewPictureDialog>() != null)

        val collect = details.findViewById<ImageView>(R.id.iv_collect)
        assertFalse(collect.isSelected)
        collect.performClick()
        assertTrue(runClock { collect.isSelected })
        // The list the file was opened from shows it collected.
        assertTrue(runClock { row(info, 0, "素描基础：几何体结构").findViewById<View>(R.id.iv_collect).isSelected })
    }

    @Test
    fun aDocumentOpensInTheFileViewer() {
        val info = materials()
        showTab(info, 1)
        // The row's type icon must be created from the PDF resource for this .pdf document.
        assertEquals(R.mipmap.pic_file_pdf, shadowOf(row(info, 1, "钢琴三级考级曲目讲解").findViewById<ImageView>(R.id.iv_type).drawable).createdFromResId)
        val details = open(info, 1, "钢琴三级考级曲目讲解")
        assertEquals("文档详情", details.tvTitle.text.toString())
        assertEquals(mapOf("相关图片" to listOf("素描基础：几何体结构"), "相关音频" to listOf("古琴《仙翁操》示范音频")), related(details))

        details.findViewById<View>(R.id.tv_doc).performClick()
        // peekNextStartedActivity leaves the intent queued (getNextStartedActivity would remove
        // it), so follow() below can still reach the viewer.
        val intent = shadowOf(AppHost.app).peekNextStartedActivity()
        assertEquals("钢琴三级考级曲目讲解.pdf", intent.getStringExtra("file_name"))
        // The URL is built from the host's root, so the check holds on whatever loopback port it
        // got.
        assertEquals(AppHost.backend.root + "/files/piano-grade3.pdf", intent.getStringExtra("file_url"))
        val viewer = AppHost.follow() as FileDisplayActivity
        assertEquals("钢琴三级考级曲目讲解.pdf", viewer.tvTitle.text.toString())
        // The reader is polled until one of its texts starts with the file name.
        assertTrue(runClock { AppHost.texts(viewer.mTbsReaderView).any { it.startsWith("钢琴三级考级曲目讲解.pdf") } })
    }

    @Test
    fun audioPlaysAndVideoIsSetUp() {
        // The host's media: every source is a two-second clip that is ready at once.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(2000, 0) }
        val info = materials()
        val audio = open(info, 2, "古琴《仙翁操》示范音频")
        assertEquals("音频详情", audio.tvTitle.text.toString())
        // 00:02 is the 2000 ms duration the media provider reports, shown as minutes and seconds.
        assertTrue(runClock { audio.findViewById<TextView>(R.id.tv_time_total).text.toString() == "00:02" })
        val play = audio.findViewById<ImageView>(R.id.iv_play)
        play.performClick()
        assertTrue(play.isSelected)
        audio.findViewById<View>(R.id.iv_next_song).performClick()
        // The audio is the last track, so a tap on next does not move on and shows this toast
        // instead.
        assertEquals("当前是最后一曲", toast())
        assertEquals(mapOf("相关视频" to listOf("朗诵技巧示范视频")), related(audio))
        // Paused and left, the player is released.
        play.performClick()
        assertFalse(play.isSelected)
        // mediaPlayer is private, so it is read by reflection now, while the activity is alive,
        // and its state is checked after destroy.
        val audioPlayer = ExamInfoDetailsActivity::class.java.getDeclaredField("mediaPlayer").apply { isAccessible = true }.get(audio) as MediaPlayer
        AppHost.controllerOf(audio).pause().stop().destroy()
        // ShadowMediaPlayer reaches END only through release(), so END shows that leaving the
        // screen released the player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(audioPlayer).state)

        val video = open(info, 3, "朗诵技巧示范视频")
        assertEquals("视频详情", video.tvTitle.text.toString())
        val player = video.findViewById<JzvdStd>(R.id.jz_video)
        // The video player's source is the file URL under the host's root.
        assertEquals(AppHost.backend.root + "/files/recite-demo.mp4", player.jzDataSource.currentUrl.toString())
        assertEquals(mapOf("相关图片" to listOf("素描基础：几何体结构")), related(video))
    }

    @Test
    fun theProcessDemoPdfOpensFromTheProfileTab() {
        val demo = openFromMine(mineTab(), R.id.l_demo) as LocalFileDisplayActivity
        assertEquals("考试流程演示", demo.tvTitle.text.toString())
        // The cast fails the test unless fl_container's first child is a FrameLayout, which is the
        // reader whose texts are compared below.
        val reader = demo.findViewById<FrameLayout>(R.id.fl_container).getChildAt(0) as FrameLayout
        // PDF pages can't be drawn in this host (no native renderer): the reader names the file it opened and its size.
        assertEquals(listOf("process_demonstration.pdf\n1.0 KB"), AppHost.texts(reader))
    }
}
