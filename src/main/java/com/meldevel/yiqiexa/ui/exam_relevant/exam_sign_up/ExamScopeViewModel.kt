/*
 * Loads exam scope lists and submits exam sign-up choices over RxHttp, publishing each outcome
 * through MutableLiveData fields that observers watch. Each method builds one request, moves the
 * result onto the Android main thread so that setting value is allowed, and passes its Disposable
 * to addDisposable. The three list loaders write null on failure. The three post methods instead
 * set showDialog to false and write to error, leaving their result field unchanged. No method
 * depends on another having run first.
 */
package com.meldevel.yiqiexa.ui.exam_relevant.exam_sign_up

import androidx.lifecycle.MutableLiveData
import com.meldevel.pedestal_library.lifecycle.BaseViewModel
import com.meldevel.yiqiexa.ui.exam_relevant.my_exam.bean.SubmitExamBean
import com.meldevel.yiqiexa.ui.grade_text.bean.ExamInfoListBean
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import rxhttp.wrapper.param.RxHttp

class ExamScopeViewModel : BaseViewModel() {

    /**
     * Observers receive either the fetched list or null, and null means the request failed.
     */
    var modernList = MutableLiveData<List<ExamInfoListBean>>()

    var oldList = MutableLiveData<List<ExamInfoListBean>>()

    var expressList = MutableLiveData<List<ExamInfoListBean>>()

    var expressQuestion = MutableLiveData<String>()

    var subjectExamApply = MutableLiveData<String>()

    var subjectExamQuestion = MutableLiveData<String>()

    fun getModernList(orgId: String, grade: String, subjectId: String, tag: String) {
        // Sends the same query as getOldList, with isExam fixed to "1". The two differ only in
        // which LiveData receives the result.
        val disposable = RxHttp.get("/archive/file/app/list")
            .add("orgId", orgId)
            .add("grade", grade)
            .add("subjectId", subjectId)
            .add("tag", tag)
            .add("isExam", "1")
            .asPagingResponseList(ExamInfoListBean::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ modernList.value = it },{modernList.value = null})
        addDisposable(disposable)
    }

    fun getOldList(orgId: String, grade: String, subjectId: String, tag: String) {
        val disposable = RxHttp.get("/archive/file/app/list")
            .add("orgId", orgId)
            .add("grade", grade)
            .add("subjectId", subjectId)
            .add("tag", tag)
            .add("isExam", "1")
            .asPagingResponseList(ExamInfoListBean::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ oldList.value = it },{oldList.value = null})
        addDisposable(disposable)
    }

    fun getExpressList(examId: String, grade: String, subjectId: String) {
        // Unlike the archive loaders, this uses asResponseList rather than the paging parser, and
        // sends examId instead of orgId and tag.
        val disposable = RxHttp.get("/student/exam/question-range")
            .add("examId", examId)
            .add("grade", grade)
            .add("subjectId", subjectId)
            .asResponseList(ExamInfoListBean::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ expressList.value = it },{expressList.value = null})
        addDisposable(disposable)
    }

    //准点报名
    fun postExpressQuestion(json: List<SubmitExamBean>) {
        // The list is sent as a JSON array body. On failure only the throwable's message reaches
        // error, so a throwable without a message yields null.
        val disposable = RxHttp.postJsonArray("/student/exam/question/v2")
            .addAll(json)
            .asResponse(String::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                expressQuestion.value = it
            }) { t ->
                showDialog.value = false
                error.value = t.message
            }
        addDisposable(disposable)
    }

    //普通考试提交考试份数
    fun postSubjectExamApply(map: Map<String, String>) {
        // The error lambda parameter shadows the inherited error field, which is why the handler
        // below qualifies it with this@ExamScopeViewModel.
        val disposable = RxHttp.postBody("/student/exam/apply")
            .setBody(map)
            .asResponse(String::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                subjectExamApply.value = it
            }) { error ->
                showDialog.value = false
                this@ExamScopeViewModel.error.value = error
            }
        addDisposable(disposable)
    }

    //科目考试提交报考范围
    fun postSubjectExamQuestion(map: Map<String, String>) {
        // Follows the same flow as postSubjectExamApply but posts to the question endpoint and
        // publishes into subjectExamQuestion.
        val disposable = RxHttp.postBody("/student/exam/question")
            .setBody(map)
            .asResponse(String::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                subjectExamQuestion.value = it
            }) { error ->
                showDialog.value = false
                this@ExamScopeViewModel.error.value = error
            }
        addDisposable(disposable)
    }
}
