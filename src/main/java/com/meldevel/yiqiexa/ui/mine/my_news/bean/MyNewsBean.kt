/*
 * Holds one message; only status can change after reading, and a null status is neither unread nor
 * read.
 */
package com.meldevel.yiqiexa.ui.mine.my_news.bean

/**
 * One message of the student's list. status: 0 unread, 1 and 2 read; it is a var because the
 * screen marks rows read locally. typeId 5 carries an exchange code in remarks.
 */
class MyNewsBean {
    val id: String? = null
    var status: Int? = null
    val title: String? = null
    val content: String? = null
    val createDate: String? = null
    val typeId: Int? = null
    val remarks: String? = null
}
