/*
 * Runs the main screen, where three bottom tabs swap fragments inside one container. Each tab's
 * fragment is added once under a tag and is later hidden or shown, never replaced, while
 * showSelect marks the matching icon and label as selected. initView takes back tabs that the
 * fragment manager restored, or else adds the first tab. initData schedules a version check for
 * six seconds later through the handler, and it builds an update dialog when the view model
 * reports a newer mandatory version. onDestroy drops a check that is still pending.
 */
package com.meldevel.yiqiexa.ui

import android.content.pm.PackageManager
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentTransaction

import com.meldevel.pedestal_library.parent_class.BaseActivity
import com.meldevel.pedestal_library.utlie.VersionUtil
import com.meldevel.pedestal_library.utlie.X5InitUtils
import com.meldevel.pedestal_library.utlie.upgrade.AppUpdateDialog
import com.meldevel.yiqiexa.R
import com.meldevel.yiqiexa.ui.find.FindFragment
import com.meldevel.yiqiexa.ui.grade_text.GradeTextFragment
import com.meldevel.yiqiexa.ui.mine.MineFragment

import java.io.File

class MainActivity : BaseActivity<MainViewModel>(), View.OnClickListener {

    lateinit var frameLayout: FrameLayout
    lateinit var ll: ConstraintLayout

    lateinit var lGradeText: LinearLayout
    lateinit var ivGradeText: ImageView
    lateinit var tvGradeText: TextView

    lateinit var lFind: LinearLayout
    lateinit var ivFind: ImageView
    lateinit var tvFind: TextView


    lateinit var lMine: LinearLayout
    lateinit var ivMine: ImageView
    lateinit var tvMine: TextView

    private var gradeText : GradeTextFragment? = null
    private var find : FindFragment? = null
    private var mine : MineFragment? = null


