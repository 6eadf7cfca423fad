/*
 * Runs the app from its launch screen for a manual run and prints each screen it reaches. After
 * launching LaunchActivity it clicks the guide's skip link when present, then keeps taking
 * activities from AppHost.follow() until that gives null. If start.phone is set and a
 * LogInActivity is reached, it logs in with start.password (empty when unset), prints the next
 * screen and stops. AppHost.stop() sits in finally, so the host is stopped even when a step
 * throws.
 */
package com.meldevel.yiqiexa

import android.app.Activity
import android.widget.TextView
import com.meldevel.yiqiexa.ui.launch.LaunchActivity
import com.meldevel.yiqiexa.ui.log_in.LogInActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start command (README): the app in Robolectric as its host runs it, against the backend stand-in on
 * loopback. MyApplication is created from the manifest, LaunchActivity is launched, and each screen it reaches is
 * printed. Not part of the test run; `mvn test -Dtest=StartApp`, and with
 * `-Dstart.phone=13800000001 -Dstart.password=abc123456` it logs in there and prints the main screen.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        AppHost.start()
        try {
            var activity: Activity? = AppHost.launch(LaunchActivity::class.java)
            println(AppHost.screen(activity!!))
            // On a first run the guide waits for the user: skip it as the user would.
            activity.findViewById<TextView>(R.id.tv_jump)?.performClick()
            while (true) {
                activity = AppHost.follow() ?: break
                // The condition is always false, so this can only end at its 2000 ms limit: it is
                // a fixed pause before the screen is printed.
                AppHost.waitUntil(2000) { false }
                println(AppHost.screen(activity))
                // -Dstart.phone=.. -Dstart.password=..: the user logs in on the log-in screen.
                val phone = System.getProperty("start.phone")
                if (activity is LogInActivity && phone != null) {
                    activity = AppHost.logIn(phone, System.getProperty("start.password").orEmpty(), activity)
                    AppHost.waitUntil(3000) { false }
                    println(AppHost.screen(activity))
                    break
                }
            }
        } finally {
            AppHost.stop()
        }
    }
}
