/*
 * Holds the shared helpers for the profile-tab tests and the ProfileTest cases, run under
 * Robolectric against AppHost's backend. mineTab logs in and shows the profile tab, and
 * openFromMine clicks one of its rows and returns the activity that click started. From there the
 * tests move into the profile editor, campus binding, certificates and collections. rows lays a
 * RecyclerView out at a fixed 1080 by 4000 size so its rows get view holders, and rowTexts joins
 * each row's texts. toast and shownDialog read what Robolectric's shadows recorded. Results are
 * checked both on screen and in the backend's student record.
 */
package com.meldevel.yiqiexa

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.wheelview.view.WheelView
import com.meldevel.pedestal_library.utlie.GetCacheInfoUtil
import com.meldevel.yiqiexa.constant.Constant
import com.meldevel.yiqiexa.ui.MainActivity
import com.meldevel.yiqiexa.ui.grade_text.exam_data.ExamInfoDetailsActivity
import com.meldevel.yiqiexa.ui.log_in.dialog.SingleColumnSelectorDialog
import com.meldevel.yiqiexa.ui.mine.MineFragment
import com.meldevel.yiqiexa.ui.mine.certificate.AddCertificateActivity
import com.meldevel.yiqiexa.ui.mine.certificate.CertificateActivity
import com.meldevel.yiqiexa.ui.mine.certificate.RefuseCertificateActivity
import com.meldevel.yiqiexa.ui.mine.dialog.BindingCampusDialog
import com.meldevel.yiqiexa.ui.mine.dialog.NoCertificateYetDialog
import com.meldevel.yiqiexa.ui.mine.my_collection.MyCollectionActivity
import com.meldevel.yiqiexa.ui.mine.my_collection.fragment.CollectionListFragment
import com.meldevel.yiqiexa.ui.mine.user_info.UserInfoActivity
import com.scwang.smart.refresh.layout.constant.RefreshState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

// Helpers for the profile tab's screens, shared by ProfileTest, SettingsTest and MessagesTest.

/** Logs in through the app and opens the profile tab of the main screen, the student loaded. */
internal fun mineTab(phone: String = "13800000001"): MineFragment {
    // Every seeded phone used in these tests logs in with the same password.
    val main = AppHost.logIn(phone, "abc123456") as MainActivity
    main.findViewById<View>(R.id.l_mine).performClick()
    AppHost.idle()
    // The tab's fragment is found by its "mine" tag once the click has been idled through.
    val mine = main.supportFragmentManager.findFragmentByTag("mine") as MineFragment
    // The student number is the last thing to fill in, so a non-empty number means the student has
    // loaded.
    AppHost.waitUntil { mine.tvNumber.text.isNotEmpty() }
    return mine
}

/** Clicks a row of the profile tab and launches the screen it starts. */
internal fun openFromMine(mine: MineFragment, rowId: Int): android.app.Activity {
    mine.requireView().findViewById<View>(rowId).performClick()
    // The !! throws if the click started no activity.
    return AppHost.follow()!!
}

/**
 * Gives the text of the most recent toast, or null if none has been shown in this run.
 */
internal fun toast(): String? = ShadowToast.getTextOfLatestToast()

internal inline fun <reified T : Dialog> shownDialog(): T? =
    ShadowDialog.getShownDialogs().filterIsInstance<T>().lastOrNull { it.isShowing }

/** The item views a list shows, as laid out, with their texts. */
internal fun rows(list: RecyclerView): List<View> {
    // The list is measured and laid out by hand so holders exist before they are read. 4000 px of
    // height fits the few rows these tests use.
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
    list.layout(0, 0, 1080, 4000)
    // Positions run over the BaseQuickAdapter's data, and the cast fails for any other adapter.
    // Positions with no holder, such as rows past the laid-out height, are dropped.
    return (0 until (list.adapter as BaseQuickAdapter<*, *>).data.size).mapNotNull { list.findViewHolderForAdapterPosition(it)?.itemView }
}

/**
 * Texts are joined by single spaces, so callers match pieces of a row with contains or startsWith.
 */
internal fun rowTexts(list: RecyclerView): List<String> = rows(list).map { AppHost.texts(it).joinToString(" ") }

