/*
 * Shows exam information as tabs, with one list fragment per entry of Constant.sortArray, paged by
 * a ViewPager2 that is kept in step with a TabLayout in both directions. Two dropdown popups set
 * the shared filters Constant.ExamSubjectId and Constant.ExamGrade, then post "exam_refresh" on
 * LiveEventBus so that observers can reload. The subject list comes from the view model, which
 * initData asks using the cached user's orgId. initView must call findViews first, because every
 * lateinit view field is assigned there.
 */
package com.meldevel.yiqiexa.ui.grade_text.exam_data

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayout.OnTabSelectedListener
import com.google.android.material.tabs.TabLayout.Tab
import com.jeremyliao.liveeventbus.LiveEventBus
import com.meldevel.pedestal_library.parent_class.BaseActivity
import com.meldevel.pedestal_library.utlie.GetCacheInfoUtil
import com.meldevel.yiqiexa.R
import com.meldevel.yiqiexa.constant.Constant
import com.meldevel.yiqiexa.popun.BottomPublicSelectPopup
import com.meldevel.yiqiexa.ui.grade_text.adapter.FragmentAdapter
import com.meldevel.yiqiexa.ui.grade_text.bean.SubjectOrgBean
import com.meldevel.yiqiexa.ui.grade_text.exam_data.fragment.ExamInfoListFragment
import com.meldevel.yiqiexa.ui.mine.my_collection.MyCollectionActivity

class ExamInfoActivity : BaseActivity<ExamInfoViewModel>(),View.OnClickListener {

    lateinit var lType : LinearLayout

    lateinit var tvType : TextView

    lateinit var lGrade : LinearLayout

    lateinit var tvGrade : TextView

    lateinit var tabLayout : TabLayout

    lateinit var vpInfo : ViewPager2

    /**
     * Index i holds the fragment built with i + 1, so tab position and fragment order match.
     */
    private val fragments = ArrayList<Fragment>()

    /**
     * Both popups are built lazily on first open and then reused, so their rows are filled only
     * once.
     */
    private var gradePopup : BottomPublicSelectPopup?  = null

    private var typePopup : BottomPublicSelectPopup?  = null

    /**
     * Set only when the view model delivers a non-empty list, so a null or empty result keeps the
     * previous value.
     */
    private var subjectOrgList:List<SubjectOrgBean>? = null

    lateinit var adapter: FragmentAdapter

    override fun setContentLayoutView(): Int {
        return R.layout.activity_exam_info
    }

