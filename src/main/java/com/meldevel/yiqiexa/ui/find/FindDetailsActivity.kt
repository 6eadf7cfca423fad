/*
 * Shows one teacher's profile. It reads "teacher_id" from the launching intent, asks the view
 * model to load that teacher, and fills the avatar, name, subject, level badge and intro from each
 * teacherInfo emission. After tvContent has been laid out, the intro is split: the part that fits
 * its measured box stays there and the rest goes to tvContentLeft. initView must run findViews
 * before the observer fires, because the observer uses the lateinit views.
 */
package com.meldevel.yiqiexa.ui.find

import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.meldevel.pedestal_library.parent_class.BaseActivity
import com.meldevel.pedestal_library.utlie.GlideUtils
import com.meldevel.pedestal_library.utlie.StringUtil
import com.meldevel.yiqiexa.R
import kotlin.math.roundToInt

class FindDetailsActivity : BaseActivity<FindDetailsViewModel>() {

    private lateinit var layTop: FrameLayout
    private lateinit var ivClosure: ImageView
    private lateinit var ivAvatar: ImageView
    private lateinit var tvName: TextView
    private lateinit var tvGrade: TextView
    private lateinit var tvType: TextView
    lateinit var tvContent: TextView
    lateinit var tvContentLeft: TextView
    override fun setContentLayoutView(): Int {
        return R.layout.activity_find_details
    }

    override fun initView() {
        findViews()
    }

    override fun initData() {
        // If the extra is absent, no load is requested, but the observer below is still
        // registered.
        intent.getStringExtra("teacher_id")?.let { viewModel.getTeacherInfo(it) }

        viewModel.teacherInfo.observe(this, { item ->
            val text: String = item.intro ?: ""
            GlideUtils.displayR(
                mContext(),
                StringUtil.replaceHttp(item.photo),
                ivAvatar, 6
            )
            // The split waits for a layout pass because tvContent has no real width or height
            // before it is measured. Each emission adds its own listener.
            tvContent.viewTreeObserver.addOnGlobalLayoutListener(object :
                ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    val textPaint = tvContent.paint
                    val fm = textPaint.fontMetrics
                    val height = (fm.bottom - fm.top + fm.leading).roundToInt()
                    val textAllLength: Int = text.length
                    // Integer division drops a partly visible last line. For example, a 200px box
                    // with 48px lines gives 4 lines.
                    val lineNum = tvContent.height / height
                    val textLineLength = getLineMaxNumber(
                        text, tvContent.paint, tvContent.width
                    )
                    // Every line is assumed to hold as many characters as the first line does. For
                    // example, 4 lines of 20 characters give 80, so a 100-character intro shows 80
                    // characters here and the remaining 20 in tvContentLeft.
                    val maxTextNum = lineNum * textLineLength

                    if (textAllLength > maxTextNum) {
                        val shownText = text.subSequence(0, maxTextNum)
                        val leftText = text.subSequence(maxTextNum, text.length)
                        tvContent.text = shownText
                        tvContentLeft.text = leftText
                    } else {
                        tvContent.text = text
                    }
                    // Removing the listener makes the split run only once per listener, not on
                    // every later layout pass.
                    tvContent.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            })

            tvName.text = item.name
            tvType.text = item.subject
            // Levels "1" to "4" each pick a badge background and label, and levels 3 and 4 share a
            // background. Any other value, including null, hides the badge.
            when (item.level) {
                "1" -> {
                    tvGrade.setBackgroundResource(R.drawable.bg_capsule_ffd1b5)
                    tvGrade.text = getString(R.string.title_primary)
                    tvGrade.visibility = View.VISIBLE
                }
                "2" -> {
                    tvGrade.setBackgroundResource(R.drawable.bg_capsule_f8e61)
                    tvGrade.text = getString(R.string.title_intermediate)
                    tvGrade.visibility = View.VISIBLE
                }
                "3" -> {
                    tvGrade.setBackgroundResource(R.drawable.bg_button_capsule)
                    tvGrade.text = getString(R.string.title_senior)
                    tvGrade.visibility = View.VISIBLE
                }
                "4" -> {
                    tvGrade.setBackgroundResource(R.drawable.bg_button_capsule)
                    tvGrade.text = getString(R.string.title_super)
                    tvGrade.visibility = View.VISIBLE
                }
                else -> tvGrade.visibility = View.GONE
            }
        })
    }

    private fun findViews() {
        // Because the status bar is made translucent, lay_top is padded by the status bar height
        // so its content starts below the bar.
        setTranslucentStatus(false)
        hideTitle()
        layTop = findViewById(R.id.lay_top)
        layTop.setPadding(0, getStatusBarHeight(), 0, 0)
        ivClosure = findViewById(R.id.iv_closure)
        ivClosure.setOnClickListener {
            finish()
        }
        ivAvatar = findViewById(R.id.iv_avatar)
        tvName = findViewById(R.id.tv_name)
        tvGrade = findViewById(R.id.tv_grade)
        tvType = findViewById(R.id.tv_type)
        tvContent = findViewById(R.id.tv_content)
        tvContentLeft = findViewById(R.id.tv_content_left)
    }

    fun getLineMaxNumber(text: String?, textPaint: TextPaint?, width: Int): Int {
        var layout: StaticLayout? = null
        return if (text!=null && !("" == text)) {
            // Number of characters that fit on the first line at the given width
            layout = StaticLayout(
                text, textPaint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0f, false
            )
            return layout.getLineEnd(0)
        } else {
            0
        }
    }

    override fun showError(obj: Any) {
    }

}
