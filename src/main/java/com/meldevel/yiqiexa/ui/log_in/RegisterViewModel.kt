/*
 * Drives the phone-verification step of sign-up: it fetches an image captcha, asks the server to
 * send an SMS code, and checks the SMS code the user typed. Each request shows the loading dialog
 * and is registered with addDisposable. It observes on the main thread and hides the dialog in
 * both the success and failure branches. Results go out through LiveData: the captcha bean, or the
 * string "success" on a 200 response. Failures carry the server msg or the exception message into
 * error.
 */
package com.meldevel.yiqiexa.ui.log_in

import androidx.lifecycle.MutableLiveData

import com.meldevel.pedestal_library.lifecycle.BaseViewModel
import com.meldevel.pedestal_library.parent_class.BaseResponse
import com.meldevel.yiqiexa.bean.ImageCodeBean

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

import java.util.HashMap

import rxhttp.wrapper.param.RxHttp

class RegisterViewModel : BaseViewModel() {

    //公共验证码
    var commonCode = MutableLiveData<String>()

    //图片验证码
    var imageCodeBean = MutableLiveData<ImageCodeBean>()

    //公共验证码校验
    var commonCheck = MutableLiveData<String>()

    /**
     * Posts the phone, the captcha answer (sent under the key "code") and the uuid as the request
     * body. commonCode is only ever set to "success", so observers should react to each update
     * rather than to a change in value.
     */
    fun getCommonCode(phone: String, image: String, uuid: String) {
        val params = HashMap<String, String>().apply {
            /**注册账号*/
            put("phone", phone)
            /**验证码*/
            put("code", image)
            /**唯一标识*/
            put("uuid", uuid)
        }
        showDialog.value = true
        addDisposable(
            RxHttp.postBody("/common/codeSms")
                .setBody(params)
                .asClass(BaseResponse::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    showDialog.value = false
                    // A response that parses but carries any code other than 200 counts as a
                    // failure, and its server msg is passed to error.
                    if (it.code == 200) {
                        commonCode.value = "success"
                    } else {
                        error.value = it.msg
                    }
                }, {
                    showDialog.value = false
                    error.value = it.message
                })
        )
    }

    /**
     * Unlike the two SMS calls, this request disables assembly. It publishes the parsed
     * ImageCodeBean as it is, with no status-code check.
     */
    fun getImageCode() {
        showDialog.value = true
        addDisposable(
            RxHttp.get("/captchaImage").setAssemblyEnabled(false)
                .asClass(ImageCodeBean::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    showDialog.value = false
                    imageCodeBean.value = it
                }, {
                    showDialog.value = false
                    error.value = it.message
                })
        )
    }

    /**
     * Checks the SMS code against the phone number. It uses the same 200-or-error handling as
     * getCommonCode and sets commonCheck to "success" on a match.
     */
    fun putCommonCheck(phone: String, code: String) {
        val params = HashMap<String, String>().apply {
            /**注册手机号*/
            put("phone", phone)
            /**验证码*/
            put("code", code)
        }
        showDialog.value = true
        addDisposable(
            RxHttp.postBody("/common/checkSms")
                .setBody(params)
                .asClass(BaseResponse::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    showDialog.value = false
                    if (it.code == 200) {
                        commonCheck.value = "success"
                    } else {
                        error.value = it.msg
                    }
                }, {
                    showDialog.value = false
                    error.value = it.message
                })
        )
    }
}
