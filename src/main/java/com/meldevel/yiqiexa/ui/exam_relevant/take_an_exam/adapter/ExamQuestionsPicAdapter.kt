/*
 * Shows exam question entries in a ViewPager, one full-size ImageView per page. For an entry whose
 * typeId is 1, getDetailsFile parses its content string as a JSON list of file records. The first
 * record's URL, passed through StringUtil.replaceHttp, is loaded with Glide and opens in a
 * ViewOnePictureDialog when tapped. Other types, and content that parses to an empty list, show
 * the no-picture icon. As with any PagerAdapter here, the returned view is the page key, removed
 * in destroyItem and matched by identity in isViewFromObject.
 */
package com.meldevel.yiqiexa.ui.exam_relevant.take_an_exam.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.viewpager.widget.PagerAdapter

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.meldevel.pedestal_library.dialog.ViewOnePictureDialog
import com.meldevel.pedestal_library.utlie.StringUtil
import com.meldevel.yiqiexa.R
import com.meldevel.yiqiexa.ui.exam_relevant.my_exam.bean.ExamDetailsBean
import com.meldevel.yiqiexa.ui.grade_text.bean.ExamInfoDetailsFileBean

class ExamQuestionsPicAdapter(context: Context, myData: ArrayList<ExamDetailsBean.ExamQuestionsDTO>) :
    PagerAdapter() {
    private val mContext = context
    val data = myData

    override fun getCount(): Int {
        return data.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): View {
        val view = ImageView(container.context)
        val dto = data[position];
        if (dto.typeId == 1) {
            if (dto.content != null) {
                val contentList = getDetailsFile(dto.content)
                // Only the first file record is displayed; any further records in the list are not
                // used on this page.
                if (contentList.size > 0) {
                    // The no-picture icon stays as the placeholder until Glide finishes the load.
                    Glide.with(mContext)
                        .load(StringUtil.replaceHttp(contentList[0].file_url))
                        .placeholder(R.mipmap.icon_no_picture)
                        .into(view)

                    // The listener captures contentList, so the dialog opens the same rewritten
                    // URL that was loaded into the page.
                    view.setOnClickListener {
                        ViewOnePictureDialog(
                            mContext,
                            StringUtil.replaceHttp(contentList[0].file_url)
                        ).show()
                    }
                } else {
                    view.setImageResource(R.mipmap.icon_no_picture)
                }
            }
        } else {
            view.setImageResource(R.mipmap.icon_no_picture)
        }

        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return view
    }

    private fun getDetailsFile(content: String): ArrayList<ExamInfoDetailsFileBean> {
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // ExamInfoDetailsFileBean items rather than maps. Empty or malformed content gives an
        // empty list, shown as the no-picture icon.
        val list = object : TypeToken<ArrayList<ExamInfoDetailsFileBean>>() {}.type

        return try {
            Gson().fromJson<ArrayList<ExamInfoDetailsFileBean>>(content, list) ?: ArrayList()
        } catch (e: JsonParseException) {
            ArrayList()
        }
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun isViewFromObject(
        view: View,
        obj: Any
    ): Boolean {
        // True only for the exact view returned by instantiateItem for this page.
        return view === obj
    }

}
