/*
 * Fetches the subjects for an organization and submits a new certificate record. Both requests
 * switch to the main thread before writing LiveData and report failures through the shared error
 * field. A successful submit broadcasts "update_certificate" on LiveEventBus so the list screen
 * reloads, then closes the current activity.
 */
package com.meldevel.yiqiexa.ui.mine.certificate

import androidx.lifecycle.MutableLiveData
import com.jeremyliao.liveeventbus.LiveEventBus
import com.meldevel.pedestal_library.lifecycle.BaseViewModel
import com.meldevel.yiqiexa.network.errorMsg
import com.meldevel.yiqiexa.ui.grade_text.bean.SubjectOrgBean
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import java.util.HashMap
import rxhttp.wrapper.param.RxHttp

class AddCertificateViewModel : BaseViewModel() {

    var subjectOrg: MutableLiveData<List<SubjectOrgBean>> = MutableLiveData()//考试科目
    /**
     * No loading dialog is shown for this lookup. Each success replaces subjectOrg entirely, and a
     * failure leaves the previous value in place.
     */
    fun getSubjectOrg(orgId:String) {
        //设置请求参数
        val disposable = RxHttp.get("/system/subject/list/org")
            .add("orgId", orgId)
            .asPagingResponseList(SubjectOrgBean().javaClass)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                subjectOrg.value = it
            }, {
                error.value = it.errorMsg
            })
        addDisposable(disposable)
    }
    /**
     * 提交证书信息
     */
    fun putCertificate(
        attachOrg:String,
        orgId:String,
        stuId:String,
        subject:String,
        grade:String
        ){
        showDialog.value = true
        // All five values go into one flat string map that becomes the JSON body. An empty string
        // is sent as it is, because nothing here checks the values.
        val subjectMap: MutableMap<String, String> = HashMap()
        subjectMap["attachOrg"] = attachOrg
        subjectMap["orgId"] = orgId
        subjectMap["stuId"] = stuId
        subjectMap["subject"] = subject
        subjectMap["grade"] = grade
        val disposable = RxHttp.postBody("/system/student/certificate")
            .setBody(subjectMap)
            .asResponse(String().javaClass)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                showDialog.value = false
                //通知刷新证书列表
                LiveEventBus.get<String>("update_certificate").post("update_certificate")
                mActivity.finish()
            }, {
                // The dialog is hidden on both outcomes. On failure the activity stays open, so
                // the user can submit again.
                showDialog.value = false
                error.value = it.errorMsg
            })
        addDisposable(disposable)
    }
}
