/*
 * Shared by every test: it holds the current test's backend server and launches activities through
 * Robolectric. It keeps their controllers so stop can take them down newest first, and it follows
 * the intents the app starts as the system would. waitUntil alternates running the main looper's
 * queued work with short sleeps, which is how replies from other threads reach the UI. start must
 * run before backend is read, and stop must run after each test.
 */
package com.meldevel.yiqiexa

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import backend.BackendServer
import com.meldevel.pedestal_library.MyApplication
import com.meldevel.pedestal_library.parent_class.BaseNoModelActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * The host's part, for the start command and the tests: the backend stand-in on loopback, activities launched from
 * the intents the app starts, the main looper run while the app waits on the network, and the screen read back.
 */
object AppHost {
    lateinit var backend: BackendServer
    /**
     * Every launch appends its controller here; stop walks the list in reverse.
     */
    private val controllers = ArrayList<ActivityController<out Activity>>()

    val app: MyApplication get() = RuntimeEnvironment.getApplication() as MyApplication

    fun start(): BackendServer {
        backend = BackendServer.start()
        return backend
    }

    fun stop() {
        // runCatching lets teardown go on when one activity throws during a life-cycle step.
        controllers.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        controllers.clear()
        backend.stop()
    }

    /** The billing stand-in's payment, by the test's own call: pays a seeded account's orders for these exams. */
    fun pay(phone: String, vararg examIds: Long) =
        examIds.forEach { backend.markOrderPaid((backend.registration(phone, it)!!["examOrders"] as Map<*, *>)["id"]!!) }

    fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): T {
        // setup() takes the activity through create, start, post-create, resume and becoming
        // visible.
        val controller = Robolectric.buildActivity(cls, intent ?: Intent(app, cls)).setup()
        controllers.add(controller)
        // idle runs the work the activity posted while starting up, before it is returned.
        idle()
        return controller.get()
    }

    /** Launches the next activity that the app started, as the system would; null when it started none. */
    fun follow(): Activity? {
        // follow waits up to 3 seconds. If the app started nothing, nextStartedActivity is null
        // and follow returns null.
        waitUntil(3000) { shadowOf(app).peekNextStartedActivity() != null }
        val intent = shadowOf(app).nextStartedActivity ?: return null
        // An explicit component is used as it is; an implicit intent is resolved through the
        // package manager.
        val cls = intent.component?.className
            ?: app.packageManager.resolveActivity(intent, 0)?.activityInfo?.name ?: return null
        @Suppress("UNCHECKED_CAST")
        return launch(Class.forName(cls) as Class<Activity>, intent)
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until [done] holds, while the app's requests go to the backend on other threads. */
    fun waitUntil(timeoutMs: Long = 10000, done: () -> Boolean): Boolean {
        // With the default 10 seconds and 20 ms sleeps, this checks done about 500 times.
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            idle()
            if (done()) return true
            Thread.sleep(20)
        }
        // One last idle and check after the deadline counts a reply that arrived during the final
        // sleep.
        idle()
        return done()
    }

    /** The visible texts of a view tree, top to bottom. */
    fun texts(view: View): List<String> {
        // A view that is invisible or gone hides its whole subtree.
        if (view.visibility != View.VISIBLE) return emptyList()
        val out = ArrayList<String>()
        if (view is TextView) {
            val text = view.text?.toString().orEmpty()
            val hint = view.hint?.toString().orEmpty()
            // An empty EditText reports its hint in brackets instead, so a hint of Phone becomes
            // [Phone].
            if (text.isNotBlank()) out.add(text) else if (view is EditText && hint.isNotBlank()) out.add("[$hint]")
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) out.addAll(texts(view.getChildAt(i)))
        return out
    }

    fun screen(activity: Activity): String {
        // The custom title bar's text is used when it is shown; otherwise the activity's window
        // title is used.
        val title = (activity as? BaseNoModelActivity)?.tvTitle?.takeIf { it.isShown }?.text
            ?: activity.title
        val body = texts(activity.window.decorView).joinToString(" | ")
        return "${activity.javaClass.simpleName} — $title\n  $body"
    }

    /**
     * Logs in as the user does, through the app's LogInActivity (agreeing to the terms when asked, ticking the
     * consent, phone and password), and opens the main screen the app then starts. Activities the app started
     * before and nobody followed are dropped, so that the one returned is the main screen.
     */
    fun logIn(
        phone: String, password: String,
        logIn: com.meldevel.yiqiexa.ui.log_in.LogInActivity = shadowOf(app).clearNextStartedActivities()
            .let { launch(com.meldevel.yiqiexa.ui.log_in.LogInActivity::class.java) }
    ): Activity {
        // The terms are agreed to only if their dialog is showing, so a launch after an earlier
        // agreement also works.
        org.robolectric.shadows.ShadowDialog.getShownDialogs().filterIsInstance<com.meldevel.yiqiexa.ui.log_in.dialog.AgreementDialog>()
            .lastOrNull { it.isShowing }?.findViewById<View>(R.id.tv_agree)?.performClick()
        logIn.edPhone.setText(phone)
        logIn.edPass.setText(password)
        logIn.tvPrivacy.performClick()
        logIn.tvLogIn.performClick()
        // A finishing log-in screen marks success; on failure, the latest toast goes into the
        // message.
        check(waitUntil { logIn.isFinishing }) { "log-in failed: ${org.robolectric.shadows.ShadowToast.getTextOfLatestToast()}" }
        return follow()!!
    }

    /** The controller of an activity launched here, to take it through its life cycle (e.g. pause and resume). */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> controllerOf(activity: T): ActivityController<T> = controllers.first { it.get() === activity } as ActivityController<T>
}
