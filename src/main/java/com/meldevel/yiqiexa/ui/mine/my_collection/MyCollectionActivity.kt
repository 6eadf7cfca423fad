/*
 * Builds the collection screen: a TabLayout whose tabs come from Constant.sortArray, each paired
 * with a CollectionListFragment in a ViewPager2, plus a search box. Tapping a tab moves the pager,
 * and swiping a page selects the matching tab. Each tab's custom view enlarges its title and shows
 * its underline while selected. A search stores the text in Constant.ExamTitle and broadcasts a
 * refresh event. initView calls findViews first because every listener uses the views it looks up.
 */
package com.meldevel.yiqiexa.ui.mine.my_collection

import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.jeremyliao.liveeventbus.LiveEventBus
import com.meldevel.pedestal_library.parent_class.BaseActivity
import com.meldevel.yiqiexa.R
import com.meldevel.yiqiexa.constant.Constant
import com.meldevel.yiqiexa.ui.grade_text.adapter.FragmentAdapter
import com.meldevel.yiqiexa.ui.mine.my_collection.fragment.CollectionListFragment

class MyCollectionActivity : BaseActivity<MyCollectionViewModel>() {
    private lateinit var tabLayout: TabLayout
    private lateinit var vpInfo: ViewPager2
    private lateinit var edContent: EditText
    lateinit var adapter: FragmentAdapter
    /**
     * Filled in the same order as the tabs, so tab position i maps to fragments[i].
     */
    private var fragments = ArrayList<Fragment>()
    override fun setContentLayoutView(): Int {
        return R.layout.activity_my_collection
    }

    override fun initView() {
        findViews()
        // This listener is registered before any tab is added, so onTabSelected already runs for
        // the first tab when adding it makes it selected.
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                vpInfo.currentItem = tab.position
                if (tab.customView != null) {
                    val tv = tab.customView!!.findViewById<TextView>(R.id.tv_title)
                    tv.textSize = 18f
                    val vLine = tab.customView!!.findViewById<View>(R.id.v_line)
                    vLine.visibility = View.VISIBLE

                    tab.customView!!.findViewById<View>(R.id.v_line).visibility = View.VISIBLE

                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                if (tab.customView != null) {
                    val tv = tab.customView!!.findViewById<TextView>(R.id.tv_title)
                    tv.textSize = 16f
                    val vLine = tab.customView!!.findViewById<View>(R.id.v_line)
                    // The underline is made visible here and then hidden two lines below, so an
                    // unselected tab ends with the underline GONE and a title size of 16.
                    vLine.visibility = View.VISIBLE

                    tab.customView!!.findViewById<View>(R.id.v_line).visibility = View.GONE

                }
            }

            override fun onTabReselected(tab: TabLayout.Tab) {}
        })

        vpInfo.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Selecting the tab that is already selected goes to the empty onTabReselected, so
                // this callback and onTabSelected do not keep calling each other.
                tabLayout.selectTab(tabLayout.getTabAt(position))
            }
        })

        for (i in Constant.sortArray.indices) {
            val tab = tabLayout.newTab()
            val view = LayoutInflater.from(mContext()).inflate(R.layout.tab_layout_sort, null)
            val tvTitle: TextView = view.findViewById(R.id.tv_title)
            val vLine: View = view.findViewById(R.id.v_line)
            tvTitle.text = Constant.sortArray[i]
            // Only the first tab starts with its underline shown, which matches the tab that
            // becomes selected when it is added.
            if (i == 0) {
                vLine.visibility = View.VISIBLE
            } else {
                vLine.visibility = View.GONE
            }
            tab.customView = view
            tabLayout.addTab(tab)
            // Fragment arguments are 1-based: tab 0 gets 1 and tab 2 gets 3.
            fragments.add(CollectionListFragment.getInstance(i + 1))
        }
        adapter = FragmentAdapter(supportFragmentManager, lifecycle, fragments)
        vpInfo.adapter = adapter
    }

    private fun findViews() {
        setTranslucentStatus(true)
        // Pushes the action bar content down by the status bar height.
        layActionBar.setPadding(0, getStatusBarHeight(), 0, 0)
        edContent = findViewById(R.id.ed_content)
        tabLayout = findViewById(R.id.tabLayout)
        vpInfo = findViewById(R.id.vp_info)
        // Returns true only for the search action, which consumes it; other actions return false
        // and keep their default handling. An empty box still stores an empty title and still
        // posts the event.
        edContent.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                hideInput()
                // The event carries a fixed string. The query itself is passed through
                // Constant.ExamTitle.
                Constant.ExamTitle = edContent.text.toString()
                LiveEventBus.get<String>("exam_refresh").post("exam_refresh")
                true
            } else {
                false
            }
        }
    }


    override fun showError(obj: Any) {
        Toast.makeText(mContext(), obj.toString(), Toast.LENGTH_SHORT).show()
    }

    override fun initData() {

    }
}
