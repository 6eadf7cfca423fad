/*
 * Shows one category of the user's collected files as a paged list with pull-to-refresh and
 * load-more, and lets the user open or un-collect a row. getInstance puts the category id in the
 * arguments. initData reads it back, requests page 1, and observes the list LiveData, which
 * replaces the rows on page 1 and appends them on later pages. mPosition remembers the last tapped
 * row so that a later collection result or a file_collection event can remove it.
 */
package com.meldevel.yiqiexa.ui.mine.my_collection.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.meldevel.pedestal_library.parent_class.BaseFragment
import com.meldevel.pedestal_library.utlie.GetCacheInfoUtil
import com.meldevel.yiqiexa.R
import com.meldevel.yiqiexa.constant.Constant
import com.meldevel.yiqiexa.ui.grade_text.exam_data.ExamInfoDetailsActivity
import com.meldevel.yiqiexa.ui.mine.adapter.CollectionListAdapter
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * 文件收藏列表
 */
class CollectionListFragment : BaseFragment<CollectionListViewModel>() {
    /**
     * Category id kept as a string; initData sets it from the arguments, and every list and
     * collection request sends it.
     */
    var typeId = "-1"
    /**
     * The page being requested, starting at 1. Refresh resets it to 1 and load-more advances it,
     * and the list observer reads it to choose between replacing and appending rows.
     */
    var pageNum = 1
    /**
     * Adapter index of the last tapped row, or -1 when none is pending; the removal handlers check
     * it against adapter.data.size and reset it to -1 after removing.
     */
    var mPosition = -1
    lateinit var recycleList: RecyclerView
    lateinit var refreshLayout: SmartRefreshLayout
    lateinit var adapter: CollectionListAdapter
    var title = ""
    /**
     * True only between onResume and onPause, and chooses how an exam_refresh event reloads.
     */
    var exhibit = false

    companion object {
        /**
         * The Int id is stored as a String because initData reads it back with getString.
         */
        fun getInstance(typeId: Int): CollectionListFragment {
            return CollectionListFragment().apply {
                val bundle = Bundle()
                bundle.putString("typeId", typeId.toString())
                arguments = bundle
            }
        }
    }

    override fun showError(obj: Any) {
    }

    override fun initView(view: View) {
        findViews(view)
    }

    override fun setResource(): Int {
        return R.layout.fragment_collection_list
    }

    override fun initData() {
        typeId = arguments?.getString("typeId").toString()
        requestData()
        viewModel.getFileAppList().observe(this) {
            // A failed request posts null: the refresh or the load-more ends, the rows stay, and a
            // retried load-more asks for the same page.
            if (it == null) {
                if (pageNum == 1) refreshLayout.finishRefresh(false) else { pageNum--; adapter.loadMoreModule.loadMoreFail() }
                return@observe
            }
            if (pageNum == 1) {
                refreshLayout.finishRefresh()
                adapter.data.clear()
            }
            adapter.addData(it)
            // Pages hold 10 rows, since the view model sends pageSize 10, so a full page means
            // more may follow. For example, 10 rows keep load-more open and 4 rows end it.
            if (it.size >= 10) {
                adapter.loadMoreModule.loadMoreComplete()
            } else {
                if (pageNum == 1) {
                    //没有更多了
                    adapter.loadMoreModule.loadMoreEnd(true)
                } else {
                    //没有更多了
                    adapter.loadMoreModule.loadMoreEnd(false)
                }
            }
        }

        //取消收藏
        viewModel.getArchiveCollection().observe(this) {
            // Both collecting and un-collecting report success here as true, so the pending row is
            // removed either way and exam_data_refresh is posted; false leaves the list untouched.
            if (it && mPosition != -1 && adapter.data.size > mPosition) {
                LiveEventBus.get<Any>("exam_data_refresh").post("exam_data_refresh")
                adapter.remove(adapter.getItem(mPosition))
                adapter.notifyItemChanged(mPosition)
                mPosition = -1
            }
        }

        //收藏点赞
        LiveEventBus.get("file_collection", String::class.java).observe(this) {
            // A collection change reported from elsewhere removes the row last tapped, with no
            // server call here; the posted string is not read.
            if (mPosition != -1 && adapter.data.size > mPosition) {
                adapter.remove(adapter.getItem(mPosition))
                adapter.notifyItemChanged(mPosition)
                mPosition = -1
            }
        }

        LiveEventBus.get("exam_refresh", String::class.java).observe(this) {
            // While visible, autoRefresh shows the header and fires the refresh listener, which
            // resets pageNum and reloads; otherwise page 1 is reloaded directly.
            if (exhibit) {
                refreshLayout.autoRefresh()
            }else{
                pageNum = 1
                requestData()
            }
        }
    }

    private fun requestData() {
        //用户数据
        GetCacheInfoUtil.getInstance()?.userInfo?.userId?.let {
            viewModel.getArchiveCollection(
                Constant.ExamTitle,
                typeId,
                it,
                pageNum
            )
        }

    }

    private fun findViews(view: View) {
        refreshLayout = view.findViewById(R.id.refreshLayout)
        recycleList = view.findViewById(R.id.recycle_list)
        // Pull-to-refresh only; paging comes from the adapter's load-more module below.
        refreshLayout.setEnableLoadMore(false)
        refreshLayout.setOnRefreshListener {
            pageNum = 1
            requestData()
        }
        recycleList.layoutManager = LinearLayoutManager(requireContext())
        adapter = CollectionListAdapter()
        val emptyView = layoutInflater.inflate(R.layout.layout_empty_file, null)
        adapter.setEmptyView(emptyView)
        recycleList.adapter = adapter
        adapter.loadMoreModule.setOnLoadMoreListener {
            // Advanced before the request; a failed request decrements it again in the list
            // observer.
            pageNum++
            requestData()
        }
        adapter.setOnItemClickListener { _, _, position ->
            mPosition = position
            val intent = Intent(requireContext(), ExamInfoDetailsActivity::class.java)
            intent.putExtra("file_id", adapter.getItem(position).id)
            startActivity(intent)
        }
        adapter.setOnItemChildClickListener { _, _, position ->
            if (!isCanClick()) return@setOnItemChildClickListener
            GetCacheInfoUtil.getInstance()?.userInfo?.userId?.let {
                mPosition = position
                val item = this.adapter.getItem(position)
                // A null collection counts as not collected and sends a collect request.
                if (item.collection == true) {
                    //取消之前是收藏状态，取消收藏
                    viewModel.deleteArchiveCollection(
                        it,
                        typeId,
                        item.id.toString()
                    )
                } else {
                    //收藏
                    viewModel.putArchiveCollection(
                        it,
                        typeId,
                        item.id.toString()
                    )
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        exhibit = true
    }

    override fun onPause() {
        super.onPause()
        exhibit = false
    }
}
