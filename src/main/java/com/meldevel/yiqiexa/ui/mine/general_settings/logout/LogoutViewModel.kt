/*
 * Posts an empty form to the account-cancel endpoint. On success it stores a marker string in
 * systemUserCancel, and on failure it puts the throwable's message in error. showDialog is cleared
 * either way.
 */
package com.meldevel.yiqiexa.ui.mine.general_settings.logout

import androidx.lifecycle.MutableLiveData

import com.meldevel.pedestal_library.lifecycle.BaseViewModel

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

import rxhttp.wrapper.param.RxHttp

class LogoutViewModel :BaseViewModel() {

    //注销账户
    var systemUserCancel=MutableLiveData<String?>()
    /**
     * 注销账户
     */
    fun postSystemUserCancel(){
        showDialog.value=true
        addDisposable(
            RxHttp.postForm("/system/user/cancel")
                .asResponse(String::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe ( {
                    showDialog.value=false
                    // The reply text is discarded, because observers only need to know that a
                    // value arrived.
                    systemUserCancel.value="success"
                },{
                    showDialog.value=false
                    error.value=it.message
                })
        )
    }

}
