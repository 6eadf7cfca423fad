/*
 * Shows the signed-in learner's profile page. initView binds the header, menu rows and
 * certification-unit label, wires each row to onClick, and fills the unit name from the JSON list
 * cached in MMKV. initData then asks MineViewModel for the student record by the cached user id,
 * and renders the photo, name and number whenever userStudent changes. The same fetch runs again
 * when the refresh_student or update_certificate bus events arrive. onClick maps the tapped row's
 * id to one activity to start.
 */
package com.meldevel.yiqiexa.ui.mine

import android.content.Intent
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jeremyliao.liveeventbus.LiveEventBus
import com.meldevel.pedestal_library.parent_class.BaseFragment
import com.meldevel.pedestal_library.utlie.GetCacheInfoUtil
import com.meldevel.pedestal_library.utlie.StringUtil
import com.meldevel.yiqiexa.R
import com.meldevel.yiqiexa.ui.exam_relevant.my_exam.MyExamActivity
import com.meldevel.yiqiexa.ui.grade_text.bean.StudentCampusBean
import com.meldevel.yiqiexa.ui.grade_text.exam_data.LocalFileDisplayActivity
import com.meldevel.yiqiexa.ui.grade_text.second_level.CertificateQueryActivity
import com.meldevel.yiqiexa.ui.mine.equipment_monitor.EquipmentMonitorActivity
import com.meldevel.yiqiexa.ui.mine.general_settings.GeneralSettingsActivity
import com.meldevel.yiqiexa.ui.mine.my_collection.MyCollectionActivity
import com.meldevel.yiqiexa.ui.mine.my_news.MyNewsActivity
import com.meldevel.yiqiexa.ui.mine.my_order.MyOrderActivity
import com.meldevel.yiqiexa.ui.mine.user_info.UserInfoActivity
import com.tencent.mmkv.MMKV

/**
 * All views are lateinit and are assigned in initView, so touching any of them before that call
 * throws UninitializedPropertyAccessException.
 */
class MineFragment : BaseFragment<MineViewModel>(), View.OnClickListener {
    lateinit var ivSet: ImageView  //设置
    lateinit var layTop: FrameLayout   //顶部背景图
    lateinit var lUser: LinearLayout
    lateinit var ivHead: ImageView
    lateinit var tvName: TextView
    lateinit var tvNumber: TextView
    lateinit var lMyOrder: LinearLayout
    lateinit var lMyExam: LinearLayout
    lateinit var lCertificateQuery: LinearLayout
    lateinit var lMyCollection: LinearLayout
    lateinit var lMyNews: LinearLayout
    lateinit var lDemo: LinearLayout
    lateinit var lEquipmentInspection: LinearLayout

    lateinit var lCertificationUnit : LinearLayout    //证书认证单位
    lateinit var tvCertificationUnit : TextView  //证书认证单位名称
    override fun initView(view: View) {
        layTop = view.findViewById(R.id.lay_top)
        layTop.setPadding(0, getStatusBarHeight(), 0, 0)
        ivSet = view.findViewById(R.id.iv_set)
        lUser = view.findViewById(R.id.l_user)
        ivHead = view.findViewById(R.id.iv_head)
        tvName = view.findViewById(R.id.tv_name)
        tvNumber = view.findViewById(R.id.tv_number)
        lMyOrder = view.findViewById(R.id.l_my_order)
        lMyExam = view.findViewById(R.id.l_my_exam)
        lCertificateQuery = view.findViewById(R.id.l_certificate_query)
        lMyCollection = view.findViewById(R.id.l_my_collection)
        lMyNews = view.findViewById(R.id.l_my_news)
        lDemo = view.findViewById(R.id.l_demo)
        lEquipmentInspection = view.findViewById(R.id.l_equipment_inspection)

        lCertificationUnit = view.findViewById(R.id.l_certification_unit)
        tvCertificationUnit = view.findViewById(R.id.tv_certification_unit)

        // This call replaces the padding set above, so the top inset ends up as the status-bar
        // height plus 10 pixels, for example 63 becomes 73.
        layTop.setPadding(0, getStatusBarHeight() + 10, 0, 0)
        ivSet.setOnClickListener(this)
        lUser.setOnClickListener(this)
        lMyExam.setOnClickListener(this)
        lMyOrder.setOnClickListener(this)
        lCertificateQuery.setOnClickListener(this)
        lMyCollection.setOnClickListener(this)
        lMyNews.setOnClickListener(this)
        lDemo.setOnClickListener(this)
        lEquipmentInspection.setOnClickListener(this)

        val mmkv = MMKV.defaultMMKV()
        val strStudentCampus = mmkv.decodeString("student_campus") //获取学生认证单位数据
        // The cached list may hold several units, and the label shows the item whose isCurrent is
        // true. When several items match, the last one in the list wins. When none match, or the
        // stored string is empty, the label keeps the layout's text.
        if (!TextUtils.isEmpty(strStudentCampus)) {
            // An anonymous TypeToken subclass keeps the ArrayList<StudentCampusBean> element type
            // that erasure would otherwise lose, so Gson builds real StudentCampusBean objects.
            val type = object : TypeToken<ArrayList<StudentCampusBean>>() {}.type
            val bean: List<StudentCampusBean> = Gson().fromJson(strStudentCampus, type)
            for (item in bean) {
                // isCurrent is compared with true, so a null flag counts as not current.
                if (item.isCurrent == true) {
                    Log.i("XXX", "initView: " + Gson().toJson(item))
                    tvCertificationUnit.text = item.attachOrg
                }
            }
        }
    }

