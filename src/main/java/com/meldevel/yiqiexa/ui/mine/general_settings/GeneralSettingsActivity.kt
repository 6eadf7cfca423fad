/*
 * Settings screen that sends taps on its rows to other screens, web pages, cache cleanup, a
 * version check and a server logout. initData fills in the phone number, cache size and installed
 * version, then observes GeneralSettingsViewModel.configCheck. A tap on the version row calls
 * loadConfigCheck, and the observer compares the returned version with the installed one to decide
 * whether to build the update dialog. The logout confirmation dialog is created on first use and
 * kept for later taps, and its confirm button hands off to the view model's logout.
 */
package com.meldevel.yiqiexa.ui.mine.general_settings

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Environment
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.meldevel.pedestal_library.dialog.LogoutDialog
import com.meldevel.pedestal_library.network.BaseUrl
import com.meldevel.pedestal_library.parent_class.BaseActivity
import com.meldevel.pedestal_library.utlie.CleanDataUtils
import com.meldevel.pedestal_library.utlie.GetCacheInfoUtil
import com.meldevel.pedestal_library.utlie.VersionUtil
import com.meldevel.pedestal_library.utlie.upgrade.AppUpdateDialog
import com.meldevel.yiqiexa.R
import com.meldevel.yiqiexa.ui.mine.general_settings.change_password.ChangePasswordActivity
import com.meldevel.yiqiexa.ui.mine.general_settings.feedback.FeedbackActivity
import com.meldevel.yiqiexa.ui.mine.general_settings.logout.LogoutActivity
import com.meldevel.yiqiexa.ui.mine.general_settings.modify_phone.ModifyPhoneActivity
import com.meldevel.yiqiexa.ui.web.WebActivity
import java.io.File

/**
 * desc   : 修改配置
 */
class GeneralSettingsActivity : BaseActivity<GeneralSettingsViewModel>(), View.OnClickListener {

    /**
     * Views resolve lazily, so each findViewById runs on first access and must not run before the
     * layout from setContentLayoutView is in place.
     */
    private val l_number: LinearLayout by lazy { findViewById(R.id.l_number) }
    private val tv_number: TextView by lazy { findViewById(R.id.tv_number) }
    private val l_pass: LinearLayout by lazy { findViewById(R.id.l_pass) }
    private val l_logout: LinearLayout by lazy { findViewById(R.id.l_logout) }
    private val l_praise: LinearLayout by lazy { findViewById(R.id.l_praise) }
    private val l_user: LinearLayout by lazy { findViewById(R.id.l_user) }
    private val l_privacy: LinearLayout by lazy { findViewById(R.id.l_privacy) }
    private val l_feedback: LinearLayout by lazy { findViewById(R.id.l_feedback) }
    private val l_clear_cache: LinearLayout by lazy { findViewById(R.id.l_clear_cache) }
    private val tv_clear_cache: TextView by lazy { findViewById(R.id.tv_clear_cache) }
    private val l_version: LinearLayout by lazy { findViewById(R.id.l_version) }
    private val tv_version: TextView by lazy { findViewById(R.id.tv_version) }
    private val tv_log_out: TextView by lazy { findViewById(R.id.tv_log_out) }

    /**
     * Created on the first tap of tv_log_out and reused afterwards, so the confirm callback is
     * attached only once.
     */
    private var dialog: LogoutDialog? = null

    override fun setContentLayoutView(): Int {
        return R.layout.activity_general_settings
    }

    override fun initView() {
        findViews()
    }

    /**
     * 找出控件
     */
    private fun findViews() {
        // The status bar is translucent, so the action bar is padded by the status bar height to
        // keep its content below it.
        setTranslucentStatus(true)
        layActionBar.setPadding(0, getStatusBarHeight(), 0, 0);
        l_logout.setOnClickListener(this)
        l_number.setOnClickListener(this)
        l_feedback.setOnClickListener(this)
        l_user.setOnClickListener(this)
        l_clear_cache.setOnClickListener(this)
        l_pass.setOnClickListener(this)
        l_privacy.setOnClickListener(this)
        l_version.setOnClickListener(this)
        tv_log_out.setOnClickListener(this)
    }

