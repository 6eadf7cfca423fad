/*
 * Loads exam piece lists and sends exam requests for one screen, and exposes each result through
 * its own MutableLiveData that the UI observes. The four list methods send the same GET to
 * /archive/file/app/list with isExam fixed to 1. They differ only in which field receives the
 * answer, so the caller picks the category through the tag argument. The two posting methods send
 * the sign-up map and the question payload. On failure they clear the inherited showDialog flag
 * and publish the throwable to the inherited error field. Every subscription moves to the main
 * thread before touching LiveData and is then passed to addDisposable.
 */
package com.meldevel.yiqiexa.ui.exam_relevant.exam_sign_up

import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.meldevel.pedestal_library.lifecycle.BaseViewModel
import com.meldevel.yiqiexa.ui.grade_text.bean.ExamInfoListBean

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

import rxhttp.wrapper.param.RxHttp

class ExamGuQinViewModel : BaseViewModel() {
    /**
     * Null means the last request failed, while an empty list means the server answered with no
     * entries, so observers must tell the two apart.
     */
    var classList = MutableLiveData<List<ExamInfoListBean>?>()
    fun getClassList(orgId: String, grade: String, subjectId: String, tag: String) {
        // The four arguments go out as query parameters unchanged, parsed back through
        // asPagingResponseList into ExamInfoListBean items.
        val disposable = RxHttp.get("/archive/file/app/list")
            .add("orgId", orgId)
            .add("grade", grade)
            .add("subjectId", subjectId)
            .add("tag", tag)
            .add("isExam", "1")
            .asPagingResponseList(ExamInfoListBean::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Assigning value directly works only because observeOn has moved delivery to the
                // main thread, which the LiveData setter requires.
                classList.value = it
            }, {
                classList.value = null
            })
        // The subscription is handed to the base class through addDisposable instead of being left
        // unreferenced.
        addDisposable(disposable)
    }

    var classATwoList = MutableLiveData<List<ExamInfoListBean>?>()
    /**
     * This sends the same request as getClassList. A separate field lets two categories, such as
     * calls with different tag values, load at once without one answer overwriting the other,
     * whichever returns first.
     */
    fun getClassATwoList(orgId: String, grade: String, subjectId: String, tag: String) {
        val disposable = RxHttp.get("/archive/file/app/list")
            .add("orgId", orgId)
            .add("grade", grade)
            .add("subjectId", subjectId)
            .add("tag", tag)
            .add("isExam", "1")
            .asPagingResponseList(ExamInfoListBean::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                classATwoList.value = it
            }, {
                classATwoList.value = null
            })
        addDisposable(disposable)
    }

    var classBList = MutableLiveData<List<ExamInfoListBean>?>()
    fun getClassBList(orgId: String, grade: String, subjectId: String, tag: String) {
        val disposable = RxHttp.get("/archive/file/app/list")
            .add("orgId", orgId)
            .add("grade", grade)
            .add("subjectId", subjectId)
            .add("tag", tag)
            .add("isExam", "1")
            .asPagingResponseList(ExamInfoListBean::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                classBList.value = it
            }, {
                classBList.value = null
            })
        addDisposable(disposable)
    }

    var classBTwoList = MutableLiveData<List<ExamInfoListBean>?>()
    fun getClassBTwoList(orgId: String, grade: String, subjectId: String, tag: String) {
        val disposable = RxHttp.get("/archive/file/app/list")
            .add("orgId", orgId)
            .add("grade", grade)
            .add("subjectId", subjectId)
            .add("tag", tag)
            .add("isExam", "1")
            .asPagingResponseList(ExamInfoListBean::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                classBTwoList.value = it
            }, {
                classBTwoList.value = null
            })
        addDisposable(disposable)
    }

    var subjectExamApply = MutableLiveData<String>()
    /**
     * The map becomes the request body, and the server's reply string lands in subjectExamApply.
     */
    fun postSubjectExamApply(map: Map<String, String>) {
        val disposable = RxHttp.postBody("/student/exam/apply")
            .setBody(map)
            .asResponse(String::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                subjectExamApply.value = it
            }, {
                // Only failure resets showDialog, and success leaves the dialog state to whoever
                // observes subjectExamApply.
                showDialog.value = false
                error.value = it
            })
        addDisposable(disposable)
    }

    var subjectExamQuestion = MutableLiveData<String>()
    /**
     * This builds a two-element JSON array in add order, gu first and qin second, and posts it to
     * the v2 question endpoint.
     */
    fun postSubjectExamQuestion(gu: JsonObject, qin: JsonObject) {
        val disposable = RxHttp.postJsonArray("/student/exam/question/v2")
            .add(gu)
            .add(qin)
            .asResponse(String::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                subjectExamQuestion.value = it
            }, {
                showDialog.value = false
                error.value = it
            })
        addDisposable(disposable)
    }
}
