/*
 * Shows a pull-to-refresh, paged list fetched for the cached user's organisation, and sends each
 * row's child click either to order submission or to redemption-code checking. Both routes, and
 * the code button in the header, first require complete cached student info; otherwise a warning
 * dialog leads to UserInfoActivity. Listeners set up in initView change pageNum and mPosition,
 * requestData sends pageNum to the view model, and the observers in initData read pageNum to
 * replace or append rows and read mPosition to match a checked ticket to the chosen row. A result
 * code of 1 or a "refresh_exam_sign_up" event closes the screen.
 */
package com.meldevel.yiqiexa.ui.exam_relevant.exam_sign_up

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.meldevel.pedestal_library.parent_class.BaseActivity
import com.meldevel.pedestal_library.utlie.GetCacheInfoUtil
import com.meldevel.yiqiexa.R
import com.meldevel.yiqiexa.dialog.SelectProfessionalGradeDialog
import com.meldevel.yiqiexa.ui.grade_text.adapter.ExamSignUpAdapter
import com.meldevel.yiqiexa.ui.grade_text.dialog.RedemptionCodeDialog
import com.meldevel.yiqiexa.ui.grade_text.dialog.WarnDialog
import com.meldevel.yiqiexa.ui.mine.user_info.UserInfoActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class ExamSignUpActivity : BaseActivity<ExamSignUpViewModel>() {

    private lateinit var fHead: FrameLayout
    private lateinit var ivBack: ImageView
    private lateinit var tvCode: TextView
    private lateinit var refreshLayout: SmartRefreshLayout
    private lateinit var recycleList: RecyclerView
    /**
     * One-based page index: a refresh resets it to 1, load-more adds one, and a failed load of a
     * later page subtracts one again.
     */
    private var pageNum = 1
    private var warnDialog: WarnDialog? = null
    lateinit var adapter: ExamSignUpAdapter
    private var selectDialog: SelectProfessionalGradeDialog? = null
    /**
     * Row awaiting a ticket-check result, or -1 for none; it is set on each child click once the
     * info check passes and is cleared when a check result arrives.
     */
    private var mPosition = -1

    private var codeDialog: RedemptionCodeDialog? = null
    /**
     * Holds the entered code until the check result arrives, so it can be passed to the details
     * screen.
     */
    private var ticketId = ""

    override fun initView() {
        findViews()
        // Paging goes through the adapter's load-more module, so the refresh layout only handles
        // pull-to-refresh.
        refreshLayout.setEnableLoadMore(false)
        refreshLayout.setOnRefreshListener {
            pageNum = 1
            requestData()
        }
        recycleList.layoutManager = LinearLayoutManager(mContext())
        adapter = ExamSignUpAdapter()
        val emptyViewFile = layoutInflater.inflate(R.layout.layout_empty_file, null)
        adapter.setEmptyView(emptyViewFile)
        recycleList.adapter = adapter
        adapter.loadMoreModule.setOnLoadMoreListener {
            pageNum++
            requestData()
        }
        adapter.setOnItemChildClickListener { adapter, view, position ->
            if (isWholeUserInfo()) {
                // Stored before either dialog opens so the ticket-check observer can compare the
                // returned examId with this row's id.
                mPosition = position
                if (view.id == R.id.tv_pay) {
                    selectDialog = SelectProfessionalGradeDialog(
                        mContext(),
                        this.adapter.getItem(position)?.subjectName.toString()
                    )
                    selectDialog!!.setOnStarListener { grade, name ->
                        val intent = Intent(mContext(), SubmitOrderActivity::class.java)
                        intent.putExtra("examId", this.adapter.getItem(position)?.id)
                        // The grade sent on is one more than the value the dialog reports, e.g. 0
                        // becomes 1.
                        intent.putExtra("grade", grade + 1)
                        intent.putExtra("subjectName", name)
                        // onActivityResult checks only the result code, so this request code is
                        // not used there.
                        startActivityForResult(intent, 1)
                    }
                    selectDialog!!.show()
                } else {
                    // Any child view other than tv_pay opens code entry.
                    showEnterCode()
                }
            } else {
                showHint()
            }
        }
    }

    private fun showEnterCode() {
        // The dialog and its listener are created once and then reused; the listener reads the
        // code each time it is clicked.
        if (codeDialog == null) {
            codeDialog = RedemptionCodeDialog(mContext())
            codeDialog!!.setSureOnClick {
                if (codeDialog!!.getRedemptionCode().isNotEmpty()) {
                    ticketId = codeDialog!!.getRedemptionCode()
                    // The check result does not come back here but through the getExamTicketCheck
                    // observer in initData.
                    viewModel.putExamTicketCheck(codeDialog!!.getRedemptionCode())
                    codeDialog!!.dismiss()
                } else {
                    Toast.makeText(
                        mContext(),
                        getString(R.string.title_please_enter_redemption_code),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
        codeDialog!!.show()
    }

    private fun showHint() {
        if (warnDialog == null) {
            warnDialog = WarnDialog(mContext())
            warnDialog!!.setSureOnClick {
                warnDialog!!.dismiss()
                val intent = Intent(mContext(), UserInfoActivity::class.java)
                startActivity(intent)
            }
        }
        warnDialog!!.show()
    }

    override fun initData() {
        requestData()
        viewModel.getExamList().observe(this) { list ->
            // A failed load arrives as null: the refresh or load-more ends as failed, and a
            // failed next page is asked for again.
            if (list == null) {
                refreshLayout.finishRefresh(false)
                if (pageNum > 1) {
                    pageNum--
                    adapter.loadMoreModule.loadMoreFail()
                }
                return@observe
            }
            // Page 1 replaces all rows, while later pages are appended.
            if (pageNum == 1) {
                refreshLayout.finishRefresh()
                adapter.data.clear()
            }
            adapter.addData(list)
            // A page of 10 or more rows allows another load-more; a shorter page ends paging, e.g.
            // 4 rows on page 1 call loadMoreEnd(true), while 4 rows on page 3 call loadMoreEnd().
            if (list.size >= 10) {
                adapter.loadMoreModule.loadMoreComplete()
            } else {
                if (pageNum == 1) {
                    adapter.loadMoreModule.loadMoreEnd(true)
                } else {
                    adapter.loadMoreModule.loadMoreEnd()
                }
            }
        }
        viewModel.getExamTicketCheck().observe(this) {
            // Results that arrive while no row is pending are ignored.
            if (mPosition != -1) {
                // The ticket counts only if its examId equals the id of the row that was clicked;
                // otherwise a mismatch toast is shown.
                if (adapter.getItem(mPosition)?.id == it.examId) {
                    startActivity(
                        Intent(
                            mContext(),
                            ExamSignUpDetailsActivity::class.java
                        ).putExtra("ticketId", ticketId)
                    )
                } else {
                    Toast.makeText(
                        mContext(),
                        getString(R.string.title_does_not_match),
                        Toast.LENGTH_SHORT
                    ).show()
                }
                // Both fields are reset in either branch, so a later result is not matched against
                // a stale row or code.
                ticketId = ""
                mPosition = -1
            }
        }

        LiveEventBus
            .get("refresh_exam_sign_up", String::class.java)
            .observe(this) {
                // Any event on this key closes the screen; its payload is not read.
                finish()
            }
    }

    private fun requestData() {
        // If the cache instance, userInfo or orgId is null, no request is sent.
        GetCacheInfoUtil.getInstance()?.userInfo?.orgId?.let {
            viewModel.getExamList(it, pageNum)
        }
    }

    override fun showError(obj: Any) {
        Toast.makeText(mContext(), obj.toString(), Toast.LENGTH_SHORT).show()
    }

    override fun setContentLayoutView(): Int = R.layout.activity_exam_sign_up

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any request with result code 1 closes the list, e.g. when the order screen started at
        // the tv_pay click returns 1.
        if (resultCode == 1) {
            finish()
        }
    }

    private fun findViews() {
        setTranslucentStatus(true)
        hideTitle()
        fHead = findViewById(R.id.f_head)
        ivBack = findViewById(R.id.iv_back)
        ivBack.setOnClickListener {
            this.finish()
        }
        tvCode = findViewById(R.id.tv_code)
        refreshLayout = findViewById(R.id.refreshLayout)
        recycleList = findViewById(R.id.recycle_list)
        // The header is padded by the status bar height because the status bar was made
        // translucent above.
        fHead.setPadding(0, getStatusBarHeight(), 0, 0)
        tvCode.setOnClickListener {
            if (isWholeUserInfo()) {
                // Unlike the row path, this opens the details screen without a ticketId extra.
                startActivity(Intent(mContext(), ExamSignUpDetailsActivity::class.java))
            } else {
                showHint()
            }
        }
    }

    private fun isWholeUserInfo(): Boolean {
        val studentInfo = GetCacheInfoUtil.getInstance()?.studentInfo
        if (studentInfo != null) {
            var isWhole = true
            // Returns true only when cached student info exists, every listed field is non-empty,
            // the nation is given for Chinese nationality and gender is not 0. With no cached info
            // it returns false.
            var nationGiven =
                if ((studentInfo.country
                        ?: "").contains(getString(R.string.title_china)) && TextUtils.isEmpty(
                        studentInfo.nation
                    )
                ) {
                    // A null country counts as empty; e.g. a country containing the China string
                    // with an empty nation gives 0 and fails the check below, while any other
                    // country gives 1 even with an empty nation.
                    0
                } else {
                    1
                }
            if (!TextUtils.isEmpty(studentInfo.name) &&
                !TextUtils.isEmpty(studentInfo.namePinyin) &&
                !TextUtils.isEmpty(studentInfo.photoInch) &&
                !TextUtils.isEmpty(studentInfo.pcdCode) &&
                !TextUtils.isEmpty(studentInfo.phone) &&
                !TextUtils.isEmpty(studentInfo.country) && nationGiven != 0 &&
                !TextUtils.isEmpty(studentInfo.birthDate) &&
                !TextUtils.isEmpty(studentInfo.cardNumber)
            ) {
                // A gender of 0 means it has not been filled in
                if (studentInfo.gender == 0) {
                    isWhole = false
                }
                // isWhole is true only when gender is not 0.
                return isWhole
            }
        }
        // Reached both when no student info is cached and when any required field is empty.
        return false
    }
}
