/*
 * Conversions between date strings, millisecond stamps and hour-minute-second text. Parsing and
 * formatting of dates use the device's default time zone.
 */
package com.meldevel.pedestal_library.utlie

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 时间工具
 */
object TimeUtil {

    /**
     * 时间 "yyyy-MM-dd HH:mm:ss" 加上分钟数后的毫秒时间戳: "2024-05-01 10:00:00" and 65 give the
     * stamp of 11:05:00 that day
     */
    fun getTimeStamp(date: String, minutes: Int): Long {
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
        // parse throws ParseException on text it cannot read; 65 minutes add 3,900,000 ms.
        return format.parse(date)!!.time + minutes * 60 * 1000L
    }

    /**
     * 毫秒时间戳转为 yyyyMMddHHmmssSSS, e.g. for file names
     */
    fun getMillon(time: Long): String {
        return SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA).format(Date(time))
    }

    /**
     * 秒数转为 HH:mm:ss: 3725 gives "01:02:05"
     */
    fun secondsToTime(seconds: Long): String {
        val hour = seconds / 3600
        val minute = seconds % 3600 / 60
        val second = seconds % 60
        // Hours are not capped at 24: 90000 seconds give "25:00:00".
        return String.format(Locale.CHINA, "%02d:%02d:%02d", hour, minute, second)
    }
}
