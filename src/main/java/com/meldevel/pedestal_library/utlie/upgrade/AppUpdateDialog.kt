/*
 * Self-showing update prompt: construction builds and shows the dialog. The update button starts a
 * background download, and its progress, success and failure are all posted back to the UI thread.
 * The downloading flag is touched only on the UI thread and blocks a second download while one
 * runs. After success the button is rebound to reopen the installer; after failure the partial
 * file is removed and the button can start again.
 */
package com.meldevel.pedestal_library.utlie.upgrade

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.FileProvider
import com.meldevel.pedestal_library.R
import java.io.File
import java.io.IOException
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * 版本更新弹窗
 *
 * Shows itself when built: the new version, its details and an update button that downloads url
 * into dir and then opens the installer. A forced update cannot be closed: no cancel button, no
 * back key, no touch outside.
 */
class AppUpdateDialog(
    private val activity: Activity,
    version: String?,
    details: String?,
    private val url: String?,
    private val dir: String,
    force: Boolean
) : Dialog(activity, R.style.PublicDialog) {

    private val tvUpdate: TextView
    private var downloading = false

    init {
        setContentView(LayoutInflater.from(activity).inflate(R.layout.dialog_app_update, null, false))
        setCancelable(!force)
        setCanceledOnTouchOutside(!force)
        window!!.let {
            val attr = it.attributes
            // 80% of the screen width: a 1080 px wide screen gives 864 px.
            attr.width = (activity.resources.displayMetrics.widthPixels * 0.80).toInt() //设置dialog宽度为屏幕的80%
            attr.gravity = Gravity.CENTER
            it.attributes = attr
        }

        val tvVersion: TextView = findViewById(R.id.tv_version)
        val tvDetails: TextView = findViewById(R.id.tv_details)
        val tvCancel: TextView = findViewById(R.id.tv_cancel)
        tvUpdate = findViewById(R.id.tv_update)

        tvVersion.text = "发现新版本 v" + (version ?: "")
        tvDetails.text = details ?: ""
        tvCancel.visibility = if (force) View.GONE else View.VISIBLE
        tvCancel.setOnClickListener { dismiss() }
        // A null url leaves the button doing nothing.
        tvUpdate.setOnClickListener {
            // One download at a time; the button shows its progress meanwhile.
            if (!downloading && url != null) download(url)
        }
        // Calling show inside init means building the dialog is enough to display it, so the
        // activity must still be running at that point.
        show()
    }

    private fun download(url: String) {
        // Set on the UI thread before the worker starts, so a fast second tap already sees it.
        downloading = true
        tvUpdate.text = "下载中 0%"
        Thread {
            // The file name is fixed, so each download overwrites the previous file in dir.
            val file = File(dir, "update.apk")
            try {
                File(dir).mkdirs()
                // execute blocks, which is why this runs on its own thread; use closes the
                // response on every path.
                val response = OkHttpClient().newCall(Request.Builder().url(url).build()).execute()
                response.use {
                    // A non-2xx answer becomes an exception, so the catch below handles it like a
                    // network failure.
                    if (!it.isSuccessful) throw IOException("HTTP " + it.code)
                    val body = it.body!!
                    val total = body.contentLength()
                    var done = 0L
                    var shown = 0
                    body.byteStream().use { input ->
                        file.outputStream().use { output ->
                            val buffer = ByteArray(8192)
                            while (true) {
                                val read = input.read(buffer)
                                if (read == -1) break
                                output.write(buffer, 0, read)
                                done += read
                                // An unknown length (-1) shows no percentage.
                                if (total > 0 && (done * 100 / total).toInt() != shown) {
                                    // Posts only when the whole percentage changes, so at most
                                    // about 100 UI updates whatever the file size; done * 100 is a
                                    // Long and does not overflow.
                                    shown = (done * 100 / total).toInt()
                                    activity.runOnUiThread { tvUpdate.text = "下载中 $shown%" }
                                }
                            }
                        }
                    }
                }
                activity.runOnUiThread {
                    downloading = false
                    tvUpdate.text = "立即安装"
                    // Rebinding lets the user reopen the installer later without downloading
                    // again.
                    tvUpdate.setOnClickListener { install(file) }
                    install(file)
                }
            } catch (e: Exception) {
                // Removes whatever partial file the failed attempt left.
                file.delete()
                activity.runOnUiThread {
                    downloading = false
                    tvUpdate.text = "立即更新"
                    Toast.makeText(activity, "下载失败", Toast.LENGTH_SHORT).show()
                }
            }
        }.start()
    }

    /**
     * 打开安装界面 through the app's FileProvider
     */
    private fun install(file: File) {
        // The authority must match a FileProvider declared for this package whose paths cover dir;
        // otherwise getUriForFile throws IllegalArgumentException.
        val uri = FileProvider.getUriForFile(activity, activity.packageName + ".fileProvider", file)
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(uri, "application/vnd.android.package-archive")
        // The read grant lets the installer open the content URI, and NEW_TASK starts it in its
        // own task.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK)
        activity.startActivity(intent)
    }
}
