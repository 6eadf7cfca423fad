/*
 * Loads the signed-in student's exam list page by page and checks an admission-ticket number,
 * publishing each result through LiveData for the screen to observe. Both requests deliver on the
 * main thread so the LiveData values can be set directly. Each subscription is handed to
 * addDisposable so it is tied to the view model's lifetime.
 */
package com.meldevel.yiqiexa.ui.exam_relevant.my_exam

import androidx.lifecycle.MutableLiveData

import com.meldevel.pedestal_library.lifecycle.BaseViewModel
import com.meldevel.yiqiexa.ui.exam_relevant.my_exam.bean.MyExamBean
import com.meldevel.yiqiexa.ui.grade_text.bean.ExamTicketCheckBean

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

import rxhttp.wrapper.param.RxHttp

/**
 * @Description: 我的考试
 */
class MyExamViewModel : BaseViewModel() {
    //我的考试
    var examList = MutableLiveData<List<MyExamBean>>()

    //考试信息验证
    var examTicketCheck = MutableLiveData<ExamTicketCheckBean>()

    /**
     * 我的考试
     */
    fun getMyExamList(
        status: String,
        pageNum: Int
    ) {
        // Pages are fixed at 10 items; pageNum selects which page, and each success replaces
        // examList with that page alone rather than appending.
        val disposable = RxHttp.get("/student/exam/list")
            .add("status", status)
            .add("pageSize", "10")
            .add("pageNum", pageNum)
            .asPagingResponseList(MyExamBean().javaClass)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                examList.value = it
            }, {
                // On failure, observers receive null, not an empty list, so they must handle null
                // to tell an error apart from no exams.
                examList.value = null
            })
        addDisposable(disposable)
    }

    /**
     * 准考证
     */
    fun putExamTicketCheck(
        number: String
    ) {
        // The dialog flag goes on before the request and is cleared in both the success and the
        // error branch, so it never stays on after a response.
        showDialog.value = true
        val disposable = RxHttp.get("/exam/ticket/check/{number}")
            .addPath("number", number)
            .asResponse(ExamTicketCheckBean().javaClass)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                showDialog.value = false
                examTicketCheck.value = it
            }, { e ->
                showDialog.value = false
                // Only the error message is published; examTicketCheck keeps its previous value.
                error.value = e.message
            })
        addDisposable(disposable)
    }

}
