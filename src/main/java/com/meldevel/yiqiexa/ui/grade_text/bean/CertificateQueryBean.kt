/*
 * Carries one certificate row in read-only nullable fields; grade and status are numbers here, so
 * a missing one is null rather than zero.
 */
package com.meldevel.yiqiexa.ui.grade_text.bean

/**
 * One certificate of /system/student/certificate/list/{studentId}. status: 0 pending,
 * 1 verified, 2 refused (reasons then says why).
 */
class CertificateQueryBean {
	val id: String? = null
	val subjectName: String? = null
	val grade: Int? = null
	val createDate: String? = null
	val attachOrgName: String? = null
	val orgName: String? = null
	val status: Int? = null
	val reasons: String? = null
}
