/*
 * Stateless string helpers for URLs, masked phone numbers, ID-number details, two-digit padding
 * and the clipboard.
 */
package com.meldevel.pedestal_library.utlie

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import java.util.Calendar

/**
 * 字符串工具
 */
object StringUtil {

    /**
     * 图片/文件地址由http换为https; null gives an empty string
     */
    fun replaceHttp(url: String?): String {
        if (url == null) return ""
        // Case-sensitive: only the lowercase 7-character prefix is replaced, and an upper-case
        // prefix or any other scheme is returned unchanged.
        return if (url.startsWith("http://")) "https://" + url.substring(7) else url
    }

    /**
     * 手机号中间四位隐藏: 13812345678 gives 138****5678; a shorter string is returned as is
     */
    fun hintTelePhone(phone: String): String {
        if (phone.length < 11) return phone
        // Keeps indices 0 to 2 and everything from index 7 on, so a 12-character string keeps its
        // last 5.
        return phone.substring(0, 3) + "****" + phone.substring(7)
    }

    /**
     * 从18位身份证号取出生日 (key "birthday", yyyy-MM-dd), 年龄 ("age", whole years today) and
     * 性别 ("sex", 男 for an odd 17th digit, 女 for an even one). The number must already be valid.
     */
    fun getBirthdayAgeSex(idCard: String): Map<String, String> {
        val map = HashMap<String, String>()
        val year = idCard.substring(6, 10)
        val month = idCard.substring(10, 12)
        val day = idCard.substring(12, 14)
        map["birthday"] = "$year-$month-$day"

        val now = Calendar.getInstance()
        var age = now.get(Calendar.YEAR) - year.toInt()
        // Calendar.MONTH counts from 0, hence the +1 before comparing with the 1-based month in
        // the number.
        val nowMonth = now.get(Calendar.MONTH) + 1
        // Before the birthday in the current year, one year less.
        if (nowMonth < month.toInt() || (nowMonth == month.toInt() && now.get(Calendar.DAY_OF_MONTH) < day.toInt())) {
            // Born in month 8, today in month 5 of a year 24 later: age 24 becomes 23.
            age--
        }
        map["age"] = age.toString()
        // Index 16 is the 17th character; the check character at index 17 plays no part.
        map["sex"] = if ((idCard[16] - '0') % 2 == 1) "男" else "女"
        return map
    }

    /**
     * 两位补零: 5 gives "05", 12 gives "12"
     */
    fun zeroFilling(num: Int): String {
        // Only 0 to 9 get the leading zero; 100 stays "100".
        return if (num < 10) "0$num" else num.toString()
    }

    /**
     * 复制到剪贴板
     */
    fun copy(context: Context, text: String) {
        val manager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        manager.setPrimaryClip(ClipData.newPlainText("text", text))
    }
}
