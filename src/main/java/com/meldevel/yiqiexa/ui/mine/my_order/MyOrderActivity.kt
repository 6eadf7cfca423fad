/*
 * Shows an order screen with three header tabs above a ViewPager2 whose pages are MyOrderFragment
 * instances. initView binds the views and tab click listeners through findViews before it
 * registers the page callback and attaches the adapter, because both paths read the lateinit
 * views. Selection flows both ways: a swipe reaches setSelectView through onPageSelected, and a
 * tab tap calls setSelectView and then moves the pager. One index from 0 to 2 is shared by the
 * header tabs, the pager position and the fragments list.
 */
package com.meldevel.yiqiexa.ui.mine.my_order

import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.meldevel.pedestal_library.parent_class.BaseActivity
import com.meldevel.yiqiexa.R
import com.meldevel.yiqiexa.ui.grade_text.adapter.FragmentAdapter
import com.meldevel.yiqiexa.ui.mine.my_order.fragment.MyOrderFragment

class MyOrderActivity : BaseActivity<MyOrderViewModel>(), View.OnClickListener {
    private lateinit var rAll: RelativeLayout
    private lateinit var tvAll: TextView
    private lateinit var vAll: View

    private lateinit var rStay: RelativeLayout
    private lateinit var tvStay: TextView
    private lateinit var vStay: View

    private lateinit var rAlready: RelativeLayout
    private lateinit var tvAlready: TextView
    private lateinit var vAlready: View

    /**
     * Its position is the tab index that setSelectView and onClick use.
     */
    private lateinit var vpInfo: ViewPager2//viewpager
    lateinit var adapter: FragmentAdapter
    /**
     * List order defines the pages: index 0 is the all tab, 1 the stay tab and 2 the already tab.
     */
    private val fragments: ArrayList<Fragment> = ArrayList()

    override fun initData() {
    }

    override fun initView() {
        findViews()

        // Keeps the header in step when the user swipes between pages, so the tab styling never
        // lags the visible page.
        vpInfo.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                Log.i("XXX", "registerOnPageChangeCallback=$position")
                setSelectView(position)

            }
        })


        // Each argument is position plus one, for example page 1 (the stay tab) holds
        // getInstance(2).
        fragments.add(MyOrderFragment.getInstance(1))
        fragments.add(MyOrderFragment.getInstance(2))
        fragments.add(MyOrderFragment.getInstance(3))

        // The adapter is built with the activity's fragment manager and lifecycle, so its pages
        // follow this activity.
        adapter = FragmentAdapter(supportFragmentManager, lifecycle, fragments)

        vpInfo.adapter = adapter

    }

    /**
     * Enlarges the chosen tab's text to 18 and shows its indicator view, setting the other two to
     * 16 and GONE; an index outside 0 to 2 changes nothing.
     */
    private fun setSelectView(position: Int) {
        when (position) {
            0 -> {
                tvAll.textSize = 18f
                vAll.visibility = View.VISIBLE

                tvStay.textSize = 16f
                vStay.visibility = View.GONE

                tvAlready.textSize = 16f
                vAlready.visibility = View.GONE

            }
            1 -> {
                tvAll.textSize = 16f
                vAll.visibility = View.GONE

                tvStay.textSize = 18f
                vStay.visibility = View.VISIBLE

                tvAlready.textSize = 16f
                vAlready.visibility = View.GONE

            }
            2 -> {
                tvAll.textSize = 16f
                vAll.visibility = View.GONE

                tvStay.textSize = 16f
                vStay.visibility = View.GONE

                tvAlready.textSize = 18f
                vAlready.visibility = View.VISIBLE

            }
        }
    }

    private fun findViews() {

        // The bar is padded down by the status bar height so its content sits below the
        // translucent status bar.
        setTranslucentStatus(true)
        layActionBar.setPadding(0, getStatusBarHeight(), 0, 0)

        rAll = findViewById(R.id.r_all)
        tvAll = findViewById(R.id.tv_all)
        vAll = findViewById(R.id.v_all)

        rStay = findViewById(R.id.r_stay)
        tvStay = findViewById(R.id.tv_stay)
        vStay = findViewById(R.id.v_stay)

        rAlready = findViewById(R.id.r_already)
        tvAlready = findViewById(R.id.tv_already)
        vAlready = findViewById(R.id.v_already)

        vpInfo = findViewById(R.id.vp_info)


        rAll.setOnClickListener(this)
        rStay.setOnClickListener(this)
        rAlready.setOnClickListener(this)

    }

    override fun setContentLayoutView(): Int {
        return R.layout.activity_my_order
    }

    /**
     * Shows the object's string form in a short toast.
     */
    override fun showError(obj: Any) {
        Toast.makeText(mContext(),obj.toString(),Toast.LENGTH_SHORT).show()
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.r_all->{
                setSelectView(0)
                // Setting currentItem to a different page also fires onPageSelected, which calls
                // setSelectView again with the same index; tapping the current tab restyles only
                // through the direct call.
                vpInfo.currentItem=0
            }
            R.id.r_stay->{
                setSelectView(1)
                vpInfo.currentItem=1
            }
            R.id.r_already->{
                setSelectView(2)
                vpInfo.currentItem=2
            }
        }
    }
}
