/*
 * Pairs a subject id with its display name; both start as null.
 */
package com.meldevel.yiqiexa.ui.grade_text.bean

/**
 * One subject of an organisation. Both fields are vars because the find screen builds a "全部"
 * entry by hand.
 */
class SubjectOrgBean {
	var id: String? = null
	var name: String? = null
}
