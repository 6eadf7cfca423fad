/*
 * Backs the settings screen with two RxHttp calls delivered on the main thread. loadConfigCheck
 * wraps the version check in the loading flag and publishes the parsed ConfigCheckBean through
 * configCheck. logout posts to /logout and, only on success, clears the stored session keys and
 * restarts at the login screen. A failed logout leaves local data intact and only publishes an
 * error message.
 */
package com.meldevel.yiqiexa.ui.mine.general_settings

import android.content.Intent
import androidx.lifecycle.MutableLiveData
import com.meldevel.pedestal_library.lifecycle.BaseViewModel
import com.meldevel.yiqiexa.bean.ConfigCheckBean
import com.meldevel.yiqiexa.network.getErrorMsg
import com.meldevel.yiqiexa.ui.log_in.LogInActivity
import com.tencent.mmkv.MMKV
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import rxhttp.wrapper.param.RxHttp

class GeneralSettingsViewModel : BaseViewModel() {
    var configCheck = MutableLiveData<ConfigCheckBean>()

    /**
     * 版本更新查询
     */
    fun loadConfigCheck() {
        // Set before subscribing so the loading dialog stays visible for the whole request; both
        // result branches clear it.
        getShowDialog().value = true
        RxHttp.get("/basic/config/check")
            .add("appType", "2")
            .add("clientTypeId", "1")
            .asResponse(ConfigCheckBean::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result: ConfigCheckBean? ->
                configCheck.value = result
                // On failure the loading dialog is hidden, configCheck is left unchanged and the
                // error message is posted.
                getShowDialog().value = false
            }) { throwable: Throwable ->
                getShowDialog().value = false
                getError().value = getErrorMsg(throwable)
            }.let { addDisposable(it) }
    }


    /**
     * 退出登录操作
     */
    fun logout() {
        RxHttp.postForm("/logout")
            .asResponse(String::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result: String? ->
                resetData()
            }) { throwable: Throwable ->
                getError().value = getErrorMsg(throwable)
            }.let { addDisposable(it) }
    }

    /**
     * 清除用户数据并跳转登录页
     */
    private fun resetData() {
        // Only these three keys are removed from the default MMKV instance; other stored values
        // stay.
        var kv = MMKV.defaultMMKV()
        kv.removeValuesForKeys(arrayOf("user_token", "user_data", "user_student"))
        getMActivity().startActivity(Intent(getMActivity(), LogInActivity::class.java).apply {
            // NEW_TASK with CLEAR_TASK drops the existing task, so Back cannot return to the
            // logged-in screens.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        })
    }
}
