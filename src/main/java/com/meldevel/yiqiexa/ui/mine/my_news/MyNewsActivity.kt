/*
 * Shows the user's messages in a paged list. Pull-to-refresh reloads page 1, and the adapter's
 * load-more fetches later pages. Results arrive through view-model LiveData observed in initData.
 * The shared pageNum tells the list observer whether to replace rows or append them. Row taps mark
 * unread messages read, and the right toolbar button marks every message read.
 */
package com.meldevel.yiqiexa.ui.mine.my_news

import android.text.TextUtils
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.meldevel.pedestal_library.parent_class.BaseActivity
import com.meldevel.pedestal_library.utlie.GetCacheInfoUtil
import com.meldevel.pedestal_library.utlie.StringUtil
import com.meldevel.yiqiexa.R
import com.meldevel.yiqiexa.ui.mine.my_news.adapter.MyNewsAdapter
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class MyNewsActivity : BaseActivity<MyNewsViewModel>() {

    lateinit var adapter: MyNewsAdapter
    /**
     * This is the page index sent with each request, starting at 1. The list observer reads it, so
     * it must be set before requestData runs.
     */
    var pageNum = 1

    lateinit var refreshLayout: SmartRefreshLayout
    lateinit var recycleList: RecyclerView

    /**
     * This is the row of the last tapped item, which the read-confirmation observer updates. It is
     * -1 until a row is tapped.
     */
    private var mPosition = -1

    override fun setContentLayoutView(): Int {
        return R.layout.activity_my_news
    }

    override fun initView() {
        findViews()
    }

    private fun findViews() {
        setTranslucentStatus(true)
        layActionBar.setPadding(0, getStatusBarHeight(), 0, 0)

        btnRight.setImageResource(R.mipmap.icon_nav_clean_dark)
        btnRight.setOnClickListener {
            if (isCanClick()) {
                viewModel.putMessageClean()
            }
        }

        refreshLayout = findViewById(R.id.refreshLayout)
        recycleList = findViewById(R.id.recycle_list)

        refreshLayout.setEnableLoadMore(false)
        refreshLayout.setOnRefreshListener {
            pageNum = 1
            requestData()
        }
        recycleList.layoutManager = LinearLayoutManager(mContext())
        adapter = MyNewsAdapter()

        val emptyView = layoutInflater.inflate(R.layout.layout_empty_file, null)
        adapter.setEmptyView(emptyView)
        recycleList.adapter = adapter

        adapter.loadMoreModule.setOnLoadMoreListener {
            pageNum += 1
            requestData()
        }
        adapter.setOnItemClickListener { _, _, position ->
            mPosition = position
            val item = adapter.getItem(position)
            //0: 未读; 1: 已读
            if (item.status == 0) {
                item.id?.let { viewModel.putMessageRead(it) }
            }
        }
        adapter.setOnItemChildClickListener { _, _, position ->
            mPosition = position
            val item = adapter.getItem(position)
            //0: 未读; 1: 已读
            if (item.status == 0) {
                item.id?.let { viewModel.putMessageRead(it) }
            }

            // If the row has remarks, their text is copied to the clipboard and a toast confirms
            // the copy.
            if (!TextUtils.isEmpty(item.remarks)) {
                item.remarks?.let {
                    StringUtil.copy(mContext(), it)
                    Toast.makeText(mContext(),"复制兑换码成功",Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    override fun initData() {
        // This fires the refresh listener, so page 1 loads as soon as the screen opens.
        refreshLayout.autoRefresh()
        viewModel.messageList.observe(this) {
            // A failed request posts null: the refresh or the load-more ends, the rows stay, and a
            // retried load-more asks for the same page.
            if (it == null) {
                if (pageNum == 1) refreshLayout.finishRefresh(false) else { pageNum -= 1; adapter.loadMoreModule.loadMoreFail() }
                return@observe
            }
            // Page 1 replaces the list, and later pages are appended.
            if (pageNum == 1) {
                refreshLayout.finishRefresh()
                adapter.data.clear()
            }

            adapter.addData(it)

            // A full page of 10 rows matches the pageSize the view model sends. For example, 10
            // rows leave load-more open for the next page, while 7 rows end paging, passing true
            // only when that short page is page 1.
            if (it.size >= 10) {
                adapter.loadMoreModule.loadMoreComplete()
            } else {
                if (pageNum == 1) {
                    adapter.loadMoreModule.loadMoreEnd(true)
                } else {
                    adapter.loadMoreModule.loadMoreEnd()
                }
            }

            // The clear-all button shows only while there are rows.
            btnRight.visibility = if (adapter.data.isEmpty()) View.GONE else View.VISIBLE
        }

        viewModel.messageRead.observe(this) {
            // Only the last tapped row is updated, whichever request the reply belongs to.
            if (mPosition != -1) {
                adapter.getItem(mPosition).status = 1

                adapter.notifyItemChanged(mPosition)
            }
        }

        viewModel.messageClean.observe(this) {
            Toast.makeText(mContext(), "已清除未读信息", Toast.LENGTH_LONG).show()

            // Every loaded row is set to read locally instead of reloading the list.
            adapter.data.forEach {
                it.status = 1
            }
            adapter.notifyDataSetChanged()
        }
    }

    override fun showError(obj: Any) {
        Toast.makeText(mContext(), obj.toString(), Toast.LENGTH_SHORT).show()
    }

    private fun requestData() {
        // No request is made when no user id is cached.
        GetCacheInfoUtil.getInstance()?.getUserInfo()?.userId?.let {
            viewModel.getMessageList(it, pageNum)
        }
    }
}
