/*
 * Fetches four categories of exam pieces and submits the sign-up and question requests, and
 * publishes each outcome through a MutableLiveData field. Every list method sends an identical GET
 * to /archive/file/app/list with isExam set to 1. The tag argument alone decides which category
 * comes back, and the method chosen only decides which field stores it. A failed list fetch stores
 * null, while a failed post clears the inherited showDialog flag and pushes the throwable into the
 * inherited error field. All callbacks run on the main thread, and every subscription goes to
 * addDisposable.
 */
package com.meldevel.yiqiexa.ui.exam_relevant.exam_sign_up

import androidx.lifecycle.MutableLiveData

import com.meldevel.pedestal_library.lifecycle.BaseViewModel
import com.meldevel.yiqiexa.ui.grade_text.bean.ExamInfoListBean

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

import rxhttp.wrapper.param.RxHttp

class ExamPianoViewModel: BaseViewModel() {
    /**
     * Holds the etude result, which is null after a failed request, so observers cannot assume a
     * list is present.
     */
    var etudeList = MutableLiveData<List<ExamInfoListBean>?>()
    fun getEtudeList(orgId: String,grade: String, subjectId: String, tag: String) {
        val disposable = RxHttp.get("/archive/file/app/list")
            .add("orgId", orgId)
            .add("grade",grade)
            .add("subjectId",subjectId)
            .add("tag", tag)
            .add("isExam", "1")
            .asPagingResponseList(ExamInfoListBean::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Setting value here is valid only because observeOn moved delivery to the main
                // thread.
                etudeList.value = it
            },{
                etudeList.value = null
            })
        addDisposable(disposable)
    }

    var baroqueList = MutableLiveData<List<ExamInfoListBean>?>()
    /**
     * If this is called twice quickly, baroqueList ends up holding whichever response arrives
     * last, since nothing cancels the earlier request.
     */
    fun getBaroqueList(orgId: String,grade: String, subjectId: String, tag: String) {
        val disposable = RxHttp.get("/archive/file/app/list")
            .add("orgId", orgId)
            .add("grade",grade)
            .add("subjectId",subjectId)
            .add("tag", tag)
            .add("isExam", "1")
            .asPagingResponseList(ExamInfoListBean::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                baroqueList.value = it
            },{
                baroqueList.value = null
            })
        addDisposable(disposable)
    }
    var optionalList = MutableLiveData<List<ExamInfoListBean>?>()
    fun getOptionalList(orgId: String,grade: String, subjectId: String, tag: String) {
        val disposable = RxHttp.get("/archive/file/app/list")
            .add("orgId", orgId)
            .add("grade",grade)
            .add("subjectId",subjectId)
            .add("tag", tag)
            .add("isExam", "1")
            .asPagingResponseList(ExamInfoListBean::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                optionalList.value = it
            },{
                optionalList.value = null
            })
        addDisposable(disposable)
    }
    var sonataList = MutableLiveData<List<ExamInfoListBean>?>()
    fun getSonataList(orgId: String,grade: String, subjectId: String, tag: String) {
        val disposable = RxHttp.get("/archive/file/app/list")
            .add("orgId", orgId)
            .add("grade",grade)
            .add("subjectId",subjectId)
            .add("tag", tag)
            .add("isExam", "1")
            .asPagingResponseList(ExamInfoListBean::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                sonataList.value = it
            },{
                sonataList.value = null
            })
        addDisposable(disposable)
    }

    /**
     * 考试报名
     */
    var subjectExamApply = MutableLiveData<String>()
    /**
     * A successful reply string goes to subjectExamApply without resetting showDialog, and only
     * the error path clears it.
     */
    fun postSubjectExamApply(map: Map<String, String>) {
        val disposable = RxHttp.postBody("/student/exam/apply")
            .setBody(map)
            .asResponse(String::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                subjectExamApply.value = it
            },{
                showDialog.value = false
                error.value = it
            })
        addDisposable(disposable)
    }

    /**
     * 科目考试测试接口
     */
    var subjectExamQuestion = MutableLiveData<String>()
    /**
     * Unlike the GuQin view model, this posts a flat map body to /student/exam/question rather
     * than a JSON array to the v2 endpoint.
     */
    fun postSubjectExamQuestion(map: Map<String, String>) {
        val disposable = RxHttp.postBody("/student/exam/question")
            .setBody(map)
            .asResponse(String::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                subjectExamQuestion.value = it
            },{
                showDialog.value = false
                // error receives the raw throwable, and turning it into a message is left to
                // whatever observes that inherited field.
                error.value = it
            })
        addDisposable(disposable)
    }

}
