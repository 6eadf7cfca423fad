/*
 * Shows a searchable, filterable and paged list of teachers. Every load goes through requestData,
 * which sends the search text, examSubjectId, examGrade and pageNum to the view model. Results
 * come back through the teacherList observer, which replaces the list on page 1 and appends on
 * later pages. pageNum is shared by the refresh listener, the load-more listener, the observer and
 * showError, so each of them must keep it in step. A change of search or filter triggers
 * autoRefresh, which starts again from page 1.
 */
package com.meldevel.yiqiexa.ui.find

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.meldevel.pedestal_library.parent_class.BaseFragment
import com.meldevel.pedestal_library.utlie.GetCacheInfoUtil
import com.meldevel.yiqiexa.R
import com.meldevel.yiqiexa.constant.Constant
import com.meldevel.yiqiexa.popun.BottomPublicSelectPopup
import com.meldevel.yiqiexa.ui.find.adapter.TeacherAdapter
import com.meldevel.yiqiexa.ui.grade_text.bean.SubjectOrgBean
import com.meldevel.yiqiexa.ui.mine.my_news.MyNewsActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class FindFragment : BaseFragment<FindViewModel>(), View.OnClickListener {
    private lateinit var lTop: LinearLayout
    private lateinit var ivHint: View
    private lateinit var lOperation: LinearLayout
    private lateinit var fNews: FrameLayout
    private lateinit var edContent: EditText
    private lateinit var lType: LinearLayout
    private lateinit var tvType: TextView
    private lateinit var lGrade: LinearLayout
    private lateinit var tvGrade: TextView
    private lateinit var refreshLayout: SmartRefreshLayout
    private lateinit var recycleList: RecyclerView
    lateinit var adapter: TeacherAdapter
    private lateinit var typePopup: BottomPublicSelectPopup
    private lateinit var gradePopup: BottomPublicSelectPopup
    private lateinit var subjectOrgList: ArrayList<SubjectOrgBean>
    /**
     * An empty string means no subject filter. The "全部" entry carries this empty id.
     */
    private var examSubjectId = ""
    /**
     * An empty string for "all grades", otherwise the popup position as text (see showGrade).
     */
    private var examGrade = ""
    /**
     * The current page, starting at 1. The observer and showError read it to choose between the
     * refresh path and the load-more path.
     */
    var pageNum = 1
    override fun setResource(): Int {
        return R.layout.fragment_find
    }

    override fun showError(obj: Any) {
        // A failed page ends the refresh, or the load-more with its retry on the same page.
        refreshLayout.finishRefresh(false)
        // For example, if page 3 fails, pageNum drops back to 2, so the next load-more increments
        // it to 3 again. A failure on page 1 only ends the refresh.
        if (pageNum > 1) {
            pageNum--
            adapter.loadMoreModule.loadMoreFail()
        }
    }

    override fun initView(view: View) {
        lTop = view.findViewById(R.id.l_top)
        // Top padding equal to the status bar height keeps the header below the status bar.
        lTop.setPadding(0, getStatusBarHeight(), 0, 0)
        ivHint = view.findViewById(R.id.iv_hint)
        lOperation = view.findViewById(R.id.l_operation)
        fNews = view.findViewById(R.id.f_news)
        edContent = view.findViewById(R.id.ed_content)
        lType = view.findViewById(R.id.l_type)
        tvType = view.findViewById(R.id.tv_type)
        lGrade = view.findViewById(R.id.l_grade)
        tvGrade = view.findViewById(R.id.tv_grade)
        refreshLayout = view.findViewById(R.id.refreshLayout)
        recycleList = view.findViewById(R.id.recycle_list)
        lType.setOnClickListener(this)
        fNews.setOnClickListener(this)
        lGrade.setOnClickListener(this)
        // The search key hides the keyboard and refreshes with the current text. It returns true
        // to consume the action, while other actions return false and fall through to default
        // handling.
        edContent.setOnEditorActionListener(TextView.OnEditorActionListener { v: TextView?, actionId: Int, event: KeyEvent? ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                //判断是否是搜索键
                hideInput()//点击搜索的时候隐藏软键盘
                //搜索过滤
                refreshLayout.autoRefresh()
                return@OnEditorActionListener true
            }
            false
        })
        // The layout's own load-more is off because paging is driven by the adapter's
        // loadMoreModule.
        refreshLayout.setEnableLoadMore(false)
        // Every refresh restarts at page 1, which tells the observer to clear the list.
        refreshLayout.setOnRefreshListener {
            pageNum = 1
            requestData()
        }
        recycleList.setLayoutManager(LinearLayoutManager(requireContext()))
        adapter = TeacherAdapter()
        recycleList.setAdapter(adapter)
        // The page is incremented before the request, and showError undoes this if the request
        // fails.
        adapter.loadMoreModule.setOnLoadMoreListener {
            pageNum++
            requestData()
        }
        adapter.setOnItemClickListener { _, _, position ->
            startActivity(Intent(requireContext(), FindDetailsActivity::class.java).putExtra("teacher_id", adapter.getItem(position).id))
        }
    }

    /**
     * Filters are read when the request is made, so a changed filter only applies to the next
     * request.
     */
    private fun requestData() {
        viewModel.getTeacherList(
            edContent.getText().toString(),
            examSubjectId,
            examGrade,
            pageNum
        )
    }

    override fun initData() {
        // The first load goes through the refresh listener, so it runs with pageNum = 1.
        refreshLayout.autoRefresh();

        viewModel.teacherList
            .observe(this, Observer {
                // Page 1 ends the refresh and clears the old rows before the new ones are added.
                if (pageNum == 1) {
                    refreshLayout.finishRefresh()
                    adapter.setList(null)
                }
                adapter.addData(it)
                // The code treats 10 as a full page. For example, 10 rows keep load-more open, and
                // 4 rows end paging. The end call passes true only when that short page is page 1.
                if (it.size >= 10) {
                    adapter.loadMoreModule.loadMoreComplete()
                } else {
                    if (pageNum == 1) {
                        adapter.loadMoreModule.loadMoreEnd(true)
                    } else {
                        adapter.loadMoreModule.loadMoreEnd()
                    }
                }
            })


        //科目筛选列表
        subjectOrgList = java.util.ArrayList()
        // The placeholder stays at index 0, so popup positions index straight into subjectOrgList,
        // and picking it clears the subject filter.
        val bean = SubjectOrgBean()
        bean.name = "全部"
        bean.id = ""
        subjectOrgList.add(bean)
        // Subjects are only requested when the cached user info has an orgId. Without one, the
        // list keeps only the placeholder, and onClick never opens the popup.
        GetCacheInfoUtil.getInstance()?.userInfo?.orgId?.let { viewModel.getSubjectOrg(it) }
        viewModel.subjectOrg.observe(this,
            Observer {
                if (!it.isNullOrEmpty()) {
                    subjectOrgList.addAll(it)
                }
            })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.l_type -> {
                // Position 0 is always "全部": the popup waits for the subjects behind it.
                if (!::subjectOrgList.isInitialized || subjectOrgList.size <= 1) return

                showType(v)
            }
            R.id.l_grade -> {
                showGrade(v)
            }
            R.id.f_news -> {
                startActivity(Intent(requireContext(), MyNewsActivity::class.java))
            }
        }
    }

    private fun showType(v: View) {
        // The popup is built once, on first open, from the names in subjectOrgList at that moment.
        if (!::typePopup.isInitialized) {
            typePopup = BottomPublicSelectPopup(requireContext())
            val strList = ArrayList<String>()
            subjectOrgList.forEach {
                strList.add(it.name.toString())
            }
            typePopup.setData(strList);
            typePopup.setOnItemClickListener { _, _, position ->
                tvType.text = subjectOrgList[position].name

                examSubjectId = subjectOrgList[position].id.toString()

                refreshLayout.autoRefresh();
                typePopup.dismiss()
            }
        }

        // The popup width is matched to the tapped filter view on every show.
        typePopup.setWidth(v.width)
        typePopup.showAsDropDown(v)

    }


    private fun showGrade(v: View) {
        if (!::gradePopup.isInitialized) {
            gradePopup = BottomPublicSelectPopup(requireContext())
            gradePopup.setData(Constant.classification.toList())
            gradePopup.setOnItemClickListener { _, _, position ->
                tvGrade.text = Constant.classification[position]
                // For example, position 0 gives "" and position 2 gives "2".
                examGrade = if (position == 0) "" else position.toString()
                refreshLayout.autoRefresh();
                gradePopup.dismiss()
            }
        }

        gradePopup.setWidth(v.width)
        gradePopup.showAsDropDown(v)
    }
}
