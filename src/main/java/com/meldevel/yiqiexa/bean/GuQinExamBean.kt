package com.meldevel.yiqiexa.bean

class GuQinExamBean {

    /**
     * content : p71 1626笛13
     * grade : 2
     * id : 45
     * intro : swswsw
     * optionType : 1
     * subjectId : 2
     * subjectName : 古琴
     * title : 1653曲线调应该播放哪个C调 古琴
     * type : 2
     * typeName : 选择题
     */
    val content: String? = null
    val grade: Int? = null
    val id: Int? = null
    val intro: Any? = null
    /**
     * Not in the sample above. It stays null when the response has no options.
     */
    val optionList: MutableList<Option>? = null
    val optionType: Int? = null
    val subjectId: Long? = null
    val subjectName: String? = null
    /**
     * Typed Any? although the sample is text, so callers must cast it before use.
     */
    val title: Any? = null
    val type: Int? = null
    val typeName: String? = null


    class Option{
//        {"code":null,"id":475,"isRight":null,"optionType":1,"questionId":162,"sort":null,"value":"1"}
        val code: String? = null
        val id: Int? = null
        val optionType: Int? = null
        val questionId: Int? = null
        val sort: Int? = null
        val value: String? = null
        /**
         * Client-side selection state. It is not in the response and starts false.
         */
        var isSelect = false // 是否选中 自定义

    }
}
