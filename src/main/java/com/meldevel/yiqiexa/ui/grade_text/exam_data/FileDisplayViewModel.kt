/*
 * Downloads a remote file to a given local path. It shows the inherited loading dialog while the
 * download runs and then publishes the result on downloadFile.
 */
package com.meldevel.yiqiexa.ui.grade_text.exam_data

import androidx.lifecycle.MutableLiveData

import com.meldevel.pedestal_library.lifecycle.BaseViewModel
import com.meldevel.pedestal_library.utlie.StringUtil

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

import rxhttp.wrapper.param.RxHttp

class FileDisplayViewModel : BaseViewModel() {
    var downloadFile = MutableLiveData<String>()

    /**
     * StringUtil.replaceHttp rewrites the URL before the request. destPath is where RxHttp writes
     * the file.
     */
    fun downloadFile(url: String, destPath: String) {
        // Set before the request starts, and cleared in both the success and the error handler, so
        // the dialog never stays up after the download ends.
        showDialog.value = true
        addDisposable(
            RxHttp.get(StringUtil.replaceHttp(url))
                .setAssemblyEnabled(false)
                .asDownload(
                    destPath,
                    AndroidSchedulers.mainThread()
                ) { progress ->
                    val currentProgress: Int = progress.progress //当前进度 0-100
                    val currentSize: Long = progress.currentSize //当前已下载的字节大小
                    val totalSize: Long = progress.totalSize //要下载的总字节大小
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    showDialog.value = false
                    // The downloaded file's path string. FileDisplayActivity passes it to
                    // loadFile.
                    downloadFile.value = it
                }, {
                    showDialog.value = false
                    // null marks a failure. The activity's isEmpty check turns it into a toast.
                    downloadFile.value = null
                })
        )
    }
}
