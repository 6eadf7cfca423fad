/*
 * Holds the network requests behind the grade-test screens, each public method sending one RxHttp
 * request and publishing its parsed result, on the Android main thread, into one of the
 * MutableLiveData fields. Every subscription is handed to addDisposable from BaseViewModel.
 * Failures either go to getError() (usually with getShowDialog() set to false) or set the target
 * LiveData to null, depending on the method. Switching campus chains three requests:
 * postSwitchStudentCampus, then getUserProfile, then getUserStudent. That chain stores both
 * responses as JSON in the default MMKV store and finally posts "success" to switchStudentCampus.
 */
package com.meldevel.yiqiexa.ui.grade_text

import androidx.lifecycle.MutableLiveData

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.meldevel.pedestal_library.bean.StudentBean
import com.meldevel.pedestal_library.bean.UserBean
import com.meldevel.pedestal_library.bean.UserSigBean
import com.meldevel.pedestal_library.lifecycle.BaseViewModel
import com.meldevel.yiqiexa.bean.BannerBean
import com.meldevel.yiqiexa.bean.BasicWebBean
import com.meldevel.yiqiexa.network.getErrorMsg
import com.meldevel.yiqiexa.ui.exam_relevant.my_exam.bean.ExamDetailsBean
import com.meldevel.yiqiexa.ui.grade_text.bean.ExamInProgressBean
import com.meldevel.yiqiexa.ui.grade_text.bean.ExamInfoListBean
import com.meldevel.yiqiexa.ui.grade_text.bean.StudentCampusBean
import com.meldevel.yiqiexa.ui.grade_text.bean.SubjectRuleDetailBean
import com.tencent.mmkv.MMKV

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

import rxhttp.wrapper.param.RxHttp

class GradeTextViewModel : BaseViewModel() {

    /**
     * Receives the raw response body as a String; nothing here parses it.
     */
    var subjectExamQuestion = MutableLiveData<String>()

    var classList = MutableLiveData<List<ExamInfoListBean>>()
    var studentCampus = MutableLiveData<List<StudentCampusBean>>()
    var informAppList = MutableLiveData<ArrayList<BannerBean>>()
    var examAgoing = MutableLiveData<List<ExamInProgressBean>>()
    var switchStudentCampus = MutableLiveData<String>()
    var basicWebGuide = MutableLiveData<BasicWebBean>()
    var subjectRuleDetail = MutableLiveData<SubjectRuleDetailBean>()
    var subjectExamDetail = MutableLiveData<ExamDetailsBean>()
    var userSig = MutableLiveData<UserSigBean>()

