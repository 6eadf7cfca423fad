/*
 * Fetches the subject list for one organisation and publishes it on subjectOrg, or sends a message
 * to the inherited error LiveData on failure.
 */
package com.meldevel.yiqiexa.ui.grade_text.exam_data

import androidx.lifecycle.MutableLiveData

import com.meldevel.pedestal_library.lifecycle.BaseViewModel
import com.meldevel.yiqiexa.network.getErrorMsg
import com.meldevel.yiqiexa.ui.grade_text.bean.SubjectOrgBean

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

import rxhttp.wrapper.param.RxHttp

class ExamInfoViewModel : BaseViewModel() {

    var subjectOrg = MutableLiveData<List<SubjectOrgBean>>()
    /**
     * Sends orgId as a query parameter and reads the response as a paging list. The list is
     * assigned on the main thread.
     */
    fun getSubjectOrg(orgId: String) {
        addDisposable(
            RxHttp.get("/system/subject/list/org")
                .add("orgId", orgId)
                .asPagingResponseList(SubjectOrgBean::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    subjectOrg.value = it
                }, {
                    error.value = getErrorMsg(it)
                })
        )
    }
}
