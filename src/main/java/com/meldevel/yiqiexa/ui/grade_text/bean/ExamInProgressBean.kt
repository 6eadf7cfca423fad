/*
 * Read-only record of an exam plus a student's subject, grade and status fields. Each val starts
 * null and cannot be reassigned from Kotlin, so filled values must come from direct field writes
 * such as reflection.
 */
package com.meldevel.yiqiexa.ui.grade_text.bean

class ExamInProgressBean {
	val viewDetail: String? = null
	val studentSubjectName: String? = null
	val bmEndTime: String? = null
	val bmCount: Int? = null
	val ksStatus: Int? = null
	val orgAddress: String? = null
	val type: String? = null
	val delFlag: Int? = null
	val subjectType: Int? = null
	val maxCount: Int? = null
	val subjectId: String? = null
	val orgId: String? = null
	val number: String? = null
	val payType: String? = null
	val rejectReason: String? = null
	val studentSubjectGrade: String? = null
	val studentStatus: Int? = null
	val bmBeginTime: String? = null
	val id: String? = null
	val ksStartTime: String? = null
	val approvalBy: String? = null
	/**
	 * Unlike subjectId, typed Any?, so callers must check its runtime type before treating it as
	 * text.
	 */
	val subjectName: Any? = null
	val createDate: String? = null
	val modifyBy: Any? = null
	val orgName: String? = null
	val question: String? = null
	val modifyDate: Any? = null
	val attachOrgName: String? = null
	val checkDate: String? = null
	val createBy: String? = null
	val ksStopTime: String? = null
	val psStatus: Int? = null
	val name: String? = null
	val stuCount: Int? = null
	val remarks: Any? = null
}
