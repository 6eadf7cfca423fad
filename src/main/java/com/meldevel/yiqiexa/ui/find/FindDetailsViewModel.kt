/*
 * Fetches one teacher's details by id and publishes them through LiveData. getTeacherInfo raises
 * showDialog, fills the path, parses the response on the main thread, then posts either the
 * TeacherInfoBean to teacherInfo or the error message to error, and lowers showDialog in both
 * branches.
 */
package com.meldevel.yiqiexa.ui.find

import androidx.lifecycle.MutableLiveData
import com.meldevel.pedestal_library.lifecycle.BaseViewModel
import com.meldevel.yiqiexa.network.errorMsg
import com.meldevel.yiqiexa.ui.find.bean.TeacherInfoBean
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import rxhttp.wrapper.param.RxHttp

class FindDetailsViewModel: BaseViewModel() {

    //教师详情
    var teacherInfo = MutableLiveData<TeacherInfoBean>()

    fun getTeacherInfo(id: String) {
        showDialog.value = true
        val disposable = RxHttp.get("/system/teacher/{id}")
            .addPath("id", id)            //替换路径中的{id}
            .asResponse(TeacherInfoBean().javaClass)
            //回到主线程处理结果
            .observeOn(AndroidSchedulers.mainThread()).subscribe(
                { info: TeacherInfoBean ->
                    showDialog.value = false
                    teacherInfo.value = info
                },
                {
                    showDialog.value = false
                    error.value = it.errorMsg
                }
            )
        // The subscription is handed to the base class instead of being kept here.
        addDisposable(disposable)
    }
}
