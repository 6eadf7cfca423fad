/*
 * Shows one order's exam, candidate and payment details and lets the user cancel it or go on to
 * pay. initData reads the order id and registers observers, and onResume asks the view model for
 * the details each time the screen comes back. The ordersDetails observer fills the views and
 * switches on status: 0 shows the pay bar and a 15-minute countdown, and 2 shows success.
 * Cancelling goes through a confirm dialog to viewModel.cancelOrder; the cancelInfo observer then
 * sets result 1 and closes the screen. A single CountDownTimer is shared and cancelled before it
 * is replaced, on status 2, and in onDestroy.
 */
package com.meldevel.yiqiexa.ui.mine.my_order

import android.annotation.SuppressLint
import android.content.Intent
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.meldevel.pedestal_library.parent_class.BaseActivity
import com.meldevel.pedestal_library.utlie.TimeUtil
import com.meldevel.yiqiexa.R
import com.meldevel.yiqiexa.ui.exam_relevant.take_an_exam.dialog.EndTheExamDialog
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar

class MyOrderDetailsActivity : BaseActivity<MyOrderDetailsViewModel>() {
    private var order_id: String = ""
    /**
     * Filled from each details result; until the first one arrives it is empty, so a pay tap that
     * early sends an empty amount.
     */
    private var payAmount: String = ""
    override fun setContentLayoutView(): Int = R.layout.activity_my_order_details
    override fun initView() {
        findViews()
    }

    private fun findViews() {
        setTranslucentStatus(false)
        hideTitle()
        layTop = findViewById(R.id.lay_top)
        ivClosure = findViewById(R.id.iv_closure)
        tvCampusName = findViewById(R.id.tv_campus_name)
        tvDetailedAddress = findViewById(R.id.tv_detailed_address)
        tvUnit = findViewById(R.id.tv_unit)
        tvName = findViewById(R.id.tv_name)
        tvTime = findViewById(R.id.tv_time)
        tvWay = findViewById(R.id.tv_way)
        ivType = findViewById(R.id.iv_type)
        tvCandidateName = findViewById(R.id.tv_candidate_name)
        tvPhone = findViewById(R.id.tv_phone)
        tvIdNumber = findViewById(R.id.tv_id_number)
        tvProfession = findViewById(R.id.tv_profession)
        tvGrade = findViewById(R.id.tv_grade)
        tvOrderNumber = findViewById(R.id.tv_order_number)
        tvOrderTime = findViewById(R.id.tv_order_time)
        tvPaymentMethod = findViewById(R.id.tv_payment_method)
        mTvCancel = findViewById(R.id.tv_cancel)
        mTvPay = findViewById(R.id.tv_pay)
        mLlPay = findViewById(R.id.ll_pay)
        mTvStatus = findViewById(R.id.tv_status)
        mIvStatus = findViewById(R.id.iv_status)
        // Cancelling needs confirmation: cancelOrder runs only from the dialog's sure button, and
        // the dialog text names the order id.
        mTvCancel.setOnClickListener {
            val dialog = EndTheExamDialog(mContext(), "取消订单" + order_id + "?")
            dialog.setSureOnClick {
                dialog.dismiss()
                viewModel.cancelOrder(order_id)
            }
            dialog.show()
        }
        // Opens the payment screen with the current amount, the order id and type 1; the status
        // shown after returning comes from the refetch in onResume.
        mTvPay.setOnClickListener {
            startActivity(
                Intent(
                    mContext(),
                    PayActivity::class.java
                ).putExtra("payAmount", payAmount)
                    .putExtra("id", order_id)
                    .putExtra("type", 1)
            )
        }
        // Top padding equal to the status bar height keeps the header from sitting under it.
        layTop.setPadding(0, getStatusBarHeight(), 0, 0)
        ivClosure.setOnClickListener { finish() }
    }

    private lateinit var layTop: FrameLayout
    private lateinit var ivClosure: ImageView
    private lateinit var tvCampusName: TextView
    private lateinit var tvDetailedAddress: TextView
    private lateinit var tvUnit: TextView
    private lateinit var tvName: TextView
    private lateinit var tvTime: TextView
    private lateinit var tvWay: TextView
    private lateinit var ivType: ImageView
    private lateinit var tvCandidateName: TextView
    private lateinit var tvPhone: TextView
    private lateinit var tvIdNumber: TextView
    private lateinit var tvProfession: TextView
    private lateinit var tvGrade: TextView
    private lateinit var tvOrderNumber: TextView
    private lateinit var tvOrderTime: TextView
    private lateinit var tvPaymentMethod: TextView
    private lateinit var mTvCancel: TextView
    private lateinit var mTvPay: TextView
    private lateinit var mLlPay: LinearLayout

