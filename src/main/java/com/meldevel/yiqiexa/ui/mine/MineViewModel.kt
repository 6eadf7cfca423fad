/*
 * Fetches the student record for a user id over HTTP, caches it in MMKV as JSON, and publishes it
 * through userStudent, which MineFragment observes.
 */
package com.meldevel.yiqiexa.ui.mine

import androidx.lifecycle.MutableLiveData

import com.google.gson.Gson
import com.meldevel.pedestal_library.bean.StudentBean
import com.meldevel.pedestal_library.lifecycle.BaseViewModel
import com.meldevel.yiqiexa.network.errorMsg
import com.tencent.mmkv.MMKV

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable

import rxhttp.wrapper.param.RxHttp

class MineViewModel : BaseViewModel() {

    var userStudent = MutableLiveData<StudentBean>()

    /**
     * 获取学生信息
     */
    fun getUserStudent(userID: String) {
        // The loading flag is raised here and is cleared on both success and failure.
        showDialog.value = true
        val disposable: Disposable = RxHttp.get("/system/student/{id}")
            .addPath("id", userID)
            .asResponse(StudentBean::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ bean ->
                showDialog.value = false
                // The JSON copy under user_student is written before userStudent is set. Both
                // steps run on the main thread, which LiveData value assignment requires.
                MMKV.defaultMMKV()?.encode("user_student", Gson().toJson(bean))
                userStudent.value = bean
            }, {
                showDialog.value = false
                error.value = it.errorMsg
            })
        addDisposable(disposable)
    }
}
