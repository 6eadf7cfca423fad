/*
 * Detail record for one info item whose fields are fixed val nulls, except collection, the only
 * var, which callers can flip after loading.
 */
package com.meldevel.yiqiexa.ui.grade_text.bean

class ExamInfoDetailsBean {
	val id: String? = null
	val title: String? = null
	val typeId: Int? = null
	val typeName: String? = null
	/**
	 * Numeric here, while ArchiveRelationBean keeps subjectId as a String.
	 */
	val subjectId: Int? = null
	val subjectName: String? = null
	val grade: Int? = null
	val isExam: Int? = null
	val tag: Any? = null
	val collectCount: Int? = null
	val orgId: Int? = null
	val orgIdList: Any? = null
	val orgName: String? = null
	val content: String? = null
	val intro: String? = null
	val duration: Int? = null
	val thumbnail: String? = null
	val createDate: String? = null
	val createBy: String? = null
	val modifyDate: String? = null
	val modifyBy: String? = null
	val remarks: Any? = null
	val isExhibition: Int? = null
	val delFlag: Int? = null
	var collection: Boolean? = null
}