    override fun initData() {
        //设值
        tv_number.text = GetCacheInfoUtil.getInstance()?.getUserInfo()?.phoneNumber
        try {
            // Computing the size can throw; the exception is only printed and the label keeps its
            // layout text.
            tv_clear_cache.text = CleanDataUtils.getTotalCacheSize(this)
        } catch (e: Exception) {
            e.printStackTrace();
        }
        // Shows "v" alone when the version name lookup fails, because getAppVersionName then
        // returns an empty string.
        tv_version.text = "v${getAppVersionName()}";

        // Runs after every successful version check, that is once per tap on the version row that
        // gets a response.
        viewModel.configCheck.observe(this) {
            // The code field carries the server's version name and must be non-null here.
            val newName = it.code!!
            val oldName = getAppVersionName()
            // The names are compared part by part as numbers, e.g. "1.10" against "1.9" gives > 0
            // and offers the update; a missing or non-numeric part counts as 0.
            if (VersionUtil.compareVersion(newName, oldName) > 0) {
                // Requires external storage to be available, since getExternalFilesDir can return
                // null; the path ends with a separator.
                val cachePath =
                    getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)!!.absolutePath + File.separator
                // When the server version is not newer, nothing is shown.
                AppUpdateDialog(
                    mActivity(),
                    it.code,
                    it.details,
                    it.url,
                    cachePath,
                    it.must == 1
                )
            }
        }
    }

    /**
     * 提示错误
     */
    override fun showError(obj: Any) {
        Toast.makeText(mContext(), obj.toString(), Toast.LENGTH_SHORT).show()
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.l_pass -> {
                startActivity(Intent(mContext(), ChangePasswordActivity::class.java))
            }
            R.id.l_number -> {
                startActivity(Intent(mContext(), ModifyPhoneActivity::class.java))
            }
            R.id.l_logout -> {//退出登录
                startActivity(Intent(mContext(), LogoutActivity::class.java))
            }
            R.id.tv_log_out -> {//注销登录
                if (dialog == null) {
                    dialog = LogoutDialog(mContext()).apply {
                        setSureOnClick {
                            viewModel.logout()
                        }
                    }
                }
                dialog?.show()
            }
            R.id.l_feedback -> {//意见反馈
                startActivity(Intent(mContext(), FeedbackActivity::class.java))
            }
            R.id.l_clear_cache -> {//清除缓存
                try {
                    // The size is recomputed after clearing so the label shows what remains; any
                    // exception skips both the label update and the toast.
                    CleanDataUtils.clearAllCache(mContext())
                    tv_clear_cache.text = CleanDataUtils.getTotalCacheSize(this)
                    Toast.makeText(
                        mContext(),
                        getString(R.string.title_cleared_successfully),
                        Toast.LENGTH_SHORT
                    ).show()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            R.id.l_version -> {//版本信息
                // The answer arrives later through the configCheck observer set up in initData.
                viewModel.loadConfigCheck()
            }
            R.id.l_user -> {//用户协议
                WebActivity.startMe(mContext(), "用户协议", BaseUrl.USER_URL)
            }
            R.id.l_privacy -> {//隐私政策
                WebActivity.startMe(mContext(), "隐私政策", BaseUrl.PRIVACY_URL)
            }
        }
    }

    /**
     * 获取Version Name
     */
    private fun getAppVersionName(): String {
        // Falls back to an empty string when the package lookup fails.
        var appVerName = ""
        try {
            appVerName = applicationContext.packageManager
                .getPackageInfo(packageName, 0).versionName

        } catch (e: PackageManager.NameNotFoundException) {
            Log.e("", e.message!!)
        }
        return appVerName
    }
}
