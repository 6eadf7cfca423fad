/*
 * Loads a paged exam list for one organisation and checks a ticket number, publishing each result
 * to a LiveData that the screen observes. Both requests deliver on the Android main thread and
 * register their subscription through addDisposable. The ticket check shows the shared dialog for
 * its whole duration, while the list request never touches it.
 */
package com.meldevel.yiqiexa.ui.exam_relevant.exam_sign_up

import androidx.lifecycle.MutableLiveData

import com.meldevel.pedestal_library.lifecycle.BaseViewModel
import com.meldevel.yiqiexa.ui.grade_text.bean.ExamSignUpBean
import com.meldevel.yiqiexa.ui.grade_text.bean.ExamTicketCheckBean

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

import rxhttp.wrapper.param.RxHttp

class ExamSignUpViewModel : BaseViewModel() {
    private var examList: MutableLiveData<List<ExamSignUpBean>> = MutableLiveData()

    fun getExamList(): MutableLiveData<List<ExamSignUpBean>> {
        return examList
    }

    fun setExamList(examList: MutableLiveData<List<ExamSignUpBean>>) {
        this.examList = examList
    }

    /**
     * 获取当前学校的考试报名列表
     */
    fun getExamList(orgId: String, pageNum: Int) {
        // Each call replaces examList with only the requested page, so a caller that wants a
        // growing list must append pages itself. ksStatus is fixed at 2 and pageSize at "10", so
        // pageNum 3 asks for that page of up to ten items. A failure publishes null instead of an
        // error message.
        val disposable = RxHttp["/exam/list"]
            .add("ksStatus", 2)
            .add("orgId", orgId)
            .add("pageSize", "10")
            .add("pageNum", pageNum)
            .asPagingResponseList(ExamSignUpBean().javaClass)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(
                    { beanT ->
                        examList.value = beanT
                    }
                ) { throwable ->
                    examList.value = null
                }

        addDisposable(disposable)
    }

    private var examTicketCheck: MutableLiveData<ExamTicketCheckBean> = MutableLiveData()

    fun getExamTicketCheck(): MutableLiveData<ExamTicketCheckBean> {
        return examTicketCheck
    }

    fun setExamTicketCheck(examTicketCheck: MutableLiveData<ExamTicketCheckBean>) {
        this.examTicketCheck = examTicketCheck
    }

    /**
     * 校验准考证号
     */
    fun putExamTicketCheck(number: String) {
        // The dialog is raised before subscribing and lowered in both callbacks, so it stays up
        // while the check is pending. The checked bean or the error message is published only
        // after the dialog is lowered.
        showDialog.value = true
        val disposable =
            RxHttp["/exam/ticket/check/{number}"].addPath("number", number)
                .asResponse(
                    ExamTicketCheckBean().javaClass
                )
                .observeOn(AndroidSchedulers.mainThread()).subscribe(
                    { beanT ->
                        showDialog.value = false
                        examTicketCheck.value = beanT
                    }
                ) { throwable ->
                    showDialog.value = false
                    error.value = throwable.message
                }
        addDisposable(disposable)
    }
}
