/*
 * Backs the order list screen with three requests: a paged order list, a WeChat payment request
 * for one order, and order cancellation. Results arrive on the main thread and go into separate
 * LiveData fields, so each kind of result has its own observer. Failures are reported in different
 * ways: the list posts null, payment posts the raw Throwable to error, and cancellation posts its
 * errorMsg. Each subscription is handed to addDisposable.
 */
package com.meldevel.yiqiexa.ui.mine.my_order

import androidx.lifecycle.MutableLiveData
import com.meldevel.pedestal_library.lifecycle.BaseViewModel
import com.meldevel.yiqiexa.bean.OrderPayBean
import com.meldevel.yiqiexa.network.errorMsg
import com.meldevel.yiqiexa.ui.mine.my_order.bean.MyOrderBean
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import rxhttp.wrapper.param.RxHttp

/**
 * 我的订单 viewmodel
 */
class MyOrderViewModel:BaseViewModel() {
    var orderList = MutableLiveData<List<MyOrderBean>>()
    var orderbean= MutableLiveData<OrderPayBean>()//支付信息
    var cancelInfo= MutableLiveData<String>()//取消订单结果

    /**
     * 等级测试订单列表
     */
    fun getOrdersList(status:String, pageNum:Int){
        val disposable : Disposable= RxHttp.get("/exam/orders/list")
            .add("status",status)
            .add("pageSize","10")
            .add("pageNum",pageNum)
            .asPagingResponseList(MyOrderBean::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                orderList.value=it
            },{
                // A failed load posts null rather than an empty list, so observers must handle a
                // null value.
                orderList.value=null
            })
        addDisposable(disposable)
    }
    /**
     * 去支付
     */
    fun orderPay(id:String){
        // The order id goes in a JSON body under the key "id", while cancelOrder sends it as a
        // path segment.
        val map = mutableMapOf<String,String>(
            "id" to id
        )
        val disposable : Disposable= RxHttp.postBody("/student/exam/pay/wechat")
            .setBody(map)
            .asResponse(OrderPayBean::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                orderbean.value=it
            },{
                // Here error gets the Throwable itself, not its errorMsg as in cancelOrder, so the
                // observer has to handle both types.
                error.value=it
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
                cancelInfo.value=it
            },{
                error.value=it.errorMsg
            })
        addDisposable(disposable)
    }

}
