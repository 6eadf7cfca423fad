/*
 * Carries one teacher's detail in read-only fields that start as null; readers must handle any of
 * them being absent.
 */
package com.meldevel.yiqiexa.ui.find.bean

/**
 * Detail of one teacher from /system/teacher/{id}; level and photo as in TeacherBean, intro the
 * teacher's introduction.
 */
class TeacherInfoBean {
    val name: String? = null
    val subject: String? = null
    val level: String? = null
    val photo: String? = null
    val intro: String? = null
}
