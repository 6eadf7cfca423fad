/*
 * Lets the user pick exam questions from three lists and submits the choice: exactly one modern
 * text, three or six classical texts depending on grade, and one narration item. The lists load in
 * a chain: each list's LiveData observer fills its adapter and then requests the next list. On
 * submit, the validators build a comma-separated `questions` string. When type is 0 an apply
 * request runs first; its observer stores the order id and then posts the question submission. The
 * submission's observer then opens payment, shows the success dialog, or broadcasts a refresh and
 * closes, while server errors are routed through showError.
 */
package com.meldevel.yiqiexa.ui.exam_relevant.exam_sign_up

import android.content.Intent
import android.util.Log
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.meldevel.pedestal_library.bean.UserBean
import com.meldevel.pedestal_library.dialog.CommonDialog
import com.meldevel.pedestal_library.parent_class.BaseActivity
import com.meldevel.pedestal_library.utlie.GetCacheInfoUtil
import com.jeremyliao.liveeventbus.LiveEventBus
import com.meldevel.yiqiexa.R
import com.meldevel.yiqiexa.network.getErrorMsg
import com.meldevel.yiqiexa.ui.exam_relevant.my_exam.MyExamActivity
import com.meldevel.yiqiexa.ui.exam_relevant.my_exam.bean.SubmitExamBean
import com.meldevel.yiqiexa.ui.grade_text.adapter.ExamQuestionsAdapter
import com.meldevel.yiqiexa.ui.grade_text.bean.ExamInfoListBean
import com.meldevel.yiqiexa.ui.grade_text.dialog.SuccessfulRegistrationDialog
import com.meldevel.yiqiexa.ui.mine.my_order.MyOrderDetailsActivity
import com.meldevel.yiqiexa.ui.mine.my_order.PayActivity
import org.json.JSONObject
import rxhttp.wrapper.exception.ParseException

/**
 * @des  考试范围页面 -- type为0是报名考试的时候  其他是确定考试范围
 */
class ExamScopeActivity : BaseActivity<ExamScopeViewModel>() {

