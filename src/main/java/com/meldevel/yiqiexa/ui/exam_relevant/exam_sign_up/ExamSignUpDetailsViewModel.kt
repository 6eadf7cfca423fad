/*
 * Fetches ticket-check, archive-list, exam-detail and subject-rule data and submits applications
 * and answers over HTTP, publishing each result to its own LiveData. Each request method builds an
 * RxHttp call, moves delivery to the Android main thread so that LiveData.value can be assigned
 * there, and passes the subscription to addDisposable. The screen reads results through the
 * no-argument getters. Most failures lower the inherited showDialog flag and put the throwable's
 * message into the inherited error LiveData. The success lambdas read each field only when the
 * response arrives, so a setter call also redirects requests that are still pending.
 */
package com.meldevel.yiqiexa.ui.exam_relevant.exam_sign_up

import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.meldevel.pedestal_library.lifecycle.BaseViewModel
import com.meldevel.yiqiexa.ui.grade_text.bean.ExamDetailBean
import com.meldevel.yiqiexa.ui.grade_text.bean.ExamInfoListBean
import com.meldevel.yiqiexa.ui.grade_text.bean.ExamTicketCheckBean
import com.meldevel.yiqiexa.ui.grade_text.bean.SubjectRuleDetailBean

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

import rxhttp.wrapper.param.RxHttp

class ExamSignUpDetailsViewModel : BaseViewModel() {
    private var examTicketCheck: MutableLiveData<ExamTicketCheckBean> = MutableLiveData()

    fun showDialog(isShow: Boolean) {
        showDialog.value = isShow
    }

    fun getExamTicketCheck(): MutableLiveData<ExamTicketCheckBean> {
        return examTicketCheck
    }

    /**
     * Swapping the LiveData means observers still attached to the old instance receive nothing
     * further, including replies to requests already sent.
     */
    fun setExamTicketCheck(examTicketCheck: MutableLiveData<ExamTicketCheckBean>) {
        this.examTicketCheck = examTicketCheck
    }

    /**
     * 校验准考证号
     */
    fun putExamTicketCheck(number: String) {
        // This check never raises showDialog. Its error path lowers it, so a dialog raised by the
        // caller is hidden only on failure; on success the flag is left as it was.
        val disposable =
            RxHttp["/exam/ticket/check/{number}"].addPath("number", number)
                .asResponse(
                    ExamTicketCheckBean().javaClass
                )
                .observeOn(AndroidSchedulers.mainThread()).subscribe(
                    { beanT ->
                        examTicketCheck.value = beanT
                    }
                ) { throwable ->
                    showDialog.value = false
                    error.value = throwable.message
                }
        addDisposable(disposable)
    }

    private var classList: MutableLiveData<List<ExamInfoListBean>> = MutableLiveData()

    fun getClassList(): MutableLiveData<List<ExamInfoListBean>> {
        return classList
    }

    fun setClassList(classList: MutableLiveData<List<ExamInfoListBean>>) {
        this.classList = classList
    }

    /**
     * 获取成绩单列表
     */
    fun getClassList(orgId:String,grade:String,subjectId:String, tag:String) {
        // This overload of the no-argument getClassList sends the request, while the other only
        // returns the LiveData. isExam is always sent as "1"; the other four query values pass
        // through unchanged. On failure the list is set to null, with no error message and no
        // dialog change, so observers must treat null as the failure signal.
        val disposable =
            RxHttp.get("/archive/file/app/list")
                .add("orgId", orgId)
                .add("grade", grade)
                .add("subjectId", subjectId)
                .add("tag", tag)
                .add("isExam", "1")
                .asPagingResponseList(ExamInfoListBean().javaClass)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(
                    { beanT ->
                        classList.value = beanT
                    }
                ) { throwable ->
                    classList.value = null
                }

        addDisposable(disposable)
    }

    private var examDetail: MutableLiveData<ExamDetailBean> = MutableLiveData()

    fun getExamDetail(): MutableLiveData<ExamDetailBean> {
        return examDetail
    }