    override fun initView() {
        findViews()
        // Tapping a tab moves the pager and marks the tab with an 18sp title and a visible
        // underline; leaving a tab restores 16sp and hides the underline.
        tabLayout.addOnTabSelectedListener(object : OnTabSelectedListener {
            override fun onTabSelected(tab: Tab) {
                vpInfo.setCurrentItem(tab.position)
                val viewParent = tab.customView
                if (viewParent != null) {
                    val tvTitle: TextView = viewParent.findViewById(R.id.tv_title)
                    tvTitle.textSize = 18F
                    val vLine: View = viewParent.findViewById(R.id.v_line)
                    vLine.visibility = View.VISIBLE
                }
            }

            override fun onTabUnselected(tab: Tab) {
                val viewParent = tab.customView
                if (viewParent != null) {
                    val tvTitle: TextView = viewParent.findViewById(R.id.tv_title)
                    tvTitle.textSize = 16F
                    val vLine: View = viewParent.findViewById(R.id.v_line)
                    vLine.visibility = View.GONE
                }
            }

            override fun onTabReselected(tab: Tab) {}
        })

        // Swiping selects the matching tab, which pairs with the tab listener so tab and page stay
        // in step whichever one the user moves.
        vpInfo.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                tabLayout.selectTab(tabLayout.getTabAt(position))
            }
        })

        // Only the first tab starts with its underline shown, to match the tab that starts
        // selected.
        for((index,item) in Constant.sortArray.withIndex()){
            tabLayout.addTab(tabLayout.newTab().apply {
                customView = LayoutInflater.from(mContext()).inflate(R.layout.tab_layout_sort,null).apply {
                    val tvTitle = findViewById<TextView>(R.id.tv_title)
                    val vLine = findViewById<View>(R.id.v_line)
                    tvTitle.text = item
                    if(index == 0){
                        vLine.visibility = View.VISIBLE
                    }else{
                        vLine.visibility = View.GONE
                    }
                }
            })

            // Numbering starts at 1, so for example the third tab (index 2) gets getInstance(3).
            fragments.add(ExamInfoListFragment.getInstance(index+1))
        }


        adapter = FragmentAdapter(supportFragmentManager, lifecycle,fragments)
        // Keeps up to two pages on each side of the current one alive.
        vpInfo.offscreenPageLimit = 2
        vpInfo.adapter = adapter
    }

    override fun initData() {

        val userInfoBean = GetCacheInfoUtil.getInstance()?.userInfo
        // No request is made when there is no cached user or the orgId is null.
        userInfoBean?.orgId?.let { viewModel.getSubjectOrg(it) }

        viewModel.subjectOrg.observe(this) {
            if (it != null) {
                if(it.isNotEmpty()){
                    subjectOrgList = it
                }
            }
        }
    }

    private fun findViews() {
        setTranslucentStatus(true)
        switchTitleStyle(false)
        btnRightText.setTextColor(ContextCompat.getColor(this, R.color.color_EF622A))
        btnRightText.text = getString(R.string.title_my_collection)
        btnRightText.visibility = View.VISIBLE
        btnRightText.setOnClickListener {
            startActivity(Intent(mContext(),MyCollectionActivity::class.java))
        }
        layActionBar.setPadding(0, getStatusBarHeight(), 0, 0)

        lType = findViewById(R.id.l_type)
        tvType = findViewById(R.id.tv_type)
        lGrade = findViewById(R.id.l_grade)
        tvGrade = findViewById(R.id.tv_grade)
        tabLayout = findViewById(R.id.tabLayout)
        vpInfo = findViewById(R.id.vp_info)

        lType.setOnClickListener(this)
        lGrade.setOnClickListener(this)
    }


    override fun onClick(v: View?) {

        when(v?.id){
            R.id.l_type -> {
                // The subject dropdown opens only after a non-empty subject list has loaded;
                // otherwise the tap does nothing.
                if(subjectOrgList?.isNotEmpty() == true){
                    showType(v!!)
                }
            }
            R.id.l_grade ->{
                showGrade(v!!)
            }
        }

    }

    private fun showType(view:View){

        // Rows come from subjectOrgList at the first opening, in list order, so a row position
        // indexes the same element later.
        if(typePopup == null){
            typePopup = BottomPublicSelectPopup(mContext())
            val list = ArrayList<String>()
            for(item in subjectOrgList!!){
                list.add(item.name.toString())
            }
            typePopup!!.setData(list)
            typePopup!!.setOnItemClickListener { _, _, position ->

                val name = subjectOrgList!![position].name
                tvType.text = name

                val constantId = subjectOrgList!![position].id
                // The id is stored as a string in the shared constant before the refresh event is
                // posted, so observers see the new filter.
                Constant.ExamSubjectId = constantId.toString()
                LiveEventBus.get<String>("exam_refresh").post("exam_refresh")

                typePopup!!.dismiss()
            }
        }
        // The popup width is matched to the anchor on every opening.
        typePopup!!.width = view.width
        typePopup!!.showAsDropDown(view)
    }


    private fun showGrade(view:View){

        if(gradePopup == null){
            gradePopup = BottomPublicSelectPopup(mContext())
            val list = ArrayList<String>()
            // Entries are copied in array order, so the clicked position maps straight back into
            // levelAllArray.
            for(i in 0 until Constant.levelAllArray.size){
                list.add(Constant.levelAllArray[i])
            }

            gradePopup!!.setData(list)
            gradePopup!!.setOnItemClickListener { _, _, position ->
                tvGrade.text = Constant.levelAllArray[position]
                // Row 0 ("全部") clears the filter; row n gives grade "n".
                Constant.ExamGrade = if (position == 0) "" else position.toString()
                LiveEventBus.get<String>("exam_refresh").post("exam_refresh")
                gradePopup!!.dismiss()
            }
        }

        gradePopup!!.width = view.width
        gradePopup!!.showAsDropDown(view)
    }


    /**
     * Errors passed to this screen are ignored, and nothing is shown to the user.
     */
    override fun showError(obj: Any) {
    }
}
