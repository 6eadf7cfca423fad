/*
 * Base fragment without a model. Subclasses give a layout id, set up views in initView and start
 * requests in initData, which run in that order after inflation. It also keeps one reusable
 * loading dialog and a click gate per fragment instance, and helpers to hide the keyboard and read
 * the status bar height.
 */
package com.meldevel.pedestal_library.parent_class;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.meldevel.pedestal_library.dialog.LoadingDialog;

/**
 * 不带ViewModel的Fragment基类, the fragment counterpart of BaseNoModelActivity.
 * <p>
 * Written in Java so that subclasses may declare initView's view as View or View?.
 */
public abstract class BaseNoModelFragment extends Fragment {
    /**
     * Stays null until the first showDialog, which builds it with requireContext and so throws
     * when the fragment is detached; dismissDialog before that does nothing.
     */
    private LoadingDialog loadingDialog; // loading
    private long lastClickTime = 0L;

    /**
     * 设置布局
     *
     * @return 布局xml文件
     */
    protected abstract int setResource();

    /**
     * 初始化控件(数据操作)
     *
     * @param view setResource()的布局
     */
    protected abstract void initView(View view);

    /**
     * 初始化数据(业务接口请求)
     */
    protected abstract void initData();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; the container only supplies layout parameters.
        return inflater.inflate(setResource(), container, false);
    }

    /**
     * initView and then initData run each time the view is created.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView goes first so views are bound before initData's requests can update them.
        initView(view);
        initData();
    }

    /**
     * 所在的Activity; null while the fragment is not attached
     */
    protected Activity getLifecycleActivity() {
        return getActivity();
    }

    /**
     * 显示loading
     */
    protected void showDialog(String msg) {
        // One dialog is created lazily and reused; only its message changes per call.
        if (loadingDialog == null) loadingDialog = new LoadingDialog(requireContext());
        loadingDialog.setLoadingMsg(msg);
        loadingDialog.show();
    }

    /**
     * 关闭loading
     */
    protected void dismissDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
    }

    /**
     * 是否可以点击 - 防止多次点击 (1000 ms, as in BaseNoModelActivity)
     */
    protected boolean isCanClick() {
        long curClickTime = System.currentTimeMillis();
        // Strictly more than 1000 ms: a click exactly 1000 ms after the last accepted one is
        // refused, and a refused click leaves lastClickTime unchanged; the first click always
        // passes because the clock is far past 0.
        if ((curClickTime - lastClickTime) > 1000L) {
            lastClickTime = System.currentTimeMillis();
            return true;
        }
        return false;
    }

    /**
     * 关闭软键盘
     */
    protected void hideInput() {
        Activity activity = getActivity();
        if (activity == null) return;
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The decor view's window token hides the keyboard whichever view has focus; peekDecorView
        // gives null before the window has a decor, and then nothing is done.
        View view = activity.getWindow().peekDecorView();
        if (view != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 获取顶部状态栏高度
     */
    protected int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's own dimen by name at run time; 0 means it was not found, and the
        // height is then reported as 0.
        int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) result = getResources().getDimensionPixelSize(resId);
        return result;
    }
}
