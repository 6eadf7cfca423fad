/*
 * Adapter that lets EasyPhotos load thumbnails, GIF frames and full bitmaps through Glide, handed
 * out as one lazily built shared instance. The three load methods start asynchronous requests tied
 * to the given context and cross-fade into the view. getCacheBitmap instead waits for the decoded
 * bitmap.
 */
package com.meldevel.pedestal_library.utlie

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.huantansheng.easyphotos.engine.ImageEngine

/**
 * EasyPhotos的图片加载引擎, on Glide
 */
class GlideEngine private constructor() : ImageEngine {

    /**
     * 加载图片
     */
    override fun loadPhoto(context: Context, uri: Uri, imageView: ImageView) {
        Glide.with(context).load(uri).transition(DrawableTransitionOptions.withCrossFade()).into(imageView)
    }

    /**
     * 加载gif的第一帧
     */
    override fun loadGifAsBitmap(context: Context, gifUri: Uri, imageView: ImageView) {
        Glide.with(context).asBitmap().load(gifUri).transition(BitmapTransitionOptions.withCrossFade()).into(imageView)
    }

    /**
     * 加载gif动图
     */
    override fun loadGif(context: Context, gifUri: Uri, imageView: ImageView) {
        Glide.with(context).asGif().load(gifUri).transition(DrawableTransitionOptions.withCrossFade()).into(imageView)
    }

    /**
     * 获取图片的Bitmap; blocks, so it must not run on the main thread
     */
    @Throws(Exception::class)
    override fun getCacheBitmap(context: Context, uri: Uri, width: Int, height: Int): Bitmap {
        // submit asks for that size and get waits for it, rethrowing a load failure as an
        // exception; @Throws makes Java callers treat it as checked.
        return Glide.with(context).asBitmap().load(uri).submit(width, height).get()
    }

    companion object {
        private var instance: GlideEngine? = null

        /**
         * The private constructor together with this getter keeps a single instance.
         */
        fun getInstance(): GlideEngine? {
            if (instance == null) instance = GlideEngine()
            return instance
        }
    }
}
