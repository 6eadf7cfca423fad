/*
 * Process-wide click gate built on one shared timestamp.
 */
package com.meldevel.pedestal_library.utlie

/**
 * 防止重复点击
 */
object ClickUtils {
    private const val MIN_CLICK_DELAY_TIME = 1000L
    /**
     * Shared by every caller, so a click accepted on one screen blocks clicks on any other screen
     * for a second.
     */
    private var lastClickTime = 0L

    /**
     * True when at least a second has passed since the last accepted click, so the click may go
     * on; a rejected click does not move the time.
     */
    fun isFastClick(): Boolean {
        val curClickTime = System.currentTimeMillis()
        return if (curClickTime - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = curClickTime
            true
        } else false
    }
}
