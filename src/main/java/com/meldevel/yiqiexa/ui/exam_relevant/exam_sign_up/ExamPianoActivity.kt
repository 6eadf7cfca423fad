/*
 * Lets a student choose one exam piece in each of four lists (etude, baroque, sonata and optional)
 * and then submit the choices. The lists load one after another: initData requests the etude list,
 * and each list's observer requests the next one. On the sign-up click, the selection helpers
 * build a comma-joined id string in `questions`. When `type` is 0, the click first posts an
 * application; its result triggers posting the questions. Any other `type` posts the questions
 * directly. Once the questions are saved, the screen either opens payment, shows a success dialog,
 * or broadcasts a refresh and closes.
 */
package com.meldevel.yiqiexa.ui.exam_relevant.exam_sign_up

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.meldevel.pedestal_library.dialog.CommonDialog
import com.meldevel.pedestal_library.parent_class.BaseActivity
import com.meldevel.pedestal_library.utlie.GetCacheInfoUtil
import com.meldevel.yiqiexa.R
import com.meldevel.yiqiexa.network.errorMsg
import com.meldevel.yiqiexa.ui.exam_relevant.my_exam.MyExamActivity
import com.meldevel.yiqiexa.ui.grade_text.adapter.ExamQuestionsAdapter
import com.meldevel.yiqiexa.ui.grade_text.bean.ExamInfoListBean
import com.meldevel.yiqiexa.ui.grade_text.dialog.SuccessfulRegistrationDialog
import com.meldevel.yiqiexa.ui.mine.my_order.MyOrderDetailsActivity
import com.meldevel.yiqiexa.ui.mine.my_order.PayActivity
import org.json.JSONObject
import rxhttp.wrapper.exception.ParseException

class ExamPianoActivity : BaseActivity<ExamPianoViewModel>() {

    /**
     * A value of 0 runs the full sign-up (application, then pieces); any other value skips the
     * application and only submits the chosen pieces.
     */
    private var type:Int = 0
    private var orgId:String = ""
    private var ticketNumber:String = ""
    private var examId:String = ""
    private var subjectId:String = ""
    private var subjectName:String = ""
    private var grade:String = ""
    private var ordersType:String = ""
    private var payAmount:String = ""
    /**
     * This holds comma-joined item ids built by the isXSelect helpers during a click. It is read
     * again in the subjectExamApply observer, so it must still hold the click's value when the
     * application response arrives.
     */
    private var questions:String = ""
    /**
     * This is filled from the application result and handed to gotoPay as the order id.
     */
    private var orderId:String = ""
    /**
     * The value is read as an int extra but stored as text, so later checks compare it with "1".
     */
    private var payType:String = ""

    private lateinit var rv_etude: RecyclerView
    private lateinit var etudeAdapter: ExamQuestionsAdapter
    private lateinit var rv_baroque: RecyclerView
    private lateinit var baroqueAdapter: ExamQuestionsAdapter
    private lateinit var tvSignUp: TextView
    private var dialog: SuccessfulRegistrationDialog? = null
    private lateinit var rv_optional: RecyclerView
    private lateinit var optionalAdapter: ExamQuestionsAdapter
    private lateinit var ll_sonata: LinearLayout
    private lateinit var rv_sonata: RecyclerView
    private lateinit var sonataAdapter: ExamQuestionsAdapter


