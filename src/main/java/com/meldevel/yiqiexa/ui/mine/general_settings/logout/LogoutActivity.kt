/*
 * Lets the user delete their account. Tapping tvBut opens a CancelAccountDialog whose listener
 * asks LogoutViewModel to post the cancel request. When systemUserCancel emits, the observer set
 * up in initData removes the stored token, user and student entries from MMKV and starts
 * LogInActivity in a fresh task. Request errors reach showError, which shows them as a toast.
 */
package com.meldevel.yiqiexa.ui.mine.general_settings.logout

import android.content.Intent
import android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK
import android.content.Intent.FLAG_ACTIVITY_NEW_TASK
import android.widget.TextView
import android.widget.Toast

import com.meldevel.pedestal_library.parent_class.BaseActivity
import com.meldevel.pedestal_library.utlie.GetCacheInfoUtil
import com.meldevel.yiqiexa.R
import com.meldevel.yiqiexa.ui.log_in.LogInActivity
import com.meldevel.yiqiexa.ui.mine.dialog.CancelAccountDialog
import com.tencent.mmkv.MMKV

class LogoutActivity : BaseActivity<LogoutViewModel>() {

    private val tvBut by lazy { findViewById<TextView>(R.id.tv_but) }

    lateinit var cancelAccount: CancelAccountDialog

    override fun setContentLayoutView(): Int {
        return R.layout.activity_logout
    }

    override fun initView() {
        setTranslucentStatus(true)
        layActionBar.setPadding(0,getStatusBarHeight(), 0, 0)

        tvBut.setOnClickListener {
            val cacheInfoUtilInstance = GetCacheInfoUtil.getInstance()
            val userInfo= cacheInfoUtilInstance?.userInfo
            // Built once, on the first tap, and reused afterwards, so the phone number read from
            // the cache at that moment stays in the dialog; userInfo must exist then.
            if (!this::cancelAccount.isInitialized){
                cancelAccount= CancelAccountDialog(this.mContext(),userInfo!!.phoneNumber.toString())
                cancelAccount.setOnClickListener {
                    viewModel.postSystemUserCancel()
                }
            }
            cancelAccount.show()
        }

    }

    override fun initData() {
            // Any value in systemUserCancel triggers the wipe and redirect; the view model posts
            // one only after the cancel request succeeds.
            viewModel.systemUserCancel.observe(this){
                val mmkv: MMKV = MMKV.defaultMMKV()
                mmkv.removeValuesForKeys(arrayOf("user_token","user_data","user_student"))
                //账号删除，清除缓存，跳转登录界面
                val intent = Intent(this.mContext(), LogInActivity::class.java)
                //清除之前所有Activity,要求从新创建
                intent.flags =
                    FLAG_ACTIVITY_NEW_TASK or FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
            }
    }

    override fun showError(obj: Any) {
        Toast.makeText(this.mContext(), obj.toString(), Toast.LENGTH_SHORT).show()
    }
}
