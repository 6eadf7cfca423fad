/*
 * Sends the two actions on a rejected certificate to the server with RxHttp: a PUT that resubmits
 * it and a DELETE by id. Both calls set showDialog to true before the request and switch the
 * result to the main thread. On success they hide the dialog, post "update_certificate" on
 * LiveEventBus and finish mActivity. On failure they hide the dialog and put the error message
 * into error. Each subscription is handed to addDisposable.
 */
package com.meldevel.yiqiexa.ui.mine.certificate

import com.jeremyliao.liveeventbus.LiveEventBus
import com.meldevel.pedestal_library.lifecycle.BaseViewModel
import com.meldevel.yiqiexa.network.getErrorMsg
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import rxhttp.wrapper.param.RxHttp

class RefuseCertificateViewModel : BaseViewModel() {

    fun putCertificate(id : String) {
        showDialog.value = true
        val map = HashMap<String, String>()
        map["id"] = id
        // The body holds only the id and a status of "0", sent as strings.
        map["status"] = "0"
        val putCertificate = RxHttp.putBody("/system/student/certificate")
            .setBody(map).asResponse(String::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                showDialog.value = false
                // Subscribers on "update_certificate" are notified before the activity closes.
                LiveEventBus.get<String>("update_certificate").post("update_certificate")
                mActivity.finish()
            }, { error ->
                showDialog.value = false
                this.error.value = error.getErrorMsg()
            })
        addDisposable(putCertificate)
    }

    /**
     * The {id} placeholder in the path is filled from the id argument by addPath before the
     * request is sent.
     */
    fun deleteCertificate(id : String) {
        showDialog.value = true
        val deleteCertificateFlow = RxHttp.deleteForm("/system/student/certificate/{id}")
            .addPath("id",id)
            .asResponse(String::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                showDialog.value = false
                LiveEventBus.get<String>("update_certificate").post("update_certificate")
                mActivity.finish()
            }, { error ->
                showDialog.value = false
                this.error.value = error.getErrorMsg()
            })
        addDisposable(deleteCertificateFlow)
    }
}
