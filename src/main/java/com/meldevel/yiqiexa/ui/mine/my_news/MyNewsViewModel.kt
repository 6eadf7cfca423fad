/*
 * Wraps the message endpoints in RxHttp calls whose results are observed on the main thread and
 * posted to LiveData fields the screen observes. A failed list load posts null, while failed read
 * and clear calls post their message to the base class's error LiveData.
 */
package com.meldevel.yiqiexa.ui.mine.my_news

import androidx.lifecycle.MutableLiveData
import com.meldevel.pedestal_library.lifecycle.BaseViewModel
import com.meldevel.yiqiexa.network.getErrorMsg
import com.meldevel.yiqiexa.ui.mine.my_news.bean.MyNewsBean
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import rxhttp.wrapper.param.RxHttp

class MyNewsViewModel : BaseViewModel() {

    /**
     * The type is nullable so that null can mean a failed load, as distinct from an empty page.
     */
    var messageList = MutableLiveData<List<MyNewsBean>?>()
    var messageRead = MutableLiveData<String>()
    var messageClean = MutableLiveData<String>()

    fun showDialog(isShow : Boolean){
        getShowDialog().value = isShow
    }


    //消息列表
    fun getMessageList(userId : String,pageNum:Int) = addDisposable(
        RxHttp.get("/message/list")
            .add("userId",userId)
            .add("pageSize", "10")
            .add("pageNum", pageNum)
            .asPagingResponseList(MyNewsBean().javaClass)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                messageList.value = it
            }, {
                messageList.value = null
            })
    )

    /**
     * 消息已读
     */
    fun putMessageRead(ids : String) = addDisposable(
        RxHttp.putForm("/message/{ids}")
            .addPath("ids", ids)
            .asResponse(String().javaClass)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The screen reacts only to the arrival of a value; it never reads the string
                // itself.
                messageRead.value = it
            }, {
                getError().value = it.getErrorMsg()
            })
    )

    /**
     * 已读所有消息
     */
    fun putMessageClean() = addDisposable(
        RxHttp.putForm("/message/clean")
            .asResponse(String().javaClass)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                messageClean.value = it
            }, {
                getError().value = it.getErrorMsg()
            })
    )

}