/** Picks the entry at [index] of a single-column picker and confirms it. */
internal fun pick(dialog: SingleColumnSelectorDialog, index: Int) {
    // The wheel's index is set directly instead of scrolling, and idle lets the confirm's
    // callbacks run before the caller checks the result.
    dialog.findViewById<WheelView>(R.id.options1).currentItem = index
    dialog.findViewById<View>(R.id.tv_determine).performClick()
    AppHost.idle()
}

/** Jobs 25, 26 and 35: the profile tab, the student's profile, certificates and collections. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    @Before fun setUp() {
        AppHost.start()
        // Constant.ExamTitle is a global that outlives a test, so it is cleared before each one.
        Constant.ExamTitle = ""
    }

    @After fun tearDown() = AppHost.stop()

    private fun profile(phone: String = "13800000001"): UserInfoActivity {
        val info = openFromMine(mineTab(phone), R.id.l_user) as UserInfoActivity
        // tv_number fills in last, once the profile has loaded from the backend.
        AppHost.waitUntil { info.findViewById<TextView>(R.id.tv_number).text.isNotEmpty() }
        return info
    }

    private fun certificates(info: UserInfoActivity = profile()): CertificateActivity {
        info.findViewById<View>(R.id.l_certificate).performClick()
        val list = AppHost.follow() as CertificateActivity
        // A student with certificates shows rows, and one without shows btnRightText instead.
        // Either way, the wait ends once loading is done.
        AppHost.waitUntil { list.adapter.data.isNotEmpty() || list.btnRightText.visibility == View.VISIBLE }
        return list
    }

    private fun list(certificates: CertificateActivity) = certificates.findViewById<RecyclerView>(R.id.recycle_list)

    @Test
    fun profileTabShowsTheStudentAndTheProfileIsEdited() {
        val mine = mineTab()
        // The number is read from the backend's record, so the check does not depend on the value
        // the backend assigned.
        val number = AppHost.backend.student("13800000001")!!["number"]
        assertEquals("李小艺", mine.tvName.text.toString())
        assertEquals(number, mine.tvNumber.text.toString())

        val info = openFromMine(mine, R.id.l_user) as UserInfoActivity
        AppHost.waitUntil { info.findViewById<TextView>(R.id.tv_number).text.isNotEmpty() }
        val name = info.findViewById<TextView>(R.id.ed_name)
        val idNumber = info.findViewById<TextView>(R.id.ed_number)
        assertEquals("李小艺", name.text.toString())
        assertEquals("13800000001", info.findViewById<TextView>(R.id.tv_phone).text.toString())
        assertEquals("北京市-北京市-东城区", info.findViewById<TextView>(R.id.tv_city).text.toString())

        // A wrong ID card number is refused before anything is sent.
        idNumber.text = "11010120100506"
        info.findViewById<View>(R.id.tv_submit).performClick()
        // A 14-digit number is refused with the hint toast. The 18-digit number below passes this
        // check.
        assertEquals(info.getString(R.string.hint_correct_id_number), toast())

        idNumber.text = "110101201005060028"
        name.text = "李小美"
        // rb_male is stored on the backend as gender 1.
        info.findViewById<View>(R.id.rb_male).performClick()
        info.findViewById<View>(R.id.tv_submit).performClick()
        // The screen only finishes after a successful submit, so this also proves the save went
        // through.
        assertTrue(AppHost.waitUntil { info.isFinishing })
        val student = AppHost.backend.student("13800000001")!!
        assertEquals("李小美", student["name"])
        assertEquals(1, student["gender"])
        // The profile tab picks up the new name without being reopened.
        assertTrue(AppHost.waitUntil { mine.tvName.text.toString() == "李小美" })
    }

    @Test
    fun aCampusIsBoundByItsNumber() {
        // The second phone's student starts with no campus and, as
        // aStudentWithoutCertificatesSaysSo shows, no certificates.
        val info = profile("13800000002")
        info.findViewById<View>(R.id.l_binding_campus).performClick()
        val dialog = shownDialog<BindingCampusDialog>()!!
        dialog.findViewById<View>(R.id.tv_sure).performClick()
        // An empty code is refused locally with a toast, and the dialog stays open.
        assertEquals("请输入机构编号", toast())

        dialog.findViewById<TextView>(R.id.ed_code).text = "KD2001"
        dialog.findViewById<View>(R.id.tv_sure).performClick()
        assertTrue(AppHost.waitUntil { toast() == "绑定成功" })
        assertTrue(!dialog.isShowing)
        // A certificate added now, once the home tab has cached the user again, is offered the new campus's majors.
        assertTrue(AppHost.waitUntil { GetCacheInfoUtil.getInstance()?.userInfo?.orgId != null })
        certificates(info).adapter.emptyLayout!!.findViewById<View>(R.id.iv_add).performClick()
        val add = AppHost.follow() as AddCertificateActivity
        // The profession row is clicked on every poll until a picker appears, because the majors
        // may not have loaded at the first click.
        assertTrue(AppHost.waitUntil { add.findViewById<View>(R.id.l_profession).performClick(); shownDialog<SingleColumnSelectorDialog>() != null })
    }

    @Test
    fun certificatesAreListedAndARefusedOneIsResubmitted() {
        val certificates = certificates()
        val texts = rowTexts(list(certificates))
        assertEquals(2, texts.size)
        // The two certificates are a verified piano one and a refused one, found below by its
        // status text.
        assertTrue(texts.any { "钢琴" in it && certificates.getString(R.string.title_verified) in it })
        // indexOfFirst gives -1 when no row is refused, and then indexing rows with it throws.
        val refused = texts.indexOfFirst { certificates.getString(R.string.title_authentication_failed) in it }

        rows(list(certificates))[refused].performClick()
        val refuse = AppHost.follow() as RefuseCertificateActivity
        assertEquals("证书照片不清晰，请重新上传。", refuse.findViewById<TextView>(R.id.tv_turn_down).text.toString())
        assertEquals("朗诵", refuse.findViewById<TextView>(R.id.tv_profession).text.toString())
        refuse.findViewById<View>(R.id.tv_resubmit).performClick()
        // Resubmitting finishes the screen, and the certificate list then shows that certificate
        // as pending.
        assertTrue(AppHost.waitUntil { refuse.isFinishing })
        assertTrue(AppHost.waitUntil {
            rowTexts(list(certificates)).any { "朗诵" in it && certificates.getString(R.string.title_pending_certification) in it }
        })
    }

    @Test
    fun aRefusedCertificateIsDeleted() {
        val certificates = certificates()
        val refused = rowTexts(list(certificates)).indexOfFirst { "朗诵" in it }
        rows(list(certificates))[refused].performClick()
        val refuse = AppHost.follow() as RefuseCertificateActivity
        // On this screen btnRightText deletes the refused certificate.
        refuse.btnRightText.performClick()
        assertTrue(AppHost.waitUntil { refuse.isFinishing })
        assertTrue(AppHost.waitUntil { rowTexts(list(certificates)).size == 1 })
        assertTrue(rowTexts(list(certificates)).single().contains("钢琴"))
    }

    @Test
    fun aCertificateIsAdded() {
        val certificates = certificates()
        // With certificates listed, the add button sits in the footer. An empty list has it in
        // emptyLayout instead, as aCampusIsBoundByItsNumber uses.
        val footer = certificates.adapter.footerLayout!!
        footer.findViewById<View>(R.id.iv_add).performClick()
        val add = AppHost.follow() as AddCertificateActivity
        // The campus is filled in from the student's own record.
        assertEquals("城东校区", add.findViewById<TextView>(R.id.tv_offline_campus).text.toString())

        add.findViewById<View>(R.id.tv_add).performClick()
        // Adding with no major chosen is refused with a toast, and nothing is sent.
        assertEquals(add.getString(R.string.title_please_choose_major), toast())

        AppHost.waitUntil { add.findViewById<View>(R.id.l_profession).performClick(); shownDialog<SingleColumnSelectorDialog>() != null }
        pick(shownDialog<SingleColumnSelectorDialog>()!!, 1) // 美术
        add.findViewById<View>(R.id.l_grade).performClick()
        pick(shownDialog<SingleColumnSelectorDialog>()!!, 1) // 二级
        assertEquals("美术", add.findViewById<TextView>(R.id.tv_profession).text.toString())
        add.findViewById<View>(R.id.tv_add).performClick()
        assertTrue(AppHost.waitUntil { add.isFinishing })
        assertTrue(AppHost.waitUntil { rowTexts(list(certificates)).size == 3 })
        // Index 1 of the grade picker is grade 2, so the new row is matched on "2" with the
        // pending status.
        assertTrue(rowTexts(list(certificates)).any { "美术" in it && "2" in it && certificates.getString(R.string.title_pending_certification) in it })
    }

    @Test
    fun aStudentWithoutCertificatesSaysSo() {
        val info = profile("13800000002")
        val certificates = certificates(info)
        assertEquals(0, certificates.adapter.data.size)
        // With no certificates, btnRightText shows the no-certificate text and acts as a button.
        assertEquals("暂无证书", certificates.btnRightText.text.toString())
        certificates.btnRightText.performClick()
        shownDialog<NoCertificateYetDialog>()!!.findViewById<View>(R.id.tv_sure).performClick()
        assertTrue(AppHost.waitUntil { certificates.isFinishing })
        // Confirming sets certificateStatus to 3 on the backend, and the profile shows the
        // matching text.
        assertEquals(3, AppHost.backend.student("13800000002")!!["certificateStatus"])
        assertTrue(AppHost.waitUntil { info.findViewById<TextView>(R.id.tv_certificate).text.toString() == "暂无证书 >" })
    }

    @Test
    fun collectionsAreListedByTypeSearchedAndUncollected() {
        // mineTab logs in first, so the collect clicks below are made for that student.
        val mine = mineTab()
        // Collected from the study files' details screens.
        for (id in listOf("501", "505", "502")) {
            val details = AppHost.launch(ExamInfoDetailsActivity::class.java,
                Intent(AppHost.app, ExamInfoDetailsActivity::class.java).putExtra("file_id", id))
            AppHost.waitUntil { details.findViewById<TextView>(R.id.tv_name).text.isNotEmpty() }
            details.findViewById<View>(R.id.iv_collect).performClick()
            assertTrue(AppHost.waitUntil { details.findViewById<View>(R.id.iv_collect).isSelected })
        }

        val collections = openFromMine(mine, R.id.l_my_collection) as MyCollectionActivity
        fun tab(i: Int): CollectionListFragment {
            // Setting the page and idling makes the pager create the tab's fragment. Tab i then
            // matches typeId i + 1.
            collections.findViewById<androidx.viewpager2.widget.ViewPager2>(R.id.vp_info).currentItem = i
            AppHost.idle()
            return collections.supportFragmentManager.fragments.filterIsInstance<CollectionListFragment>()
                .first { it.typeId == (i + 1).toString() }
        }
        fun titles(f: CollectionListFragment) = f.adapter.data.map { it.title }

        val pictures = tab(0)
        assertTrue(AppHost.waitUntil { titles(pictures).size == 2 })
        assertEquals(listOf("色彩静物范画", "素描基础：几何体结构"), titles(pictures))
        val documents = tab(1)
        assertTrue(AppHost.waitUntil { titles(documents) == listOf("钢琴三级考级曲目讲解") })

        val search = collections.findViewById<TextView>(R.id.ed_content)
        search.text = "色彩"
        // The search runs on the IME search action, not on each change of text.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // The fragment is fetched again after the search rather than reused from before.
        val picturesAgain = tab(0)
        assertTrue(AppHost.waitUntil { titles(picturesAgain) == listOf("色彩静物范画") })

        // Uncollecting the only matching row leaves the filtered list empty.
        rows(picturesAgain.recycleList)[0].findViewById<View>(R.id.iv_collect).performClick()
        assertTrue(AppHost.waitUntil { titles(picturesAgain).isEmpty() })
        search.text = ""
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // Clearing the search and searching again lists the one picture still collected.
        assertTrue(runClock { titles(picturesAgain) == listOf("素描基础：几何体结构") })

        // With no network a pull to refresh ends, and the list stays.
        assertTrue(runClock { picturesAgain.refreshLayout.state == RefreshState.None })
        AppHost.backend.stop()
        assertTrue(runClock { picturesAgain.refreshLayout.autoRefresh() }) // taken once the last refresh has wound down
        assertTrue(runClock { picturesAgain.refreshLayout.state == RefreshState.None })
        // The failed refresh keeps the one row already listed.
        assertEquals(listOf("素描基础：几何体结构"), titles(picturesAgain))
    }
}
