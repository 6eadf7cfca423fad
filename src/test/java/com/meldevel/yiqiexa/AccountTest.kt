/*
 * Robolectric tests that drive the account screens the way a user would, against the local backend
 * that AppHost starts before each test and stops after it. Each test launches or follows
 * activities, fills fields and taps only views that are shown and enabled. It then runs the main
 * looper until the app's requests on other threads have answered. Assertions read the screen, the
 * backend's records (students, captcha codes, last SMS codes) and the keys the app wrote to MMKV.
 * Tests that register or change a number use numbers other than the two fields below.
 */
package com.meldevel.yiqiexa

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.webkit.WebResourceRequest
import android.widget.EditText
import android.widget.TextView
import com.example.wheelview.view.WheelView
import com.google.gson.Gson
import com.meldevel.pedestal_library.dialog.LoadingDialog
import com.meldevel.pedestal_library.dialog.LogoutDialog
import com.meldevel.pedestal_library.network.BaseUrl
import com.meldevel.pedestal_library.network.Url
import com.meldevel.yiqiexa.bean.ImageCodeBean
import com.meldevel.yiqiexa.ui.MainActivity
import com.meldevel.yiqiexa.ui.log_in.ForgetPasswordActivity
import com.meldevel.yiqiexa.ui.log_in.LogInActivity
import com.meldevel.yiqiexa.ui.log_in.RegisterActivity
import com.meldevel.yiqiexa.ui.log_in.WriteInfoActivity
import com.meldevel.yiqiexa.ui.log_in.bean.CityBean
import com.meldevel.yiqiexa.ui.log_in.dialog.AgreementDialog
import com.meldevel.yiqiexa.ui.log_in.dialog.SelectCityDialog
import com.meldevel.yiqiexa.ui.log_in.dialog.SingleColumnSelectorDialog
import com.meldevel.yiqiexa.ui.mine.dialog.CancelAccountDialog
import com.meldevel.yiqiexa.ui.mine.general_settings.GeneralSettingsActivity
import com.meldevel.yiqiexa.ui.mine.general_settings.change_password.ChangePasswordActivity
import com.meldevel.yiqiexa.ui.mine.general_settings.logout.LogoutActivity
import com.meldevel.yiqiexa.ui.mine.general_settings.modify_phone.ModifyPhoneActivity
import com.meldevel.yiqiexa.ui.web.WebActivity
import com.tencent.mmkv.MMKV
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

