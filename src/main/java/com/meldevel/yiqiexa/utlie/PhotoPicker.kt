/*
 * Wraps EasyPhotos so the caller gets exactly one Photo, from either the camera or the album,
 * through a single callback. The camera path builds its file-provider authority as the package
 * name plus ".fileProvider".
 */
package com.meldevel.yiqiexa.utlie

import android.app.Activity
import com.huantansheng.easyphotos.EasyPhotos
import com.huantansheng.easyphotos.callback.SelectCallback
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.meldevel.pedestal_library.utlie.GlideEngine

/**
 * Takes one picture with the camera (camera true) or picks one from the album, and hands it to
 * onPicked. Cancelling does nothing, so an earlier pick stays.
 */
fun pickOnePhoto(activity: Activity, camera: Boolean, onPicked: (Photo) -> Unit) {
    val easyPhoto = if (camera) {
        EasyPhotos.createCamera(activity, false)
            .setFileProviderAuthority("${activity.packageName}.fileProvider")
    } else {
        // setCount(1) limits the album to one selection, so the first photo of the result is the
        // one picked.
        EasyPhotos.createAlbum(activity, false, false, GlideEngine.getInstance()!!).setCount(1)
    }
    easyPhoto.start(object : SelectCallback() {
        // Only the first photo of the returned list is passed on; any other entries are ignored.
        override fun onResult(photos: ArrayList<Photo>, isOriginal: Boolean) = onPicked(photos[0])

        override fun onCancel() {}
    })
}
