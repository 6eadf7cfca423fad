// Stands in for EasyPhotos' com.huantansheng.easyphotos.EasyPhotos (the library is served by no registry reached
// here): the camera and the album, on Android's own ACTION_IMAGE_CAPTURE and ACTION_GET_CONTENT intents.
package com.huantansheng.easyphotos

import android.app.Activity
import com.huantansheng.easyphotos.Builder.AlbumBuilder
import com.huantansheng.easyphotos.engine.ImageEngine

object EasyPhotos {

    /** Takes one picture with the camera app; setFileProviderAuthority names the FileProvider it is written through. */
    @JvmStatic
    fun createCamera(activity: Activity, isCompress: Boolean) = AlbumBuilder(activity, true)

    /** Picks from the system's content picker: pictures, or videos after onlyVideo(); one item unless setCount asks more. */
    @JvmStatic
    fun createAlbum(activity: Activity, isShowCamera: Boolean, useWidth: Boolean, imageEngine: ImageEngine) =
        AlbumBuilder(activity, false)
}
