/*
 * Supplies pages to a youth Banner carousel from exam file beans. onCreateHolder builds a bare
 * ImageView for each page, onBindView loads the bean's file_url into it through GlideUtils, and
 * getAllData returns the backing list.
 */
package com.meldevel.yiqiexa.adaptet

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.meldevel.pedestal_library.utlie.GlideUtils
import com.meldevel.pedestal_library.utlie.StringUtil
import com.meldevel.yiqiexa.ui.grade_text.bean.ExamInfoDetailsFileBean
import com.youth.banner.adapter.BannerAdapter

class BannerExamInfoAdapter (
        list: MutableList<ExamInfoDetailsFileBean>,
        val mContext: Context
) : BannerAdapter<ExamInfoDetailsFileBean, BannerExamInfoAdapter.BannerViewHolder>(list) {


    override fun onCreateHolder(parent: ViewGroup, viewType: Int): BannerExamInfoAdapter.BannerViewHolder? {
        // 轮播图 达到充满全屏宽的效果
        val imageView = ImageView(parent.context)
        // MATCH_PARENT in both dimensions makes each image fill the whole banner page.
        val params = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        )
        imageView.layoutParams = params
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        //通过裁剪实现填充效果

        return BannerViewHolder(imageView)
    }

    override fun onBindView(holder: BannerViewHolder, data: ExamInfoDetailsFileBean, position: Int, size: Int) {
        // The URL goes through StringUtil.replaceHttp before loading, and here the last argument
        // is 6 rather than the 12 used in BannerImageAdapter.
        GlideUtils.displayR(mContext, StringUtil.replaceHttp(data.file_url),holder.imageView,6)

    }

    inner class BannerViewHolder(var imageView: ImageView) : RecyclerView.ViewHolder(imageView)

    /**
     * 获取所有的数据
     * */
    fun getAllData(): ArrayList<ExamInfoDetailsFileBean> {
        /**
         * This is an unchecked cast, so it throws ClassCastException if mDatas holds any list type
         * other than ArrayList.
         */
        return mDatas as ArrayList<ExamInfoDetailsFileBean>
    }
}
