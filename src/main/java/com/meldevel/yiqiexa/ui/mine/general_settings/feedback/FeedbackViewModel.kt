/*
 * Sends the feedback screen's two requests. putCommonUpload posts one file from a content Uri as a
 * multipart form and parses the reply into an UploadFilesBean. postFeedback posts a string map as
 * the request body and, on success, shows the reply text and finishes mActivity. Both raise
 * showDialog first and lower it on every outcome, and failures go to error.
 */
package com.meldevel.yiqiexa.ui.mine.general_settings.feedback

import android.net.Uri
import android.widget.Toast

import androidx.lifecycle.MutableLiveData

import com.meldevel.pedestal_library.lifecycle.BaseViewModel
import com.meldevel.yiqiexa.bean.UploadFilesBean
import com.meldevel.yiqiexa.network.getErrorMsg

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

import rxhttp.wrapper.param.RxHttp

class FeedbackViewModel :BaseViewModel() {

    /**
     * Set only when the upload reply has code 200. A reply with any other code leaves this
     * unchanged and sends its msg to error instead.
     */
    var commonUpload=MutableLiveData<UploadFilesBean?>()

    fun putCommonUpload(uri: Uri){
        showDialog.value=true
        addDisposable(RxHttp.postForm("/common/upload")
            .addPart(mActivity, "file", uri)
            .setAssemblyEnabled(false)
            .upload(AndroidSchedulers.mainThread()) {
                //本次网络请求上传进度回调
            }
            .asClass(UploadFilesBean::class.java)
            .subscribe ( {
                showDialog.value=false
                val code=it.code
                if (code==200){
                    commonUpload.value=it
                }else{
                    error.value=it.msg
                }
            },{
                showDialog.value=false
                error.value=it.message
            })
        )
    }
    /**
     * 意见反馈
     */
    fun postFeedback(map:Map<String, String>){
        showDialog.value=true
        addDisposable(
            RxHttp.postBody("/basic/feedback")
                .setBody(map)
                .asResponse(String::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe ( {
                    // The text returned by asResponse is shown as it is, and the dialog is cleared
                    // before finish closes the screen.
                    Toast.makeText(mActivity,it, Toast.LENGTH_SHORT).show()
                    showDialog.value=false
                    mActivity.finish()
                },{
                    showDialog.value=false
                    error.value=it.getErrorMsg()
                })
        )
    }

}
