/*
 * Holds one archive record's fields, every one nullable and initialized to null. All are declared
 * val, so Kotlin code cannot assign them, and values can only arrive through something that writes
 * fields directly, such as reflection.
 */
package com.meldevel.yiqiexa.ui.grade_text.bean

class ArchiveRelationBean {
	val id: Int? = null
	val title: String? = null
	val typeId: Int? = null
	val typeName: String? = null
	val subjectId: String? = null
	val subjectName: String? = null
	val grade: Int? = null
	val isExam: Int? = null
	val tag: String? = null
	val collectCount: Int? = null
	val orgId: String? = null
	val orgIdList: Any? = null
	val orgName: String? = null
	val content: String? = null
	val intro: String? = null
	val duration: Int? = null
	val thumbnail: String? = null
	val createDate: String? = null
	val createBy: String? = null
	val modifyDate: Any? = null
	val modifyBy: Any? = null
	val remarks: Any? = null
	val isExhibition: Int? = null
	val delFlag: Int? = null
	val collection: Any? = null
}
