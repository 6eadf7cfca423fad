/*
 * Sends exam-related HTTP requests with RxHttp and publishes the results through LiveData for a
 * screen to observe. Each public call builds a request, switches the response to the Android main
 * thread and either stores the parsed result in its own LiveData or writes the error message to
 * the base class's error LiveData. Most calls also toggle the base class's show-dialog flag around
 * the request. Every subscription is passed to addDisposable.
 */
package com.meldevel.yiqiexa.ui.exam_relevant.take_an_exam.recite_exam

import androidx.lifecycle.MutableLiveData

import com.meldevel.pedestal_library.lifecycle.BaseViewModel
import com.meldevel.yiqiexa.ui.grade_text.bean.SubjectRuleDetailBean

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable

import rxhttp.wrapper.param.RxHttp

class ReciteExamViewModel : BaseViewModel() {
    /**
     * Receives the parsed rule detail only on success. It keeps its previous value when the
     * request fails.
     */
    var subjectRuleDetail = MutableLiveData<SubjectRuleDetailBean>()

    var examCheckIn = MutableLiveData<String>()

    var studentExamFinish = MutableLiveData<String>()

    var studentExamRecount = MutableLiveData<String>()

    /**
     * Uses setValue, so it must be called on the main thread.
     */
    fun showDialog(isShow: Boolean) = getShowDialog().setValue(isShow)
    /**
     * Sends orgId, subjectId and grade as query parameters. This call never sets the dialog flag
     * to true, and it clears the flag only on failure.
     */
    fun getSubjectRuleDetail(orgId: String, subjectId: String, grade: String) {
        val disposable: Disposable = RxHttp.get("/system/subject/rule/detail")
            .add("orgId", orgId)
            .add("subjectId",subjectId)
            .add("grade",grade)
            .asResponse(SubjectRuleDetailBean::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ subjectRuleDetail.value = it }, {
                getShowDialog().value = false
                getError().value = it.message
            })
        // Registers the subscription with the base class so it is tracked alongside the others.
        addDisposable(disposable)
    }

    fun postExamCheckIn(examId: String, question: String, studentId: String) {
        getShowDialog().value = true
        // The three arguments go out as a JSON-style body map under fixed keys.
        val map = HashMap<String,String>()
        map["examId"] = examId
        map["question"] = question
        map["studentId"] = studentId

        val disposable: Disposable = RxHttp.postBody("/student/exam/checkin")
            .setBody(map)
            .asResponse(String::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                getShowDialog().value = false
                examCheckIn.setValue(it)
            }, {
                getShowDialog().value = false
                getError().value = it.message
            })
        addDisposable(disposable)
    }

    fun postStudentExamFinish(map: Map<String,String>) {
        getShowDialog().setValue(true)

        val disposable: Disposable = RxHttp.postBody("/student/exam/finish")
            .setBody(map)
            .asResponse(String::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                studentExamFinish.setValue(it)
            }, {
                getShowDialog().value = false
                getError().value = it.message
            })
        addDisposable(disposable)
    }

    /**
     * Unlike the other posts, this call does not raise the dialog flag itself. It still clears the
     * flag on both success and failure.
     */
    fun postStudentExamRecount(map: Map<String, String>) {
        val disposable: Disposable = RxHttp.postBody("/student/exam/recount")
            .setBody(map)
            .asResponse(String::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                getShowDialog().value = false
                studentExamRecount.setValue(it)
            }, {
                getShowDialog().value = false
                getError().value = it.message
            })
        addDisposable(disposable)
    }

}
