/*
 * Provides a shared screen frame: the activity_base layout supplies a toolbar, a no-network panel
 * and a content frame, and each subclass's own layout is inflated into that frame. onCreate binds
 * these views, then calls initView and runs a connectivity check. That check either calls initData
 * at once or shows the no-network panel, whose retry button calls initData once the network is
 * back. Each instance registers with ActivityCollectorUtil on create and unregisters on destroy,
 * and one loading dialog per activity is created on demand and reused.
 */
package com.meldevel.pedestal_library.parent_class

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.gyf.immersionbar.ImmersionBar
import com.meldevel.pedestal_library.R
import com.meldevel.pedestal_library.dialog.LoadingDialog
import com.meldevel.pedestal_library.utlie.ActivityCollectorUtil
import com.meldevel.pedestal_library.utlie.NetworkHelp

abstract class BaseNoModelActivity : AppCompatActivity() {
    /**
     * Created on the first showDialog call and reused after that; until then dismissDialog does
     * nothing.
     */
    private var loadingDialog: LoadingDialog? = null // loading
    lateinit var layActionBar: FrameLayout // 顶部工具栏
    lateinit var imgBack: ImageView // 返回
    lateinit var btnRight: ImageView // 右侧图标
    lateinit var btnRightText: TextView // 右侧文字
    lateinit var baseFrameLayout: FrameLayout
    lateinit var tvTitle: TextView // 标题
    lateinit var rlNoNet: RelativeLayout // 无网络
    lateinit var ivNoNet: ImageView // 无网络图标
    lateinit var tvNoNet: TextView // 无网络提示
    lateinit var btnNoNetTry: Button // 重试按钮

    fun mContext(): Context = this
    protected fun mActivity(): Activity = this

    /**
     * Time of the last click that isCanClick accepted; starting at 0 lets the first click through.
     */
    private var lastClickTime = 0L

    /**
     * 设置布局
     *
     * @return 布局xml文件
     */
    protected abstract fun setContentLayoutView(): Int

    /**
     * 初始化控件(数据操作)
     */
    protected abstract fun initView()

    /**
     * 初始化数据(业务接口请求)
     */
    protected abstract fun initData()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The base layout must be set before the findViewById calls below, since all of these
        // views live in it.
        setContentView(R.layout.activity_base)
        // 添加Activity到栈中
        ActivityCollectorUtil.addActivity(mActivity())

        layActionBar = findViewById(R.id.layActionBar)
        imgBack = findViewById(R.id.imgBack)
        btnRight = findViewById(R.id.btnRight)
        btnRightText = findViewById(R.id.btnRightText)
        tvTitle = findViewById(R.id.tvTitle)
        baseFrameLayout = findViewById(R.id.base_frameLayout)
        rlNoNet = findViewById(R.id.rl_no_net)
        ivNoNet = findViewById(R.id.iv_no_net)
        tvNoNet = findViewById(R.id.tv_no_net)
        btnNoNetTry = findViewById(R.id.btn_no_net_try)

        imgBack.setOnClickListener { finish() }

        // Starts from the activity's own title; setTvTitle can replace it later.
        tvTitle.text = title