    override fun initData() {
        retrieveData()
        // This observer is tied to the fragment's lifecycle, so each value posted by
        // getUserStudent redraws the header while the fragment is at least started.
        viewModel.userStudent.observe(this) {
            // centerCrop followed by circleCrop gives a round avatar, and icon_logo shows while
            // the image loads and when the load fails.
            val options = RequestOptions().centerCrop().circleCrop()
                .placeholder(R.mipmap.icon_logo).error(R.mipmap.icon_logo)
            Glide.with(requireContext()).load(StringUtil.replaceHttp(it.photoInch))
                .apply(options).into(ivHead)
            tvName.text = it.name
            tvNumber.text = it.number
        }

        // Both bus events carry a String payload that is ignored, and either one simply fetches
        // the student record again.
        LiveEventBus.get("refresh_student", String::class.java).observe(this) {
            retrieveData()
        }
        //更新证书
        LiveEventBus.get("update_certificate", String::class.java).observe(this){
            retrieveData()
        }
    }

    /**
     * 获取学员信息
     */
    private fun retrieveData() {
        // The request is sent only when the cache instance, its user info and the userId are all
        // non-null. Otherwise the header keeps its current values.
        GetCacheInfoUtil.getInstance()?.userInfo?.userId?.let {
            viewModel.getUserStudent(it)
        }
    }

    override fun setResource(): Int {
        return R.layout.fragment_mine
    }

    override fun showError(obj: Any) {
    }

    /**
     * Each row registered in initView maps to exactly one activity, and a null view or an id not
     * listed here does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_set -> {
                startActivity(Intent(requireContext(), GeneralSettingsActivity::class.java))
            }

            R.id.l_user -> {
                startActivity(Intent(requireContext(), UserInfoActivity::class.java))
            }

            R.id.l_my_order -> {
                startActivity(Intent(requireContext(), MyOrderActivity::class.java))
            }

            R.id.l_my_exam -> {
                startActivity(Intent(requireContext(), MyExamActivity::class.java))
            }

            R.id.l_certificate_query -> {
                startActivity(Intent(requireContext(), CertificateQueryActivity::class.java))
            }

            R.id.l_my_collection -> {
                startActivity(Intent(requireContext(), MyCollectionActivity::class.java))
            }

            R.id.l_my_news -> {
                startActivity(Intent(requireContext(), MyNewsActivity::class.java))
            }

            // The l_demo row opens LocalFileDisplayActivity.
            R.id.l_demo -> {
                startActivity(Intent(requireContext(), LocalFileDisplayActivity::class.java))
            }

            R.id.l_equipment_inspection -> {
                startActivity(
                    Intent(
                        requireContext(),
                        EquipmentMonitorActivity::class.java
                    )
                )
            }
        }
    }
}
