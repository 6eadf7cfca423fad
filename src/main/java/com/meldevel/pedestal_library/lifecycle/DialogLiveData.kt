/*
 * LiveData that republishes one shared DialogBean after setting its visibility and message.
 */
package com.meldevel.pedestal_library.lifecycle

import androidx.lifecycle.MutableLiveData
import com.meldevel.pedestal_library.bean.DialogBean

class DialogLiveData<T> : MutableLiveData<T>() {

    /**
     * Each setValue mutates and re-sends this one instance, never a copy.
     */
    private val bean = DialogBean()

    fun setValue(isShow: Boolean) {
        bean.isShow = isShow
        bean.msg = ""
        setValue(bean as T)
    }

    fun setValue(isShow: Boolean, msg: String) {
        bean.isShow = isShow
        bean.msg = msg
        setValue(bean as T)
    }

}
