/*
 * Fetches, edits and binds the current student's data through RxHttp requests, each observed on
 * the main thread, reporting results through LiveData fields and failures through the inherited
 * error value. getUserStudentData and getUserStudent hit the same endpoint and cache the result as
 * JSON in default MMKV under "user_student". The first publishes the result to userStudent; the
 * second posts "refresh_student" on LiveEventBus and closes the activity. putStudentEdit hides the
 * dialog only on failure, while getUserStudent hides it on both paths.
 */
package com.meldevel.yiqiexa.ui.mine.user_info

import android.net.Uri

import androidx.lifecycle.MutableLiveData

import com.google.gson.Gson
import com.jeremyliao.liveeventbus.LiveEventBus
import com.meldevel.pedestal_library.bean.StudentBean
import com.meldevel.pedestal_library.lifecycle.BaseViewModel
import com.meldevel.yiqiexa.bean.UploadFilesBean
import com.meldevel.yiqiexa.network.errorMsg
import com.meldevel.yiqiexa.ui.log_in.bean.CityBean
import com.tencent.mmkv.MMKV

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

import rxhttp.wrapper.param.RxHttp

class UserInfoViewModel : BaseViewModel() {
    /**
     * Set only by getUserStudentData, after the same bean has been written to the cache.
     */
    var userStudent = MutableLiveData<StudentBean>()
    var cityList = MutableLiveData<List<CityBean>>()
    var commonUpload = MutableLiveData<UploadFilesBean>()
    var studentEdit = MutableLiveData<String>()
    var studentCampusBind = MutableLiveData<String>()

    //获取学生信息并缓存
    fun getUserStudentData(userID: String) {
        // Shown before the request starts and hidden in both callbacks, so a failed request never
        // leaves it up.
        showDialog.value = true
        addDisposable(
            RxHttp.get("/system/student/{id}")
                .addPath("id", userID)
                .asResponse(StudentBean::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    showDialog.value = false
                    // defaultMMKV is typed nullable here; if it is null the cache write is skipped
                    // but userStudent is still updated.
                    val kv: MMKV? = MMKV.defaultMMKV()
                    // Same key as in getUserStudent, so whichever response arrives last overwrites
                    // the cached student.
                    kv?.encode("user_student", Gson().toJson(it))
                    userStudent.value = it
                }, {
                    showDialog.value = false
                    error.value = it.errorMsg
                })
        )
    }

    //获取省市区列表
    fun getCommonPcd() {
        addDisposable(
            RxHttp.get("/common/pcd")
                .setAssemblyEnabled(false)
                .add("level", "1,2,3")
                .asResponseList(CityBean::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    cityList.value = it
                }, {
                    // Uses the throwable's raw message, which may be null, unlike the errorMsg
                    // used by the student fetches.
                    error.value = it.message
                })
        )
    }

    //上传文件
    fun putCommonUpload(uri: Uri) {
        addDisposable(
            RxHttp.postForm("/common/upload")
                .addPart(mActivity, "file", uri)
                .setAssemblyEnabled(false)
                .upload(AndroidSchedulers.mainThread()) {
                }
                .asClass(UploadFilesBean::class.java)
                .subscribe({
                    // A body with code 500 puts its msg into error and leaves commonUpload
                    // unchanged.
                    if (it.code != 200) {
                        error.value = it.msg
                    } else {
                        commonUpload.value = it
                    }
                }, {
                    error.value = it.message
                }))
    }

    fun showDialog(isShow: Boolean) {
        showDialog.value = isShow
    }

    //修改学生信息
    fun putStudentEdit(map: MutableMap<String, String>) {
        addDisposable(
            RxHttp.putBody("/system/student/edit")
                .setBody(map)
                .asResponse(String::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The response string is discarded; observers only learn that the edit
                    // succeeded.
                    studentEdit.value ="success"
                }, {
                    showDialog(false)
                    error.value = it.message
                })
        )
    }

    //获取学生信息，缓存后通知刷新并关闭页面
    fun getUserStudent(userID: String) {
        // Does not show the dialog itself, but both callbacks hide it.
        val disposable = RxHttp.get("/system/student/{id}")
            .addPath("id", userID)
            .asResponse(StudentBean::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                showDialog.value = false
                val kv: MMKV? = MMKV.defaultMMKV()
                kv?.encode("user_student", Gson().toJson(it))
                // Posted after the cache write, so listeners that reload from MMKV see the new
                // data.
                LiveEventBus.get<String>("refresh_student").post("refresh_student")
                // Closes the hosting activity once the refresh has been broadcast.
                mActivity.finish()
            }, {
                showDialog.value = false
                error.value = it.errorMsg
            })
        addDisposable(disposable)
    }

    //绑定校区
    fun postStudentCampusBind(orgNumber: String) {
        showDialog.value = true
        addDisposable(
            RxHttp.postForm("/system/student/campus/bind/{orgNumber}")
                .addPath("orgNumber", orgNumber)
                .asResponse(String::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The event goes out before the dialog is hidden and studentCampusBind is set.
                    LiveEventBus.get<String>("refresh_binding_campus").post("refresh_binding_campus")
                    showDialog.value = false
                    studentCampusBind.value = "success"
                }, {
                    showDialog(false)
                    error.value = it.message
                })
        )
    }
}
