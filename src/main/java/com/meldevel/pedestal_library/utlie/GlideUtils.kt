/*
 * Glide shortcuts for plain, rounded and circular images; each request is bound to the given
 * context.
 */
package com.meldevel.pedestal_library.utlie

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

/**
 * Glide加载图片; the source may be a url String or a Uri
 */
object GlideUtils {

    /**
     * 加载图片
     */
    fun display(context: Context, url: Any?, imageView: ImageView) {
        // A null url makes Glide show its fallback or error placeholder instead of loading
        // anything.
        Glide.with(context).load(url).into(imageView)
    }

    /**
     * 加载圆角图片, radius in dp
     */
    fun displayR(context: Context, url: Any?, imageView: ImageView, radius: Int) {
        // radius is in dp; GlideRoundTransform converts it to pixels.
        Glide.with(context).load(url)
            .apply(RequestOptions().transform(GlideRoundTransform(radius)))
            .into(imageView)
    }

    /**
     * 加载头像 (圆形)
     */
    fun displayAvatar(context: Context, url: Any?, imageView: ImageView) {
        Glide.with(context).load(url)
            .apply(RequestOptions().centerCrop().circleCrop())
            .into(imageView)
    }
}
