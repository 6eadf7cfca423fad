/*
 * Robolectric tests that take exams from start to end. Each test logs in and pays the exam's order
 * through AppHost. It then opens the exam details, goes through the process guide and the
 * commitment into the exam room, and drives that room's screen. Finally it checks what the backend
 * recorded for the registration. The screen is set to 400 by 2400 dp. Timed behaviour, such as the
 * exam clock, the theory timer and the device-check count-down, is moved on with pass, which
 * advances the main looper's clock, while network replies are awaited with AppHost.waitUntil.
 */
package com.meldevel.yiqiexa

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.meldevel.pedestal_library.dialog.CommonDialog
import com.meldevel.pedestal_library.dialog.SelectImageDialog
import com.meldevel.yiqiexa.dialog.CommitmentDialog
import com.meldevel.yiqiexa.dialog.EndTheExamNewDialog
import com.meldevel.yiqiexa.dialog.GradingProcessDialog
import com.meldevel.yiqiexa.ui.MainActivity
import com.meldevel.yiqiexa.ui.exam_relevant.exam_sign_up.GuQinExamActivity
import com.meldevel.yiqiexa.ui.exam_relevant.exam_sign_up.GuQinUploadingActivity
import com.meldevel.yiqiexa.ui.exam_relevant.my_exam.ExamDetailsActivity
import com.meldevel.yiqiexa.ui.exam_relevant.my_exam.bean.ExamDetailsBean
import com.meldevel.yiqiexa.ui.exam_relevant.take_an_exam.adapter.ExamQuestionsPicAdapter
import com.meldevel.yiqiexa.ui.exam_relevant.take_an_exam.art_exam.ArtExamActivity
import com.meldevel.yiqiexa.ui.exam_relevant.take_an_exam.art_exam.ExcessiveResultsActivity
import com.meldevel.yiqiexa.ui.exam_relevant.take_an_exam.art_exam.SubmitWorkActivity
import com.meldevel.yiqiexa.ui.exam_relevant.take_an_exam.dialog.EndTheExamDialog
import com.meldevel.yiqiexa.ui.exam_relevant.take_an_exam.dialog.ExamQuestionsDialog
import com.meldevel.yiqiexa.ui.exam_relevant.take_an_exam.recite_exam.ReciteExamActivity
import com.meldevel.yiqiexa.ui.mine.equipment_monitor.EquipmentMonitorActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.time.Duration

