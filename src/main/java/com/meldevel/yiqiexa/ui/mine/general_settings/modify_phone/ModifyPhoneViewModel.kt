/*
 * Sends the requests for changing the phone number (captcha image, SMS code, SMS check, student
 * edit) and reports each outcome through LiveData. Every call sets showDialog true before the
 * request and false in both its success and error callbacks. Callbacks are moved to the main
 * thread, where LiveData setValue must run. Each method also sets showDialog directly, so callers
 * must be on the main thread. Each subscription goes to addDisposable.
 */
package com.meldevel.yiqiexa.ui.mine.general_settings.modify_phone

import androidx.lifecycle.MutableLiveData
import com.meldevel.pedestal_library.lifecycle.BaseViewModel
import com.meldevel.pedestal_library.parent_class.BaseResponse
import com.meldevel.yiqiexa.bean.ImageCodeBean
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import rxhttp.wrapper.param.RxHttp

class ModifyPhoneViewModel : BaseViewModel() {
    /**
     * Set to "success" on each accepted SMS request; LiveData notifies observers again even when
     * the same string is set twice.
     */
    var commonCode: MutableLiveData<String> = MutableLiveData()
    var imageCodeBean: MutableLiveData<ImageCodeBean> = MutableLiveData()
    var commonCheck: MutableLiveData<Boolean> = MutableLiveData()
    var studentEdit: MutableLiveData<Boolean> = MutableLiveData()

    fun getCommonCode(phone: String, image: String, uuid: String) {
        val map = HashMap<String, String>()
        map["phone"] = phone
        map["code"] = image
        map["uuid"] = uuid
        showDialog.value = true
        val disposable = RxHttp.postBody("/common/codeSms")
            .setBody(map).asClass(BaseResponse::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                showDialog.value = false
                // The HTTP call can succeed while the body reports a failure; only a body code of
                // 200 counts, and any other code surfaces its msg through error.
                if(it.code == 200) {
                    commonCode.value = "success"
                } else {
                    error.value = it.msg
                }
            }, {
                showDialog.value = false
                error.value = it.message
            })
        addDisposable(disposable)
    }

    fun getImageCode() {
        showDialog.value = true
        // Assembly is turned off for this one request, so RxHttp does not run its shared parameter
        // assembly step on the captcha fetch.
        val disposable =
            RxHttp.get("/captchaImage")
                .setAssemblyEnabled(false).asClass(ImageCodeBean::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    showDialog.value = false
                    imageCodeBean.value = it
                }, {
                    showDialog.value = false
                    error.value = it.message
                })
        addDisposable(disposable)
    }

    fun putCommonCheck(phone: String, code: String) {
        val map = HashMap<String, String>()
        map["phone"] = phone
        map["code"] = code
        showDialog.value = true
        val disposable = RxHttp.postBody("/common/checkSms")
            .setBody(map).asResponse(String::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The returned string is ignored and any emitted value counts as a pass; an error
                // sets commonCheck to false and also sets error, so observers receive both.
                showDialog.value = false
                commonCheck.value = true
            }, {
                showDialog.value = false
                commonCheck.value = false
                error.value = it.message
            })
        addDisposable(disposable)
    }

    fun putStudentEdit(map: Map<String, String>) {
        showDialog.value = true
        val disposable = RxHttp.putBody("/system/student/edit")
            .setBody(map).asResponse(String::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                showDialog.value = false
                studentEdit.value = true
            }, {
                showDialog.value = false
                studentEdit.value = false
                error.value = it.message
            })
        addDisposable(disposable)
    }
}
