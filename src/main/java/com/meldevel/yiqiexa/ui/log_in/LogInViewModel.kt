/*
 * Runs a login screen's network calls and reports their outcomes through LiveData. Password or SMS
 * login first obtains a token, which it stores in MMKV. It then chains a profile fetch and a
 * student fetch, saving each as JSON under its own key, and sets logIn to "success" only after the
 * last fetch succeeds. Each public call sets the loading-dialog flag to true, and every final
 * success or failure branch of a call or chain sets it back to false.
 */
package com.meldevel.yiqiexa.ui.log_in

import android.widget.Toast
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.meldevel.pedestal_library.bean.StudentBean
import com.meldevel.pedestal_library.bean.TokenBean
import com.meldevel.pedestal_library.bean.UserBean
import com.meldevel.pedestal_library.lifecycle.BaseViewModel
import com.meldevel.pedestal_library.parent_class.BaseResponse
import com.meldevel.yiqiexa.bean.ImageCodeBean
import com.meldevel.yiqiexa.network.errorMsg
import com.tencent.mmkv.MMKV
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import rxhttp.wrapper.param.RxHttp

class LogInViewModel : BaseViewModel() {
    /**
     * Set to "success" only at the end of a full login chain, once token, profile and student are
     * all stored.
     */
    var logIn: MutableLiveData<String> = MutableLiveData()
    /**
     * Set to "success" when the SMS code request returns code 200; other outcomes go to getError.
     */
    var commonCode: MutableLiveData<String> = MutableLiveData()
    var imageCodeBean: MutableLiveData<ImageCodeBean> = MutableLiveData()

    /**
     * The image argument is sent under the key "code", beside phone and uuid.
     */
    fun getCommonCode(phone: String, image: String, uuid: String) {
        val map: HashMap<String, String> = HashMap()
        map["phone"] = phone
        map["code"] = image
        map["uuid"] = uuid
        getShowDialog().value = true
        addDisposable(
                RxHttp.postBody("/common/codeSms")
                        .setBody(map)
                        .asClass<BaseResponse<Any>>()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            // A 200 business code means the request was accepted; any other code
                            // shows the server's msg. Transport failures reach the second handler
                            // and report the throwable's message.
                            if (it.code == 200) {
                                commonCode.value = "success"
                            } else {
                                getError().value = it.msg
                            }
                            // Runs after either branch, so the dialog closes whatever code came
                            // back.
                            getShowDialog().value = false

                        }, {
                            getError().value = it.message
                            getShowDialog().value = false

                        })
        )
    }

    fun getImageCode() {
        getShowDialog().value = true
        // setAssemblyEnabled(false) turns off RxHttp's global parameter assembly for this request
        // only.
        addDisposable(
                RxHttp.get("/captchaImage")
                        .setAssemblyEnabled(false)
                        .asClass<ImageCodeBean>()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            getShowDialog().value = false
                            imageCodeBean.value = it
                        }, {
                            getShowDialog().value = false
                            getError().value = it.message
                        })
        )
    }

    fun loginPassword(username: String, password: String) {
        val map: HashMap<String, String> = HashMap()
        map["username"] = username
        map["password"] = password
        getShowDialog().value = true
        addDisposable(
                RxHttp.postBody("/login/pw")
                        .setBody(map)
                        .asClass<TokenBean>()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            if (it.code == 200) {
                                // The token is stored before the profile call. The dialog stays
                                // open because the chain continues into getUserProfile.
                                MMKV.defaultMMKV()?.encode("user_token", it.token)
                                getUserProfile()
                            } else {
                                getShowDialog().value = false
                                // A non-200 login reply is shown as a toast on the activity, not
                                // through getError.
                                Toast.makeText(getMActivity(), it.msg, Toast.LENGTH_SHORT).show()
                            }
                        }, {
                            getShowDialog().value = false
                            // Network or parse failures are reported with the errorMsg extension
                            // from the network package.
                            getError().value = it.errorMsg
                        })
        )
    }

    /**
     * Works like loginPassword but posts the SMS code to the SMS login endpoint.
     */
    fun loginCode(username: String, code: String) {
        val map: HashMap<String, String> = HashMap()
        map["username"] = username
        map["code"] = code
        getShowDialog().value = true
        addDisposable(
                RxHttp.postBody("/login/sms")
                        .setBody(map)
                        .asClass<TokenBean>()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            if (it.code == 200) {
                                MMKV.defaultMMKV()?.encode("user_token", it.token)
                                getUserProfile()
                            } else {
                                getShowDialog().value = false
                                Toast.makeText(getMActivity(), it.msg, Toast.LENGTH_SHORT).show()
                            }
                        }, {
                            getShowDialog().value = false
                            getError().value = it.errorMsg
                        })
        )
    }

    /**
     * On success this leaves the dialog open for the student fetch. On failure it closes the
     * dialog, because no later step will run.
     */
    private fun getUserProfile() {
        addDisposable(
                RxHttp.get("/system/user/profile")
                        .asResponse<UserBean>()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            MMKV.defaultMMKV()?.encode("user_data", Gson().toJson(it))
                            // The profile's userId fills the {id} path segment of the student
                            // lookup.
                            getUserStudent(it.userId.toString())
                        }, {
                            getShowDialog().value = false
                            getError().value = it.errorMsg
                        })
        )
    }

    private fun getUserStudent(userID: String) {
        addDisposable(
                RxHttp.get("/system/student/{id}")
                        .addPath("id", userID)
                        .asResponse<StudentBean>()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            getShowDialog().value = false
                            MMKV.defaultMMKV()?.encode("user_student", Gson().toJson(it))
                            // Emitted last, so observers can expect user_token, user_data and
                            // user_student to be in MMKV by then.
                            logIn.value = "success"
                        }, {
                            getShowDialog().value = false
                            getError().value = it.errorMsg
                        })
        )
    }
}