    override fun initView() {
        findViews()
        type = intent.getIntExtra("type", 0)
        // When an extra is missing, getStringExtra returns null and toString turns it into the
        // text "null", not an empty string.
        orgId = intent.getStringExtra("orgId").toString()
        subjectId = intent.getStringExtra("subjectId").toString()
        grade = intent.getStringExtra("grade").toString()
        examId = intent.getStringExtra("examId").toString()
        payType = intent.getIntExtra("payType", 0).toString()
        if(type == 0){
            ordersType = intent.getStringExtra("ordersType").toString()
            payAmount = intent.getStringExtra("payAmount").toString()
            subjectName = intent.getStringExtra("subjectName").toString()
            // The string template also yields "null" when the extra is absent.
            ticketNumber = "${intent.getStringExtra("ticketNumber")}"
        }else{
            tvSignUp.text = "确定考试范围"
        }



        // The grade must be an integer string because toInt is also used in the click handler and
        // in the list chain; only grades above 5 show the sonata section.
        if(grade.toInt() > 5){
            ll_sonata.visibility = View.VISIBLE
            rv_sonata.visibility = View.VISIBLE
        }

        etudeAdapter = ExamQuestionsAdapter()
        rv_etude.layoutManager = LinearLayoutManager(this)
        rv_etude.adapter = etudeAdapter
        // Each list allows a single choice. Tapping the already selected item is ignored;
        // otherwise every item is cleared, the tapped one is marked, and the whole list is
        // redrawn.
        etudeAdapter.setOnItemClickListener { adapter, view, pos ->
            var item: ExamInfoListBean = etudeAdapter.getItem(pos)
            if (item.isSelect) return@setOnItemClickListener
            for(bean in etudeAdapter.data){
                bean.isSelect = false
            }
            item.isSelect = true

            etudeAdapter.notifyDataSetChanged()
        }

        baroqueAdapter = ExamQuestionsAdapter()
        rv_baroque.layoutManager = LinearLayoutManager(this)
        rv_baroque.adapter = baroqueAdapter
        // This list uses the same single-choice rule as the etude list.
        baroqueAdapter.setOnItemClickListener { adapter, view, pos ->
            var item: ExamInfoListBean = baroqueAdapter.getItem(pos)
            if (item.isSelect) return@setOnItemClickListener
            for(bean in baroqueAdapter.data){
                bean.isSelect = false
            }
            item.isSelect = true

            baroqueAdapter.notifyDataSetChanged()
        }

        sonataAdapter = ExamQuestionsAdapter()
        rv_sonata.layoutManager = LinearLayoutManager(this)
        rv_sonata.adapter = sonataAdapter
        // This list uses the same single-choice rule as the etude list.
        sonataAdapter.setOnItemClickListener { adapter, view, pos ->
            var item: ExamInfoListBean = sonataAdapter.getItem(pos)
            if (item.isSelect) return@setOnItemClickListener
            for(bean in sonataAdapter.data){
                bean.isSelect = false
            }
            item.isSelect = true

            sonataAdapter.notifyDataSetChanged()
        }

        optionalAdapter = ExamQuestionsAdapter()
        rv_optional.layoutManager = LinearLayoutManager(this)
        rv_optional.adapter = optionalAdapter
        // This list uses the same single-choice rule as the etude list.
        optionalAdapter.setOnItemClickListener { adapter, view, pos ->
            var item: ExamInfoListBean = optionalAdapter.getItem(pos)
            if (item.isSelect) return@setOnItemClickListener
            for(bean in optionalAdapter.data){
                bean.isSelect = false
            }
            item.isSelect = true

            optionalAdapter.notifyDataSetChanged()
        }

        tvSignUp.setOnClickListener {
            // The string is reset because each passing check appends an id. For example, picks 12,
            // 34 and 56 give "12,34,56,". A failed check leaves a partial string, which the next
            // click clears.
            questions = ""
            if(!isEtudeSelect()){
                Toast.makeText(this, "请选择练习曲", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if(!isBaroqueSelect()){
                Toast.makeText(this, "请选择巴洛克", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // Because of the short circuit, isSonataSelect is not called for grade 5 or below, so
            // no sonata id is appended there.
            if(grade.toInt() > 5 && !isSonataSelect()){
                Toast.makeText(this, "请选择奏鸣曲", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            if(!isOptionalSelect()){
                Toast.makeText(this, "请选择自选乐曲", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }



            // This drops the trailing comma, turning "12,34,56," into "12,34,56".
            if(questions.endsWith(",")){
                questions = questions.substring(0, questions.length-1)
            }
            val userId = GetCacheInfoUtil.getInstance()?.userInfo?.userId
            // Without a cached user, the click does nothing and shows no message.
            if(userId != null){
                // Only the application is posted here; the questions follow from the
                // subjectExamApply observer once an order id exists.
                if(type == 0){
                    showDialog("报名中...")
                    val hashMap = HashMap<String, String>()
                    hashMap["examId"] = examId
                    hashMap["grade"] = grade
                    hashMap["ordersType"] = ordersType
                    hashMap["payAmount"] = payAmount
                    hashMap["payType"] = payType
                    hashMap["studentId"] = userId
                    hashMap["subjectId"] = subjectId
                    hashMap["subjectName"] = subjectName
                    hashMap["ticketNumber"] = ticketNumber
                    viewModel.postSubjectExamApply(hashMap)
                }else{
                    showDialog("")
                    val hashMap = HashMap<String, String>()
                    hashMap["examId"] = examId
                    hashMap["studentId"] = userId
                    hashMap["questions"] = questions
                    viewModel.postSubjectExamQuestion(hashMap)
                }
            }


        }
    }

    override fun initData() {
        // This starts the chained loads; the etude observer requests baroque, and so on.
        viewModel.getEtudeList(orgId, grade, subjectId, "练习曲")

        viewModel.etudeList.observe(this){
            etudeAdapter.setList(it)
            viewModel.getBaroqueList(orgId, grade, subjectId, "巴洛克")
        }

        viewModel.baroqueList.observe(this){
            baroqueAdapter.setList(it)
            // Grades above 5 load sonata and then optional; lower grades go straight to optional,
            // leaving the sonata adapter empty.
            if(grade.toInt() > 5){
                viewModel.getSonataList(orgId, grade, subjectId, "奏鸣曲")
            }else{
                viewModel.getOptionalList(orgId, grade, subjectId, "自选乐曲")
            }

        }

        viewModel.sonataList.observe(this){
            sonataAdapter.setList(it)
            viewModel.getOptionalList(orgId, grade, subjectId, "自选乐曲")
        }

        viewModel.optionalList.observe(this){
            optionalAdapter.setList(it)
        }

        // once the application is created, submit the chosen pieces for it
        viewModel.subjectExamApply.observe(this){
            orderId = it
            val userInfo = GetCacheInfoUtil.getInstance()?.userInfo
            val hashMap = HashMap<String, String>()
            hashMap["examId"] = examId
            // This assumes the user is still cached when the response arrives; a missing userInfo
            // or userId throws here.
            hashMap["studentId"] = userInfo!!.userId!!
            hashMap["questions"] = questions
            viewModel.postSubjectExamQuestion(hashMap)
        }

        viewModel.subjectExamQuestion.observe(this){
            // The pieces are saved at this point. A payType of "1" sends the user to payment with
            // the stored orderId and closes this screen.
            if(payType == "1"){
                gotoPay(orderId)
            }else{
                if(type == 0){
                    // The dialog is created on first success and reused afterwards.
                    if(dialog == null) dialog = SuccessfulRegistrationDialog(mActivity())
                    dialog!!.show()
                }else{
                    // Other screens listening on "refresh_exam_scope" are told to reload before
                    // this one closes.
                    LiveEventBus.get<String>("refresh_exam_scope").post("refresh_exam_scope")
                    finish()
                }
            }
        }
    }

    private fun findViews() {
        setTranslucentStatus(true)
        // The action bar is padded by the status bar height because the status bar is made
        // translucent just above.
        layActionBar.setPadding(0, getStatusBarHeight(), 0, 0)
        rv_etude = findViewById(R.id.rv_etude)
        rv_baroque = findViewById(R.id.rv_baroque)
        tvSignUp = findViewById(R.id.tv_sign_up)
        rv_optional = findViewById(R.id.rv_optional)
        ll_sonata = findViewById(R.id.ll_sonata)
        rv_sonata = findViewById(R.id.rv_sonata)
    }

    override fun showError(obj: Any) {
        // Errors are handled as ParseException, whose errorCode picks one of three branches.
        val error = obj as ParseException
        if(error.errorCode == "1101001"){
            val dialog = CommonDialog(mContext(), "", "本场考试已报名", "返回", "查看详情")
            dialog.setSureOnClick{
                dialog.dismiss()
                // Result code 1 is set before finishing so the caller can react, and then
                // MyExamActivity is opened.
                setResult(1)
                finish()
                startActivity(Intent(mContext(), MyExamActivity::class.java))
            }
            dialog.show()
        }else if(error.errorCode == "1101002"){
            // In this branch the error message is parsed as JSON, and its "id" field names the
            // existing unpaid order opened by the confirm button.
            val jsonObject = JSONObject(error.errorMsg)
            val orderId = jsonObject.get("id").toString()
            val dialog = CommonDialog(mContext(), "", "本场考试存在未付款的报名订单，如需重新报名，请先取消原订单", "返回", "查看订单")
            dialog.setSureOnClick {
                dialog.dismiss()
                val intent = Intent(mContext(), MyOrderDetailsActivity::class.java)
                intent.putExtra("order_id", orderId)
                startActivity(intent)
            }
            dialog.show()
        }else{
            Toast.makeText(mContext(), error.errorMsg, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * This returns on the first selected item and appends its id plus a comma. Because of that
     * side effect, the order of the checks in the click handler fixes the order of ids in
     * `questions`.
     */
    private fun isEtudeSelect():Boolean{
        for(bean in etudeAdapter.data){
            if(bean.isSelect){
                questions = questions + bean.id + ","
                return true
            }
        }
        return false
    }

    /**
     * This uses the same append-and-return rule as isEtudeSelect.
     */
    private fun isBaroqueSelect():Boolean{
        for(bean in baroqueAdapter.data){
            if(bean.isSelect){
                questions = questions + bean.id + ","
                return true
            }
        }
        return false
    }

    /**
     * This uses the same append-and-return rule as isEtudeSelect.
     */
    private fun isSonataSelect():Boolean{
        for(bean in sonataAdapter.data){
            if(bean.isSelect){
                questions = questions + bean.id + ","
                return true
            }
        }
        return false
    }

    /**
     * This uses the same append-and-return rule as isEtudeSelect.
     */
    private fun isOptionalSelect():Boolean{
        for(bean in optionalAdapter.data){
            if(bean.isSelect){
                questions = questions + bean.id + ","
                return true
            }
        }
        return false
    }

    override fun setContentLayoutView(): Int {
        return R.layout.activity_exam_piano
    }

    /**
     * payAmount is only read from the intent when `type` is 0. The intent sends a fixed type of 0
     * to PayActivity, and this screen closes after starting it.
     */
    private fun gotoPay(id: String) {
        val intent = Intent(mContext(), PayActivity::class.java)
        intent.putExtra("payAmount", payAmount)
        intent.putExtra("id", id)
        intent.putExtra("type", 0)
        startActivity(intent)
        finish()
    }
}
