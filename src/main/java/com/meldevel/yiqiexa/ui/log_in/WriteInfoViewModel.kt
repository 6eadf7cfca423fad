/*
 * Finishes sign-up after verification: it uploads a chosen file, loads a region list, and
 * registers the student. Registration chains three requests. A 200 register response stores the
 * token under "user_token" in MMKV and then fetches the profile. The profile is stored as Gson
 * JSON under "user_data", and its userId is used to fetch the student record, which is stored
 * under "user_student". Then MainActivity is launched. The loading dialog stays up across the
 * whole chain and is hidden only when it ends or when any step fails.
 */
package com.meldevel.yiqiexa.ui.log_in

import android.content.Intent
import android.net.Uri
import android.util.Log

import androidx.lifecycle.MutableLiveData

import com.google.gson.Gson
import com.meldevel.pedestal_library.bean.StudentBean
import com.meldevel.pedestal_library.bean.UserBean
import com.meldevel.pedestal_library.lifecycle.BaseViewModel
import com.meldevel.yiqiexa.bean.UploadFilesBean
import com.meldevel.yiqiexa.network.errorMsg
import com.meldevel.yiqiexa.ui.MainActivity
import com.meldevel.yiqiexa.ui.log_in.bean.CityBean
import com.meldevel.yiqiexa.ui.log_in.bean.RegisterBean
import com.tencent.mmkv.MMKV

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

import java.util.HashMap

import rxhttp.wrapper.param.RxHttp

class WriteInfoViewModel : BaseViewModel() {

    //上传文件
    var commonUpload = MutableLiveData<UploadFilesBean>()

    //获取区列表
    var cityList = MutableLiveData<List<CityBean>>()

    /**
     * Sends the Uri as a multipart part named "file", resolved through mActivity, and the empty
     * progress callback ignores upload progress. A null code compares unequal to 200 and is
     * reported as an error.
     */
    fun putCommonUpload(uri: Uri) {
        showDialog.value = true
        addDisposable(
            RxHttp.postForm("/common/upload")
                .addPart(mActivity, "file", uri)
                .setAssemblyEnabled(false)
                .upload(AndroidSchedulers.mainThread()) { }
                .asClass(UploadFilesBean::class.java)
                .subscribe({
                    showDialog.value = false
                    if (it.code?.toInt() == 200) {
                        commonUpload.value = it
                    } else {
                        error.value = it.msg
                    }
                }, {
                    showDialog.value = false
                    error.value = it.message
                })
        )
    }

    /**
     * Requests levels "1,2,3" and unwraps the response list into cityList. This call shows no
     * dialog, so only its error branch has an effect besides the list.
     */
    fun getCommonPcd() {
        addDisposable(
            RxHttp.get("/common/pcd").setAssemblyEnabled(false)
                .add("level", "1,2,3")
                .asResponseList(CityBean::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    cityList.value = it
                }, {
                    error.value = it.message
                })
        )
    }

    /**
     * The map is sent unchanged as the body. On a 200 response the dialog is left showing, because
     * getUserProfile or getUserStudent hides it later.
     */
    fun putStudentRegister(map: HashMap<String, String>) {
        showDialog.value = true
        addDisposable(
            RxHttp.postBody("/system/student/register")
                .setAssemblyEnabled(false)
                .setBody(map)
                .asClass(RegisterBean::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it.code?.toInt() == 200) {
                        // If defaultMMKV() returns null, nothing is stored, but the chain still
                        // goes on. The token is written before the profile request starts.
                        MMKV.defaultMMKV()?.encode("user_token", it.token)
                        getUserProfile()
                    } else {
                        showDialog.value = false
                        error.value = it.msg
                    }
                }, {
                    showDialog.value = false
                    error.value = it.message
                })
        )
    }

    /**
     * Stores the profile JSON and passes its userId as a string to getUserStudent. Failures are
     * logged, then reported through the errorMsg extension rather than message.
     */
    private fun getUserProfile() {
        addDisposable(
            RxHttp.get("/system/user/profile")
                .asResponse(UserBean::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    MMKV.defaultMMKV()?.encode("user_data", Gson().toJson(it))
                    getUserStudent(it.userId.toString())
                }, {
                    showDialog.value = false
                    Log.e("XXX", "getUserProfile: $it")
                    error.value = it.errorMsg
                })
        )
    }

    /**
     * Fills the {id} path placeholder with userID. On success it stores the student JSON and then
     * starts MainActivity with CLEAR_TASK and NEW_TASK, which clears the existing task,
     * registration screens included, and makes MainActivity the root.
     */
    private fun getUserStudent(userID: String) {
        addDisposable(
            RxHttp.get("/system/student/{id}")
                .addPath("id", userID)
                .asResponse(StudentBean::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    showDialog.value = false
                    MMKV.defaultMMKV()?.encode("user_student", Gson().toJson(it))
                    mActivity.startActivity(Intent(mActivity, MainActivity::class.java).apply {
                        flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                    })
                }, {
                    showDialog.value = false
                    error.value = it.errorMsg
                })
        )
    }
}
