/*
 * Creates a ViewModel from the subclass's generic type argument and connects its loading-dialog
 * and error signals to this fragment. The init block needs a direct subclass whose type argument
 * is a concrete class with a no-argument constructor. onViewCreated attaches the ViewModel only
 * when getLifecycleActivity() returns non-null, and it registers the observers before calling
 * super.onViewCreated.
 */
package com.meldevel.pedestal_library.parent_class

import android.os.Bundle
import android.view.View
import com.meldevel.pedestal_library.bean.DialogBean
import com.meldevel.pedestal_library.lifecycle.BaseViewModel
import java.lang.reflect.ParameterizedType

/**
 * 带ViewModel的Fragment基类
 */
abstract class BaseFragment<VM : BaseViewModel> : BaseNoModelFragment() {
    var viewModel: VM protected set
    
    init {
        val type = javaClass.genericSuperclass!!
            .let { it as ParameterizedType }
            .actualTypeArguments[0] as Class<VM>
        
        // 通过泛型参数反射创建ViewModel实例
        viewModel = type.newInstance()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        getLifecycleActivity()?.let {
            viewModel.attach(it)
        }
        initObserve()
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * 初始化生命周期观察者
     */
    private fun initObserve() {
        viewModel.getShowDialog(this) { s: DialogBean ->
            if (s.isShow) showDialog(s.msg!!)
            else dismissDialog()
        }
        viewModel.getError(this) { obj -> showError(obj) }
    }

    /**
     * 显示错误信息
     * @param obj 错误信息对象
     */
    protected abstract fun showError(obj: Any)
}
