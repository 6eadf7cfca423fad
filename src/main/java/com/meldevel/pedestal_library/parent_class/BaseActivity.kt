/*
 * Creates a ViewModel from the subclass's generic type argument and connects its dialog and error
 * signals to this activity. The init block reads the first type argument of the direct superclass,
 * so a subclass must extend BaseActivity directly, with a concrete class that has a no-argument
 * constructor. onCreate attaches the ViewModel and registers the observers before super.onCreate,
 * which is where initView and initData run.
 */
package com.meldevel.pedestal_library.parent_class

import android.os.Bundle
import com.meldevel.pedestal_library.bean.DialogBean
import com.meldevel.pedestal_library.lifecycle.BaseViewModel
import java.lang.reflect.ParameterizedType

/**
 * 带ViewModel的Activity基类
 */
abstract class BaseActivity<VM : BaseViewModel> @Throws(IllegalAccessException::class, InstantiationException::class) constructor() : BaseNoModelActivity() {
    var viewModel: VM protected set
    
    init {
        val type = javaClass.genericSuperclass!!
            .let { it as ParameterizedType }
            .actualTypeArguments[0] as Class<VM>
        
        // 通过泛型参数反射创建ViewModel实例
        viewModel = type.newInstance()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        viewModel.attach(mActivity())
        initObserve()
        super.onCreate(savedInstanceState)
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
