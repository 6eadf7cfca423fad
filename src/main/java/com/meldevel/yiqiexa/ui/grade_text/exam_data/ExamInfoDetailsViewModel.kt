/*
 * Loads an archive file's details and its relation list, and adds or removes that file in a user's
 * collection, each through one HTTP call. Every call's subscription goes to addDisposable. Results
 * are observed on the main thread, so the handlers can assign LiveData.value directly. Failures
 * are turned into a message by getErrorMsg and posted to the inherited error LiveData.
 */
package com.meldevel.yiqiexa.ui.grade_text.exam_data

import androidx.lifecycle.MutableLiveData

import com.meldevel.pedestal_library.lifecycle.BaseViewModel
import com.meldevel.yiqiexa.network.getErrorMsg
import com.meldevel.yiqiexa.ui.grade_text.bean.ArchiveRelationBean
import com.meldevel.yiqiexa.ui.grade_text.bean.ExamInfoDetailsBean

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

import rxhttp.wrapper.param.RxHttp

class ExamInfoDetailsViewModel : BaseViewModel() {
    /**
     * Holds the details from the latest successful getArchiveFile call. A failed call leaves the
     * previous value in place.
     */
    var archiveFile = MutableLiveData<ExamInfoDetailsBean>()
    var archiveRelation = MutableLiveData<List<ArchiveRelationBean>>()
    var archiveCollection = MutableLiveData<Boolean>()


    /**
     * Sends GET /archive/file/{id} with id as the path segment. The response is parsed as one
     * ExamInfoDetailsBean.
     */
    fun getArchiveFile(id: String) {
        addDisposable(
            RxHttp.get("/archive/file/{id}")
                .addPath("id", id)
                .asResponse(ExamInfoDetailsBean::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    archiveFile.value = it
                }, {
                    error.value = getErrorMsg(it)
                })
        )
    }

    /**
     * Loads the relation list into archiveRelation; only fileId goes into the query.
     */
    fun getArchiveRelation(fileId: String, typeId: String) {
        // The response is read as a paging list. Only that list is published, so callers see no
        // paging fields.
        addDisposable(
            RxHttp.get("/archive/relation/list")
                .add("fileId", fileId)
                .asPagingResponseList(ArchiveRelationBean::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    archiveRelation.value = it
                }, {
                    error.value = getErrorMsg(it)
                })
        )
    }

    /**
     * Sends userId, typeId and fileId as a POST body to add the file to the collection.
     */
    fun putArchiveCollection(userId: String, typeId: String, fileId: String) {

        // Each key is written once, so the body always carries exactly these three fields, even
        // when a value is empty.
        val map = HashMap<String, String>()
        map["userId"] = userId
        map["typeId"] = typeId
        map["fileId"] = fileId
        addDisposable(
            RxHttp.postBody("/archive/collection")
                .setBody(map)
                .asResponse(String::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // True means this request succeeded, not that the file is now collected.
                    // Delete uses the same flag the same way.
                    archiveCollection.value = true
                }, {
                    // False is set before the error message, so an observer of archiveCollection
                    // sees the failure even if it does not watch error.
                    archiveCollection.value = false
                    error.value = getErrorMsg(it)
                })
        )
    }

    /**
     * Sends the same three-field body as putArchiveCollection, but with DELETE, to remove the file
     * from the collection.
     */
    fun deleteArchiveCollection(userId: String, typeId: String, fileId: String) {
        val map = HashMap<String, String>()
        map["userId"] = userId
        map["typeId"] = typeId
        map["fileId"] = fileId
        addDisposable(
            RxHttp.deleteBody("/archive/collection")
                .setBody(map)
                .asResponse(String::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Both put and delete report success as true. To know the collected state, a
                    // caller must remember which of the two it called.
                    archiveCollection.value = true
                }, {
                    archiveCollection.value = false
                    error.value = getErrorMsg(it)
                })
        )
    }
}
