/*
 * Holds one exam record as plain mutable properties. Every property is nullable and starts at
 * null, so any field missing from the source data stays null.
 */
package com.meldevel.yiqiexa.ui.exam_relevant.my_exam.bean

class MyExamBean {
    var id: String? = null
    var name: String? = null
    var number: String? = null
    var type: String? = null
    var stuCount: Int? = null
    var bmCount: Int? = null
    var maxCount: Int? = null
    /**
     * The sign-up and exam times are kept as raw strings, and nothing here parses them.
     */
    var bmBeginTime: String? = null
    var bmEndTime: String? = null
    var ksStartTime: String? = null
    var ksStopTime: String? = null
    var payType: String? = null
    /**
     * These status fields are bare Int codes, and no meaning is attached to their values in this
     * class.
     */
    var psStatus: Int? = null
    var ksStatus: Int? = null
    var studentStatus: Int? = null
    var resultStatus: Int? = null
    var rejectReason: String? = null
    var approvalBy: String? = null
    var subjectId: String? = null
    var question: String? = null
    var viewDetail: String? = null

    var orgId: String? = null
    var orgName: String? = null
    var orgAddress: String? = null
    var attachOrgName: String? = null
    var delFlag: Int? = null
    var subjectType: Int? = null
    var createDate: String? = null
    var createBy: String? = null
    /**
     * Fields typed Any? accept any value or null, so readers must check or cast before using them.
     */
    var modifyDate: Any? = null
    var modifyBy: Any? = null
    var remarks: Any? = null
    var subjectName: Any? = null
    var studentSubjectName: String? = null
    var studentSubjectGrade: Int? = null
    var result: Any? = null
    var score: Any? = null
    var resultId: Any? = null
}
