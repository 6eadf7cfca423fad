/*
 * Shows a set of swipeable exam-list pages under a tab bar, with one custom tab and one
 * MyExamFragment for each entry of Constant.examArray. The tabs and the pager stay in step both
 * ways: choosing a tab moves the pager, and swiping selects the matching tab. The tab listener
 * restyles the title and underline whenever the selection changes. findViews must run before any
 * listener or tab is set up, and the adapter is attached only after all fragments exist.
 */
package com.meldevel.yiqiexa.ui.exam_relevant.my_exam

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.tabs.TabLayout
import com.meldevel.pedestal_library.parent_class.BaseActivity
import com.meldevel.yiqiexa.R
import com.meldevel.yiqiexa.constant.Constant
import com.meldevel.yiqiexa.ui.exam_relevant.my_exam.fragment.MyExamFragment
import com.meldevel.yiqiexa.ui.grade_text.adapter.FragmentAdapter

class MyExamActivity : BaseActivity<MyExamViewModel>() {
    private val fragments by lazy {
        ArrayList<Fragment>()
    }
    private lateinit var tabLayout: TabLayout
    private lateinit var vpInfo: ViewPager2
    lateinit var adapter: FragmentAdapter

    override fun initView() {
        findViews()

        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // A selected tab gets an 18sp title and a visible underline. A tab without a custom
            // view only switches the page.
            override fun onTabSelected(tab: TabLayout.Tab) {
                vpInfo.currentItem = tab.position
                if (tab.customView != null) {
                    val customView = tab.customView!!
                    val tvTitle = customView.findViewById<TextView>(R.id.tv_title)
                    tvTitle.textSize = 18.0f
                    customView.findViewById<View>(R.id.v_line).visibility = View.VISIBLE
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                if (tab.customView != null) {
                    val customView = tab.customView!!
                    val tvTitle = customView.findViewById<TextView>(R.id.tv_title)
                    tvTitle.textSize = 16.0f
                    customView.findViewById<View>(R.id.v_line).visibility = View.GONE
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab) {}
        })

        vpInfo.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // After a tab tap has moved the pager, this call reselects the tab that is already
                // selected. That only reaches the empty onTabReselected, so the two listeners do
                // not loop.
                tabLayout.selectTab(tabLayout.getTabAt(position))
            }
        })


        for (index in 0 until Constant.examArray.size) {
            val tab = tabLayout.newTab()
            val tabView = LayoutInflater.from(mContext()).inflate(R.layout.tab_layout_sort, null)
            val tvTitle = tabView.findViewById<TextView>(R.id.tv_title)
            val vLine = tabView.findViewById<View>(R.id.v_line)
            tvTitle.text = Constant.examArray[index]
            if (index == 0) {
                vLine.visibility = View.VISIBLE
            } else {
                vLine.visibility = View.GONE
            }
            tab.customView = tabView

            // The listener is already registered, so adding the first tab selects it and
            // onTabSelected enlarges its title.
            tabLayout.addTab(tab)
            // Fragments are numbered from 1, so the tab at position 0 holds
            // MyExamFragment.getInstance(1).
            fragments.add(MyExamFragment.getInstance(index + 1))
        }

        // Created after the loop so that it receives the full fragment list.
        adapter = FragmentAdapter(supportFragmentManager, lifecycle, fragments)
        vpInfo.adapter = adapter
    }

    private fun findViews() {
        setTranslucentStatus(true)
        // Pads the action bar by the status bar height so that it sits below the translucent
        // status bar.
        layActionBar.setPadding(0,getStatusBarHeight(),0,0)
        tabLayout = findViewById(R.id.tabLayout)
        vpInfo = findViewById(R.id.vp_info)
    }

    override fun initData() {
    }

    override fun showError(obj: Any) {
        Toast.makeText(mContext(), obj.toString(), Toast.LENGTH_SHORT).show()
    }

    override fun setContentLayoutView() = R.layout.activity_my_exam
}
