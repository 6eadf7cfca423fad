/*
 * Supports the work-submission flow with three RxHttp calls: saving an exam result as JSON,
 * finishing the exam with a string-map body, and fetching a COS temporary secret. Each call
 * publishes its result on the main thread into its own LiveData: studentExamSave,
 * studentExamFinish or cosBeans. On failure, each call lowers showDialog and puts the throwable
 * message in error. None of them sets showDialog true, so the screen raises the inherited loading
 * flag itself through showDialog(Boolean).
 */
package com.meldevel.yiqiexa.ui.exam_relevant.take_an_exam.art_exam

import androidx.lifecycle.MutableLiveData

import com.google.gson.Gson
import com.meldevel.pedestal_library.lifecycle.BaseViewModel
import com.meldevel.yiqiexa.bean.CosBean
import com.meldevel.yiqiexa.ui.exam_relevant.take_an_exam.bean.SubmitWorkBean

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

import rxhttp.wrapper.param.RxHttp

class SubmitWorkViewModel : BaseViewModel() {

    var studentExamSave = MutableLiveData<String>()
    var studentExamFinish = MutableLiveData<String>()
    var cosBeans = MutableLiveData<CosBean>()


    fun showDialog(boolean: Boolean) {
        showDialog.value = boolean
    }

    fun postStudentExamSave(data: SubmitWorkBean) {
        // Serializes with SubmitWorkBean's class given explicitly and sends it as an
        // application/json body.
        val body =
            Gson().toJson(data, SubmitWorkBean::class.java).toRequestBody("application/json".toMediaTypeOrNull())

        val disposable = RxHttp.postBody("/student/exam/save")
            .setBody(body)
            .asResponse(String::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ s ->
                studentExamSave.value = s
            }, { throwable ->
                showDialog.value = false
                error.value = throwable.message
            })
        addDisposable(disposable)
    }

    fun postStudentExamFinish(map: Map<String, String>) {
        // On both success and failure the loading flag is lowered before the LiveData is updated.
        val disposable = RxHttp.postBody("/student/exam/finish")
            .setBody(map)
            .asResponse(String::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ s ->
                showDialog.value = false
                studentExamFinish.value = s
            }, { throwable ->
                showDialog.value = false
                error.value = throwable.message
            })
        addDisposable(disposable)
    }

    /**
     * 获取Cos密钥
     * */
    fun getCosKey() {
        // Posts an empty JSON request for the COS secret; the result lands in cosBeans.
        val disposable = RxHttp.postJson("/cos-examResult-tmpSecret")
            .asResponse(CosBean::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ s ->
                cosBeans.value = s
            }, { throwable ->
                showDialog.value = false
                error.value = throwable.message
            })
        addDisposable(disposable)
    }


}
