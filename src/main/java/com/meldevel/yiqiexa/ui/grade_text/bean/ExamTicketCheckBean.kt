/*
 * Carries the check result in read-only nullable fields, every one kept as text, grade and fee
 * included.
 */
package com.meldevel.yiqiexa.ui.grade_text.bean

/**
 * Answer of the exam ticket check: the exam the ticket belongs to, its fee, subject and grade.
 */
class ExamTicketCheckBean {
	val examId: String? = null
	val fee: String? = null
	val subjectName: String? = null
	val subjectId: String? = null
	val grade: String? = null
}
