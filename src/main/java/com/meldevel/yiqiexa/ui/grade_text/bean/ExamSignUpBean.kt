/*
 * Mutable holder for an exam's sign-up data, with every property a nullable var starting at null.
 * It matches ExamDetailBean field for field, except that subjectType is a String here instead of
 * Any?.
 */
package com.meldevel.yiqiexa.ui.grade_text.bean

class ExamSignUpBean {
		var id: String? = null
		var idList: Any? = null
		var name: String? = null
		var number: String? = null
		var type: String? = null
		var payType: String? = null
		var subjectName: String? = null
		var bmBeginTime: String? = null
		var bmEndTime: String? = null
		var ksStartTime: String? = null
		var ksStopTime: String? = null
		var stuCount: Int? = null
		var maxCount: Int? = null
		var bmCount: Int? = null
		var orgId: String? = null
		var orgIdList: Any? = null
		var orgName: String? = null
		var orgAddress: String? = null
		var attachOrgName: String? = null
		var ksStatus: Int? = null
		/**
		 * Typed Any?, so its runtime type must be checked before use.
		 */
		var ksStatusStr: Any? = null
		var rejectReason: String? = null
		var approvalBy: String? = null
		var psStatus: Int? = null
		var viewDetail: String? = null
		var createDate: String? = null
		var createBy: String? = null
		var modifyDate: Any? = null
		var modifyBy: Any? = null
		var remarks: Any? = null
		var delFlag: Int? = null
		var subjectType: String? = null
		/**
		 * Null until set; each nested entry holds createDate, examId, subjectId and subjectName
		 * strings plus an untyped remarks value.
		 */
		var refExamSubjectList: List<RefExamSubjectListDTO>? = null

		class RefExamSubjectListDTO {
			var createDate: String? = null
			var examId: String? = null
			var remarks: Any? = null
			var subjectId: String? = null
			var subjectName: String? = null
		}
}
