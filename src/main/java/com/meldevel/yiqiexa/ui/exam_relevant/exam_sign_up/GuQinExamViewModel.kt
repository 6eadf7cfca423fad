/*
 * Fetches an exam's questions and details, sends answers for scoring and saves the finished
 * result, each as an independent RxHttp request whose outcome lands in its own LiveData. All
 * replies are observed on the Android main thread, and every subscription goes to addDisposable.
 * The code enforces no order between these calls; they share only the inherited showDialog and
 * error LiveData. Failures of the question and detail requests are reported through getErrorMsg,
 * while failures of scoring and saving post the throwable's raw message.
 */
package com.meldevel.yiqiexa.ui.exam_relevant.exam_sign_up

import androidx.lifecycle.MutableLiveData

import com.meldevel.pedestal_library.lifecycle.BaseViewModel
import com.meldevel.yiqiexa.bean.GuQinExamBean
import com.meldevel.yiqiexa.network.getErrorMsg
import com.meldevel.yiqiexa.ui.exam_relevant.my_exam.bean.ExamDetailsBean

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

import rxhttp.wrapper.param.RxHttp

class GuQinExamViewModel: BaseViewModel() {

    private var questions:MutableLiveData<List<GuQinExamBean>> = MutableLiveData()

    fun getQuestions(): MutableLiveData<List<GuQinExamBean>> {
        return questions
    }

    fun setQuestions(questions: MutableLiveData<List<GuQinExamBean>>) {
        this.questions = questions
    }

    /**
     * 获取题库
     */
    fun getQuestions(id:String){
        showDialog.value = true
        // The id argument fills the {examId} path placeholder, and the reply is read as a list of
        // GuQinExamBean. The dialog shown here is lowered in whichever callback runs first and
        // only one does.
        val disposable = RxHttp["/student/exam/subject-question/{examId}"].addPath("examId", id)
            .asResponseList(GuQinExamBean().javaClass)
            .observeOn(AndroidSchedulers.mainThread()).subscribe(
                { beanT ->
                    showDialog.value = false
                    questions.value = beanT
                }
            ) { throwable ->
                showDialog.value = false
                error.value = getErrorMsg(throwable)
            }
        addDisposable(disposable)
    }

    private var examScore:MutableLiveData<String> = MutableLiveData()

    fun getExamScore(): MutableLiveData<String> {
        return examScore
    }

    fun setExamScore(examScore: MutableLiveData<String>) {
        this.examScore = examScore
    }

    /**
     * 判分
     */
    fun getExamScore(json: List<GuQinExamBean>){
        // Despite its getter-like name, this overload posts. addAll puts every element of json
        // into the JSON array body, so an empty list posts an empty array. This request never
        // shows or hides the dialog, and the score comes back as a String.
        val disposable = RxHttp.postJsonArray("/student/exam/subject-question/score")
            .addAll(json)
            .asResponse(String::class.java)
            .observeOn(AndroidSchedulers.mainThread()).subscribe(
                { beanT ->
                    examScore.value = beanT
                }
            ) { throwable ->
                error.value = throwable.message
            }
        addDisposable(disposable)
    }

    private var studentExamFinish:MutableLiveData<String> = MutableLiveData()

    fun getStudentExamFinish(): MutableLiveData<String> {
        return studentExamFinish
    }

    fun setStudentExamFinish(studentExamFinish: MutableLiveData<String>) {
        this.studentExamFinish = studentExamFinish
    }

    /**
     * 保存考试结果
     */
    fun postStudentExamFinish(map:Map<String,String>){
        showDialog.value = true
        // The map becomes the request body. The dialog is raised first and lowered before either
        // the saved result or the error message is published.
        val disposable = RxHttp.postBody("/student/exam/save/subject-result")
            .setBody(map)
            .asResponse(String::class.java)
            .observeOn(AndroidSchedulers.mainThread()).subscribe(
                { beanT ->
                    showDialog.value = false
                    studentExamFinish.value = beanT
                }
            ) { throwable ->
                showDialog.value = false
                error.value = throwable.message
            }
        addDisposable(disposable)
    }

    private var subjectExamDetail: MutableLiveData<ExamDetailsBean> = MutableLiveData()

    fun getSubjectExamDetail(): MutableLiveData<ExamDetailsBean> {
        return subjectExamDetail
    }

    fun setSubjectExamDetail(subjectExamDetail: MutableLiveData<ExamDetailsBean>) {
        this.subjectExamDetail = subjectExamDetail
    }

    /**
     * 获取考试详情
     */
    fun getSubjectExamDetail(examId: String) {
        // This request never raises the dialog. Failure hides it, while success leaves it
        // unchanged, so a dialog raised by the caller stays up after a successful load.
        val disposable = RxHttp["/student/exam/detail/{examId}"].addPath("examId", examId)
            .asResponse(ExamDetailsBean().javaClass)
            .observeOn(AndroidSchedulers.mainThread()).subscribe(
                { beanT ->
                    subjectExamDetail.value = beanT
                }
            ) { throwable ->
                error.value = getErrorMsg(throwable)
                showDialog.value = false
            }

        addDisposable(disposable)
    }
}
