/*
 * Loads a school's subject list and guide data over HTTP and publishes the results through
 * LiveData. Each request is built with RxHttp and switched to the main thread so that
 * LiveData.value can be set directly. Its Disposable is then handed to the base class through
 * addDisposable. A failed subject request hides the dialog and posts a message to error. A failed
 * guide request posts null to basicWebGuide, so observers can tell failure from data. Both guide
 * overloads write into the same basicWebGuide, so whichever response arrives last wins.
 */
package com.meldevel.yiqiexa.ui.grade_text.second_level

import androidx.lifecycle.MutableLiveData
import com.meldevel.pedestal_library.lifecycle.BaseViewModel
import com.meldevel.yiqiexa.bean.BasicWebBean
import com.meldevel.yiqiexa.network.getErrorMsg
import com.meldevel.yiqiexa.ui.grade_text.bean.SubjectOrgBean
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import rxhttp.wrapper.param.RxHttp

class ContentDisplayViewModel : BaseViewModel() {
    var subjectOrg = MutableLiveData<MutableList<SubjectOrgBean>>()
    var basicWebGuide = MutableLiveData<BasicWebBean?>()
    
    fun showDialog(isShow: Boolean) {
        // This writes the base class's showDialog LiveData with value instead of postValue, so it
        // must be called from the main thread, as the error handler below does.
        showDialog.value = isShow
    }
    
    /**
     * 根据学校id获取科目列表
     */
    fun getSubjectOrg(orgId: String) {
        val disposable = RxHttp.get("/system/subject/list/org")
            .add("orgId", orgId)
            .asPagingResponseList(SubjectOrgBean::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                subjectOrg.value = it
            }, {
                showDialog(false)
                error.value = it.getErrorMsg()
            })
        addDisposable(disposable)
    }
    
    /**
     * 按学校、科目和年级获取引导数据（typeId固定为1）
     * @param orgId String
     * @param subjectId String
     * @param grade String
     */
    fun getBasicWebGuide(orgId: String, subjectId: String, grade: String) {
        val disposable = RxHttp.get("/basic/web/guide")
            .add("typeId", "1")
            .add("orgId", orgId)
            .add("subjectId", subjectId)
            .add("grade", grade)
            .asResponse(BasicWebBean::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                basicWebGuide.value = it
            }, {
                basicWebGuide.value = null
            })
        addDisposable(disposable)
    }
    
    /**
     * 按类型和科目获取引导数据
     * @param typeId String
     * @param subjectId String
     */
    fun getBasicWebGuide(typeId: String, subjectId: String) {
        val disposable = RxHttp.get("/basic/web/guide")
            .add("subjectId", subjectId)
            .add("typeId", typeId)
            .asResponse(BasicWebBean::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                basicWebGuide.value = it
            }, {
                basicWebGuide.value = null
            })
        addDisposable(disposable)
        
    }
    
}
