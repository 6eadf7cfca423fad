/*
 * Base of the screen models: it holds a loading-dialog stream, an error stream, the attached
 * activity and one container of Rx subscriptions. A screen calls attach, then getShowDialog(owner,
 * ...) and getError(owner, ...). The first of these also hooks the owner's lifecycle, so
 * ON_DESTROY clears every subscription added through addDisposable. LiveData delivers to both
 * observers only while the owner is active.
 */
package com.meldevel.pedestal_library.lifecycle;

import android.app.Activity;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;

import com.meldevel.pedestal_library.bean.DialogBean;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * ViewModel基类
 * <p>
 * Written in Java so that subclasses may use both the fields (showDialog, error, mActivity) and
 * their getters. BaseActivity and BaseFragment create it by reflection with the public no-argument
 * constructor, attach the screen's activity and observe the loading dialog and the errors.
 */
public class BaseViewModel {
    /**
     * Written either as a plain Boolean (showDialog.value = true) or, through
     * DialogLiveData.setValue, as a DialogBean; getShowDialog(owner, observer) hands both on as a
     * DialogBean.
     */
    protected DialogLiveData<Object> showDialog = new DialogLiveData<>();
    /**
     * 错误信息: a message String or the Throwable itself.
     */
    protected MutableLiveData<Object> error = new MutableLiveData<>();
    /**
     * Null until attach is called, and from then on a strong reference to that activity.
     */
    protected Activity mActivity;

    /**
     * On destroy this is cleared rather than disposed, so it still accepts new subscriptions
     * afterwards instead of disposing each one as it is added.
     */
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    public BaseViewModel() {
    }

    public void attach(Activity activity) {
        mActivity = activity;
    }

    public Activity getMActivity() {
        return mActivity;
    }

    public DialogLiveData<Object> getShowDialog() {
        return showDialog;
    }

    public MutableLiveData<Object> getError() {
        return error;
    }

    /**
     * 添加请求, disposed when the screen that observes this model is destroyed
     */
    public void addDisposable(Disposable disposable) {
        compositeDisposable.add(disposable);
    }

    /**
     * 观察loading的显示与关闭. A Boolean becomes a DialogBean with an empty msg, so the screen's
     * own default text is kept. The owner's destruction also disposes the pending requests.
     */
    public void getShowDialog(LifecycleOwner owner, Function1<DialogBean, Unit> observer) {
        // Cleanup is registered only here, so subscriptions on a model that no screen observes
        // through this method are never cleared by it.
        owner.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) compositeDisposable.clear();
        });
        // LiveData hands its latest value to each new observer, so a recreated screen sees the
        // last dialog state again; null and values of other types are dropped.
        showDialog.observe(owner, value -> {
            if (value instanceof DialogBean) {
                observer.invoke((DialogBean) value);
            } else if (value instanceof Boolean) {
                DialogBean bean = new DialogBean();
                bean.setShow((Boolean) value);
                bean.setMsg("");
                observer.invoke(bean);
            }
        });
    }

    /**
     * 观察错误信息; a null value (e.g. a Throwable without message) is not handed on.
     */
    public void getError(LifecycleOwner owner, Function1<Object, Unit> observer) {
        error.observe(owner, value -> {
            if (value != null) observer.invoke(value);
        });
    }
}
