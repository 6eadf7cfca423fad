/*
 * Sends the password change as a form PUT and handles the reply on the main thread. A success
 * message and a failure message both go into the same error value, but only success finishes the
 * screen. The subscription is registered through addDisposable.
 */
package com.meldevel.yiqiexa.ui.mine.general_settings.change_password

import com.meldevel.pedestal_library.lifecycle.BaseViewModel
import com.meldevel.yiqiexa.network.errorMsg

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

import rxhttp.wrapper.param.RxHttp

class ChangePasswordViewModel: BaseViewModel() {

    fun putProfileUpdatePwd(oldPassword :String,newPassword :String ){
        val disposable = RxHttp.putForm("/system/user/profile/updatePwd")
            .add("oldPassword", oldPassword)
            .add("newPassword", newPassword)
            .asResponse(String::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { message -> // 解析数据成功回调
                    error.value = message
                    mActivity.finish()
                },
                { throwable -> //请求失败回调
                    error.value = throwable.errorMsg
                }
            )
        // Registering the subscription with addDisposable hands it to the base view model instead
        // of leaving it untracked.
        addDisposable(disposable)
    }
}
