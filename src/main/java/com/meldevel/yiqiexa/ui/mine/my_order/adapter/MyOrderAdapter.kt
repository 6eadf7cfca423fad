/*
 * Binds each order into one row of the order list, showing or hiding the pay, cancel, timer and
 * details views by status. For an unpaid order it starts a one-second countdown of a
 * fifteen-minute payment window measured from createDate. The running timer is kept in the row
 * view's tag so the next bind of that view can cancel it. Cancel and pay taps pass the order id,
 * and for pay also the amount, to the listener set through setOnPayListener; with no listener set,
 * taps do nothing.
 */
package com.meldevel.yiqiexa.ui.mine.my_order.adapter

import android.os.CountDownTimer
import android.text.TextUtils
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.meldevel.pedestal_library.utlie.TimeUtil
import com.meldevel.yiqiexa.R
import com.meldevel.yiqiexa.ui.mine.my_order.bean.MyOrderBean
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar

class MyOrderAdapter(val name: String) : BaseQuickAdapter<MyOrderBean, BaseViewHolder>(R.layout.item_my_order),
    LoadMoreModule {

    private var onPayListener: OnPayListener? = null

    override fun convert(holder: BaseViewHolder, item: MyOrderBean) {
        // A reused row stops the countdown of the order it showed before.
        (holder.itemView.tag as? CountDownTimer)?.cancel()
        // Only status 0 gets the unpaid layout and countdown; any other value, null included,
        // takes the else branch.
        if (item.status == 0) { // 未支付
            holder.setImageResource(R.id.iv_type, R.mipmap.unpaid_icon)
            holder.setGone(R.id.tv_details, true)
            holder.setGone(R.id.tv_pay, false)
            holder.setGone(R.id.tv_cancel, false)
            holder.setGone(R.id.tv_time, false)
            //创建一个日历对象
            val calendar = Calendar.getInstance()
            // Formatting "now" and parsing it back drops the milliseconds, so both times are
            // compared at whole-second precision.
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val now = simpleDateFormat.format(calendar.time)
            try {
                // With a null or empty createDate no timer starts, and tv_time stays visible
                // without new text being set here.
                if(!TextUtils.isEmpty(item.createDate)){
                    val nowTime = simpleDateFormat.parse(now)
                    // createDate is parsed whole, date and time, so an order from an earlier day
                    // has run out.
                    val startTime = simpleDateFormat.parse(item.createDate)
                    val elapsedMillis = nowTime.time - startTime.time
                    // Remaining time in a 15-minute payment window: created 10:00:00, now 10:05:00
                    // gives elapsedMillis 300000 and remainingMillis = (900 − 300) × 1000 = 600000 ms.
                    val remainingMillis: Long = (15 * 60 - elapsedMillis / 1000) * 1000
                    // A window already over gives zero or negative remainingMillis, and
                    // CountDownTimer then calls onFinish at once with the timeout text.
                    holder.itemView.tag = object : CountDownTimer(remainingMillis, 1000) {
                        override fun onTick(millisUntilFinished: Long) {
                            holder.setText(R.id.tv_time, "待付款" + TimeUtil.secondsToTime(millisUntilFinished / 1000))
                        }

                        override fun onFinish() {
                            this.cancel()
                            holder.setText(R.id.tv_time, "订单已超时")
                        }
                    }.start()
                }
            } catch (e: ParseException) {
                // A createDate that does not match the pattern is only logged, and the row is left
                // without a timer.
                e.printStackTrace()
            }
        } else {
            holder.setImageResource(R.id.iv_type, R.mipmap.sign_card_orderpage_pay_on)
            holder.setGone(R.id.tv_details, false)
            holder.setGone(R.id.tv_pay, true)
            holder.setGone(R.id.tv_cancel, true)
            holder.setGone(R.id.tv_time, true)
        }
        // These texts are set for every status, after the status-specific views.
        holder
            .setText(R.id.tv_name, item.examName)
            .setText(R.id.tv_grade, "${item.grade}级")
            .setText(R.id.tv_candidate_name, "考生姓名：" + name)
            .setText(R.id.tv_major, "专业：" + item.subjectName)
            .setText(R.id.tv_campus_name, "校区名称：" + item.orgName)
            .setText(R.id.tv_price, item.payAmount.toString())
        // Click listeners are replaced on every bind, so a reused row reports the id of the item
        // it now shows.
        holder.getView<TextView>(R.id.tv_cancel).setOnClickListener {
            onPayListener?.onCancel(item.id.toString())
        }
        holder.getView<TextView>(R.id.tv_pay).setOnClickListener {
            onPayListener?.onPay(item.id.toString(), item.payAmount.toString())
        }
    }

    fun setOnPayListener(onPayListener: OnPayListener?) {
        this.onPayListener = onPayListener
    }

    interface OnPayListener {
        fun onCancel(id: String)
        fun onPay(id: String, payAmount: String)
    }


}
