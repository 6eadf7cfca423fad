package com.meldevel.yiqiexa.ui.exam_relevant.take_an_exam.bean

/**
 * Body of /student/exam/save for a submitted artwork. content is JSON text in the form the
 * guqin upload uses, e.g. {"resultRecordImage":[{"file_url":"...","file_type":"jpg"}]}.
 */
class SubmitWorkBean {
    var examId: String? = null
    var studentId: String? = null
    var content: String? = null
}
