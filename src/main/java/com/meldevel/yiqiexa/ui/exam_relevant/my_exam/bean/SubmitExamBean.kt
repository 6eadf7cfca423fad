/*
 * Mutable holder for an exam submission, with isCheck starting at 0.
 */
package com.meldevel.yiqiexa.ui.exam_relevant.my_exam.bean

class SubmitExamBean {
    var examId: String? = null
    var studentId: String? = null
    var isCheck = 0
    var questions: String? = null
}
