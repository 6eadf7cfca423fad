/*
 * Holds the network calls behind the password-reset screen and reports their results through
 * LiveData that the activity observes. Each call raises showDialog, sends its request with RxHttp,
 * switches to the main thread, lowers showDialog in both the success and the failure branch, and
 * registers its subscription with addDisposable. A reply code other than 200, or a transport
 * failure, puts a message into error; success sets a LiveData field.
 */
package com.meldevel.yiqiexa.ui.log_in

import android.widget.Toast

import androidx.lifecycle.MutableLiveData

import com.meldevel.pedestal_library.lifecycle.BaseViewModel
import com.meldevel.pedestal_library.parent_class.BaseResponse
import com.meldevel.yiqiexa.bean.ImageCodeBean

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

import rxhttp.wrapper.param.RxHttp

class ForgetPasswordViewModel:BaseViewModel() {
    var commonCode = MutableLiveData<String>()
    var loginReset = MutableLiveData<String>()
    var imageCodeBean = MutableLiveData<ImageCodeBean>()

    /**
     * The captcha text goes under the key "code" together with the picture's uuid; commonCode gets
     * "success" only on reply code 200.
     */
    fun getCommonCode(phone: String , image: String , uuid: String){
        val map = HashMap<String,String>()
        map["phone"] = phone
        map["code"] = image
        map["uuid"] = uuid

        showDialog.value = true
        RxHttp.postBody("/common/codeSms")
            .setBody(map)
            .asClass(BaseResponse::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                showDialog.value = false
                if (it.code == 200) {
                    commonCode.value = "success"
                }else{
                    error.value = it.msg
                }
            },{
                showDialog.value = false
                error.value = it.message
            }).run {
                addDisposable(this)
            }
    }

    fun getImageCode(){
        showDialog.value = true
        RxHttp.get("/captchaImage")
            .setAssemblyEnabled(false)
            .asClass(ImageCodeBean::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                showDialog.value = false
                // Handed over whole; the activity reads the picture and uuid from it.
                imageCodeBean.value = it
            },{
                showDialog.value = false
                error.value = it.message
            }).run {
                addDisposable(this)
            }
    }

    fun putLoginReset(username: String, code: String , password: String){
        val map = HashMap<String,String>()
        // The phone number is sent as "username" here, while getCommonCode sends it as "phone".
        map["username"] = username
        map["code"] = code
        map["password"] = password

        showDialog.value = true
        RxHttp.postBody("/login/reset")
            .setBody(map)
            .asClass(BaseResponse::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                showDialog.value = false
                if (it.code == 200) {
                    // The server's message is shown before loginReset changes, because the
                    // observer then finishes the activity; mActivity must be non-null when the
                    // reply arrives.
                    Toast.makeText(mActivity!!,it.msg, Toast.LENGTH_SHORT).show()
                    loginReset.value = "success"
                }else{
                    error.value = it.msg
                }
            },{
                showDialog.value = false
                error.value = it.message
            }).run {
                addDisposable(this)
            }
    }
}
