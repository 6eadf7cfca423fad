/*
 * Loads the data for an exam's detail screens and submits answers. Each method fires one RxHttp
 * request and posts the parsed result to its own LiveData for the UI to observe. Every request is
 * observed on the Android main thread, because LiveData values may only be set there, and each
 * subscription is passed to addDisposable. Failures go one of two ways: some methods report a
 * message through error and set showDialog to false, while getProcess, getCommitment and
 * getClassList post null to their result instead. Of the request methods, only getUserSig sets
 * showDialog to true.
 */
package com.meldevel.yiqiexa.ui.exam_relevant.my_exam

import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.meldevel.pedestal_library.bean.UserSigBean
import com.meldevel.pedestal_library.lifecycle.BaseViewModel
import com.meldevel.yiqiexa.bean.BasicWebBean
import com.meldevel.yiqiexa.network.getErrorMsg
import com.meldevel.yiqiexa.ui.exam_relevant.my_exam.bean.ExamDetailsBean
import com.meldevel.yiqiexa.ui.grade_text.bean.ExamInfoListBean
import com.meldevel.yiqiexa.ui.grade_text.bean.SubjectRuleDetailBean

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

import rxhttp.wrapper.param.RxHttp

class ExamDetailsViewModel : BaseViewModel() {
    var subjectExamDetail = MutableLiveData<ExamDetailsBean>()
    var subjectRuleDetail = MutableLiveData<SubjectRuleDetailBean>()
    /**
     * Both getProcess and getCommitment write here, so an observer cannot tell which call produced
     * a value, and either posts null on failure.
     */
    var basicWebGuide = MutableLiveData<BasicWebBean>()
    var userSig = MutableLiveData<UserSigBean>()
    /**
     * Set to null when the list request fails, so observers must handle null.
     */
    var classList = MutableLiveData<List<ExamInfoListBean>>()
    var subjectExamQuestion = MutableLiveData<String>()

    /**
     * Lets the screen raise or clear the loading flag itself, since most request methods here
     * never set it to true.
     */
    fun showDialog(isShow: Boolean) {
        showDialog.value = isShow
    }

    /**
     * 学生在线考试 - 获取试题
     * */
    fun getSubjectExamDetail(examId: String) {
        // examId fills the {examId} path placeholder, so an examId of 42 requests
        // /student/exam/detail/42.
        val disposable = RxHttp.get("/student/exam/detail/{examId}")
            .addPath("examId", examId)
            .asResponse(ExamDetailsBean::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ detail ->
                subjectExamDetail.value = detail
            }, { throwable ->
                error.value = throwable.getErrorMsg()
                // Unlike the other handlers, the message here comes from getErrorMsg rather than
                // throwable.message.
                showDialog.value = false
            }
            )
        addDisposable(disposable)
    }

    /**
     * 获取科目规则详情
     * */
    fun getSubjectRuleDetail(orgId: String, subjectId: String, grade: String) {
        val disposable = RxHttp.get("/system/subject/rule/detail")
            .add("orgId", orgId)
            .add("subjectId", subjectId)
            .add("grade", grade)
            .asResponse(SubjectRuleDetailBean::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ rule ->
                subjectRuleDetail.value = rule
            }, { throwable ->
                showDialog.value = false
                error.value = throwable.message
            }
            )
        addDisposable(disposable)
    }

    /**
     * 获取流程规范说明，单科规则，成绩构成规则
     * */
    fun getProcess(typeId: String, orgId: String, subjectId: String) {
        val disposable = RxHttp.get("/basic/web/guide")
            .add("typeId", typeId)
            .add("orgId", orgId)
            .add("subjectId", subjectId)
            .asResponse(BasicWebBean::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ wb ->
                basicWebGuide.value = wb
            }, { _ ->
                basicWebGuide.value = null
            }
            )
        addDisposable(disposable)
    }

    /**
     * 获取考试承诺书
     * */
    fun getCommitment(typeId: String, orgId: String) {
        // Uses the same endpoint as getProcess but without subjectId.
        val disposable = RxHttp.get("/basic/web/guide")
            .add("typeId", typeId)
            .add("orgId", orgId)
            .asResponse(BasicWebBean::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ wb ->
                basicWebGuide.value = wb
            }, { _ ->
                basicWebGuide.value = null
            }
            )
        addDisposable(disposable)
    }

    /**
     * 获取UserSig
     * */
    fun getUserSig() {
        // The dialog is shown before the request and hidden on both outcomes, before userSig is
        // set on success.
        showDialog.value = true
        val disposable = RxHttp.postForm("/usersig")
            .asResponse(UserSigBean::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ sig ->
                showDialog.value = false
                userSig.value = sig
            }, { throwable ->
                showDialog.value = false
                error.value = throwable.message
            }
            )
        addDisposable(disposable)
    }

    /**
     * 相关资料列表查询
     * */
    fun getClassList(orgId: String, grade: String, subjectId: String, tag: String) {
        // Sends the four arguments plus a fixed isExam=1 as query parameters, and parses a paged
        // response whose item list becomes the result.
        val disposable = RxHttp.get("/archive/file/app/list")
            .add("orgId", orgId)
            .add("grade", grade)
            .add("subjectId", subjectId)
            .add("tag", tag)
            .add("isExam", "1")
            .asPagingResponseList(ExamInfoListBean::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ list ->
                classList.value = list
            }, { _ ->
                classList.value = null
            }
            )
        addDisposable(disposable)
    }

    /**
     * 上传电子卷 - 提交
     * */
    fun postSubjectExamQuestion(jsonObject: JsonObject) {
        // The body is a JSON array with jsonObject as its only element, and the reply is kept as a
        // raw string.
        val disposable = RxHttp.postJsonArray("/student/exam/question/v2")
            .add(jsonObject)
            .asResponse(String::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                subjectExamQuestion.value = result
            }, { throwable ->
                showDialog.value = false
                error.value = throwable.message
            }
            )
        addDisposable(disposable)
    }

}
