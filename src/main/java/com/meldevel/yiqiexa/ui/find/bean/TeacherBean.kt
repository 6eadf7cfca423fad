/*
 * Carries one teacher row in read-only fields that start as null, so every reader must allow for a
 * missing value.
 */
package com.meldevel.yiqiexa.ui.find.bean

/**
 * One teacher of /system/teacher/list. level is "1" to "4" (primary to super); photo is the
 * avatar's address; id opens the teacher's detail.
 */
class TeacherBean {
    val id: String? = null
    val photo: String? = null
    val name: String? = null
    val subject: String? = null
    val level: String? = null
}
