/*
 * One row of an info list; data fields are null-initialized vals, while collection and isSelect
 * are vars the list can change per row.
 */
package com.meldevel.yiqiexa.ui.grade_text.bean

class ExamInfoListBean {
	val id: String? = null
	val title: String? = null
	val typeId: Int? = null
	val typeName: String? = null
	val subjectId: Long? = null
	val subjectName: String? = null
	val grade: Int? = null
	val isExam: Int? = null
	val tag: Any? = null
	val collectCount: Int? = null
	val orgId: Long? = null
	val orgIdList: Any? = null
	val orgName: String? = null
	val content: String? = null
	val intro: Any? = null
	val duration: Int? = null
	val thumbnail: String? = null
	val createDate: String? = null
	val createBy: String? = null
	val modifyDate: String? = null
	val modifyBy: String? = null
	val remarks: Any? = null
	val isExhibition: Int? = null
	val delFlag: Any? = null
	var collection: Boolean? = null
	/**
	 * Non-null and false by default, so every new row starts unselected.
	 */
	var isSelect = false
}
