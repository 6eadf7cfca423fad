// Stands in for EasyPhotos' com.huantansheng.easyphotos.Builder.AlbumBuilder (the library is served by no registry
// reached here): starts the camera (ACTION_IMAGE_CAPTURE into a file under the app's external Pictures folder,
// through the FileProvider) or the content picker (ACTION_GET_CONTENT), and hands what comes back to the
// SelectCallback: onResult with the items' Uri and path, onCancel when nothing comes back.
package com.huantansheng.easyphotos.Builder

import android.app.Activity
import android.app.Fragment
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.FileProvider
import com.huantansheng.easyphotos.callback.SelectCallback
import com.huantansheng.easyphotos.models.album.entity.Photo
import java.io.File

class AlbumBuilder internal constructor(private val activity: Activity, private val camera: Boolean) {
    private var authority: String? = null
    private var count = 1
    private var video = false

    fun setFileProviderAuthority(authority: String): AlbumBuilder {
        this.authority = authority
        return this
    }

    /**
     * Here count only decides whether the picker allows several items, and nothing caps how many
     * come back; EasyPhotos' own album stops selection at count.
     */
    fun setCount(count: Int): AlbumBuilder {
        this.count = count
        return this
    }

    fun onlyVideo(): AlbumBuilder {
        video = true
        return this
    }

    fun start(callback: SelectCallback) {
        val fragment = ResultFragment()
        fragment.callback = callback
        if (camera) {
            val dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!
            dir.mkdirs()
            val file = File(dir, "IMG_" + System.currentTimeMillis() + ".jpg")
            fragment.cameraFile = file
            fragment.intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, authority!!, file))
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        } else {
            fragment.intent = Intent(Intent.ACTION_GET_CONTENT)
                .setType(if (video) "video/*" else "image/*")
                .addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, count > 1)
        }
        activity.fragmentManager.beginTransaction().add(fragment, "EasyPhotos").commitAllowingStateLoss()
    }
}

/** Starts the intent once it is attached, turns the result into Photos for the callback and removes itself. */
@Suppress("DEPRECATION")
class ResultFragment : Fragment() {
    internal var intent: Intent? = null
    internal var callback: SelectCallback? = null
    internal var cameraFile: File? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (callback == null) {
            // Re-created by the system after the request was made: there is no one to answer.
            fragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
            return
        }
        startActivityForResult(intent, 1025)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val callback = callback ?: return
        val context = activity
        fragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        val photos = ArrayList<Photo>()
        if (resultCode == Activity.RESULT_OK) {
            val file = cameraFile
            if (file != null) {
                if (file.length() > 0) photos.add(Photo(Uri.fromFile(file), file.absolutePath))
            } else {
                val clip = data?.clipData
                if (clip != null) {
                    for (i in 0 until clip.itemCount) photos.add(photo(context, clip.getItemAt(i).uri))
                } else {
                    data?.data?.let { photos.add(photo(context, it)) }
                }
            }
        }
        // isOriginal is always false here, because the system picker has no choice between
        // original and reduced pictures like the one EasyPhotos' album offers.
        if (photos.isEmpty()) callback.onCancel() else callback.onResult(photos, false)
    }

    /** The item at uri; its path from the file Uri itself, or from the media store's DATA column where it has one. */
    private fun photo(context: Context, uri: Uri): Photo {
        var path = if (uri.scheme == "file") uri.path.orEmpty() else ""
        if (path.isEmpty()) {
            try {
                context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use {
                    if (it.moveToFirst() && !it.isNull(0)) path = it.getString(0)
                }
            } catch (e: IllegalArgumentException) {
                // The provider has no DATA column: the path is not known.
            }
        }
        return Photo(uri, path)
    }
}
