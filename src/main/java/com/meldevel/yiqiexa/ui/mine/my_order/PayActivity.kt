/*
 * Shows the payment screen for one order. It reads the amount, order id and type from the intent,
 * then observes the order details from PayVM: an order with status 0 gets a 15-minute countdown,
 * and status 2 shows a success dialog and sets a result. Tapping the pay button asks PayVM for
 * WeChat payment parameters, and the observer copies them into a PayReq sent through the WeChat
 * SDK. onResume refetches the details, so the status is checked again when the screen returns to
 * the front. initData relies on the views that initView binds.
 */
package com.meldevel.yiqiexa.ui.mine.my_order

import android.content.Intent
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.meldevel.pedestal_library.parent_class.BaseActivity
import com.meldevel.pedestal_library.utlie.TimeUtil
import com.meldevel.yiqiexa.R
import com.meldevel.yiqiexa.ui.grade_text.dialog.SuccessPayDialog
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class PayActivity : BaseActivity<PayVM>() {
    private lateinit var mTvPrice: TextView
    private lateinit var mTvTime: TextView
    private lateinit var mTvGoData: TextView
    private lateinit var mTvBut: TextView
    private var countDownTimer: CountDownTimer?=null
    private  var  remainingTime:Long=0
    private var payAmount=""
    private lateinit var msgApi: IWXAPI
    private var id=""
    private var type=0
    private var dialog: SuccessPayDialog?=null

    private fun initViews(){
        mTvPrice = findViewById(R.id.tv_price)
        mTvGoData = findViewById(R.id.tv_go_data)
        mTvBut = findViewById(R.id.tv_but)
        mTvTime = findViewById(R.id.tv_time)
    }
    override fun setContentLayoutView(): Int = R.layout.activity_pay

    override fun onResume() {
        super.onResume()
        viewModel.getOrdersDetails(id)
    }

    override fun initData() {
        // A missing extra comes back as null, and toString turns it into the text "null" instead
        // of failing.
        payAmount=intent.getStringExtra("payAmount").toString()
        id= intent.getStringExtra("id").toString()
        type= intent.getIntExtra("type",0)
        mTvPrice.text=payAmount
        viewModel.getOrdersDetails(id)
        viewModel.ordersDetails.observe(this){
            if (it.status==0){
                val calendar = Calendar.getInstance()
                // The current time is formatted and parsed again to drop its milliseconds, so both
                // times compare at whole-second precision in the device's time zone.
                val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                val time: String = dateFormat.format(calendar.time)
                try {
                    if (!TextUtils.isEmpty(it.createDate)) {
                        val now: Date = dateFormat.parse(time)
                        // The whole createDate, date and time, is parsed, so an order from an
                        // earlier day has run out.
                        val created = dateFormat.parse(it.createDate)
                        // Example: created at 10:00:00 and now 10:05:30, so 330 seconds have
                        // passed and 900 − 330 = 570 seconds remain. Past 900 seconds the value
                        // turns negative, and the timer finishes at once. If parsing fails, the
                        // previous remainingTime is kept.
                        remainingTime=(900 - (now.time - created.time) / 1000)
                    }
                } catch (e: ParseException) {
                    e.printStackTrace()
                }
                initCountTimer()
            }else if (it.status==2){
                // Result code 1 tells the calling screen that the order was found paid.
                setResult(1)
                // The dialog is built once and reused, so each resume that sees status 2 shows the
                // same dialog again instead of a new one.
                if (dialog==null){
                    dialog= SuccessPayDialog(mActivity(),payAmount,type)
                }
                dialog?.show()
            }

        }
        // Type 0 hides the button. For type 1 it closes this screen, and for other types it opens
        // the order list.
        if(type==0){
            mTvGoData.visibility=View.GONE
        }
    }

    override fun initView() {
       setTranslucentStatus(true)
        layActionBar.setPadding(0, getStatusBarHeight(), 0, 0);
        initViews()
        msgApi = WXAPIFactory.createWXAPI(mContext(), null)
        msgApi.registerApp("YOUR_WECHAT_APP_ID")
        mTvBut.setOnClickListener {
            //去支付
            viewModel.orderPay(id)
        }
        mTvGoData.setOnClickListener {
            if (type==1){
                finish()
            }else{
                startActivity(Intent(mContext(),MyOrderActivity::class.java))
            }

        }

        viewModel.orderbean.observe(this){
            val request = PayReq()
            request.appId = it.appid
            request.partnerId = it.partnerId
            request.prepayId = it.prepayId
            request.packageValue = it.packageValue
            request.nonceStr = it.noncestr
            request.timeStamp=it.timestamp
            request.sign=it.sign
            msgApi.sendReq(request)
        }
    }


    /**
     * 倒计时更新视图之类
     */
    private fun initCountTimer(){
        // Details load on every resume, so the old timer is cancelled first to keep two timers
        // from writing to mTvTime.
        countDownTimer?.cancel()
        countDownTimer=object  : CountDownTimer(remainingTime*1000, 1000){
            override fun onTick(millisUntilFinished: Long) {
               // 更新倒计时的TextView等UI元素
                mTvTime.text="剩余时间"+TimeUtil.secondsToTime(millisUntilFinished/1000)

            }

            override fun onFinish() {
                // 倒计时结束后可以执行的操作
                mTvTime.text="订单已超时"
            }

        }
        countDownTimer!!.start()

    }





    override fun showError(obj: Any) {
    }
    override fun onDestroy() {
        super.onDestroy()
        // Stops the ticks so they do not update views after the activity is destroyed.
        countDownTimer?.cancel()
    }


}
