/*
 * Fetches pages of collected files and sends collect and un-collect requests, publishing results
 * through two LiveData fields. The paged GET posts the rows to fileAppList, or null on failure.
 * The POST and DELETE calls post true or false to archiveCollection and set showDialog true before
 * the call and false after it. Each request moves to the Android main thread before setting
 * values, and each subscription is passed to addDisposable.
 */
package com.meldevel.yiqiexa.ui.mine.my_collection.fragment

import androidx.lifecycle.MutableLiveData
import com.meldevel.pedestal_library.lifecycle.BaseViewModel
import com.meldevel.yiqiexa.network.getErrorMsg
import com.meldevel.yiqiexa.ui.grade_text.bean.ExamInfoListBean
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import rxhttp.wrapper.param.RxHttp

class CollectionListViewModel : BaseViewModel() {
    private var fileAppList = MutableLiveData<List<ExamInfoListBean>>()
    private var archiveCollection = MutableLiveData<Boolean>()

    fun getFileAppList(): MutableLiveData<List<ExamInfoListBean>> {
        return fileAppList
    }

    /**
     * Swaps in a new instance, so observers attached to the previous one stop receiving list
     * results.
     */
    fun setFileAppList(fileAppList: MutableLiveData<List<ExamInfoListBean>>) {
        this.fileAppList = fileAppList
    }

    fun getArchiveCollection(): MutableLiveData<Boolean> {
        return archiveCollection
    }

    fun setArchiveCollection(archiveCollection: MutableLiveData<Boolean>) {
        this.archiveCollection = archiveCollection
    }

    /**
     * Shares its name with the no-argument getter. This overload starts the request and delivers
     * the result through fileAppList, with the page size fixed at 10.
     */
    fun getArchiveCollection(title: String, typeId: String, userId: String, pageNum: Int) {
        val disposable = RxHttp.get("/archive/collection")
            .add("typeId", typeId)
            .add("userId", userId)
            .add("title", title)
            .add("pageSize", "10")
            .add("pageNum", pageNum)
            .asPagingResponseList(ExamInfoListBean::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                fileAppList.value = it
            }, {
                // Null marks a failed page, distinct from an empty list meaning no rows.
                fileAppList.value = null
            })
        addDisposable(disposable)
    }

    fun putArchiveCollection(userId: String, typeId: String, fileId: String) {
        showDialog.value = true
        val hashMap = HashMap<String, String>()
        hashMap["userId"] = userId
        hashMap["typeId"] = typeId
        hashMap["fileId"] = fileId
        val disposable = RxHttp.postBody("/archive/collection")
            .setBody(hashMap)
            .asResponse(String::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                showDialog.value = false
                // The delete call posts the same true, so observers cannot tell which operation
                // succeeded.
                archiveCollection.value = true
            }, {
                showDialog.value = false
                archiveCollection.value = false
                // On failure the message is posted to error alongside false.
                error.value = it.getErrorMsg()
            })
        addDisposable(disposable)
    }

    fun deleteArchiveCollection(userId: String, typeId: String, fileId: String) {
        showDialog.value = true
        val hashMap = HashMap<String, String>()
        hashMap["userId"] = userId
        hashMap["typeId"] = typeId
        hashMap["fileId"] = fileId
        // Same endpoint and body as putArchiveCollection; only the DELETE method differs.
        val disposable = RxHttp.deleteBody("/archive/collection")
            .setBody(hashMap)
            .asResponse(String::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                showDialog.value = false
                archiveCollection.value = true
            }, {
                showDialog.value = false
                archiveCollection.value = false
                error.value = it.getErrorMsg()
            })
        addDisposable(disposable)
    }

}
