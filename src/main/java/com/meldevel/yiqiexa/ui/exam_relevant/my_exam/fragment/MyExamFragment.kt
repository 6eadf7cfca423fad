/*
 * Shows a paged list of exams filtered by a status string that comes from the "type" argument,
 * loading pages through MyExamViewModel and showing them with MyExamAdapter. getInstance stores
 * the type, and initData turns it into status, requests page 1 and observes examList. pageNum is
 * shared state: pull-to-refresh, the load-more listener and the "exam_completed" bus event each
 * set it before calling requestData, and the observer reads it to choose between replacing rows
 * and appending them. Tapping a row opens ExamDetailsActivity with that row's exam id.
 */
package com.meldevel.yiqiexa.ui.exam_relevant.my_exam.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jeremyliao.liveeventbus.LiveEventBus
import com.meldevel.pedestal_library.parent_class.BaseFragment
import com.meldevel.yiqiexa.R
import com.meldevel.yiqiexa.ui.exam_relevant.my_exam.ExamDetailsActivity
import com.meldevel.yiqiexa.ui.exam_relevant.my_exam.MyExamViewModel
import com.meldevel.yiqiexa.ui.exam_relevant.my_exam.adapter.MyExamAdapter
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class MyExamFragment : BaseFragment<MyExamViewModel>() {

    lateinit var adapter: MyExamAdapter

    lateinit var refreshLayout: SmartRefreshLayout
    lateinit var recycleList: RecyclerView

    /**
     * Pages are 1-based. The observer decrements this when a later page fails, so it always names
     * the last page that loaded.
     */
    var pageNum = 1
    /**
     * Stays empty when type is neither "1" nor "2", and the empty value is then passed to the view
     * model unchanged.
     */
    var status = ""

    override fun setResource(): Int {
        return R.layout.fragment_my_exam
    }

    override fun initView(view: View) {
        findViews(view)
    }

    override fun initData() {
        // A missing argument turns into the text "null" here, which matches neither branch below.
        val type = arguments?.getString("type").toString()

        if (type == "1") {
            status = "2,3,4"
        } else if (type == "2") {
            status = "5"
        }

        requestData()

        viewModel.examList.observe(this) {
            // A failed load arrives as null: the refresh or load-more ends as failed, and a
            // failed next page is asked for again.
            if (it == null) {
                refreshLayout.finishRefresh(false)
                if (pageNum > 1) {
                    pageNum--
                    adapter.loadMoreModule.loadMoreFail()
                }
                return@observe
            }

            if (pageNum == 1) {
                refreshLayout.finishRefresh()
                // Page 1 is cleared first so that a refresh or reload replaces the list instead of
                // adding to it.
                adapter.data.clear()
            }
            adapter.addData(it)

            // A page of fewer than 10 rows is taken as the last one. For example, 7 rows on page 1
            // ends load-more with true, while 7 rows on page 3 ends it without an argument.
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

        //考试完成刷新
        LiveEventBus.get("exam_completed", String::class.java)
                .observe(this) {
                    // Reloads from page 1, so the rows are replaced rather than appended.
                    pageNum = 1
                    requestData()
                }

    }

    private fun requestData() {
        viewModel.getMyExamList(status, pageNum)
    }

    private fun findViews(view: View) {
        refreshLayout = view.findViewById(R.id.refreshLayout)
        recycleList = view.findViewById(R.id.recycle_list)

        // The refresh layout only handles pull-to-refresh, and paging goes through the adapter's
        // load-more module.
        refreshLayout.setEnableLoadMore(false)
        refreshLayout.setOnRefreshListener {

            pageNum = 1
            requestData()
        }

        recycleList.layoutManager = LinearLayoutManager(requireContext())

        adapter = MyExamAdapter()
        val emptyView = layoutInflater.inflate(R.layout.layout_empty_file, null)
        adapter.setEmptyView(emptyView)
        recycleList.adapter = adapter

        adapter.loadMoreModule.setOnLoadMoreListener {
            // pageNum is raised before the request because the observer reads it to decide whether
            // to append the result or clear the list first.
            pageNum += 1

            requestData()
        }

        adapter.setOnItemClickListener { _, _, i ->
            startActivity(Intent(requireContext(), ExamDetailsActivity::class.java).apply {
                putExtra("examId", adapter.getItem(i).id)
                // Only status "5" leaves out isCompleted, while every other status, including an
                // empty one, puts 1.
                when (status) {
                    "2,3,4" -> putExtra("isCompleted", 1)
                    "5" -> {}
                    else -> putExtra("isCompleted", 1)
                }
            })
        }

        adapter.setOnItemChildClickListener { _, _, _ ->
        }
    }

    override fun showError(obj: Any) {}

    companion object {
        /**
         * Type is stored as a string because initData compares it with "1" and "2".
         */
        fun getInstance(type: Int): MyExamFragment {
            val fragment = MyExamFragment()
            val bundle = Bundle()
            bundle.putString("type", type.toString())
            fragment.arguments = bundle
            return fragment
        }
    }


}
