/*
 * Stateless format checks for passwords and 18-character resident ID numbers; each returns false
 * on any mismatch and never throws.
 */
package com.meldevel.pedestal_library.utlie

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * 格式校验
 */
object CheckUtil {
    // 加权因子 and 校验码 of the 18-digit resident ID number (GB 11643)
    private val ID_WEIGHTS = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
    private const val ID_CHECK_CODES = "10X98765432"

    /**
     * 密码格式: 6 to 16 characters of letters and digits, with at least one of each
     */
    fun isAccordWithPass(pass: String): Boolean {
        // The two lookaheads reject strings made only of digits or only of letters: "abc123"
        // passes, "123456" and "abcdef" fail, "ab12" is too short.
        return Regex("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,16}$").matches(pass)
    }

    /**
     * 18位身份证号校验: the 17 digits, a real birth date at places 7 to 14, and the check digit
     * (X in either case) that the weighted sum mod 11 gives.
     */
    fun isIDCard(idCard: String): Boolean {
        if (!Regex("^\\d{17}[0-9Xx]$").matches(idCard)) return false
        val format = SimpleDateFormat("yyyyMMdd", Locale.CHINA)
        // Strict parsing rejects impossible dates such as month 13 or day 32 instead of rolling
        // them over.
        format.isLenient = false
        try {
            format.parse(idCard.substring(6, 14))
        } catch (e: ParseException) {
            return false
        }
        var sum = 0
        for (i in 0 until 17) {
            sum += (idCard[i] - '0') * ID_WEIGHTS[i]
        }
        // Both sides are compared in upper case, so x equals X; a weighted sum of 24 gives 24 % 11
        // = 2, and index 2 holds X.
        return ID_CHECK_CODES[sum % 11] == idCard[17].uppercaseChar()
    }
}
