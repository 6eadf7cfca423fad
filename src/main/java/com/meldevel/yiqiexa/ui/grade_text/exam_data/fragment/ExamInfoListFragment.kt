/*
 * Shows a paged list of exam documents for one type id and lets the user collect or uncollect
 * rows. Pull-to-refresh resets pageNum to 1, and the adapter's load-more advances it; both paths
 * call requestData, and the fileAppList observer either replaces the list on page 1 or appends to
 * it. mPosition remembers the last row the user touched, so that collect and uncollect results, or
 * a "file_collection" event, can update that one row in place. exhibit is true only while the
 * fragment is resumed, and the event handlers use it to choose between a visible refresh and a
 * quiet reload or local toggle.
 */
package com.meldevel.yiqiexa.ui.grade_text.exam_data.fragment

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
import com.meldevel.yiqiexa.ui.grade_text.adapter.ExamInfoListAdapter
import com.meldevel.yiqiexa.ui.grade_text.exam_data.ExamInfoDetailsActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class ExamInfoListFragment : BaseFragment<ExamInfoListViewModel>() {
    lateinit var adapter: ExamInfoListAdapter
    lateinit var recycleList: RecyclerView
    lateinit var refreshLayout: SmartRefreshLayout
    /**
     * Holds the type id as a String; it stays "-1" until initData reads it from the arguments.
     */
    var typeId = "-1"
    var exhibit = false
    /**
     * 1-based page number for the next request.
     */
    var pageNum = 1
    /**
     * Row waiting for a collection update; -1 means none, and each handler sets it back to -1
     * after using it.
     */
    var mPosition = -1

    companion object {
        /**
         * The Int is stored as a String under "typeId", which is the form initData reads back.
         */
        fun getInstance(typeId: Int): ExamInfoListFragment {
            val fragment = ExamInfoListFragment()
            val bundle = Bundle()
            bundle.putString("typeId", typeId.toString())
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun setResource(): Int = R.layout.fragment_exam_info_list

    override fun initView(view: View) {
        findViews(view)
    }

    override fun initData() {
        typeId = arguments?.getString("typeId").toString()
        requestData()
        viewModel.fileAppList.observe(this) {
            // Null is a failed request: the refresh ends, or the load-more with its retry on the same page.
            if (it == null) {
                refreshLayout.finishRefresh(false)
                if (pageNum > 1) {
                    pageNum--
                    adapter.loadMoreModule.loadMoreFail()
                }
                return@observe
            }
            // Page 1 clears the old rows before adding new ones, so a refresh replaces the list
            // instead of adding to it.
            if (pageNum == 1) {
                refreshLayout.finishRefresh()
                adapter.setList(null)
            }
            adapter.addData(it)
            // A page of 10 or more rows leaves load-more open. With 7 rows, page 1 calls
            // loadMoreEnd(true), while page 3 calls loadMoreEnd() with its default.
            if (it.size >= 10) adapter.loadMoreModule.loadMoreComplete()
            else {
                if (pageNum == 1) adapter.loadMoreModule.loadMoreEnd(true)
                else adapter.loadMoreModule.loadMoreEnd()
            }
        }

        viewModel.collection.observe(this) {
            // Acts only when a row is pending and that index still exists in the adapter's data.
            if (mPosition != -1 && adapter.data.size > mPosition) {
                adapter.getItem(mPosition).collection = true
                adapter.notifyItemChanged(mPosition)
                mPosition = -1
            }
        }

        viewModel.cancelFavorites.observe(this) {
            if (mPosition != -1 && adapter.data.size > mPosition) {
                adapter.getItem(mPosition).collection = false
                adapter.notifyItemChanged(mPosition)
                mPosition = -1
            }
        }
        //刷新文件收藏状态
        LiveEventBus.get("file_collection", String::class.java).observe(this) {
            // While the fragment is hidden, a pending row is toggled locally; for example, a row
            // with collection=true becomes false. Otherwise page 1 is reloaded.
            if (!exhibit && mPosition != -1 && adapter.data.size > mPosition) {
                adapter.getItem(mPosition).collection = !(adapter.getItem(mPosition).collection!!)
                adapter.notifyItemChanged(mPosition)
                mPosition = -1
            } else {
                pageNum = 1
                requestData()
            }
        }
        //刷新列表
        LiveEventBus.get("exam_refresh", String::class.java).observe(this) {
            // When visible, autoRefresh shows the refresh animation and triggers the listener set
            // in findViews, which requests page 1; when hidden, the request is sent directly.
            if (exhibit) {
                refreshLayout.autoRefresh()
            } else {
                pageNum = 1
                requestData()
            }
        }
        LiveEventBus.get("exam_data_refresh", String::class.java).observe(this) {
            pageNum = 1
            requestData()
        }
    }

    private fun requestData() {
        viewModel.getFileAppList(
            typeId,
            Constant.ExamSubjectId,
            Constant.ExamGrade,
            pageNum
        )
    }

    private fun findViews(view: View) {
        refreshLayout = view.findViewById(R.id.refreshLayout)
        recycleList = view.findViewById(R.id.recycle_list)

        // Pulling up on the refresh layout does nothing here; paging goes only through the
        // adapter's load-more module.
        refreshLayout.setEnableLoadMore(false)
        refreshLayout.setOnRefreshListener {
            pageNum = 1
            requestData()
        }

        recycleList.layoutManager = LinearLayoutManager(requireContext())
        adapter = ExamInfoListAdapter()
        recycleList.adapter = adapter
        adapter.loadMoreModule.setOnLoadMoreListener {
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
            // The tap is ignored if isCanClick refuses it or there is no cached user id; mPosition
            // is set only after both checks pass.
            val userId = GetCacheInfoUtil.getInstance()?.userInfo?.userId ?: return@setOnItemChildClickListener
            mPosition = position
            adapter.getItem(position).apply {
                // A row with collection true is uncollected; false or null is collected. The
                // result then arrives through the collection or cancelFavorites observer.
                if (collection == true) {
                    viewModel.deleteArchiveCollection(
                        userId,
                        this@ExamInfoListFragment.typeId,
                        id.toString()
                    )
                } else {
                    viewModel.putArchiveCollection(
                        userId,
                        this@ExamInfoListFragment.typeId,
                        id.toString()
                    )
                }
            }
        }
    }

    override fun showError(obj: Any) {

    }

    override fun onResume() {
        super.onResume()
        // Marks the fragment as visible; onPause clears the flag again.
        exhibit = true
    }

    override fun onPause() {
        super.onPause()
        exhibit = false
    }
}