    /**
     * Created with the activity object on the thread that constructs it, which must have a Looper
     * or the !! throws. Every message, whatever its what value, starts one config check.
     */
    private val handler = object:Handler(Looper.myLooper()!!) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            viewModel.loadConfigCheck()
        }
    }


    override fun initView() {
        X5InitUtils().init()
        // Must run before the branch below, because both branches touch the icon and label views
        // that it assigns.
        findViews()
        // After a recreation the fragment manager has brought back the tabs already added, under
        // the tags onClick uses; they are taken up again so that none is added twice.
        gradeText = supportFragmentManager.findFragmentByTag("gradeText") as GradeTextFragment?
        find = supportFragmentManager.findFragmentByTag("find") as FindFragment?
        mine = supportFragmentManager.findFragmentByTag("mine") as MineFragment?
        // The first tab is added directly, with the same tag onClick would use, and its icon and
        // label are marked selected to match showSelect(1); a restored one keeps the tab shown.
        if (gradeText == null){
            gradeText = GradeTextFragment()
            val beginTransaction: FragmentTransaction = supportFragmentManager.beginTransaction()
            // commit only schedules the transaction, so the fragment is attached later and not
            // before this method returns.
            beginTransaction.add(R.id.frameLayout, gradeText!!, "gradeText").commit()
            ivGradeText.isSelected = true
            tvGradeText.isSelected = true
        } else showSelect(if (mine?.isHidden == false) 3 else if (find?.isHidden == false) 2 else 1)
    }

    override fun initData() {
        // The message code is ignored by handleMessage; the check starts 6000 ms, that is 6 s,
        // after initData runs.
        handler.sendEmptyMessageDelayed(1,6000)
        // Observed with the activity as lifecycle owner, so values arrive only while it is started
        // and the observer goes away on destroy. The response and its code must be non-null for
        // the comparison to run.
        viewModel.configCheck.observe(this, {
            // 仅在有新版本且为强制更新时弹出
            if (VersionUtil.compareVersion(it!!.code!!, getAppVersionName()) > 0 && it.must == 1) {
                //下载apk
                AppUpdateDialog(
                    mActivity(),
                    it.code,
                    it.details,
                    it.url,
                    getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)!!.absolutePath + File.separator,
                    it.must==1
                )
            }
        })
    }

    /**
     * Fills every lateinit view field and registers this activity as the click listener for the
     * three tab containers; no field may be read before this runs.
     */
    private fun findViews() {
        hideTitle()
        setTranslucentStatus(false)

        frameLayout = findViewById(R.id.frameLayout)
        ll = findViewById(R.id.ll)

        lGradeText = findViewById(R.id.l_grade_text)
        ivGradeText = findViewById(R.id.iv_grade_text)
        tvGradeText = findViewById(R.id.tv_grade_text)

        lFind = findViewById(R.id.l_find)
        ivFind = findViewById(R.id.iv_find)
        tvFind = findViewById(R.id.tv_find)

        lMine = findViewById(R.id.l_mine)
        ivMine = findViewById(R.id.iv_mine)
        tvMine = findViewById(R.id.tv_mine)

        lGradeText.setOnClickListener(this)
        lFind.setOnClickListener(this)
        lMine.setOnClickListener(this)
    }

    /**
     * Each click first hides every visible tab fragment in one transaction, then adds the chosen
     * tab on its first use or shows it again, so only that fragment is visible after the commit. A
     * click on any other view id leaves a transaction with hides only.
     */
    override fun onClick(view: View?) {
        val fragmentTransaction: FragmentTransaction = supportFragmentManager.beginTransaction()
        hideAllFragment(fragmentTransaction)//隐藏所有Fragment
        when (view?.id) {
            R.id.l_grade_text -> {
                if (gradeText==null){
                    gradeText = GradeTextFragment()
                    // The tag must match the one initView looks up, or a restored screen would add
                    // a second copy of this tab.
                    fragmentTransaction.add(R.id.frameLayout, gradeText!!, "gradeText");
                    showSelect(1);
                } else fragmentTransaction.show(gradeText!!)
                showSelect(1);
            }
            R.id.l_find -> {
                if (find==null){
                    find = FindFragment()
                    fragmentTransaction.add(R.id.frameLayout, find!!, "find");
                    showSelect(2);
                } else fragmentTransaction.show(find!!)
                showSelect(2);
            }
            R.id.l_mine -> {
                if (mine==null){
                    mine = MineFragment()
                    fragmentTransaction.add(R.id.frameLayout, mine!!, "mine");
                    showSelect(3);
                } else fragmentTransaction.show(mine!!)
                showSelect(3);
            }
        }
        fragmentTransaction.commit()
    }

    /**
     * Selects one tab's icon and label and clears the other two: 1 is grade text, 2 is find, 3 is
     * mine. Any other value changes nothing, for example 0 leaves all six views as they were.
     */
    private fun showSelect(i: Int) {
        when (i) {
            1 -> {
                ivGradeText.isSelected = true
                tvGradeText.isSelected = true

                ivFind.isSelected = false
                tvFind.isSelected = false

                ivMine.isSelected = false
                tvMine.isSelected = false
            }
            2 -> {
                ivGradeText.isSelected = false
                tvGradeText.isSelected = false
                ivFind.isSelected = true
                tvFind.isSelected = true
                ivMine.isSelected = false
                tvMine.isSelected = false
            }
            3 -> {
                ivGradeText.isSelected = false
                tvGradeText.isSelected = false
                ivFind.isSelected = false
                tvFind.isSelected = false
                ivMine.isSelected = true
                tvMine.isSelected = true
            }
            else -> {
            }
        }
    }

    /**
     * 隐藏所有的Fragment
     *
     * @param fragmentTransaction
     */
    private fun hideAllFragment(fragmentTransaction: FragmentTransaction) {
        // A null field means that tab was never added, so there is nothing to hide; a fragment
        // that is already hidden is skipped.
        if (gradeText!=null)if (!gradeText!!.isHidden)fragmentTransaction.hide(gradeText!!)
        if (find!=null)if (!find!!.isHidden)fragmentTransaction.hide(find!!)
        if (mine!=null)if (!mine!!.isHidden)fragmentTransaction.hide(mine!!)
    }

    // 获取本地软件版本号
    private fun getAppVersionName(): String {
        // Stays empty when the package lookup fails, which the caught exception then only logs.
        var versionName = ""
        try {
            val pm = applicationContext
                .packageManager
            val pi = pm.getPackageInfo(packageName, 0)
            versionName = pi.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            Log.e("", e.message!!)
        }
        return versionName
    }



    override fun onDestroy() {
        super.onDestroy()
        // A check still pending when the screen goes is dropped; a recreated screen schedules its own.
        handler.removeCallbacksAndMessages(null)
    }

    override fun setContentLayoutView(): Int {
        return R.layout.activity_main
    }

    override fun showError(obj: Any) {

    }

}
