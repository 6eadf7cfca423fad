/*
 * Collects the server paths the network layer requests, plus two full web-page links built from
 * Url.httpUrl. The path constants are compile-time strings relative to a server root. Segments in
 * braces, such as {id} or {orgNumber}, are placeholders that must be replaced with real values
 * before the path is requested. The two page links are plain vals, evaluated once when the
 * companion object is first touched, so they keep whatever Url.httpUrl held at that moment.
 */
package com.meldevel.pedestal_library.network

interface BaseUrl {

    companion object{

        /**
         * Not const because it concatenates a runtime var, so reassigning Url.httpUrl after this
         * companion initialises does not change it.
         */
        val USER_URL: String = Url.httpUrl + "/doc/privacy_policy_kwstu_ua.html"

        val PRIVACY_URL: String = Url.httpUrl + "/doc/privacy_policy_kwstu_pp.html"

        const val Url_Common_Pcd = "/common/pcd"//获取一级和二级群组

        const val Url_Common_Code = "/common/codeSms"//验证码登录-请求验证码

        const val Url_Common_Check = "/common/checkSms"//验证码登录

        const val Url_LogIn_SMS = "/login/sms"//验证码登录

        const val Url_LogIn_PW = "/login/pw"//密码登录

        const val Url_Common_Upload = "/common/upload"//图片上传

        const val Url_User_Profile = "/system/user/profile"//用户信息

        const val Url_Logout = "/logout"//注销

        const val Url_Image_Code = "/captchaImage"//获取注册图片验证码

        const val Url_Login_Reset = "/login/reset"//忘记密码

        const val Url_User_Sig = "/usersig"//获取聊天Sig

        const val Url_Profile_UpdatePwd = "/system/user/profile/updatePwd"//修改密码

        const val Url_System_User_Cancel = "/system/user/cancel"//注销账号

        const val Url_Student_Register = "/system/student/register"//学生报名注册

        /**
         * The {id} segment must be substituted before the request; if it is left as is, the braces
         * are sent literally.
         */
        const val Url_User_Student = "/system/student/{id}"//获取学生报名信息

        const val Url_Student_Edit = "/system/student/edit"//修改学生报名

        const val Url_Student_Exam_Save = "/student/exam/save"//保存考试记录

        const val Url_Student_Exam_Recount = "/student/exam/recount"//再次考试

        const val Url_Student_Exam_Finish = "/student/exam/finish"//保存完成考试记录

        const val Url_Student_Campus_List = "/system/student/campus/list"//学员已绑定的考点信息

        /**
         * {orgNumber} must be replaced with a value before sending, and the same applies to
         * {orgId} in the next path.
         */
        const val Url_Student_Campus_Bind = "/system/student/campus/bind/{orgNumber}"//绑定考点

        const val Url_Switch_Student_Campus = "/system/student/campus/{orgId}"//切换考点

        /**
         * One path serves both saving and querying, so the HTTP method the caller chooses decides
         * which happens.
         */
        const val Url_Student_Certificate = "/system/student/certificate"//保存/查询证书

        /**
         * Same base as Url_Student_Certificate with an {id} segment added.
         */
        const val Url_Student_Delete_Certificate = "/system/student/certificate/{id}"//删除证书

        const val Url_Certificate_Status = "/system/student/certificate/status"//学生证书状态

        const val Url_Certificate_List = "/system/student/certificate/list/{studentId}"//学生所持证书

        const val Url_Feedback = "/basic/feedback"//反馈

        const val Url_Basic_Config_Check = "/basic/config/check"//检查版本更新

        const val Url_Basic_Web_Guide = "/basic/web/guide"//报名指南

        /**
         * {orderId} needs a value substituted, like the other braced paths.
         */
        const val CANCEL_ORDER = "/student/exam/cancel/{orderId}"

        const val Url_Exam_List = "/exam/list"//科目期次

        const val Url_Exam_Detail = "/exam/detail/{examId}"//考试期次详情

        const val Url_Subject_List_Org = "/system/subject/list/org"//科目分页

        const val Url_Subject_Rule_Detail = "/system/subject/rule/detail"//科目考试规则

        const val Url_Subject_Exam_Detail = "/student/exam/detail/{examId}"//获取学生考试信息

        const val Url_Subject_Exam_List = "/student/exam/list"//获取科目期次关联的考试期次列表

        const val Url_Subject_Exam_Question_v2 = "/student/exam/question/v2"//获取学生考试题目

        const val Url_Subject_Exam_Apply = "/student/exam/apply"//购买科目

        const val Url_Subject_Exam_Question = "/student/exam/question"//试题练习

        const val Url_Exam_Agoing = "/student/exam/agoing"//考试定时器

        const val Url_Exam_Check_In = "/student/exam/checkin"//考试签到

        const val Url_Exam_Ticket_Check = "/exam/ticket/check/{number}"//核销

        const val Url_Message_Clean = "/message/clean"//全部已读

        /**
         * {ids} receives the identifiers of the messages to mark.
         */
        const val Url_Message_Read = "/message/{ids}"//设置为已读

        const val Url_Message_List = "/message/list"//消息列表

        const val Url_Inform_App_List = "/basic/inform/applist"//app自主通知列表

        const val Url_File_App_List = "/archive/file/app/list"//app学习资料列表

        const val Url_Archive_File = "/archive/file/{id}"//学习资料

        const val Url_Archive_Relation = "/archive/relation/list"//学员下资料

        const val Url_Archive_Collection = "/archive/collection"//学员下收藏

        const val Get_GuQin_Exam = "/student/exam/subject-question/{examId}"

        const val Save_GuQin = "/student/exam/save/subject-result"

        const val Get_GuQin_Score = "/student/exam/subject-question/score"

        const val Get_List = "/student/exam/question-range"

        /**
         * Same string as Url_Subject_Exam_Question_v2, so both names address one endpoint.
         */
        const val Submit_List = "/student/exam/question/v2"

        const val GET_COS_KEY = "/cos-examResult-tmpSecret"

        const val GET_PAY_PRICE = "/system/subject/fee/feelist"

        //pay
        const val WX_PAY = "/student/exam/pay/wechat"

        /**
         * Braced {id} placeholder; Url_Orders_List below takes no path value.
         */
        const val Url_Orders_Details = "/exam/orders/{id}"

        const val Url_Orders_List = "/exam/orders/list"

    }
}
