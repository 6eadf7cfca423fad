/*
 * Fetches one page of archive files and adds or removes a file from a user's collection over HTTP,
 * publishing each outcome through LiveData for an observing view. Every method builds an RxHttp
 * request, moves delivery to the Android main thread so LiveData can be set with value directly,
 * and passes the subscription to addDisposable. A failed list request posts null to fileAppList,
 * while failed collection requests post to the inherited error LiveData instead.
 */
package com.meldevel.yiqiexa.ui.grade_text.exam_data.fragment

import android.util.Log

import androidx.lifecycle.MutableLiveData

import com.meldevel.pedestal_library.lifecycle.BaseViewModel
import com.meldevel.yiqiexa.network.getErrorMsg
import com.meldevel.yiqiexa.ui.grade_text.bean.ExamInfoListBean

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable

import rxhttp.wrapper.param.RxHttp

class ExamInfoListViewModel : BaseViewModel() {
    var fileAppList = MutableLiveData<List<ExamInfoListBean>>()

    /**
     * pageSize is fixed at "10" and isExhibition at "1", so callers choose only the filters and
     * pageNum. Each call replaces fileAppList with that page alone, so any appending across pages
     * has to happen in the observer.
     */
    fun getFileAppList(typeId: String, subjectId: String, grade: String, pageNum: Int) {
        val subscribe: Disposable = RxHttp.get("/archive/file/app/list")
            .add("typeId", typeId)
            .add("subjectId", subjectId)
            .add("grade", grade)
            .add("isExhibition", "1")
            .add("pageSize", "10")
            .add("pageNum", pageNum)
            .asPagingResponseList(ExamInfoListBean::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ bean ->
                fileAppList.value = bean
            }, { throwable ->
                fileAppList.value = null
            })
        addDisposable(subscribe)
    }

    var collection = MutableLiveData<String>()
    /**
     * Sends userId, typeId and fileId as a POST body. On success it posts the literal "success"
     * and ignores the returned string, so observers only learn that the request succeeded.
     */
    fun putArchiveCollection(userId: String, typeId: String, fileId: String) {
        val data: MutableMap<String, Any> = mutableMapOf()
        data["userId"] = userId
        data["typeId"] = typeId
        data["fileId"] = fileId
        val subscribe: Disposable = RxHttp.postBody("/archive/collection")
            .setBody(data)
            .asResponse(String::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ bean ->
                collection.value = "success"
            }, { throwable ->
                Log.i("XXX", "putArchiveCollection: " + throwable.message)
                // Failures go to the shared error LiveData and leave collection unchanged, so
                // observers of collection see nothing on error.
                error.value = throwable.getErrorMsg()
            })
        addDisposable(subscribe)
    }

    var cancelFavorites = MutableLiveData<String>()
    /**
     * Uses the same three-field body as putArchiveCollection but as a DELETE request. Its result
     * goes to a separate LiveData, so a view can tell a removal from an addition.
     */
    fun deleteArchiveCollection(userId: String, typeId: String, fileId: String) {
        val data: MutableMap<String, Any> = mutableMapOf()
        data["userId"] = userId
        data["typeId"] = typeId
        data["fileId"] = fileId
        val subscribe: Disposable = RxHttp.deleteBody("/archive/collection")
            .setBody(data)
            .asResponse(String::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ bean ->
                cancelFavorites.value = "success"
            }, { throwable ->
                Log.i("XXX", "deleteArchiveCollection: "+throwable.message)
                // As with adding, errors reach only the shared error LiveData.
                error.value = throwable.getErrorMsg()
            })
        addDisposable(subscribe)
    }

}
