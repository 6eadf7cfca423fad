/*
 * Loads the data an exam sign-up screen needs and posts the sign-up and the answer sheet. Each
 * request goes through RxHttp, and its result is delivered on the Android main thread into its own
 * LiveData field for observers to read. Failures of every call except the class list go to the
 * shared showDialog and error fields of BaseViewModel. Each subscription is handed to
 * addDisposable, so its lifetime follows the base model's. The calls do not depend on each other
 * and may run in any order.
 */
package com.meldevel.yiqiexa.ui.exam_relevant.exam_sign_up

import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.meldevel.pedestal_library.lifecycle.BaseViewModel
import com.meldevel.yiqiexa.bean.OrderPriceBean
import com.meldevel.yiqiexa.ui.grade_text.bean.ExamDetailBean
import com.meldevel.yiqiexa.ui.grade_text.bean.ExamInfoListBean
import com.meldevel.yiqiexa.ui.grade_text.bean.SubjectRuleDetailBean

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

import rxhttp.wrapper.param.RxHttp

class SubmitOrderVM : BaseViewModel() {

    var examDetail = MutableLiveData<ExamDetailBean>()//考试详情

    var payDetail = MutableLiveData<List<OrderPriceBean>>()//价格列表

    var subjectExamApply = MutableLiveData<String>()//考试报名

    var subjectRuleDetail = MutableLiveData<SubjectRuleDetailBean?>()//服务规则查询

    var classList = MutableLiveData<List<ExamInfoListBean>>()//服务信息列表

    var subjectExamQuestion = MutableLiveData<String>()//提交试卷
    fun getExamDetail(examId: String) {
        // The examId fills the {examId} path segment, so an id of "12" requests /exam/detail/12,
        // and the reply is parsed as one ExamDetailBean.
        val disposable = RxHttp.get("/exam/detail/{examId}")
            .addPath("examId", examId)
            .asResponse(ExamDetailBean::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ bean: ExamDetailBean -> examDetail.value = bean },
                { throwable: Throwable ->
                    showDialog.value = false
                    error.value = throwable
                })
        addDisposable(disposable)
    }

    fun getPayDetail(orgId: String, subjectId: String, grade: String) {
        // orgId, subjectId and grade are sent as query parameters, and the reply is unwrapped as a
        // paged list of price rows.
        val disposable = RxHttp.get("/system/subject/fee/feelist")
            .add("orgId", orgId)
            .add("subjectId", subjectId)
            .add("grade", grade)
            .asPagingResponseList(OrderPriceBean::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ bean: List<OrderPriceBean> -> payDetail.value = bean },
                { throwable: Throwable ->
                    showDialog.value = false
                    error.value = throwable
                })
        addDisposable(disposable)
    }

    //考试报名
    fun postSubjectExamApply(map: Map<String, String>) {
        // The map is sent as the request body, and the reply is taken as plain text that observers
        // get through subjectExamApply.
        val disposable = RxHttp.postBody("/student/exam/apply")
            .setBody(map)
            .asResponse(String::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ bean: String -> subjectExamApply.value = bean },
                { throwable: Throwable ->
                    showDialog.value = false
                    error.value = throwable
                })
        addDisposable(disposable)
    }

    //查询规则配置
    fun getSubjectRuleDetail(orgId: String, subjectId: String, grade: String) {
        val disposable = RxHttp.get("/system/subject/rule/detail")
            .add("orgId", orgId)
            .add("subjectId", subjectId)
            .add("grade", grade)
            .asResponse(SubjectRuleDetailBean::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ bean: SubjectRuleDetailBean? -> subjectRuleDetail.value = bean },
                { throwable: Throwable ->
                    showDialog.value = false
                    error.value = throwable
                })
        addDisposable(disposable)
    }
    //查服务信息列表，失败时清空
    fun getClassList(orgId: String, grade: String, subjectId: String, tag: String){
        // isExam is always sent as "1", and the other three values come from the caller.
        val disposable = RxHttp.get("/archive/file/app/list")
            .add("orgId", orgId)
            .add("grade", grade)
            .add("subjectId",subjectId)
            .add("tag",tag)
            .add("isExam","1")
            .asPagingResponseList(ExamInfoListBean::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ beans ->
                classList.value=beans
            }) { classList.value=null }
        addDisposable(disposable)
    }

    fun postSubjectExamQuestion( body: JsonObject) {
        // The single JsonObject is added as the only element of a JSON array body.
        val disposable = RxHttp.postJsonArray("/student/exam/question/v2")
            .add(body)
            .asResponse(String::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ bean: String -> subjectExamQuestion.value=bean },
                { throwable: Throwable ->
                    showDialog.value = false
                    error.value = throwable
                })
        addDisposable(disposable)
    }
}
