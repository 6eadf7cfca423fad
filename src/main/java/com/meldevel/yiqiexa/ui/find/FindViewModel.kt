/*
 * Fetches two lists over HTTP, the subject entries for an org and one page of teachers, and
 * publishes each result to LiveData for the UI to observe. Each request is built with RxHttp,
 * parsed as a paged response list and moved to the main thread. On success it sets subjectOrg or
 * teacherList, and on failure it sets the inherited error LiveData. Every subscription is handed
 * to addDisposable from BaseViewModel.
 */
package com.meldevel.yiqiexa.ui.find

import androidx.lifecycle.MutableLiveData
import com.meldevel.pedestal_library.lifecycle.BaseViewModel
import com.meldevel.yiqiexa.network.getErrorMsg
import com.meldevel.yiqiexa.ui.find.bean.TeacherBean
import com.meldevel.yiqiexa.ui.grade_text.bean.SubjectOrgBean
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import rxhttp.wrapper.param.RxHttp

class FindViewModel : BaseViewModel() {
    var subjectOrg: MutableLiveData<List<SubjectOrgBean>> = MutableLiveData()
    var teacherList: MutableLiveData<List<TeacherBean>> = MutableLiveData()

    /**
     * 班级中的学习辅导科目
     */
    fun getSubjectOrg(orgId: String) {
        val disposable = RxHttp.get("/system/subject/list/org")//班级中的学习辅导科目
            .add("orgId", orgId)//班级orgId
            .asPagingResponseList(SubjectOrgBean().javaClass)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ t -> subjectOrg.value = t }) { t ->
                error.value = t.getErrorMsg()
            }
        addDisposable(disposable)
    }

    /**
     *  辅导老师列表
     */
    fun getTeacherList(name: String, subjectId: String, level: String, pageNum: Int) {
        val disposable = RxHttp.get("/system/teacher/list")//辅导老师列表
            .add("name", name)
            .add("subjectId", subjectId)//科目id
            .add("level", level)
            .add("pageSize", "10")
            .add("pageNum", pageNum)
            .asPagingResponseList(TeacherBean().javaClass)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ t -> teacherList.value = t }) { t ->
                error.value = t.getErrorMsg()
            }
        addDisposable(disposable)
    }
}