        // Inflated with no parent, so the layout's root params are dropped and replaced by the
        // match-parent params given to addView.
        val view = layoutInflater.inflate(setContentLayoutView(), null)
        // If the frame already has a child, neither initView nor the network check runs, so
        // initData is not called either.
        if (view != null && baseFrameLayout.childCount == 0) {
            baseFrameLayout.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            initView()
            checkNetWork()
        }
    }


    /** 设置透明状态栏
     *
     * @param isBlack 当前界面背景色是否为亮色，如果为亮色，则顶部为黑色字体
     */

    protected open fun setTranslucentStatus(isBlack: Boolean = false) {
        ImmersionBar.with(this)//当前页面显示状态栏
            .navigationBarEnable(false) //设置是否可以修改底部导航栏颜色，默认为true
            .transparentStatusBar()   //透明状态栏
            .statusBarDarkFont(isBlack)//设置状态栏字体颜色
            .init()   //必须调用方可应用以上所配置的参数
    }


    /**
     * 设置状态栏高度
     */
    protected fun setStatusBarHigh() {
        // Top padding equal to the status bar height keeps toolbar content clear of the status bar
        // once setTranslucentStatus lets the layout extend beneath it.
        layActionBar.setPadding(
            0,
            getStatusBarHeight(), 0, 0
        )
    }

    /**
     * 隐藏标题
     */
    protected fun hideTitle() {
        if (layActionBar.visibility == View.VISIBLE) layActionBar.visibility = View.GONE
    }

    /**
     * 设置Title文字
     *
     * @param title 标题
     */
    protected fun setTvTitle(title: String) {
        tvTitle.text = title
    }

    /**
     * 切换Title风格
     *
     * @param isColorBg true 为主题色底白字，false 为白底深色字
     */
    protected fun switchTitleStyle(isColorBg: Boolean) {
        if (isColorBg) {// 主题色底
            layActionBar.setBackgroundColor(ContextCompat.getColor(mContext(), R.color.color_EF622A))
            tvTitle.setTextColor(ContextCompat.getColor(mContext(), android.R.color.white))
            imgBack.setImageResource(R.mipmap.icon_back_white)
        } else {// 白底
            layActionBar.setBackgroundColor(ContextCompat.getColor(mContext(), R.color.white))
            tvTitle.setTextColor(ContextCompat.getColor(mContext(), R.color.color_171717))
            imgBack.setImageResource(R.mipmap.icon_back_black)
        }
    }

    /**
     * 显示loading
     */
    protected fun showDialog(msg: String) {
        if (loadingDialog == null) loadingDialog = LoadingDialog(mContext())

        loadingDialog?.setLoadingMsg(msg)
        loadingDialog?.show()
    }

    /**
     * 关闭loading
     */
    protected fun dismissDialog() {
        if (loadingDialog?.isShowing == true) loadingDialog?.dismiss()
    }

    /**
     * 检查网络是否连接
     */
    private fun checkNetWork() {
        // When offline, the panel stays visible and initData waits for a retry tap that finds the
        // network up; a failed retry leaves the panel shown and closes any loading dialog.
        if (!NetworkHelp.isInternet(mContext())) {
            dismissDialog()
            rlNoNet.visibility = View.VISIBLE
            btnNoNetTry.setOnClickListener {
                if (NetworkHelp.isInternet(mContext())) {
                    rlNoNet.visibility = View.GONE
                    initData()
                }else{
                    dismissDialog()
                }
            }
        } else {
            rlNoNet.visibility = View.GONE
            dismissDialog()
            initData()
        }
    }

    /**
     * 获取顶部状态栏高度
     */
    protected fun getStatusBarHeight(): Int {
        var result = 0
        // 获取状态栏高度的资源id
        val resId = resources.getIdentifier("status_bar_height", "dimen", "android")
        // getIdentifier returns 0 when the platform has no such dimension, so the method then
        // returns 0.
        if (resId > 0) result = resources.getDimensionPixelSize(resId) // 根据资源ID获取响应的尺寸值
        return result
    }

    /**
     * 显示键盘
     */
    protected open  fun showSoftInputFromWindow(editText: EditText) {
        editText.isFocusable = true
        editText.isFocusableInTouchMode = true
        editText.requestFocus()
        // Asks the window to show the keyboard whenever it gains focus, not only for this call.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
    }

    /**
     * 关闭软键盘（所有界面强制隐藏软键盘
     */
    protected open fun hideInput() {
        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // 获取当前窗口的视图
        val view: View? = window.peekDecorView()
        // peekDecorView returns null before the window's decor view exists, and in that case
        // nothing is hidden.
        if (view != null) {
            // 隐藏软键盘
            inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }


    override fun onDestroy() {
        // A loading dialog still showing goes with the screen, so its window does not outlive it.
        dismissDialog()
        super.onDestroy()
        // Removed only after the superclass has finished destroying the activity.
        ActivityCollectorUtil.removeActivity(mActivity()) // 从栈中移除Activity
    }

    /**
     * 是否可以点击 - 防止多次点击
     */
    protected open fun isCanClick(): Boolean {
        val curClickTime = System.currentTimeMillis()
        // Rejected clicks do not move the window: with lastClickTime at 5000, a click at 5800
        // gives 800 and returns false, while a click at 6001 gives 1001, returns true and updates
        // lastClickTime.
        return if ((curClickTime - lastClickTime) > 1000L) {
            lastClickTime = System.currentTimeMillis()
            true
        } else false
    }
}