    fun setExamDetail(examDetail: MutableLiveData<ExamDetailBean>) {
        this.examDetail = examDetail
    }

    /**
     * 获取考试详情
     */
    fun getExamDetail(examId: String) {
        // The {examId} placeholder is filled from the argument, so "42" requests /exam/detail/42.
        // Success leaves showDialog untouched, while failure clears it and posts the message.
        val disposable = RxHttp["/exam/detail/{examId}"].addPath("examId", examId)
            .asResponse(
                ExamDetailBean().javaClass
            )
            .observeOn(AndroidSchedulers.mainThread()).subscribe(
                { beanT ->
                    examDetail.value = beanT
                }
            ) { throwable ->
                showDialog.value = false
                error.value = throwable.message
            }
        addDisposable(disposable)
    }

    private var subjectRuleDetail: MutableLiveData<SubjectRuleDetailBean> = MutableLiveData()

    fun getSubjectRuleDetail(): MutableLiveData<SubjectRuleDetailBean> {
        return subjectRuleDetail
    }

    fun setSubjectRuleDetail(subjectRuleDetail: MutableLiveData<SubjectRuleDetailBean>) {
        this.subjectRuleDetail = subjectRuleDetail
    }

    /**
     * 获取科目规则详情
     */
    fun getSubjectRuleDetail(orgId:String,subjectId:String, grade: String) {
        // The three query values are added in the order orgId, subjectId, grade, and the reply is
        // parsed into a single SubjectRuleDetailBean. Failure handling is the same as in the
        // exam-detail request.
        val disposable =
            RxHttp.get("/system/subject/rule/detail")
                .add("orgId", orgId)
                .add("subjectId", subjectId)
                .add("grade", grade)
                .asResponse(SubjectRuleDetailBean().javaClass)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(
                    { beanT ->
                        subjectRuleDetail.value = beanT
                    }
                ) { throwable ->
                    showDialog.value = false
                    error.value = throwable.message
                }

        addDisposable(disposable)
    }

    private var subjectExamApply: MutableLiveData<String> = MutableLiveData()

    fun getSubjectExamApply(): MutableLiveData<String> {
        return subjectExamApply
    }

    fun setSubjectExamApply(subjectExamApply: MutableLiveData<String>) {
        this.subjectExamApply = subjectExamApply
    }

    fun postSubjectExamApply(map:Map<String,String>) {
        // Unlike the other requests here, this one raises the dialog itself and lowers it in both
        // callbacks, before the reply or the message is published.
        showDialog(true)
        // The map is sent as the request body and the reply is read as a plain String, which then
        // goes to subjectExamApply.
        val disposable = RxHttp.postBody("/student/exam/apply")
            .setBody(map)
            .asResponse(String::class.java)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(
                    { beanT ->
                        showDialog(false)
                        subjectExamApply.value = beanT
                    }
                ) { throwable ->
                    showDialog(false)
                    error.value = throwable.message
                }
        addDisposable(disposable)
    }

    private var subjectExamQuestion: MutableLiveData<String> = MutableLiveData()

    fun getSubjectExamQuestion(): MutableLiveData<String> {
        return subjectExamQuestion
    }

    fun setSubjectExamQuestion(subjectExamQuestion: MutableLiveData<String>) {
        this.subjectExamQuestion = subjectExamQuestion
    }

    fun postSubjectExamQuestion(jsonObject: JsonObject) {
        // postJsonArray with a single add sends the one JsonObject as the only element of a JSON
        // array body. The String reply is stored in subjectExamQuestion, and a failure lowers the
        // dialog and posts the message.
        val disposable = RxHttp.postJsonArray("/student/exam/question/v2")
            .add(jsonObject)
            .asResponse(String::class.java)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(
                    { beanT ->
                        subjectExamQuestion.value = beanT
                    }
                ) { throwable ->
                    showDialog.value = false
                    error.value = throwable.message
                }
        addDisposable(disposable)
    }
}
