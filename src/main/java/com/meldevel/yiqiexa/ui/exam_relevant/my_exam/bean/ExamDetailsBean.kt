/*
 * Holds one exam's detail as a tree: top-level exam fields plus nested classes for the student's
 * entry, result, order, questions and judgements. Every field is a nullable val that stays null
 * unless the JSON parser fills it, so any part may be absent and readers must allow for that.
 */
package com.meldevel.yiqiexa.ui.exam_relevant.my_exam.bean

/**
 * Detail of one exam for the signed-in student: the exam itself, the student's entry
 * (examStudent), the result (examResult), the order (examOrders), the chosen questions and the
 * examiners' judgements.
 */
class ExamDetailsBean {
	val orgId: String? = null
	val name: String? = null
	val number: String? = null
	val type: String? = null
	val ksStatus: Int? = null
	val orgName: String? = null
	val orgAddress: String? = null
	val ksStartTime: String? = null
	val ksStopTime: String? = null
	val attachOrgName: String? = null
	val examStudent: ExamStudentDTO? = null
	val examResult: ExamResultDTO? = null
	val examOrders: ExamOrdersDTO? = null
	val examQuestions: List<ExamQuestionsDTO>? = null
	val examJudge: List<ExamJudgeDTO>? = null

	class ExamStudentDTO {
		val subjectId: String? = null
		val subjectName: String? = null
		val grade: Int? = null
		/**
		 * Check-in time, "yyyy-MM-dd HH:mm:ss"; empty until the student has checked in.
		 */
		val checkDate: String? = null
		val recount: Int? = null
		val question: Int? = null
	}

	class ExamResultDTO {
		val result: String? = null
		val detail: String? = null
	}

	class ExamOrdersDTO {
		val number: String? = null
	}

	/**
	 * ReciteExamActivity also uses Gson to parse a JSON array of these from its questionList
	 * extra, for ExamQuestionsDialog.
	 */
	class ExamQuestionsDTO {
		val id: String? = null
		val title: String? = null
		/**
		 * 1 when content holds a JSON array of files (pictures).
		 */
		val typeId: Int? = null
		val content: String? = null
		val remarks: String? = null
		val tag: String? = null
		val isCheck: Int? = null
	}

	class ExamJudgeDTO {
		val comment: String? = null
		val status: String? = null
		val teaName: String? = null
	}
}
