/*
 * Loads a subject's rule detail and posts an art exam check-in through RxHttp. Results are
 * delivered on the main thread into the subjectRuleDetail and examCheckIn LiveData for an
 * observing screen. On failure, showDialog is set false and the throwable message goes into the
 * inherited error LiveData. Each subscription is passed to addDisposable, so the base view model
 * holds it.
 */
package com.meldevel.yiqiexa.ui.exam_relevant.take_an_exam.art_exam

import androidx.lifecycle.MutableLiveData

import com.meldevel.pedestal_library.lifecycle.BaseViewModel
import com.meldevel.yiqiexa.ui.grade_text.bean.SubjectRuleDetailBean

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

import java.util.HashMap

import rxhttp.wrapper.param.RxHttp

class ArtExamViewModel : BaseViewModel() {
    var subjectRuleDetail = MutableLiveData<SubjectRuleDetailBean>()
    var examCheckIn = MutableLiveData<String>()


    fun getSubjectRuleDetail(orgId: String, subjectId: String, grade: String) {
        // orgId, subjectId and grade are sent as query parameters. This call never sets showDialog
        // true, but its error path still sets it false.
        val disposable = RxHttp.get("/system/subject/rule/detail")
            .add("orgId", orgId)
            .add("subjectId", subjectId)
            .add("grade", grade)
            .asResponse(SubjectRuleDetailBean().javaClass)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ s ->
                subjectRuleDetail.value = s
            }, { throwable ->
                showDialog.value = false
                error.value = throwable.message
            })
        addDisposable(disposable)
    }

    /**
     * 美术考试签到
     * */
    fun postExamCheckIn(examId: String, question: String, studentId: String) {
        // The loading flag is raised before the request and lowered on both success and failure.
        showDialog.value = true
        val map = HashMap<String, String>()
        map["examId"] = examId
        map["question"] = question
        map["studentId"] = studentId

        // The three fields are sent as the request body, and the response string is published
        // as-is through examCheckIn.
        val disposable = RxHttp.postBody("/student/exam/checkin")
            .setBody(map)
            .asResponse(String::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ s ->
                showDialog.value = false
                examCheckIn.value = s
            }, { throwable ->
                showDialog.value = false
                error.value = throwable.message
            })
        addDisposable(disposable)
    }

}
