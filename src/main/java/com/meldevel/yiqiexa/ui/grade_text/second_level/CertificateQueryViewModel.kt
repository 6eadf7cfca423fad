/*
 * Loads the certificate list for one student, with the id placed in the URL path, and publishes it
 * on the main thread through certificateList. A failure posts null, so observers must handle a
 * null list. showDialog forwards its flag to the inherited showDialog LiveData.
 */
package com.meldevel.yiqiexa.ui.grade_text.second_level

import androidx.lifecycle.MutableLiveData

import com.meldevel.pedestal_library.lifecycle.BaseViewModel
import com.meldevel.yiqiexa.ui.grade_text.bean.CertificateQueryBean

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable

import rxhttp.wrapper.param.RxHttp

class CertificateQueryViewModel :BaseViewModel() {
    fun showDialog(isShow: Boolean) {
        showDialog.value  = isShow
    }

    var certificateList = MutableLiveData<List<CertificateQueryBean>>()

    fun getCertificateList(studentId: String){
        // The {studentId} placeholder is filled by addPath on the next line. For example, id 42
        // requests /system/student/certificate/list/42.
        val subscribe: Disposable = RxHttp.get("/system/student/certificate/list/{studentId}")
            .addPath("studentId", studentId)
            .asPagingResponseList(CertificateQueryBean::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({bean ->
                certificateList.value = bean
            },{throwable->
                certificateList.value = null
            })
        addDisposable(subscribe)
    }
}
