package com.meldevel.yiqiexa.ui.find.bean

/**
 * Detail of one teacher from /system/teacher/{id}; level as in TeacherBean.
 */
class TeacherInfoBean {
    val name: String? = null
    val subject: String? = null
    val level: String? = null
}