    //调用初始化View
    override fun initView() {
        findViews()

        //获取上一个页面传递参数
        type=intent.getIntExtra("type",0)
        orgId=intent.getStringExtra("orgId").toString()
        subjectId=intent.getStringExtra("subjectId").toString()
        grade=intent.getStringExtra("grade").toString().toInt()
        examId=intent.getStringExtra("examId").toString()
        // Stored as text so the submission observer can compare it with "1" to decide whether
        // payment is needed.
        payType=intent.getIntExtra("payType",0).toString()

        //0是报名考试的时候
        if (type==0){
            ordersType = intent.getStringExtra("ordersType").toString()
            payAmount = intent.getStringExtra("payAmount").toString()
            subjectName = intent.getStringExtra("subjectName").toString()
            ticketNumber = "${intent.getStringExtra("ticketNumber")}"

        }else{
            tvSignUp.setText("确定考试范围")
        }
        //判断到底选中几篇古诗 -- 依据等级
        if (grade>6){
            tvOldNum.setText("（当前等级自选古诗文6篇）")
        }else{
            tvOldNum.setText("（当前等级自选古诗文3篇）")
        }

        //现代诗文
        modernAdapter= ExamQuestionsAdapter()
        modernList.layoutManager = LinearLayoutManager(this)
        modernList.adapter = modernAdapter
        modernAdapter.setOnItemClickListener(OnItemClickListener { adapter, view, position ->

            var item=modernAdapter.getItem(position) //获取当前位置的那条数据
            if(item.isSelect){
                return@OnItemClickListener
            }
            else{
                // Single choice: clear every row, then mark the tapped one, so a full refresh is
                // needed because a previously selected row may also change.
                for (bean in modernAdapter.data){
                    bean.isSelect=false
                }
                item.isSelect=true
                modernAdapter.notifyDataSetChanged()
            }
        })

        //古诗文
        oldAdapter= ExamQuestionsAdapter()
        modernOld.layoutManager = LinearLayoutManager(this)
        modernOld.adapter = oldAdapter
        oldAdapter.setOnItemClickListener(OnItemClickListener { adapter, view, position ->
            var item=oldAdapter.getItem(position) //获取当前位置的那条数据
            if(item.isSelect){
                //取消选中当前view
                item.isSelect=false
                // Only this row's state changed, so a single-item refresh is enough.
                oldAdapter.notifyItemChanged(position)
            } else{
                //额外判断到底有几个选中状态
                var num=0
                for (bean in oldAdapter.data){
                    if(bean.isSelect){
                        num++
                    }
                }

                //决定了是否可以选中当前位置的view
                var canSelect:Boolean=false
                // Example for grade 7: with 5 already selected, 5 < 6 allows the tap; with 6
                // selected, the tap is refused and a toast is shown.
                if (grade>6){
                    canSelect=num < 6
                }else{
                    canSelect=num < 3
                }

                Log.i("XXX","--$canSelect")

                if(canSelect){
                    //允许选中当前view
                    item.isSelect=true
                    oldAdapter.notifyItemChanged(position)
                }else{
                    if (grade>6){
                        Toast.makeText(this, "最多自选6篇", Toast.LENGTH_SHORT).show()
                    }else{
                        Toast.makeText(this, "最多自选3篇", Toast.LENGTH_SHORT).show()
                    }
                }

            }

        })


        //表达快速
        expressAdapter= ExamQuestionsAdapter()
        modernExpress.layoutManager = LinearLayoutManager(this)
        modernExpress.adapter = expressAdapter
        expressAdapter.setOnItemClickListener(OnItemClickListener { adapter, view, position ->

            var item=expressAdapter.getItem(position) //获取当前位置的那条数据
            if(item.isSelect){
                return@OnItemClickListener
            }
            else{
                // Same single-choice rule as the modern list.
                for (bean in expressAdapter.data){
                    bean.isSelect=false
                }
                item.isSelect=true
                expressAdapter.notifyDataSetChanged()
            }
        })


        //下一步
        tvSignUp.setOnClickListener{

            //归零
            questions=""

            //问题集合逗号隔开
            if (!isModernSelect()){
                // The else-if chain calls the validators in order, and each one appends ids to
                // `questions`, so the string lists modern, then classical, then narration ids. A
                // failed check stops the chain, and the partial string is cleared on the next tap.
                Toast.makeText(this, "现代诗文必须选择1篇", Toast.LENGTH_SHORT).show()
            }else if(!isOldSelect()){
                if (grade>6){
                    Toast.makeText(this, "古诗文必须选择6篇", Toast.LENGTH_SHORT).show()
                }else{
                    Toast.makeText(this, "古诗文必须选择3篇", Toast.LENGTH_SHORT).show()
                }
            }else if(!isExpressSelect()){
                Toast.makeText(this, "讲述表达必须选择1篇", Toast.LENGTH_SHORT).show()
            }else{

                //移除词尾的逗号
                if (questions.endsWith(",")){
                    // Every id is appended with a trailing comma, so "a,b,c," becomes "a,b,c"
                    // here.
                    questions=questions.substring(0,questions.length-1)
                }

                // -------- 请求参数的构建 --------
                val getUserInfoUtil: GetCacheInfoUtil? = GetCacheInfoUtil.getInstance()
                // If the cache instance, the user info or the user id is null, the tap ends
                // silently with no request and no message.
                if (getUserInfoUtil != null) {
                    val userInfo = getUserInfoUtil.getUserInfo()

                    if (userInfo != null) {
                        val uid = userInfo.userId

                        if (uid!= null) {

                            //报名流程中的逻辑
                            if (type==0){
                                showDialog("报名中...");

                                // Sign-up needs an order created first; its id arrives through the
                                // subjectExamApply observer, which then submits the questions.
                                val map: MutableMap<String, String> = HashMap<String, String>()
                                map.put("examId", examId) //考试id
                                map.put("grade", grade.toString()) //年级
                                map.put("ordersType", ordersType) //订单类型
                                map.put("payAmount", payAmount) // 价格
                                map.put("payType", payType) //支付方式
                                map.put("studentId", uid) // 用户id
                                map.put("subjectId", subjectId) //考试科目id
                                map.put("subjectName", subjectName) // 科目名称
                                map.put("ticketNumber", ticketNumber) //报名券号码
                                //选中完毕的逻辑发送请求
                                viewModel.postSubjectExamApply(map)

                            }
                            //确定考试范围的逻辑
                            else{
                                showDialog("");

                                //选中完毕的逻辑发送请求
                                viewModel.postExpressQuestion(addId(uid))
                            }

                        }
                    }
                }



            }


        }

    }