    //获取考试题目
    fun postSubjectExamQuestion(params: JsonObject) {
        // The params object becomes an element of a JSON-array request body. Success leaves the
        // dialog flag untouched, while failure clears it and forwards the exception message.
        addDisposable(
            RxHttp.postJsonArray("/student/exam/question/v2")
                .add(params)
                .asResponse(String().javaClass)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    subjectExamQuestion.value = it
                }, {
                    getShowDialog().value = false
                    getError().value = it.message
                })
        )
    }

    /**
     *
     * @param orgId 学校code
     * @param grade 年级code
     * @param subjectId 科目code
     * @param tag 班级code
     */
    fun getClassList(orgId: String, grade: String, subjectId: String, tag: String) {
        // isExam is always sent as "1", and the list comes from a paged response. On failure
        // classList is set to null and no error is published, so observers must treat null as the
        // failure case.
        addDisposable(
            RxHttp.get("/archive/file/app/list")
                .add("orgId", orgId)
                .add("grade", grade)
                .add("subjectId", subjectId)
                .add("tag", tag)
                .add("isExam", "1")
                .asPagingResponseList(ExamInfoListBean().javaClass)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    classList.value = it
                }, {
                    classList.value = null
                })
        )
    }

    fun getStudentCampus() {
        // The loading dialog is raised before the request and cleared on both success and failure.
        getShowDialog().value = true
        addDisposable(
            RxHttp.get("/system/student/campus/list")
                .asResponseList(StudentCampusBean().javaClass)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    getShowDialog().value = false
                    studentCampus.value = it
                }, {
                    getShowDialog().value = false
                    getError().setValue(getErrorMsg(it))
                })
        )
    }

    fun getInformAppList() {
        // position is always sent as "1". The parsed list is cast to ArrayList to match the type
        // of informAppList.
        addDisposable(
            RxHttp.get("/basic/inform/applist")
                .add("position", "1")
                .asResponseList(BannerBean().javaClass)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    informAppList.setValue(it as ArrayList<BannerBean>?)
                }, {
                    getError().value = it.message
                })
        )
    }

    fun getExamAgoing() {
        // The paged list of in-progress exams is published as is, and errors publish only the
        // exception message.
        addDisposable(
            RxHttp.get("/student/exam/agoing")
                .asPagingResponseList(ExamInProgressBean().javaClass)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    examAgoing.setValue(it)
                }, {
                    getError().value = it.message
                })
        )
    }

    fun postSwitchStudentCampus(orgId: String) {
        // The dialog raised here stays visible through the whole switch chain. It is cleared only
        // in the last step, getUserStudent, or in whichever step fails.
        getShowDialog().value = true
        addDisposable(
            RxHttp.postForm("/system/student/campus/{orgId}")
                .addPath("orgId", orgId)
                .asResponse(String().javaClass)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The switch response body is ignored, and success moves on to reloading the
                    // user profile.
                    getUserProfile()
                }, {
                    getShowDialog().value = false
                    getError().value = it.message
                })
        )
    }

    fun getUserProfile() {
        // Does not raise the dialog itself but clears it on failure, so it fits as the middle step
        // of the campus-switch chain.
        addDisposable(
            RxHttp.get("/system/user/profile")
                .asResponse(UserBean::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    //存储用户信息
                    val kv = MMKV.defaultMMKV()
                    // defaultMMKV() is nullable, so storage is skipped when it returns null. The
                    // chain continues either way.
                    if (kv != null) {
                        kv.encode("user_data", Gson().toJson(it))
                    }
                    // The profile's userId is passed on as the path id for the student lookup.
                    getUserStudent(it.userId.toString())
                }, {
                    getShowDialog().value = false
                    getError().value = getErrorMsg(it)
                })
        )
    }

    /**
     * Final step of the switch chain. It caches the student record under "user_student" next to
     * "user_data" from getUserProfile.
     */
    private fun getUserStudent(userID: String) {
        addDisposable(
            RxHttp.get("/system/student/{id}")
                .addPath("id", userID)
                .asResponse(StudentBean::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    getShowDialog().value = false
                    val kv = MMKV.defaultMMKV()
                    if (kv != null) {
                        kv.encode("user_student", Gson().toJson(it))
                    }
                    // Tells observers the chain finished. Failures in any step never set this
                    // value.
                    switchStudentCampus.value = "success"
                }, {
                    getShowDialog().value = false
                    getError().value = getErrorMsg(it)
                })
        )
    }

    fun getProcess(typeId: String, orgId: String, subjectId: String) {
        // Shares the /basic/web/guide endpoint and the basicWebGuide field with getCommitment. If
        // both are in flight, the later response overwrites the earlier one.
        addDisposable(
            RxHttp.get("/basic/web/guide")
                .add("typeId", typeId)
                .add("orgId", orgId)
                .add("subjectId", subjectId)
                .asResponse(BasicWebBean().javaClass)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    basicWebGuide.setValue(it)
                }, {
                    // Null marks a failed load, and no error message is emitted.
                    basicWebGuide.setValue(null)
                })
        )
    }

    fun getCommitment(typeId: String, orgId: String) {
        // Same request as getProcess but without subjectId, and it writes to the same
        // basicWebGuide field.
        addDisposable(
            RxHttp.get("/basic/web/guide")
                .add("typeId", typeId)
                .add("orgId", orgId)
                .asResponse(BasicWebBean().javaClass)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    basicWebGuide.setValue(it)
                }, {
                    basicWebGuide.setValue(null)
                })
        )
    }

    fun getSubjectRuleDetail(orgId: String, subjectId: String, grade: String) {
        // Sends orgId, subjectId and grade as query parameters. Failure clears the dialog even
        // though this method never raises it.
        addDisposable(
            RxHttp.get("/system/subject/rule/detail")
                .add("orgId", orgId)
                .add("subjectId", subjectId)
                .add("grade", grade)
                .asResponse(SubjectRuleDetailBean().javaClass)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    subjectRuleDetail.setValue(it)
                }, {
                    getShowDialog().value = false
                    getError().value = it.message
                })
        )
    }

    //获取答题结果
    fun getSubjectExamDetail(examId: String) {
        // Fetches the answer results for one exam, with examId placed into the URL path.
        addDisposable(
            RxHttp.get("/student/exam/detail/{examId}")
                .addPath("examId", examId)
                .asResponse(ExamDetailsBean().javaClass)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    subjectExamDetail.value = it
                }, {
                    getError().value = getErrorMsg(it)
                    getShowDialog().value = false
                })
        )
    }

    fun getUserSig() {
        // Raises the dialog and clears it on both outcomes. Success publishes the parsed
        // UserSigBean, and failure publishes only the exception message.
        getShowDialog().value = true
        addDisposable(
            RxHttp.postForm("/usersig")
                .asResponse(UserSigBean().javaClass)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    getShowDialog().value = false
                    userSig.value = it
                }, {
                    getShowDialog().value = false
                    getError().value = it.message
                })
        )
    }

}
