/*
 * Lists the signed-in student's certificates on a screen that supports pull-to-refresh. initView
 * wires the views through findViews. initData starts the first load and observes certificateList,
 * and each emission stops the refresh indicator and replaces the adapter's rows. Pull-to-refresh
 * calls the same requestData. Tapping a row only shows a "not supported" toast.
 */
package com.meldevel.yiqiexa.ui.grade_text.second_level

import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.meldevel.pedestal_library.parent_class.BaseActivity
import com.meldevel.pedestal_library.utlie.GetCacheInfoUtil
import com.meldevel.yiqiexa.R
import com.meldevel.yiqiexa.ui.grade_text.adapter.CertificateQueryAdapter
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class CertificateQueryActivity : BaseActivity<CertificateQueryViewModel>() {
    lateinit var layTop: FrameLayout
    lateinit var ivClosure: ImageView
    lateinit var refreshLayout: SmartRefreshLayout
    lateinit var recycleList: RecyclerView
    lateinit var adapter: CertificateQueryAdapter
    override fun initView() {
        findViews()
    }

    override fun initData() {
        requestData()
        // The refresh indicator is stopped here, on every emission, whether the request returned a
        // list or null.
        viewModel.certificateList.observe(this){list ->
            refreshLayout.finishRefresh()
            adapter.setList(list)
        }
    }

    private fun requestData(){
        // If the cache instance, the user info or the userId is null, no request is made.
        GetCacheInfoUtil.getInstance()?.userInfo?.userId?.let {
            viewModel.getCertificateList(it)
        }
    }

    override fun setContentLayoutView(): Int {
        return R.layout.activity_certificate_query
    }

    private fun findViews(){
        hideTitle()
        setTranslucentStatus(false)
        layTop = findViewById(R.id.lay_top)
        ivClosure = findViewById(R.id.iv_closure)
        refreshLayout = findViewById(R.id.refreshLayout)
        recycleList = findViewById(R.id.recycle_list)

        // Pushes the top bar down by the status bar height so its content sits below the status
        // bar.
        layTop.setPadding(0, getStatusBarHeight(), 0, 0)
        ivClosure.setOnClickListener{ finish()}
        // The whole list comes from one request, so load-more is turned off and only refresh is
        // left.
        refreshLayout.setEnableLoadMore(false)

        adapter = CertificateQueryAdapter()
        recycleList.layoutManager = LinearLayoutManager(mContext())
        recycleList.adapter = adapter
        adapter.setOnItemClickListener { _, _, _ ->
            Toast.makeText(mContext(),  getString(R.string.hint_not_support), Toast.LENGTH_SHORT).show()
        }
        refreshLayout.setOnRefreshListener { requestData() }
    }

    /**
     * Shows any error as a short toast of its toString text.
     */
    override fun showError(obj: Any) {
        Toast.makeText(mContext(), obj.toString(), Toast.LENGTH_SHORT).show()
    }
}
