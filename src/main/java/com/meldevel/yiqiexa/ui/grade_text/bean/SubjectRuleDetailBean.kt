/*
 * Carries one rule as two read-only Int fields that start as null, so readers must allow for
 * either being missing.
 */
package com.meldevel.yiqiexa.ui.grade_text.bean

/**
 * Rule of a subject and grade: duration is the exam length in minutes, subjectType picks the
 * exam flow (11 recite, 13 piano, 14 guqin, others plain).
 */
class SubjectRuleDetailBean {
	val duration: Int? = null
	val subjectType: Int? = null
}
