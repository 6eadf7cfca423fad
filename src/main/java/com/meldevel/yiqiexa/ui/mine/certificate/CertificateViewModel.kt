/*
 * Runs the two requests behind the certificate list screen: loading a student's certificates and
 * marking the student as having none. Both show the loading dialog while they run, hide it on
 * either outcome, and send failures to the error LiveData. Marking "no certificate" broadcasts
 * "refresh_no_certificate" and then closes the activity.
 */
package com.meldevel.yiqiexa.ui.mine.certificate

import androidx.lifecycle.MutableLiveData
import com.jeremyliao.liveeventbus.LiveEventBus
import com.meldevel.pedestal_library.lifecycle.BaseViewModel
import com.meldevel.yiqiexa.network.errorMsg
import com.meldevel.yiqiexa.ui.grade_text.bean.CertificateQueryBean
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import java.util.HashMap
import rxhttp.wrapper.param.RxHttp

class CertificateViewModel : BaseViewModel() {

    var certificateList: MutableLiveData<List<CertificateQueryBean>> = MutableLiveData()//证书列表

    fun getCertificateList(studentId:String) {
        showDialog.value = true
        //设置请求参数
        val disposable = RxHttp.get("/system/student/certificate/list/{studentId}")
            .addPath("studentId", studentId)
            .asPagingResponseList(CertificateQueryBean().javaClass)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                certificateList.value = it
                showDialog.value = false
            }, {
                // A failure posts the error, so the screen shows its toast and not the "暂无证书"
                // button.
                error.value = it.errorMsg
                showDialog.value = false
            })
        addDisposable(disposable)
    }
    /**
     * 暂无证书
     */
    fun putCertificateStatus(
       studentId:String
    ){
        showDialog.value = true
        val subjectMap: MutableMap<String, String> = HashMap()
        // The student id is sent under the key "id", together with the fixed status value "3".
        subjectMap["id"] = studentId
        subjectMap["status"] = "3"
        val disposable = RxHttp.putBody("/system/student/certificate/status")
            .setBody(subjectMap)
            .asResponse(String().javaClass)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                showDialog.value = false
                //通知暂无证书状态已更新
                LiveEventBus.get<String>("refresh_no_certificate").post("refresh_no_certificate")
                mActivity.finish()
            }, {
                error.value = it.errorMsg
                showDialog.value = false
            })
        addDisposable(disposable)
    }



}
