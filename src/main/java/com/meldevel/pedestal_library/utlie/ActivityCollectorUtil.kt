/*
 * Single process-wide list holding strong references to activities; remove drops only the first
 * equal entry, so an activity added twice needs two removals.
 */
package com.meldevel.pedestal_library.utlie

import android.app.Activity

/**
 * Activity栈管理: every base activity adds itself in onCreate and removes itself in onDestroy.
 */
object ActivityCollectorUtil {
    private val activities = ArrayList<Activity>()

    fun addActivity(activity: Activity) {
        activities.add(activity)
    }

    fun removeActivity(activity: Activity) {
        activities.remove(activity)
    }
}
