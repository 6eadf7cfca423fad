/*
 * Carries one campus in read-only nullable fields; isCurrent can be null, which is neither true
 * nor false.
 */
package com.meldevel.yiqiexa.ui.grade_text.bean

/**
 * One campus the student is bound to. isCurrent marks the one in use; attachOrg is the
 * certification unit it belongs to.
 */
class StudentCampusBean {
	val id: String? = null
	val simpleName: String? = null
	val isCurrent: Boolean? = null
	val attachOrg: String? = null
}