/** Jobs 21-24, 36, 37: taking the exams (art, recitation/piano, guqin theory and video), the device check, TextActivity. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2400dp")
class ExamTakingTest {
    /**
     * Every test here logs in with this number, or with the reciter's number, and abc123456.
     */
    private val phone = "13800000001"

    @Before fun setUp() { AppHost.start() }
    @After fun tearDown() = AppHost.stop()

    /**
     * Unlike the dialog helper in AccountTest, this returns null when no such dialog is showing,
     * so callers can wait on it.
     */
    private inline fun <reified T : Dialog> shown(): T? =
        ShadowDialog.getShownDialogs().filterIsInstance<T>().lastOrNull { it.isShowing }

    /**
     * Unlike AccountTest's tap, these do not check visibility. The idle after the click runs what
     * the click posted, such as dialogs and started activities, before the test looks.
     */
    private fun Dialog.tap(id: Int) {
        findViewById<View>(id).performClick()
        AppHost.idle()
    }

    private fun Activity.tap(id: Int) {
        findViewById<View>(id).performClick()
        AppHost.idle()
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun toast(): String? = ShadowToast.getTextOfLatestToast()

    /** Runs the main looper with the clock moved on (layout frames, count-downs). */
    private fun pass(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Once granted on the shadow application, both permissions stay granted for the rest of the
     * test.
     */
    private fun grantCameraAndMicrophone() =
        shadowOf(AppHost.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)

    /** The exam's details as My exams opens them (examId, isCompleted 1), then 进入考场 through the process guide and the commitment. */
    private fun enterExamRoom(examId: String): Pair<ExamDetailsActivity, Activity?> {
        val details = AppHost.launch(ExamDetailsActivity::class.java,
            Intent(AppHost.app, ExamDetailsActivity::class.java).putExtra("examId", examId).putExtra("isCompleted", 1))
        // subjectType stays at -1 until the exam details have loaded.
        assertTrue(AppHost.waitUntil { details.subjectType != -1 })
        assertEquals(details.getString(R.string.title_go_exam_room), details.btnRightText.text)
        details.btnRightText.performClick()
        assertTrue(AppHost.waitUntil { shown<GradingProcessDialog>() != null })
        shown<GradingProcessDialog>()!!.tap(R.id.tv_sure)
        assertTrue(AppHost.waitUntil { shown<CommitmentDialog>() != null })
        // The toast count is taken before the commitment is confirmed. A refusal toast shown
        // afterwards therefore ends the wait just as a started room would.
        val toasts = ShadowToast.shownToastCount()
        shown<CommitmentDialog>()!!.tap(R.id.tv_sure)
        // This wait is not asserted. When the room is refused, follow finds nothing and the pair's
        // second value is null.
        AppHost.waitUntil { shadowOf(AppHost.app).peekNextStartedActivity() != null || ShadowToast.shownToastCount() > toasts }
        return details to AppHost.follow()
    }

    /** Answers the content picker the app opened (EasyPhotos' album) with a file of ours. */
    private fun pick(activity: Activity, file: File) {
        AppHost.idle()
        val request = shadowOf(AppHost.app).nextStartedActivity
        assertEquals(Intent.ACTION_GET_CONTENT, request.action)
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        AppHost.idle()
    }

    /**
     * The file is filled with bytes 0, 1, 2 and so on; toByte wraps 128 to -128, so the sequence
     * repeats every 256 bytes.
     */
    private fun file(name: String, size: Int) = File(AppHost.app.cacheDir, name).apply { writeBytes(ByteArray(size) { it.toByte() }) }

    @Suppress("UNCHECKED_CAST")
    private fun examStudent(examId: Long, of: String = phone) = AppHost.backend.registration(of, examId)!!["examStudent"] as Map<String, Any?>

    @Suppress("UNCHECKED_CAST")
    private fun examResult(examId: Long) = AppHost.backend.registration(phone, examId)!!["examResult"] as Map<String, Any?>?

    @Test
    fun artExamIsProctoredThenThePhotoOfTheWorkIsHandedIn() {
        AppHost.pay(phone, 305)
        AppHost.logIn(phone, "abc123456")
        grantCameraAndMicrophone()
        val (details, room) = enterExamRoom("305")
        val art = room as ArtExamActivity
        // The room shows the full two hours until the exam is started.
        assertTrue(AppHost.waitUntil { art.text(R.id.tv_time) == "02:00:00" })

        // The topics: the second one is chosen, and the exam starts after the notice.
        art.tap(R.id.tv_look)
        val topics = shown<ExamQuestionsDialog>()!!
        assertEquals("命题创作：我的校园", (topics.findViewById<TextView>(R.id.tv_name)).text)
        // iv_right moves to the second and last topic, so the counter reads 2/2.
        topics.tap(R.id.iv_right)
        assertEquals("2/2", topics.findViewById<TextView>(R.id.tv_num).text)
        topics.tap(R.id.tv_sure)
        // Confirming the notice starts the exam; the backend then holds a check-in date and
        // question 622.
        shown<CommonDialog>()!!.tap(R.id.tv_sure)
        assertTrue(AppHost.waitUntil { art.findViewById<View>(R.id.tv_end_exam).isShown })
        assertNotNull(examStudent(305)["checkDate"])
        assertEquals("622", examStudent(305)["question"].toString())
        // After ten seconds of looper time, the clock has moved off the full two hours.
        pass(10_000)
        assertTrue(art.text(R.id.tv_time).startsWith("01:59:"))

        art.tap(R.id.tv_end_exam)
        val end = shown<EndTheExamDialog>()!!
        // Ten seconds into a 120-minute exam, 119 whole minutes are left, so the minutes are
        // rounded down.
        assertEquals("距离考试结束还有119分钟\n确定要结束考试吗？", end.findViewById<TextView>(R.id.tv_title).text.toString())
        end.tap(R.id.tv_sure)
        // Ending the exam opens the results screen and finishes both the room and the details
        // screen.
        val results = AppHost.follow() as ExcessiveResultsActivity
        assertTrue(art.isFinishing)
        assertTrue(details.isFinishing)
        assertTrue(results.text(R.id.tv_time).startsWith("请拍摄作品照片并上传"))

        results.tap(R.id.r_add)
        val submit = AppHost.follow() as SubmitWorkActivity
        submit.tap(R.id.tv_submit)
        // Submitting without a photo only shows a toast.
        assertEquals("请先拍摄作品照片", toast())
        submit.tap(R.id.r_add)
        shown<SelectImageDialog>()!!.tap(R.id.tv_photo_album)
        pick(submit, file("work.jpg", 2048))
        assertEquals(View.VISIBLE, submit.findViewById<View>(R.id.iv_pic).visibility)
        submit.tap(R.id.tv_submit)
        assertTrue(AppHost.waitUntil { submit.isFinishing })
        assertEquals("提交成功", toast())
        assertEquals(2, examStudent(305)["status"])
        assertTrue(examResult(305)!!["content"].toString().contains("resultRecordImage"))
    }

    @Test
    fun recitationExamStartsIsRetakenOnceAndIsFinished() {
        val reciter = "13800000003" // seeded in the art exam's second subject, recitation
        AppHost.pay(reciter, 305)
        AppHost.logIn(reciter, "abc123456")
        grantCameraAndMicrophone()
        val (details, room) = enterExamRoom("305")
        val exam = room as ReciteExamActivity
        // This subject lasts 30 minutes.
        assertTrue(AppHost.waitUntil { exam.text(R.id.tv_time) == "00:30:00" })
        exam.tap(R.id.tv_look)
        assertEquals("《再别康桥》", shown<ExamQuestionsDialog>()!!.findViewById<TextView>(R.id.tv_name).text)
        shown<ExamQuestionsDialog>()!!.tap(R.id.tv_sure)

        exam.tap(R.id.tv_start)
        shown<CommonDialog>()!!.tap(R.id.tv_sure)
        assertTrue(AppHost.waitUntil { exam.findViewById<View>(R.id.tv_end_exam).isShown })
        // tv_recount is shown only while the one retake is still unused; after the retake it stays
        // hidden.
        assertTrue(exam.findViewById<View>(R.id.tv_recount).isShown)
        assertNotNull(examStudent(305, reciter)["checkDate"])

        // The one retake: out of the room, the clock back to the full time, a new check-in.
        exam.tap(R.id.tv_recount)
        shown<CommonDialog>()!!.tap(R.id.tv_sure)
        assertTrue(AppHost.waitUntil { exam.findViewById<View>(R.id.tv_start).isShown })
        assertEquals("请重新开始考试", toast())
        // recount 1 records the retake that was used, and checkDate is cleared so the next start
        // records a new check-in.
        assertEquals(1, examStudent(305, reciter)["recount"])
        assertNull(examStudent(305, reciter)["checkDate"])
        exam.tap(R.id.tv_start)
        shown<CommonDialog>()!!.tap(R.id.tv_sure)
        assertTrue(AppHost.waitUntil { exam.findViewById<View>(R.id.tv_end_exam).isShown })
        assertFalse(exam.findViewById<View>(R.id.tv_recount).isShown)

        exam.tap(R.id.tv_end_exam)
        shown<EndTheExamDialog>()!!.tap(R.id.tv_sure)
        assertTrue(AppHost.waitUntil { exam.isFinishing })
        assertEquals("考试已完成", toast())
        assertEquals(2, examStudent(305, reciter)["status"])
        assertTrue(details.isFinishing)
    }

    /** Taps the given options of the question at [index] of the theory test. */
    private fun answer(list: RecyclerView, index: Int, vararg options: Int) {
        // Scrolling, then 50 ms of looper time, lays out and binds the row;
        // findViewHolderForAdapterPosition returns null for rows that are not bound.
        list.scrollToPosition(index)
        pass(50)
        val item = list.findViewHolderForAdapterPosition(index)!!.itemView
        val optionList = item.findViewById<RecyclerView>(R.id.rv_options)
        options.forEach {
            // Option positions start at 0. Several positions tap each option in turn on the same
            // question, as in answer(list, 2, 0, 1, 2).
            optionList.findViewHolderForAdapterPosition(it)!!.itemView.performClick()
            pass(50)
        }
    }

    /** Submits the paper through the confirm dialog ("确认" is its left button). */
    private fun submitPaper(exam: GuQinExamActivity) {
        exam.tap(R.id.tv_submit)
        val confirm = shown<EndTheExamNewDialog>()!!
        assertEquals("确认", confirm.findViewById<TextView>(R.id.tv_cancel).text)
        confirm.tap(R.id.tv_cancel)
    }

    /**
     * The same dialog class serves as the submit confirmation and the result; the result is told
     * apart by a title containing 理论考试.
     */
    private fun resultDialog(): EndTheExamNewDialog? =
        shown<EndTheExamNewDialog>()?.takeIf { it.findViewById<TextView>(R.id.tv_title).text.contains("理论考试") }

    /**
     * This counts the result dialogs that are showing, so a second scoring shows up as a count
     * above 1.
     */
    private fun resultDialogs() = ShadowDialog.getShownDialogs().filterIsInstance<EndTheExamNewDialog>()
        .count { it.isShowing && it.findViewById<TextView>(R.id.tv_title).text.contains("理论考试") }

    @Test
    fun guqinTheoryTestIsScoredAndMayBeRetakenOnce() {
        AppHost.pay(phone, 306)
        AppHost.logIn(phone, "abc123456")
        val (_, room) = enterExamRoom("306")
        var exam = room as GuQinExamActivity
        var list = exam.findViewById<RecyclerView>(R.id.rv_list)
        assertTrue(AppHost.waitUntil { list.adapter!!.itemCount == 5 })
        pass(50)
        assertEquals("1. 古琴有几根弦？", (list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tv_title)).text)

        submitPaper(exam)
        // Submitting with questions left unanswered only shows a toast and scores nothing.
        assertEquals("当前有未完成的考题", toast())

        // Every answer wrong: score 0, and a retake is offered.
        answer(list, 0, 0); answer(list, 1, 0); answer(list, 2, 3); answer(list, 3, 1); answer(list, 4, 3)
        submitPaper(exam)
        assertTrue(AppHost.waitUntil { resultDialog() != null })
        val failed = resultDialog()!!
        assertEquals("很遗憾，您未通过理论考试", failed.findViewById<TextView>(R.id.tv_title).text)
        assertEquals("稍后重考", failed.findViewById<TextView>(R.id.tv_cancel).text)
        assertTrue(AppHost.waitUntil { AppHost.backend.registration(phone, 306)!!["examResult"] != null })
        // The result detail counts attempts: recount 1 after the first submission.
        assertTrue(examResult(306)!!["detail"].toString().contains("\"recount\":1"))
        failed.tap(R.id.tv_sure) // 立即重考
        assertTrue(exam.isFinishing)

        // The retake: two of five right, 40, and no further retake.
        exam = AppHost.follow() as GuQinExamActivity
        list = exam.findViewById(R.id.rv_list)
        assertTrue(AppHost.waitUntil { list.adapter!!.itemCount == 5 })
        pass(50)
        answer(list, 0, 1); answer(list, 1, 2); answer(list, 2, 0); answer(list, 3, 1); answer(list, 4, 3)
        submitPaper(exam)
        assertTrue(AppHost.waitUntil { resultDialog() != null })
        val again = resultDialog()!!
        // With no retake left, the cancel button is hidden and the one remaining button reads 确认.
        assertFalse(again.findViewById<View>(R.id.tv_cancel).isShown)
        assertEquals("确认", again.findViewById<TextView>(R.id.tv_sure).text)
        again.tap(R.id.tv_sure)
        assertTrue(exam.isFinishing)
        // recount 2 records the second attempt.
        assertTrue(AppHost.waitUntil { examResult(306)!!["detail"].toString().contains("\"recount\":2") })

        // Two attempts used: the exam room stays shut.
        val (_, none) = enterExamRoom("306")
        // With both attempts used, no room is started, so follow returns null and a toast shows
        // instead.
        assertNull(none)
        assertEquals("考试已超过两次", toast())
    }

    @Test
    fun guqinVideoIsUploadedAfterTheTheoryTestIsPassed() {
        AppHost.pay(phone, 306)
        AppHost.logIn(phone, "abc123456")
        val (_, room) = enterExamRoom("306")
        val exam = room as GuQinExamActivity
        val list = exam.findViewById<RecyclerView>(R.id.rv_list)
        assertTrue(AppHost.waitUntil { list.adapter!!.itemCount == 5 })
        pass(50)
        // Questions 2 and 4 get three options each, at positions 0, 1 and 2.
        answer(list, 0, 1); answer(list, 1, 2); answer(list, 2, 0, 1, 2); answer(list, 3, 0); answer(list, 4, 0, 1, 2)
        submitPaper(exam)
        assertTrue(AppHost.waitUntil { resultDialog() != null })
        assertEquals("恭喜您，已通过理论考试", resultDialog()!!.findViewById<TextView>(R.id.tv_title).text)
        pass(45 * 60_000L) // the 45 minutes run out while the result is read: it is not scored again
        assertFalse(AppHost.waitUntil(2000) { resultDialogs() > 1 })
        resultDialog()!!.tap(R.id.tv_sure) // 下一步
        val upload = AppHost.follow() as GuQinUploadingActivity
        assertEquals("《仙翁操》", upload.text(R.id.tv_title))
        assertFalse(upload.findViewById<View>(R.id.ll_b).isShown) // grade 3: one video

        val video = file("play.mp4", 4096)
        // clip.mp4 is a directory; it gets metadata below but cannot be read as a file.
        val unreadable = File(AppHost.app.cacheDir, "clip.mp4").apply { mkdirs() }
        for (picked in listOf(video, unreadable)) {
            // ShadowMediaMetadataRetriever answers by data source, so each file's Uri gets its own
            // metadata: 1280 by 720, 2,000,000 bit/s, and 600000 ms, which is ten minutes.
            val source = DataSource.toDataSource(AppHost.app, Uri.fromFile(picked))
            listOf(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH to "1280", MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT to "720",
                MediaMetadataRetriever.METADATA_KEY_BITRATE to "2000000", MediaMetadataRetriever.METADATA_KEY_DURATION to "600000")
                .forEach { (key, value) -> ShadowMediaMetadataRetriever.addMetadata(source, key, value) }
        }
        // A file with no video in it, then a video that cannot be read to compress: the slot is offered again.
        upload.tap(R.id.ll_add)
        // notes.mp4 has no metadata registered, and its toast is read without any wait.
        pick(upload, file("notes.mp4", 16))
        assertEquals("视频无法读取，请重新上传", toast())
        assertTrue(upload.findViewById<View>(R.id.ll_add).isShown)
        upload.tap(R.id.ll_add)
        pick(upload, unreadable)
        // This failure is waited for, because it arrives only after processing has been tried.
        assertTrue(AppHost.waitUntil { upload.findViewById<View>(R.id.ll_add).isShown })
        assertEquals("视频处理失败，请重新上传", toast())
        upload.tap(R.id.ll_add)
        pick(upload, video)
        // iv_delect appears once the video is ready, with the progress reading 100 %.
        assertTrue(AppHost.waitUntil { upload.findViewById<View>(R.id.iv_delect).isShown })
        assertEquals("100 %", upload.text(R.id.tv_number))

        upload.tap(R.id.tv_submit)
        assertTrue(AppHost.waitUntil { upload.isFinishing })
        assertEquals("提交成功", toast())
        // Submitting starts ReciteExamActivity next; its intent is only read from the queue and
        // never launched.
        assertEquals(ReciteExamActivity::class.java.name, shadowOf(AppHost.app).nextStartedActivity.component!!.className)
        // stage 3 in the result detail comes after the theory test and the video.
        assertTrue(examResult(306)!!["detail"].toString().contains("\"stage\":3"))
        assertTrue(examResult(306)!!["content"].toString().contains("resultRecordVideo"))
    }

    @Test
    fun deviceCheckStartsRecordingOrAsksForThePermissions() {
        val main = AppHost.logIn(phone, "abc123456") as MainActivity
        main.tap(R.id.l_mine)
        main.tap(R.id.l_equipment_inspection)
        val check = AppHost.follow() as EquipmentMonitorActivity
        assertEquals("设备检测", check.text(R.id.tv_name))

        // Camera and microphone refused for good: the app points to its settings.
        check.tap(R.id.tv_but)
        val ask = shadowOf(AppHost.app).nextStartedActivity
        // The permission request is answered with -1 for both permissions, which is
        // PackageManager.PERMISSION_DENIED, under the extras the system's request intent uses for
        // names and results.
        shadowOf(check).receiveResult(ask, Activity.RESULT_OK, Intent()
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO))
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", intArrayOf(-1, -1)))
        AppHost.idle()
        val refused = shown<EndTheExamDialog>()!!
        assertEquals("相机权限、麦克风权限未开启，无法开始测试，请开启应用权限", refused.findViewById<TextView>(R.id.tv_title).text)
        refused.tap(R.id.tv_sure)
        // Confirming the dialog opens this app's details page in the system settings.
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(AppHost.app).nextStartedActivity.action)

        grantCameraAndMicrophone()
        check.tap(R.id.tv_but)
        // Once the permissions are granted, the same button starts recording at once.
        assertEquals("音视频检测", check.text(R.id.tv_name))
        assertEquals("正在录制", check.text(R.id.tv_but))
        pass(1_000)
        // After one second of looper time, the count-down has moved off 00:08 but still reads
        // under ten seconds.
        assertNotEquals("00:08", check.text(R.id.tv_count_down))
        assertTrue(check.text(R.id.tv_count_down).startsWith("00:0"))
    }

    @Test
    fun aPictureTopicWithEmptyOrUnreadableContentShowsNoPicture() {
        val activity = AppHost.launch(TextActivity::class.java)
        // Both topics have typeId 1: one has empty content and the other has text that is not a
        // picture address.
        val topics: ArrayList<ExamDetailsBean.ExamQuestionsDTO> = Gson().fromJson("[{\"typeId\":1,\"content\":\"\"},{\"typeId\":1,\"content\":\"命题创作\"}]",
            object : TypeToken<ArrayList<ExamDetailsBean.ExamQuestionsDTO>>() {}.type)
        val adapter = ExamQuestionsPicAdapter(activity, topics)
        val pages = FrameLayout(activity)
        // instantiateItem is called directly on a bare FrameLayout. Both pages must show the
        // no-picture placeholder, which is checked by the resource id the drawable was created
        // from.
        for (i in 0..1) assertEquals(R.mipmap.icon_no_picture, shadowOf((adapter.instantiateItem(pages, i) as ImageView).drawable).createdFromResId)
    }

    @Test
    fun textActivityShowsTheEndOfExamDialog() {
        val text = AppHost.launch(TextActivity::class.java)
        // tv_start on TextActivity opens the end-of-exam dialog with its re-record wording.
        text.tap(R.id.tv_start)
        val dialog = shown<EndTheExamDialog>()!!
        assertEquals("当前仅有一次重新录制的机会，是否重新录制？", dialog.findViewById<TextView>(R.id.tv_title).text)
        assertEquals("重新录制", dialog.findViewById<TextView>(R.id.tv_sure).text)
    }
}
