/*
 * Requests temporary storage credentials and submits an exam subject result over HTTP, switching
 * each response to the main thread before writing it into LiveData; on failure the throwable's
 * message goes to the inherited error field and the dialog flag is set false.
 */
package com.meldevel.yiqiexa.ui.exam_relevant.exam_sign_up

import androidx.lifecycle.MutableLiveData
import com.meldevel.pedestal_library.lifecycle.BaseViewModel
import com.meldevel.yiqiexa.bean.CosBean
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import rxhttp.wrapper.param.RxHttp

class GuQinUploadingVM : BaseViewModel() {
    var cosBeans = MutableLiveData<CosBean>()
    /**
     * Success posts the parsed CosBean to cosBeans; nothing here sets showDialog to true.
     */
    fun getCosKey() {
        val mDisposable = RxHttp.postJson("/cos-examResult-tmpSecret")
            .asResponse(CosBean().javaClass)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                cosBeans.value = it
            }, { throwable ->
                showDialog.value = false
                error.value = throwable.message
            })
        addDisposable(mDisposable)
    }
    var studentExamFinish=MutableLiveData<String>()
    fun postStudentExamFinish(map:Map<String,String>){
        // Raised before the request; the success and error callbacks both lower it.
        showDialog.value = true
        // The map is sent as the request body, and the reply is read as a String.
        val mDisposable = RxHttp.postBody("/student/exam/save/subject-result")
            .setBody(map)
            .asResponse(String().javaClass)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                showDialog.value = false
                studentExamFinish.value = it
            }, { throwable ->
                showDialog.value = false
                error.value = throwable.message
            })
        addDisposable(mDisposable)
    }
}
