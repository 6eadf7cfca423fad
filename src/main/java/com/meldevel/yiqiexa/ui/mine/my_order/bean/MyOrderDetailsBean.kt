/*
 * Holds one order's detail as mutable nullable fields, with two nested holders for the exam and
 * the student. Either holder may be null, so readers go through safe calls.
 */
package com.meldevel.yiqiexa.ui.mine.my_order.bean

/**
 * Detail of one order from /exam/orders/{id}, with the exam (examInfo) and the student
 * (studentInfo) it is for. status 0 is unpaid, 2 paid; payType "0" is an exchange code.
 * createDate is "yyyy-MM-dd HH:mm:ss".
 */
class MyOrderDetailsBean {
    var number: String? = null
    var grade: Int? = null
    var payAmount: Double? = null
    var status: Int? = null
    var payType: String? = null
    var createDate: String? = null
    /**
     * createDateString is a separate text field beside createDate; nothing here derives one from
     * the other.
     */
    var createDateString: String? = null
    var subjectName: String? = null
    var examInfo: ExamInfoDTO? = null
    var studentInfo: StudentInfoDTO? = null

    class ExamInfoDTO {
        var name: String? = null
        var type: String? = null
        var ksStartTime: String? = null
        var orgName: String? = null
        var orgAddress: String? = null
        var attachOrgName: String? = null
    }

    class StudentInfoDTO {
        var name: String? = null
        var phone: String? = null
        var cardNumber: String? = null
    }
}
