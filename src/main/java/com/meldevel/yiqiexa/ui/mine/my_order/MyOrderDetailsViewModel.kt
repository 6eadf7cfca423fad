/*
 * Loads one order's details and cancels an order over HTTP, posting each result on the main thread
 * into a LiveData field that a screen observes. Only getOrdersDetails uses the inherited
 * showDialog flag, setting it true before the request and false on both success and failure. Both
 * methods put a failure's errorMsg into the inherited error field and hand their subscription to
 * addDisposable.
 */
package com.meldevel.yiqiexa.ui.mine.my_order

import androidx.lifecycle.MutableLiveData
import com.meldevel.pedestal_library.lifecycle.BaseViewModel
import com.meldevel.yiqiexa.network.errorMsg
import com.meldevel.yiqiexa.ui.mine.my_order.bean.MyOrderDetailsBean
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import rxhttp.wrapper.param.RxHttp

class MyOrderDetailsViewModel : BaseViewModel() {
    var ordersDetails= MutableLiveData<MyOrderDetailsBean>()//订单详情
    var cancelInfo= MutableLiveData<String>()//取消订单结果

    /**
     * 订单详情
     */
    fun getOrdersDetails(id:String){
        showDialog.value=true
        val disposable : Disposable= RxHttp.get("/exam/orders/{id}")
            .addPath("id",id)
            .asResponse(MyOrderDetailsBean::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                showDialog.value=false
                ordersDetails.value=it
            },{
                showDialog.value=false
                error.value=it.errorMsg
            })
        addDisposable(disposable)
    }

    /**
     *取消订单
     */
    fun cancelOrder(id:String){
        val disposable : Disposable= RxHttp.postForm("/student/exam/cancel/{orderId}")
            .addPath("orderId",id)
            .asResponse(String::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The server's response string is passed on as it is, so observers get the result
                // text and not a success flag.
                cancelInfo.value=it
            },{
                error.value=it.errorMsg
            })
        addDisposable(disposable)
    }
}
