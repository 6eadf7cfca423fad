/*
 * Collects the current password, a new one and its confirmation, checks them when submit is
 * clicked, and passes the current and new values to ChangePasswordViewModel.putProfileUpdatePwd.
 * The checks run in a fixed order: current not empty, new not empty, new passes
 * CheckUtil.isAccordWithPass, new equals confirm. The first failing check shows its hint as a
 * toast and stops the click, so no request is made. showError shows whatever object it receives as
 * a toast.
 */
package com.meldevel.yiqiexa.ui.mine.general_settings.change_password

import android.util.Log
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import com.meldevel.pedestal_library.parent_class.BaseActivity
import com.meldevel.pedestal_library.utlie.CheckUtil
import com.meldevel.yiqiexa.R

@Suppress("DEPRECATION")
class ChangePasswordActivity : BaseActivity<ChangePasswordViewModel>(){

    private lateinit var tvSubmit: TextView

    private lateinit var edOriginal : EditText
    private lateinit var edNew : EditText
    private lateinit var edConfirm : EditText

    override fun setContentLayoutView(): Int {
        return R.layout.activity_change_password
    }

    override fun initView() {
        findViews()
    }

    private fun findViews() {
        setTranslucentStatus(true)
        setTvTitle("")
        // With the status bar made translucent, the action bar is padded down by the status bar
        // height so its content sits below the status bar.
        layActionBar.setPadding(0, getStatusBarHeight(), 0, 0)

        edOriginal = findViewById(R.id.ed_original)
        edNew = findViewById(R.id.ed_new)
        edConfirm = findViewById(R.id.ed_confirm)
        tvSubmit = findViewById(R.id.tv_submit)

        tvSubmit.setOnClickListener {
            if (edOriginal.text.toString().isEmpty()){
                Toast.makeText(mContext(), getString(R.string.hint_current_password), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (edNew.text.toString().isEmpty()){
                Toast.makeText(mContext(), getString(R.string.hint_please_enter_password), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // The format rule is checked before the match with the confirmation, so a new password
            // that breaks the rule shows the limit hint even if the confirmation also differs.
            if (!CheckUtil.isAccordWithPass(edNew.text.toString())){
                Toast.makeText(mContext(), getString(R.string.hint_please_enter_password_limit), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            Log.i("XXX", (edConfirm.text.toString() != edNew.text.toString()).toString())


            // This is exact string equality, so a trailing space in only one field counts as a
            // mismatch.
            if (edNew.text.toString() != edConfirm.text.toString()){
                Toast.makeText(mContext(), getString(R.string.hint_please_confirm_password), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // Only the current and new passwords are sent; the confirmation is used only for the
            // check above.
            viewModel.putProfileUpdatePwd(edOriginal.text.toString(), edNew.text.toString())
        }
    }

    override fun initData() {

    }

    override fun showError(obj: Any) {
        Toast.makeText(mContext(), obj.toString(), Toast.LENGTH_SHORT).show()
    }

}
