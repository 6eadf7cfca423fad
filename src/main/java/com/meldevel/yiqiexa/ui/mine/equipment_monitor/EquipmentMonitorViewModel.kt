/*
 * Fetches the current user's profile from /system/user/profile and reports the outcome through
 * LiveData. On success, userProfile gets the fixed string "success"; on failure, the base view
 * model's error LiveData gets a readable message.
 */
package com.meldevel.yiqiexa.ui.mine.equipment_monitor

import androidx.lifecycle.MutableLiveData
import com.meldevel.pedestal_library.bean.UserBean
import com.meldevel.pedestal_library.lifecycle.BaseViewModel
import com.meldevel.yiqiexa.network.getErrorMsg
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import rxhttp.wrapper.param.RxHttp

class EquipmentMonitorViewModel : BaseViewModel() {
    var userProfile = MutableLiveData<String>()

    /**
     * 查询用户
     */
    fun loadUserProfile() {
        // Results are observed on the main thread so LiveData values can be set directly, and the
        // parsed UserBean is not read.
        val subscribe = RxHttp.get("/system/user/profile")
            .asResponse(UserBean::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ requestBean: UserBean? ->

                userProfile.value = "success"
            }) { throwable: Throwable ->
                getError().value = getErrorMsg(throwable)
            }
        addDisposable(subscribe)
    }
}
