/*
 * Shows one filtered, paged list of orders and starts payment, cancel and detail flows from it.
 * typeId from the arguments picks the status filter that requestData sends. pageNum drives paging:
 * pull-to-refresh sets it to 1, and load-more adds 1. Each result is appended, after clearing on
 * page 1. initData's observers use refreshLayout, adapter and msgApi, which initView sets through
 * findViews, so initView must run first. Cancel results and result code 1 from launched screens
 * both reload the list through autoRefresh. Payment parameters from the view model are sent as a
 * WeChat PayReq.
 */
package com.meldevel.yiqiexa.ui.mine.my_order.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.meldevel.pedestal_library.parent_class.BaseFragment
import com.meldevel.pedestal_library.utlie.GetCacheInfoUtil
import com.meldevel.yiqiexa.R
import com.meldevel.yiqiexa.ui.mine.my_order.MyOrderDetailsActivity
import com.meldevel.yiqiexa.ui.mine.my_order.MyOrderViewModel
import com.meldevel.yiqiexa.ui.mine.my_order.PayActivity
import com.meldevel.yiqiexa.ui.mine.my_order.adapter.MyOrderAdapter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class MyOrderFragment : BaseFragment<MyOrderViewModel>() {
    companion object {
        /**
         * typeId is stored as a string under "typeId" and read back as a string in initData.
         */
        fun getInstance(typeId: Int): MyOrderFragment {
            val fragment = MyOrderFragment()
            val bundle = Bundle()
            bundle.putString("typeId", typeId.toString())
            fragment.arguments = bundle
            return fragment
        }
    }
    override fun setResource(): Int {
        return R.layout.fragment_my_order
    }

    lateinit var refreshLayout: SmartRefreshLayout
    lateinit var recycleList: RecyclerView
    lateinit var adapter: MyOrderAdapter
    var title: String = ""
    /**
     * If no arguments are set, initData turns the null into the text "null", which matches no
     * branch of requestData.
     */
    var typeId: String = "-1"
    var pageNum: Int = 1
    /**
     * Set to the clicked row's position before the details screen opens.
     */
    var mPosition: Int = -1
    override fun initView(view: View) {
        findViews(view)
        msgApi = WXAPIFactory.createWXAPI(context, null);
        msgApi.registerApp("YOUR_WECHAT_APP_ID");

    }
    private fun requestData() {
        // "1" asks for statuses "0,2", "2" for "0" and "3" for "2"; any other typeId sends no
        // request.
        when (typeId) {
            "1" -> {
                viewModel.getOrdersList("0,2", pageNum)
            }
            "2" -> {
                viewModel.getOrdersList("0", pageNum)
            }
            "3" -> {
                viewModel.getOrdersList("2", pageNum)
            }
        }
    }

    override fun initData() {
        typeId = "${arguments?.getString("typeId")}"
        requestData()
        viewModel.orderList.observe(this) {
            // Page 1 ends the refresh animation and drops old rows, so a refresh replaces the list
            // instead of extending it.
            if (pageNum == 1) {
                refreshLayout.finishRefresh()
                adapter.data.clear()
            }
            adapter.addData(it)
            // Ten is the page-size threshold: a full page keeps load-more open, and a shorter one
            // ends it. On the first page, loadMoreEnd(true) also hides the end footer.
            if (it.size >= 10) {
                adapter.loadMoreModule.loadMoreComplete()
            } else {
                if (pageNum == 1) {
                    adapter.loadMoreModule.loadMoreEnd(true)
                } else {
                    adapter.loadMoreModule.loadMoreEnd()
                }
            }
        }
        // Copies the payment parameters into a PayReq and hands it to the WeChat app through
        // msgApi.
        viewModel.orderbean.observe(this) {
            val req = PayReq().also { req ->
                req.appId = it.appid
                req.partnerId = it.partnerId
                req.prepayId = it.prepayId
                req.packageValue = it.packageValue
                req.nonceStr = it.noncestr
                req.timeStamp = it.timestamp
                req.sign = it.sign
            }
            msgApi.sendReq(req)
        }
        viewModel.cancelInfo.observe(this) {
            // autoRefresh fires the refresh listener, which resets pageNum to 1 and requests the
            // list again.
            refreshLayout.autoRefresh()
        }
    }

    private fun findViews(view: View) {
        refreshLayout = view.findViewById(R.id.refreshLayout)
        recycleList = view.findViewById(R.id.recycle_list)
        // Paging runs through the adapter's load-more module, so the layout's own pull-up loading
        // is turned off.
        refreshLayout.setEnableLoadMore(false)
        refreshLayout.setOnRefreshListener {
            pageNum = 1
            requestData()
        }
        // Requires a cached student with a non-null name; otherwise these assertions throw
        // NullPointerException.
        val cacheInfoUtil = GetCacheInfoUtil.getInstance()!!
        val student = cacheInfoUtil.getStudentInfo()
        recycleList.layoutManager = LinearLayoutManager(requireContext())
        adapter = MyOrderAdapter(student!!.name!!)
        val emptyView = layoutInflater.inflate(R.layout.layout_my_order_empty, null)
        adapter.setEmptyView(emptyView)
        recycleList.adapter = adapter
        adapter.loadMoreModule.setOnLoadMoreListener {
            pageNum += 1
            requestData()
        }

        adapter.setOnItemClickListener { _, _, position ->
            mPosition = position
            val intent = Intent(
                requireContext(), MyOrderDetailsActivity::class.java
            ).putExtra("order_id", adapter.getItem(position).id)
            // The details screen and the pay screen both use request code 1.
            startActivityForResult(intent, 1)
        }
        adapter.setOnPayListener(object : MyOrderAdapter.OnPayListener {
            override fun onPay(id: String, payAmount: String) {
                val intent = Intent(context, PayActivity::class.java)
                    .putExtra("payAmount", payAmount)
                    .putExtra("id", id)
                    .putExtra("type", 1)
                startActivityForResult(intent, 1)
            }

            override fun onCancel(id: String) {
                viewModel.cancelOrder(id)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the result code is checked, so a result of 1 from either the details or the pay
        // screen reloads the list.
        if (resultCode == 1) {
            refreshLayout.autoRefresh()
        }
    }

    override fun showError(obj: Any) {

    }

    /**
     * Created and registered in initView, and used by the orderbean observer to start payment.
     */
    private lateinit var msgApi: IWXAPI //微信支付



}
