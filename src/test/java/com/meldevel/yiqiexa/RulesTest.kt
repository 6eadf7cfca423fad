/*
 * Checks the text and time rules of CheckUtil, StringUtil and TimeUtil with plain JUnit and no
 * Android runtime. Resident IDs are built here rather than typed in. [body] gives 17 digits and
 * [id] appends the computed check character. Each case can then vary only the part under test: the
 * date, the sequence or the check character.
 */
package com.meldevel.yiqiexa

import com.meldevel.pedestal_library.utlie.CheckUtil
import com.meldevel.pedestal_library.utlie.StringUtil
import com.meldevel.pedestal_library.utlie.TimeUtil
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules of CheckUtil, TimeUtil and StringUtil that the screens rely on. */
class RulesTest {

    /** An 18-digit resident ID: the 17 digits and the check character of ISO 7064 MOD 11-2. */
    private fun id(body: String): String {
        // Each digit is folded in as (p + digit) * 2 mod 11, so p always stays in 0..10.
        var p = 0
        for (c in body) p = (p + (c - '0')) * 2 % 11
        // p = 1 gives 0, p = 0 gives 1, and p = 2 gives 10, which is written as X.
        val check = (12 - p) % 11
        return body + if (check == 10) "X" else check.toString()
    }

    /**
     * Region 110105, the 8-digit birth date and a 3-digit sequence make the 17 digits that [id]
     * needs.
     */
    private fun body(birth: Calendar, sequence: String) =
        "110105" + SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(birth.time) + sequence

    @Test
    fun passwordIsSixToSixteenLettersAndDigitsWithBoth() {
        // Accepted: six and nine mixed characters, and sixteen mixed-case letters with digits.
        // Refused in turn: five, seventeen, digits only, letters only, a space, an underscore and
        // empty.
        listOf("abc123", "abc123456", "A1f7C8v4E5h8X5n1").forEach { assertTrue(it, CheckUtil.isAccordWithPass(it)) }
        listOf("abc12", "A1f7C8v4E5h8X5n1i", "12345678", "abcdefgh", "abc 12345", "abc_12345", "")
            .forEach { assertFalse(it, CheckUtil.isAccordWithPass(it)) }
    }

    @Test
    fun idCardNeedsARealBirthDateAndTheRightCheckDigit() {
        // Sequences 00 to 99 on 31 December 1949 give many different check characters, so the
        // check must be computed, not matched to one case.
        val valid = (0..99).map { id("110105194912310" + "%02d".format(it)) }
        valid.forEach { assertTrue(it, CheckUtil.isIDCard(it)) }
        // The first of 1000 bodies whose check comes out as X is taken, and its lowercase form
        // must pass too.
        val x = (0..999).map { id("11010519491231" + "%03d".format(it)) }.first { it.endsWith("X") }
        assertTrue(CheckUtil.isIDCard(x) && CheckUtil.isIDCard(x.lowercase()))
        valid.forEach { good ->
            val wrong = good.dropLast(1) + if (good.last() == '9' || good.last() == 'X') '0' else good.last() + 1
            assertFalse(wrong, CheckUtil.isIDCard(wrong))
        }
        assertFalse("30 February", CheckUtil.isIDCard(id("11010519490230001")))
        assertFalse("13th month", CheckUtil.isIDCard(id("11010519491331001")))
        // One short, one long, a letter other than X as the check, and empty all fail.
        listOf(id("11010519491231001").drop(1), id("11010519491231001") + "1", "11010519491231001A", "")
            .forEach { assertFalse(it, CheckUtil.isIDCard(it)) }
    }

    @Test
    fun birthdayAgeAndSexComeFromTheIdNumber() {
        // Someone born exactly 20 years ago today counts as 20, and the odd sequence 001 gives
        // male.
        val today20 = Calendar.getInstance().apply { add(Calendar.YEAR, -20) }
        val male = StringUtil.getBirthdayAgeSex(id(body(today20, "001")))
        assertEquals(SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(today20.time), male["birthday"])
        assertEquals("20" to "男", male["age"] to male["sex"])
        // Someone born 20 years ago tomorrow has not had the birthday yet, so the age is 19; the
        // even sequence 002 gives female.
        val tomorrow20 = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 1); add(Calendar.YEAR, -20) }
        val female = StringUtil.getBirthdayAgeSex(id(body(tomorrow20, "002")))
        assertEquals("19" to "女", female["age"] to female["sex"])
        // 29 February of the leap year 2004 is a real date and comes back as yyyy-MM-dd.
        assertEquals("2004-02-29", StringUtil.getBirthdayAgeSex(id("11010520040229002"))["birthday"])
    }

    @Test
    fun examTimesAndCountdowns() {
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
        // Entry to an exam closes duration + 5 minutes after checkDate.
        assertEquals(format.parse("2024-05-01 11:05:00")!!.time, TimeUtil.getTimeStamp("2024-05-01 10:00:00", 65))
        // The minutes are added to checkDate, so 23:30 plus 65 crosses midnight to 00:35 the next
        // day.
        assertEquals(format.parse("2024-05-02 00:35:00")!!.time, TimeUtil.getTimeStamp("2024-05-01 23:30:00", 65))
        val at = Calendar.getInstance().apply { set(2024, Calendar.MAY, 1, 21, 5, 7); set(Calendar.MILLISECOND, 45) }
        // The stamp is yyyyMMddHHmmssSSS, so 45 ms is padded to 045 and the result has 17 digits.
        assertEquals("20240501210507045", TimeUtil.getMillon(at.timeInMillis))
        // 3725 s is 1 h 2 min 5 s, and 36000 s is exactly 10 h, so hours take two digits.
        assertEquals(listOf("00:00:00", "00:00:59", "00:01:00", "01:02:05", "10:00:00"),
            listOf(0L, 59L, 60L, 3725L, 36000L).map { TimeUtil.secondsToTime(it) })
    }

    @Test
    fun textHelpers() {
        // An 11-digit number keeps its first 3 and last 4 digits and masks the middle 4; the
        // 7-digit one comes back unchanged.
        assertEquals("138****5678", StringUtil.hintTelePhone("13812345678"))
        assertEquals("1381234", StringUtil.hintTelePhone("1381234"))
        assertEquals(listOf("00", "05", "10", "59"), listOf(0, 5, 10, 59).map { StringUtil.zeroFilling(it) })
        // Only the http scheme is rewritten; https passes as it is, and null gives an empty
        // string.
        assertEquals("https://host/files/a.png", StringUtil.replaceHttp("http://host/files/a.png"))
        assertEquals("https://host/files/a.png", StringUtil.replaceHttp("https://host/files/a.png"))
        assertEquals("", StringUtil.replaceHttp(null))
    }
}
