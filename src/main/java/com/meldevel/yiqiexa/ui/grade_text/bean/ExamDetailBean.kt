/*
 * Mutable holder for one exam's details. Every property is a nullable var that defaults to null,
 * so an instance starts empty and callers may fill or change any field.
 */
package com.meldevel.yiqiexa.ui.grade_text.bean

class ExamDetailBean {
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
		 * Typed Any?, so it accepts a value of any type, and readers must check that type before
		 * use.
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
		var subjectType: Any? = null
		/**
		 * Null when no subject list was set; each entry carries its own examId, subjectId and
		 * subjectName strings.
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
