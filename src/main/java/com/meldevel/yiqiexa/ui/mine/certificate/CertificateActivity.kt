/*
 * Lists the signed-in student's certificates and leads to the add screen, the rejection detail
 * screen, or a "no certificate yet" confirmation. Every request is keyed by the cached user's id.
 * retrieveData fills CertificateViewModel.certificateList, and the observer in initData renders
 * it. The "update_certificate" event on LiveEventBus triggers the same reload. The top-right
 * button opens a dialog whose confirm step calls putCertificateStatus.
 */
package com.meldevel.yiqiexa.ui.mine.certificate

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.meldevel.pedestal_library.parent_class.BaseActivity
import com.meldevel.pedestal_library.utlie.GetCacheInfoUtil
import com.meldevel.yiqiexa.R
import com.meldevel.yiqiexa.ui.mine.adapter.CertificateAdapter
import com.meldevel.yiqiexa.ui.mine.dialog.NoCertificateYetDialog
import com.jeremyliao.liveeventbus.LiveEventBus

class CertificateActivity : BaseActivity<CertificateViewModel>() {

    private var dialog:NoCertificateYetDialog? = null
    private lateinit var recycleList:RecyclerView
    lateinit var adapter:CertificateAdapter
    override fun initView() {
        findViews()
    }

    private fun findViews() {
        setTranslucentStatus(true)
        switchTitleStyle(false)
        btnRightText.setTextColor(ContextCompat.getColor(this,R.color.color_EF622A))
        btnRightText.text = "暂无证书"
        btnRightText.setOnClickListener {
            // The dialog is built on the first tap and reused after that, so its confirm listener
            // is registered only once.
            if (dialog == null) {
                dialog = NoCertificateYetDialog(mContext())
                dialog?.setSureOnClick {
                    val userInfoBean = GetCacheInfoUtil.getInstance()?.userInfo
                    // If the cache holds no user or no userId, nothing runs and the dialog stays
                    // open.
                    userInfoBean?.userId?.apply {
                        dialog?.dismiss()
                        viewModel.putCertificateStatus(this)
                    }
                }
            }
            dialog?.show()
        }
        // Top padding equal to the status bar height keeps the action bar content below the
        // translucent status bar enabled above.
        layActionBar.setPadding(0,getStatusBarHeight(),0,0)
        recycleList = findViewById(R.id.recycle_list)
        adapter = CertificateAdapter()
        recycleList.layoutManager = LinearLayoutManager(mContext())
        recycleList.adapter = adapter
        // This view is inflated with no parent and is shown by the adapter while it holds no
        // items. Its add icon opens the same screen as the footer's icon.
        val emptyView =layoutInflater.inflate(R.layout.layout_certificate_empty,null)
        emptyView.findViewById<ImageView>(R.id.iv_add).setOnClickListener { startAdd() }
        adapter.setEmptyView(emptyView)
        // Only status 2 opens a screen. Taps on certificates with any other status do nothing.
        adapter.setOnItemClickListener { _, _, position ->
            val certificate = adapter.getItem(position)
            //状态2：打开驳回详情页
            if (certificate.status == 2) {
                val intent = Intent(mContext(),RefuseCertificateActivity::class.java)
                // Each extra is passed through toString, so a null field arrives as the text
                // "null".
                intent.putExtra("id",certificate.id.toString())
                intent.putExtra("attachOrgName",certificate.attachOrgName.toString())
                intent.putExtra("orgName",certificate.orgName.toString())
                intent.putExtra("subjectName",certificate.subjectName.toString())
                intent.putExtra("grade",certificate.grade.toString())
                intent.putExtra("reasons",certificate.reasons.toString())
                startActivity(intent)
            }
        }
    }

    override fun initData() {
        // The request starts before the observer is attached. This is fine because the result
        // arrives later on the main thread, and LiveData also hands its latest value to a new
        // observer.
        retrieveData()
        viewModel.certificateList.observe(this) { list->
            list?.let {
                if (it.isNotEmpty()) {
                    adapter.setList(it)
                    // This check stops each reload, such as one triggered by the update event,
                    // from stacking another add footer under the list.
                    if (adapter.footerLayoutCount == 0) {
                        val footer = layoutInflater.inflate(R.layout.layout_certificate_foot, null)
                        footer.findViewById<ImageView>(R.id.iv_add).setOnClickListener {
                            startAdd()
                        }
                        adapter.addFooterView(footer)
                    }
                } else {
                    // The button shows when the list is empty. Nothing here hides it again.
                    btnRightText.visibility = View.VISIBLE
                }
            }?:run {
                // A null list is treated the same as an empty one.
                btnRightText.visibility = View.VISIBLE
            }

        }
        //监听证书更新
        LiveEventBus.get("update_certificate",String::class.java).observe(this){
           // This reloads after AddCertificateViewModel posts "update_certificate" on a successful
           // submit, and after RefuseCertificateViewModel's resubmit or delete.
           retrieveData()
        }
    }

    private fun retrieveData() {
        val userInfoBean = GetCacheInfoUtil.getInstance()?.userInfo
        // With no cached user or userId, no request is made and the list keeps its current
        // contents.
        userInfoBean?.userId?.apply { viewModel.getCertificateList(this) }
    }

    override fun setContentLayoutView(): Int = R.layout.activity_certificate

    override fun showError(obj: Any) {
        Toast.makeText(mContext(), obj.toString(), Toast.LENGTH_SHORT).show()
    }

    private fun startAdd(){
        startActivity(Intent(mContext(), AddCertificateActivity::class.java))
    }
}