    private lateinit var mTvStatus: TextView
    private lateinit var mIvStatus: ImageView
    override fun initData() {
        // The string template turns a missing extra into the text "null", so order_id is never a
        // null reference.
        order_id = "${intent.getStringExtra("order_id")}"
        // Runs on every details result, including the refetch after each onResume; the !! on
        // examInfo and studentInfo throws if either is absent.
        viewModel.ordersDetails.observe(this, { bean ->
            tvCampusName.text = "校区名称 " + bean.examInfo!!.orgName
            tvDetailedAddress.text = "详细地址 " + bean.examInfo!!.orgAddress
            tvUnit.text = "认证单位 " + bean.examInfo!!.attachOrgName
            payAmount = "${bean.payAmount}" //支付价格
            tvName.text = bean.examInfo!!.name
            tvTime.text = bean.examInfo!!.ksStartTime
            tvWay.text = bean.examInfo!!.type
            // Only the exact text "线下" selects the offline watermark; any other type, null
            // included, gets the online one.
            when (bean.examInfo!!.type) {
                "线下" ->
                    ivType.setImageResource(R.mipmap.pic_watermark_offline)
                else ->
                    ivType.setImageResource(R.mipmap.pic_watermark_online)
            }
            tvCandidateName.text = bean.studentInfo!!.name
            tvPhone.text = bean.studentInfo!!.phone
            tvIdNumber.text = bean.studentInfo!!.cardNumber
            tvProfession.text = bean.subjectName
            tvGrade.text = "${bean.grade}级"
            tvOrderNumber.text = "订单编号：" + bean.number
            tvOrderTime.text = "下单时间：" + bean.createDateString
            // A payType of "0" shows the redeem-code label; every other value, null included,
            // shows WeChat.
            tvPaymentMethod.text = "付款方式：" + if (bean.payType == "0") "兑换码" else "微信"
            when (bean.status) {
                0 -> {
                    // An unpaid order hides the status icon and payment method and shows the pay
                    // and cancel bar instead.
                    mIvStatus.visibility = View.GONE
                    tvPaymentMethod.visibility = View.GONE
                    mLlPay.visibility = View.VISIBLE
                    val instance = Calendar.getInstance()
                    val simpleDateFormat =
                        SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    val countTime = simpleDateFormat.format(instance.time)
                    try {
                        // Seconds left in the 15-minute payment window. The whole createDate, date
                        // and time, is compared with now. For example, created at 10:00:00 and
                        // viewed at 10:05:30 the same day gives 900 - 330 = 570 s; an order from an
                        // earlier day has run out. If createDate is empty or fails to parse,
                        // remainingTime keeps its previous value, which starts at 0.
                        if (!TextUtils.isEmpty(bean.createDate)) remainingTime = 15 * 60 - (simpleDateFormat.parse(
                            countTime
                        ).time - simpleDateFormat.parse(
                            bean.createDate
                        ).time).div(1000)
                    } catch (e: ParseException) {
                        e.printStackTrace()
                    }
                    // With remainingTime at 0 or below, CountDownTimer calls onFinish at start, so
                    // the status reads as timed out at once.
                    initCountTimer()
                }
                2 -> {
                    // Stops a countdown left from an earlier unpaid result so its ticks cannot
                    // overwrite the success text.
                    countDownTimer?.cancel()
                    mIvStatus.visibility = View.VISIBLE
                    tvPaymentMethod.visibility = View.VISIBLE
                    mLlPay.visibility = View.GONE
                    mTvStatus.text = "报名成功"
                    // Result code 1 reaches the caller when this screen closes.
                    setResult(1)
                }
                else -> {

                }
            }
        })
        viewModel.cancelInfo.observe(this, {
            // After a successful cancel the caller also gets result code 1 and the screen closes.
            setResult(1)
            finish()
        })
    }

    /**
     * In seconds; initCountTimer multiplies by 1000 for the timer.
     */
    private var remainingTime: Long = 0//剩余时间
    private fun initCountTimer() {
        // Cancelling first matters because each details result can call this again, and two timers
        // would both write the status text.
        countDownTimer?.cancel()
        countDownTimer = object : CountDownTimer(remainingTime * 1000, 1000) {
            @SuppressLint("SetTextI18n")
            override fun onTick(millisUntilFinished: Long) {
                // millisUntilFinished / 1000 drops the fraction, so 569 999 ms shows as 569 s.
                mTvStatus.text = "待付款" + TimeUtil.secondsToTime(millisUntilFinished / 1000)
            }

            override fun onFinish() {
                mTvStatus.text = "订单已超时"
            }
        }
        countDownTimer?.start()
    }

    override fun onResume() {
        super.onResume()
        // Refetching here, not only once at start, picks up a status change made on the payment
        // screen.
        viewModel.getOrdersDetails(order_id)
    }

    override fun showError(obj: Any) {
        Toast.makeText(mContext(), obj.toString(), Toast.LENGTH_SHORT).show()
    }

    private var countDownTimer: CountDownTimer? = null
    override fun onDestroy() {
        super.onDestroy()
        // Without this, a running timer would keep ticking and writing to views after the activity
        // is gone.
        countDownTimer?.cancel()
    }
}
