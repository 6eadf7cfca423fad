/*
 * Gives the payment screen two requests: the order details, which tell the screen whether to count
 * down or report success, and the WeChat payment parameters for an order. Results arrive on the
 * main thread in LiveData fields, and each subscription goes to addDisposable.
 */
package com.meldevel.yiqiexa.ui.mine.my_order

import androidx.lifecycle.MutableLiveData
import com.meldevel.pedestal_library.lifecycle.BaseViewModel
import com.meldevel.yiqiexa.bean.OrderPayBean
import com.meldevel.yiqiexa.network.errorMsg
import com.meldevel.yiqiexa.ui.mine.my_order.bean.MyOrderDetailsBean
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import rxhttp.wrapper.param.RxHttp

class PayVM : BaseViewModel() {
    var orderbean= MutableLiveData<OrderPayBean>()//支付信息
    var ordersDetails= MutableLiveData<MyOrderDetailsBean>()//订单详情

    /**
     * 去支付
     */
    fun orderPay(id:String){
        val map = mutableMapOf<String,String>(
            "id" to id
        )
        val disposable : Disposable = RxHttp.postBody("/student/exam/pay/wechat")
            .setBody(map)
            .asResponse(OrderPayBean::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                orderbean.value=it
            },{
                // The raw Throwable is posted to error, while getOrdersDetails posts its errorMsg
                // string.
                error.value=it
            })
        addDisposable(disposable)
    }

    /**
     * 订单详情
     */
    fun getOrdersDetails(id:String){
        // The loading dialog is cleared in both callbacks, so it does not stay on screen after a
        // failure.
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
}
