/*
 * Feeds BannerBean images into a youth Banner carousel. onCreateHolder creates a padded full-size
 * ImageView for each page, and onBindView loads the bean's img URL into it through GlideUtils.
 */
package com.meldevel.yiqiexa.adaptet

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.meldevel.pedestal_library.utlie.DensityUtil
import com.meldevel.pedestal_library.utlie.GlideUtils
import com.meldevel.pedestal_library.utlie.StringUtil
import com.meldevel.yiqiexa.bean.BannerBean
import com.youth.banner.adapter.BannerAdapter

class BannerImageAdapter (
            list: List<BannerBean>,
            val mContext: Context
) : BannerAdapter<BannerBean, BannerImageAdapter.BannerViewHolder>(list) {


    override fun onCreateHolder(parent: ViewGroup, viewType: Int): BannerImageAdapter.BannerViewHolder? {
        // 轮播图 达到充满全屏宽的效果
        val imageView = ImageView(parent.context)
        // Applies 22dp of padding on the left and right and none on the top or bottom, so the
        // cropped image fills only the area inside the side margins.
        imageView.setPadding(DensityUtil.dip2px(mContext,22f),DensityUtil.dip2px(mContext,0f),DensityUtil.dip2px(mContext,22f),DensityUtil.dip2px(mContext,0f))
        val params = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        )
        imageView.layoutParams = params
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        //通过裁剪实现填充效果

        return BannerViewHolder(imageView)
    }

    override fun onBindView(holder: BannerViewHolder, data: BannerBean, position: Int, size: Int) {
        // The img URL is passed through StringUtil.replaceHttp before Glide loads it.
        GlideUtils.displayR(mContext,  StringUtil.replaceHttp(data.img),holder.imageView,12)
    }

    inner class BannerViewHolder(var imageView: ImageView) : RecyclerView.ViewHolder(imageView)
}
