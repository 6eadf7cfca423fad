/*
 * Fetches this client's app-update configuration, publishes it to configCheck and sets showDialog
 * on for the request and off when it ends. Results are observed on the main thread, so both
 * LiveData values can be assigned directly.
 */
package com.meldevel.yiqiexa.ui

import androidx.lifecycle.MutableLiveData

import com.meldevel.pedestal_library.lifecycle.BaseViewModel
import com.meldevel.yiqiexa.bean.ConfigCheckBean

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable

import rxhttp.wrapper.param.RxHttp

class MainViewModel : BaseViewModel() {

    var configCheck: MutableLiveData<ConfigCheckBean> = MutableLiveData<ConfigCheckBean>()

    fun loadConfigCheck() {
        showDialog.value = true
        val disposable: Disposable = RxHttp.get("/basic/config/check")
            .add("appType","2")
            .add("clientTypeId","1")
            .asResponse(ConfigCheckBean().javaClass)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                configCheck.value = it
                showDialog.value = false
                       }, {
                // On failure, configCheck keeps its previous value and only the dialog flag is
                // reset.
                showDialog.value = false
                      })
        // Registered so the subscription can be disposed together with the view model's others.
        addDisposable(disposable)
    }
}