    private lateinit var tvOldNum: TextView //古诗文篇数提示

    private lateinit var modernList: RecyclerView //现代诗文
    private lateinit var modernOld: RecyclerView //古诗
    private lateinit var modernExpress: RecyclerView //表述快速

    private lateinit var tvSignUp: TextView //下一步

    //参数传递
    private var grade: Int=0
    private var type: Int=0
    private var orgId: String=""
    private var ticketNumber: String=""
    private var examId: String=""
    private var subjectId: String=""
    private var subjectName: String=""
    private var ordersType: String=""
    private var payAmount: String=""
    private var payType: String ="0"
    private var orderId: String ="" //报名返回的订单id


    //选中的题目id，逗号隔开
    private var questions: String=""

    private fun findViews(){
        //设置沉浸式状态栏
        setTranslucentStatus(true)
        // Pushes the action bar below the status bar, because setTranslucentStatus lets content
        // draw under it.
        layActionBar.setPadding(0, getStatusBarHeight(), 0, 0)

        modernList=findViewById(R.id.modern_list) //现代诗文
        tvOldNum=findViewById(R.id.tv_old_num) //古诗文篇数提示

        modernOld=findViewById(R.id.modern_old) //古诗

        tvSignUp=findViewById(R.id.tv_sign_up) //下一步

        modernExpress=findViewById(R.id.modern_express) //表述快速
    }

    override fun setContentLayoutView(): Int {
        return R.layout.activity_exam_scope
    }

    override fun initData() {

        // Only the modern list is requested here; the classical and narration lists are requested
        // from the observers below, so they load one after another.
        viewModel.getModernList(orgId,grade.toString(),subjectId,"现代诗文")
        viewModel.modernList.observe(this,{//现代诗文

            modernAdapter.setList(it)

            viewModel.getOldList(orgId,grade.toString(),subjectId,"古诗文")


        })

        viewModel.oldList.observe(this,{ //古诗文

            oldAdapter.setList(it)

            viewModel.getExpressList(examId,grade.toString(),subjectId) //调用表述快速


        })
        viewModel.expressList.observe(this,{ //表述快速

            expressAdapter.setList(it)


        })
        viewModel.subjectExamApply.observe(this,{//确定报名

            //这边确定了最新获取的id
            orderId=it


            // -------- 情况分类 -- 公用代码
            val getUserInfoUtil: GetCacheInfoUtil? = GetCacheInfoUtil.getInstance()

            val userInfo: UserBean?= getUserInfoUtil!!.getUserInfo()

            //此处可以强行确定，因为该地方代码流程必然存在用户信息
            var userId=userInfo!!.userId



            //选中完毕的逻辑发送请求
            viewModel.postExpressQuestion(addId(userId!!))




        })

        viewModel.expressQuestion.observe(this,{ //确定考试范围

            //需要支付
            if (payType=="1"){
                gotoPay(orderId)
            }

            //判断类型
            else{
                if(type==0){

                    // The dialog is created once and reused when the result arrives again.
                    if (dialog==null){
                     dialog= SuccessfulRegistrationDialog(mActivity() )
                    }
                    dialog!!.show()


                }else{
                    //刷新页面
                    LiveEventBus.get<String>("refresh_exam_scope").post("refresh_exam_scope")


                    finish()

                }
            }



        })


    }

    //<-----------------方法模块---------------------->

