/*
 * Holds one order record as mutable nullable properties, filled from the order list data. The
 * adapter reads id, status, createDate, examName, grade, subjectName, orgName and payAmount, and
 * the fragment passes id to the details screen.
 */
package com.meldevel.yiqiexa.ui.mine.my_order.bean

/**
 * All fields are nullable. The adapter treats status 0 as unpaid and expects createDate as
 * "yyyy-MM-dd HH:mm:ss".
 */
class MyOrderBean {
    var id: String? = null
    var number: String? = null
    var studentId: String? = null
    var studentNumber: String? = null
    var studentName: String? = null
    var studentPhone: String? = null
    var examType: String? = null
    var examId: String? = null
    var subjectId: String? = null
    var orgId: String? = null
    var grade: Int? = null
    var examBeginTime: String? = null
    var examBeginTimeString: String? = null
    var ordersFee: Int? = null
    /**
     * Shown through toString in the row and handed on as a string to the pay flow.
     */
    var payAmount: Double? = null
    var status: Int? = null
    var paymentDate: String? = null
    var payType: String? = null
    var payTradeNo: Any? = null
    var payPreId: Any? = null
    var ticketNumber: String? = null
    var delFlag: Int? = null
    var createDate: String? = null
    var modifyDate: Any? = null
    var remarks: Any? = null
    var examName: String? = null
    var subjectName: String? = null
    var orgName: String? = null
    var createDateString: String? = null
}
