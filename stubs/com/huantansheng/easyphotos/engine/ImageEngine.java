// Stands in for EasyPhotos' com.huantansheng.easyphotos.engine.ImageEngine (the library is served by no registry
// reached here): the image loader handed to EasyPhotos.createAlbum, which the app implements on Glide
// (pedestal_library's GlideEngine). The stand-in's album is the system picker, which draws its own thumbnails.
package com.huantansheng.easyphotos.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

public interface ImageEngine {

    void loadPhoto(Context context, Uri uri, ImageView imageView);

    void loadGifAsBitmap(Context context, Uri gifUri, ImageView imageView);

    void loadGif(Context context, Uri gifUri, ImageView imageView);

    Bitmap getCacheBitmap(Context context, Uri uri, int width, int height) throws Exception;
}
