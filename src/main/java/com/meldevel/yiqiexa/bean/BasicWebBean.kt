package com.meldevel.yiqiexa.bean

/**
 * Every field is nullable with a null default, so an absent JSON key leaves it null and callers
 * must check.
 */
class BasicWebBean {
    /**
     * content : <p>吾息息<br/></p><p>佛之</p>
     * createBy : 1
     * createDate : 1585537451000
     * delFlag : 0
     * grade : 1
     * id : 21
     * modifyBy : null
     * modifyDate : null
     * orgId : 1
     * orgName : 官方成绩组织
     * remarks : null
     * subjectId : 1
     * subjectName : 古琴
     * title : 基础163
     * typeId : 16
     * typeName : 我是八级
     */
    val content: String? = null
    val createBy: String? = null
    val createDate: String? = null
    val delFlag: Int? = null
    val grade: Int? = null
    val id: Int? = null
    /**
     * These are typed Any? because the sample only shows null for them.
     */
    val modifyBy: Any? = null
    val modifyDate: Any? = null
    val orgId: String? = null
    val orgName: String? = null
    val remarks: Any? = null
    val subjectId: String? = null
    val subjectName: String? = null
    val title: String? = null
    val typeId: String? = null
    val typeName: String? = null

}