    //三个列表的适配器与报名成功的对话框
    private lateinit var modernAdapter: ExamQuestionsAdapter
    private lateinit var oldAdapter: ExamQuestionsAdapter
    private lateinit var expressAdapter: ExamQuestionsAdapter //表述快速
    private var dialog: SuccessfulRegistrationDialog?=null
    /**
     * @des     报错机制
     * @params  ParseException
     */
    override fun showError(obj: Any) {

        // Precondition: the error object must be a ParseException, because the cast is unchecked.
        val e=obj as ParseException
        // Code 1101001 means the exam is already booked; the confirm button closes this screen
        // with result 1 and opens the exam list.
        if (e.errorCode=="1101001"){

            val confirmAgain= CommonDialog(mContext(), "", "本场考试已报名", "返回", "查看详情")
            confirmAgain.setSureOnClick {
                confirmAgain.dismiss()

                setResult(1)
                finish()

                //列表页面
                startActivity(
                    Intent(
                        mContext(),
                        MyExamActivity::class.java
                    ))

            }
            confirmAgain.show()


        }else if (e.errorCode=="1101002"){

            //1101002本场考试存在未付款的报名订单，如需重新报名，请先取消原订单

            val msg= getErrorMsg(obj)

            // For this code the error message is parsed as JSON, and its "id" field is the unpaid
            // order shown on the details page.
            val jsonObj = JSONObject(msg)
            val id = jsonObj.get("id").toString()



            val confirmAgain= CommonDialog(mContext(), "", "本场考试存在未付款的报名订单，如需重新报名，请先取消原订单", "返回", "查看订单")
            confirmAgain.setSureOnClick {
                confirmAgain.dismiss()

                //页面跳转--我的订单详情
                var intent= Intent(mContext(), MyOrderDetailsActivity::class.java)
                intent.putExtra("order_id",id)
                startActivity(intent)

            }
            confirmAgain.show()



        } else{
            // Any other error code only shows its message.
            Toast.makeText(mContext(), getErrorMsg(obj), Toast.LENGTH_SHORT).show()
        }
    }


    //判断有无选中
    private fun isModernSelect():Boolean{

        // Returns at the first selected row; selection in this list is single-choice, so at most
        // one id is appended.
        for (bean in modernAdapter.data){
            if (bean.isSelect){
                questions+=bean.id+","
                return true

            }
        }
        return false

    }
    //判断有无选中
    private fun isOldSelect():Boolean{

        //额外判断到底有几个选中状态
        var num=0
        // Appends every selected id, even when the count then fails the check, because the next
        // tap resets the string.
        for (bean in oldAdapter.data){
            if(bean.isSelect){
                questions += bean.id + ","
                num++
            }
        }

        //选中数量是否满足要求
        var canSelect:Boolean=false
        if (grade>6){
            // An exact match is required, so fewer than the quota fails; the click handler already
            // stops the count from going above it.
            canSelect=num == 6
        }else{
            canSelect=num == 3
        }

        return canSelect

    }

    //判断有无选中
    private fun isExpressSelect():Boolean{

        for (bean in expressAdapter.data){
            if (bean.isSelect){
                questions+=bean.id+","
                return true

            }
        }
        return false

    }

    //数据打包
    private fun addId(studentId:String): MutableList<SubmitExamBean> {
        // Wraps one SubmitExamBean with isCheck set to 1 in a one-element list, using the current
        // examId and `questions`.
        val sendSubmitExamBeanList: MutableList<SubmitExamBean> =
            ArrayList<SubmitExamBean>()

        val sendSubmitExamBean: SubmitExamBean = SubmitExamBean()
        sendSubmitExamBean.isCheck=1
        sendSubmitExamBean.examId=examId
        sendSubmitExamBean.studentId=studentId
        sendSubmitExamBean.questions=questions

        sendSubmitExamBeanList.add(sendSubmitExamBean)

        return sendSubmitExamBeanList
    }

    //跳转支付页面
    private fun gotoPay(id:String) {
        val intent = Intent(mContext(), PayActivity::class.java)
        intent.putExtra("payAmount", payAmount) //应付金额
        intent.putExtra("id", id) //订单id
        // Passes the amount and order id to the payment page, then finishes so that Back does not
        // return to this selection screen.
        intent.putExtra("type", 0)
        startActivity(intent)

        finish()
    }
}