/** Jobs 2-8 (agreement, captcha and SMS code, log-in, register, forgotten password, session expiry) and 28-31 (log out, cancel the account, change password, change phone). */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    /**
     * Both numbers log in with this password. changePassword and changePhoneNumber alter full's
     * record, and cancelTheAccount and resetAForgottenPassword act on empty's record.
     */
    private val full = "13800000001"
    private val empty = "13800000002"
    private val password = "abc123456"

    /**
     * tearDown destroys the launched activities, newest first, before it stops the server.
     */
    @Before fun setUp() { AppHost.start() }
    @After fun tearDown() = AppHost.stop()

    /**
     * This is a getter because a stored val would read AppHost.backend while JUnit builds the test
     * instance, before setUp has assigned the new server.
     */
    private val backend get() = AppHost.backend

    /** A tap as the user can make it: on a view that is shown and enabled. */
    private fun tap(view: View) {
        // isShown needs the view and all its ancestors to be visible. A tap on a hidden or
        // disabled control therefore fails the test, where performClick alone would still run its
        // listener.
        assertTrue("${view.resources.getResourceEntryName(view.id)} can't be tapped", view.isShown && view.isEnabled)
        view.performClick()
    }

    private fun tap(activity: Activity, id: Int) = tap(activity.findViewById<View>(id))

    /** The dialog on top (the loading dialog aside) of that type. */
    private inline fun <reified T : Dialog> dialog(): T =
        ShadowDialog.getShownDialogs().filterIsInstance<T>().last { it.isShowing && it !is LoadingDialog }

    /**
     * The id is looked up in the most recently shown dialog that is still showing and contains it.
     * Shared ids such as tv_agree or tv_determine therefore reach whichever dialog is on top, and
     * last throws NoSuchElementException when none matches.
     */
    private fun dialogTap(id: Int) =
        tap(ShadowDialog.getShownDialogs().last { it.isShowing && it.findViewById<View>(id) != null }.findViewById<View>(id))

    /**
     * ShadowToast records every toast, so this still reads the latest one after it would have left
     * the screen; it is null when none was shown.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()?.toString()

    /** The next activity the app starts, launched. */
    private fun <T : Activity> next(cls: Class<T>): T {
        // The wait lets a network reply that starts the next screen reach the main looper. If
        // nothing starts, the latest toast goes into the failure message to show what the app
        // reported instead.
        assertTrue("no ${cls.simpleName}; toast: ${toast()}", AppHost.waitUntil { shadowOf(AppHost.app).peekNextStartedActivity() != null })
        // cls.cast fails with ClassCastException when the app started an activity of another
        // class.
        return cls.cast(AppHost.follow())
    }

    /** The code in the picture the screen shows, once it has loaded. */
    private fun captcha(uuid: () -> String): String {
        // The uuid is read through a lambda on every poll because the screen replaces it whenever
        // it fetches a new picture. A code exists only once the backend has issued one for that
        // uuid.
        assertTrue(AppHost.waitUntil { uuid().isNotEmpty() && backend.captchaCode(uuid()) != null })
        return backend.captchaCode(uuid())!!
    }

    /**
     * The agreement dialog appears on each launch until it is agreed to, so every test that starts
     * here agrees first.
     */
    private fun logInScreen(): LogInActivity = AppHost.launch(LogInActivity::class.java).also { dialogTap(R.id.tv_agree) }

    @Test
    fun agreementIsAskedUntilAgreedAndLinksToTheTermsPages() {
        val refused = AppHost.launch(LogInActivity::class.java)
        val first = dialog<AgreementDialog>()
        dialogTap(R.id.tv_refuse)
        // Refusing closes the log-in screen. The next launch shows a different dialog instance, so
        // the refusal is not remembered.
        assertTrue(refused.isFinishing)

        AppHost.launch(LogInActivity::class.java)
        val dialog = dialog<AgreementDialog>()
        assertNotSame(first, dialog)
        val content = dialog.findViewById<TextView>(R.id.tv_content)
        val text = content.text as Spanned
        // Each link span is found by the bracketed title it covers and is then clicked on the
        // content view, as a tap on that text would do.
        for ((title, url) in listOf("用户协议" to BaseUrl.USER_URL, "隐私政策" to BaseUrl.PRIVACY_URL)) {
            text.getSpans(0, text.length, ClickableSpan::class.java)
                .first { text.substring(text.getSpanStart(it), text.getSpanEnd(it)) == "《$title》" }.onClick(content)
            val page = next(WebActivity::class.java)
            assertEquals(title, page.tvTitle.text)
            // The web page gets the link's title in its title bar and loads that link's URL.
            assertEquals(url, shadowOf(page.mWebView).lastLoadedUrl)
            // The server's redirect of that page is followed in place, not opened as a new page.
            val redirect = object : WebResourceRequest {
                override fun getUrl() = Uri.parse("$url?lang=zh")
                override fun isForMainFrame() = true
                override fun isRedirect() = true
                override fun hasGesture() = false
                override fun getMethod() = "GET"
                override fun getRequestHeaders() = emptyMap<String, String>()
            }
            // Returning false here lets the WebView load the URL itself.
            assertFalse(shadowOf(page.mWebView).webViewClient.shouldOverrideUrlLoading(page.mWebView, redirect))
            assertNull(shadowOf(AppHost.app).peekNextStartedActivity())
        }
        dialogTap(R.id.tv_agree)
        assertFalse(dialog.isShowing)
        AppHost.launch(LogInActivity::class.java)
        // After agreeing, a new launch adds no AgreementDialog: the last one recorded is still the
        // one that was dismissed.
        assertSame(dialog, ShadowDialog.getShownDialogs().filterIsInstance<AgreementDialog>().last())
    }

    @Test
    fun logInWithPasswordAfterAnEmptyPassword() {
        val logIn = logInScreen()
        logIn.edPhone.setText(full)
        // tvPrivacy is the consent tick, which is tapped before every log-in attempt.
        tap(logIn.tvPrivacy)
        tap(logIn.tvLogIn)
        assertEquals("请输入密码", toast())
        logIn.edPass.setText(password)
        tap(logIn.tvLogIn)
        next(MainActivity::class.java)
        // The log-in screen finishes itself once MainActivity has been started.
        assertTrue(logIn.isFinishing)
        assertEquals(full, backend.student(full)!!["phone"])
        // The logged-in student is stored as one string under user_student, and that string
        // contains the phone.
        assertTrue(MMKV.defaultMMKV().decodeString("user_student")!!.contains(full))
    }

    @Test
    fun logInWithAnSmsCodeAfterAWrongPictureCode() {
        val logIn = logInScreen()
        tap(logIn.tvToggle)
        logIn.edPhone.setText(full)
        // A captcha reply without a picture leaves the hint, and a tap on it fetches a new picture.
        val first = captcha { logIn.uuid }.let { logIn.uuid }
        // The empty ImageCodeBean is set directly on the view model's LiveData, with no request
        // made.
        logIn.viewModel.imageCodeBean.value = ImageCodeBean()
        assertTrue(logIn.tv_hint.isShown && !logIn.iv_image.isShown)
        tap(logIn.tv_hint)
        assertTrue(AppHost.waitUntil { logIn.uuid != first && logIn.iv_image.isShown })
        val right = captcha { logIn.uuid }
        val shown = logIn.uuid // the picture first shown, once loaded
        // Four characters that are sure to be wrong are typed: 1111 when the right code is 0000,
        // and 0000 otherwise.
        logIn.ed_image.setText(if (right == "0000") "1111" else "0000")
        tap(logIn.tvCode)
        // The wait is for a uuid different from the one that was showing when the wrong code was
        // entered, which shows that a new picture has loaded.
        assertTrue(AppHost.waitUntil { logIn.uuid != shown && logIn.iv_image.isShown })
        assertEquals("验证码错误", toast())
        assertEquals("", logIn.ed_image.text.toString())
        assertNull(backend.lastSms(full))

        logIn.ed_image.setText(captcha { logIn.uuid })
        tap(logIn.tvCode)
        // While its count-down runs, the send button is disabled and starts at 60 seconds.
        assertTrue(AppHost.waitUntil { !logIn.tvCode.isEnabled })
        assertEquals("60秒", logIn.tvCode.text.toString())
        logIn.edCode.setText(backend.lastSms(full))
        tap(logIn.tvPrivacy)
        tap(logIn.tvLogIn)
        next(MainActivity::class.java)
    }

    /** Log-in screen, RegisterActivity (picture code, SMS code, password, consent), then the profile screen. */
    private fun registerUpToProfile(phone: String): WriteInfoActivity {
        tap(logInScreen().tvRegister)
        val register = next(RegisterActivity::class.java)
        register.edPhone.setText(phone)
        register.ed_image.setText(captcha { register.uuid })
        tap(register.tvCode)
        // The disabled button marks a successful send, so lastSms is read only after it.
        assertTrue(AppHost.waitUntil { !register.tvCode.isEnabled })
        register.edCode.setText(backend.lastSms(phone))
        register.edPass.setText("new12345")
        tap(register.tvPrivacy)
        tap(register.tvLogIn)
        val info = next(WriteInfoActivity::class.java)
        // The profile screen carries the registered phone over as the contact number.
        assertEquals(phone, info.findViewById<TextView>(R.id.tv_contact_number).text.toString())
        return info
    }

    @Test
    fun registerWithAProfile() {
        val phone = "13900000011"
        val info = registerUpToProfile(phone)
        fun text(id: Int) = info.findViewById<TextView>(id).text.toString()

        // Answers the ACTION_GET_CONTENT request that the album option starts, using a PNG of size
        // by size pixels written to the cache dir. The two calls use 8 and 16 pixels, so the two
        // files differ in their bytes.
        fun pickAvatar(name: String, size: Int): File {
            tap(info, R.id.iv_avatar)
            dialogTap(R.id.tv_photo_album)
            // idle runs the dialog's click, which starts the picker, before the started intent is
            // read.
            AppHost.idle()
            val pick = shadowOf(AppHost.app).nextStartedActivity
            assertEquals(Intent.ACTION_GET_CONTENT, pick.action)
            val picture = File(info.cacheDir, name)
            // PNG is lossless, so the quality value of 100 does not change the output.
            picture.outputStream().use { Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
            shadowOf(info).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
            return picture
        }
        pickAvatar("avatar.png", 8)

        tap(info, R.id.tv_city)
        assertTrue(AppHost.waitUntil { ShadowDialog.getShownDialogs().any { it is SelectCityDialog } })
        // Confirming without moving the wheels takes the first entry of each one, which gives the
        // district whose code, 110101, is checked at the end.
        dialogTap(R.id.tv_determine)
        assertEquals("北京市-北京市-东城区", text(R.id.tv_city))
        // A city without districts is picked by its own name and code.
        val cities = Gson().fromJson("""[{"id":"3","pid":"0","level":1,"name":"广东省","code":"440000"},
            {"id":"33","pid":"3","level":2,"name":"东莞市","code":"441900"}]""", Array<CityBean>::class.java)
        var picked = ""
        // This dialog is built directly from the two-entry list and never shown; its confirm
        // button is clicked through findViewById.
        SelectCityDialog(info, cities.toMutableList()).apply {
            setOnDetermineClickListener(object : SelectCityDialog.OnDetermineClickListener {
                override fun onDetermine(title: String, code: String) { picked = "$title $code" }
            })
        }.findViewById<View>(R.id.tv_determine).performClick()
        assertEquals("广东省-东莞市 441900", picked)

        tap(info, R.id.tv_nationality)
        dialogTap(R.id.tv_determine)
        assertEquals("中国", text(R.id.tv_nationality))
        tap(info, R.id.tv_people)
        // currentItem 1 selects the second entry of the wheel.
        dialog<SingleColumnSelectorDialog>().findViewById<WheelView>(R.id.options1).currentItem = 1
        dialogTap(R.id.tv_determine)
        assertEquals("蒙古族", text(R.id.tv_people))

        tap(info, R.id.tv_birthday)
        dialogTap(R.id.tv_determine)
        // The date picker starts on today's date, formatted as yyyy-MM-dd.
        assertEquals(SimpleDateFormat("yyyy-MM-dd").format(Date()), text(R.id.tv_birthday))
        tap(info, R.id.tv_paperwork)
        dialogTap(R.id.tv_determine)
        assertEquals("身份证号", text(R.id.tv_paperwork))
        // Characters 7 to 14 of this ID number are 20120315, so typing it changes the birthday to
        // 2012-03-15 and replaces the date picked above.
        info.findViewById<EditText>(R.id.ed_number).setText("330102201203150021")
        assertEquals("2012-03-15", text(R.id.tv_birthday))

        // A submit without the institution number uploads the avatar and stops; the avatar picked after it is the one sent.
        tap(info, R.id.tv_submit)
        assertTrue(AppHost.waitUntil { toast() == "请输入机构编号" })
        // A second, larger picture is picked after the failed submit; its bytes are what the
        // server must hand back.
        val avatar = pickAvatar("avatar2.png", 16)

        info.findViewById<EditText>(R.id.ed_institution_number).setText("KD2001")
        tap(info, R.id.tv_submit)
        next(MainActivity::class.java)
        val student = backend.student(phone)!!
        // photo holds the uploaded file's URL, which is fetched with a plain OkHttp call and
        // compared byte for byte with the second picture.
        assertTrue(student["photo"].toString().contains("/profile/upload/"))
        OkHttpClient().newCall(Request.Builder().url(student["photo"].toString()).build()).execute()
            .use { assertTrue(avatar.readBytes().contentEquals(it.body!!.bytes())) }
        // orgId 103 is what the backend stored for institution number KD2001.
        assertEquals("110101", student["pcdCode"])
        assertEquals("中国", student["country"])
        assertEquals("蒙古族", student["nation"])
        assertEquals("2012-03-15", student["birthDate"])
        assertEquals("330102201203150021", student["cardNumber"])
        assertEquals("103", student["orgId"])
    }

    @Test
    fun registerAndSkipTheProfile() {
        val phone = "13900000012"
        tap(registerUpToProfile(phone), R.id.tv_jump)
        next(MainActivity::class.java)
        // Skipping the profile leaves a nickname that masks the middle four digits: 13900000012
        // becomes 139****0012.
        assertEquals("139****0012", backend.student(phone)!!["nickname"])
        assertNull(backend.student(phone)!!["orgId"])
    }

    @Test
    fun resetAForgottenPassword() {
        tap(logInScreen().tvForget)
        val forget = next(ForgetPasswordActivity::class.java)
        forget.edPhone.setText(empty)
        forget.ed_image.setText(captcha { forget.uuid })
        tap(forget.tvCode)
        assertTrue(AppHost.waitUntil { !forget.tvCode.isEnabled })
        forget.edCode.setText(backend.lastSms(empty))
        forget.edPass.setText("xyz98765")
        tap(forget.tvLogIn)
        // A successful reset returns to the log-in screen with a toast.
        next(LogInActivity::class.java)
        assertEquals("密码重置成功，请重新登录", toast())
        // Logging in through AppHost.logIn with the new password shows that the reset reached the
        // backend.
        assertTrue(AppHost.logIn(empty, "xyz98765") is MainActivity)
    }

    @Test
    fun anExpiredSessionClearsTheLogInAndOpensTheLogInScreen() {
        val main = AppHost.logIn(full, password)
        // The backend drops the session, as when it expires.
        val token = MMKV.defaultMMKV().decodeString("user_token")!!
        // Posting to /logout with the stored token ends the session on the server while the app
        // still holds that token.
        OkHttpClient().newCall(Request.Builder().url(Url.baseUrl + "/logout").header("Authorization", token)
            .post(ByteArray(0).toRequestBody()).build()).execute().close()
        // Once the Mine tab is opened, the app is expected to clear both MMKV keys and start
        // LogInActivity.
        tap(main, R.id.l_mine)
        next(LogInActivity::class.java)
        assertNull(MMKV.defaultMMKV().decodeString("user_token"))
        assertNull(MMKV.defaultMMKV().decodeString("user_student"))
    }

    /** Logged in, the Mine tab, then its settings button. */
    private fun settings(phone: String): GeneralSettingsActivity {
        val main = AppHost.logIn(phone, password)
        tap(main, R.id.l_mine)
        // idle lets the Mine tab lay out, because tap needs iv_set to be shown.
        AppHost.idle()
        tap(main, R.id.iv_set)
        return next(GeneralSettingsActivity::class.java).also {
            // The settings screen shows the logged-in phone.
            assertEquals(phone, it.findViewById<TextView>(R.id.tv_number).text.toString())
        }
    }

    @Test
    fun logOut() {
        tap(settings(full), R.id.tv_log_out)
        // The result is not used: the call only fails the test when no LogoutDialog is showing.
        dialog<LogoutDialog>()
        dialogTap(R.id.tv_sure)
        next(LogInActivity::class.java)
        assertNull(MMKV.defaultMMKV().decodeString("user_token"))
    }

    @Test
    fun cancelTheAccount() {
        // l_logout opens the cancellation page, and that page's button raises the confirmation
        // dialog showing the phone.
        tap(settings(empty), R.id.l_logout)
        tap(next(LogoutActivity::class.java), R.id.tv_but)
        val dialog = dialog<CancelAccountDialog>()
        assertEquals("确认注销：$empty", dialog.findViewById<TextView>(R.id.tv_phone).text.toString())
        dialogTap(R.id.tv_logout)
        next(LogInActivity::class.java)
        // The student record is gone from the backend, not just logged out.
        assertNull(backend.student(empty))
        assertNull(MMKV.defaultMMKV().decodeString("user_token"))
    }

    @Test
    fun changePassword() {
        tap(settings(full), R.id.l_pass)
        val change = next(ChangePasswordActivity::class.java)
        change.findViewById<EditText>(R.id.ed_original).setText(password)
        change.findViewById<EditText>(R.id.ed_new).setText("pass7654")
        change.findViewById<EditText>(R.id.ed_confirm).setText("pass7654")
        tap(change, R.id.tv_submit)
        // The screen finishes itself when the change succeeds.
        assertTrue(AppHost.waitUntil { change.isFinishing })
        assertEquals("修改成功", toast())
        assertTrue(AppHost.logIn(full, "pass7654") is MainActivity)
    }

    @Test
    fun changePhoneNumber() {
        val fresh = "13900000013"
        tap(settings(full), R.id.l_number)
        val modify = next(ModifyPhoneActivity::class.java)
        val button = modify.findViewById<TextView>(R.id.tv_button)
        val code = modify.findViewById<EditText>(R.id.ed_code)

        // Step one checks the current number: a picture code, then an SMS to the old phone.
        modify.ed_image.setText(captcha { modify.uuid })
        val shown = modify.uuid
        tap(button)
        assertTrue(AppHost.waitUntil { backend.lastSms(full) != null && modify.findViewById<View>(R.id.tv_time).isShown })
        code.setText(backend.lastSms(full))
        // Typing the SMS code moves on without a further tap. The new-number row appears and a new
        // picture is loaded for step two.
        assertTrue(AppHost.waitUntil { modify.findViewById<View>(R.id.l_number).isShown && modify.uuid != shown })
        assertEquals(modify.getString(R.string.title_bind), button.text.toString())

        modify.findViewById<EditText>(R.id.ed_phone).setText(fresh)
        modify.ed_image.setText(captcha { modify.uuid })
        tap(button)
        // Step two sends the SMS to the new number, and typing that code finishes the screen with
        // no button tap.
        assertTrue(AppHost.waitUntil { backend.lastSms(fresh) != null && code.isShown })
        code.setText(backend.lastSms(fresh))
        assertTrue(AppHost.waitUntil { modify.isFinishing })
        assertEquals(fresh, backend.student(fresh)!!["phone"])
        // The old number no longer finds a student, and the cached user_data now holds the new
        // number.
        assertNull(backend.student(full))
        assertTrue(MMKV.defaultMMKV().decodeString("user_data")!!.contains(fresh))
    }
}
