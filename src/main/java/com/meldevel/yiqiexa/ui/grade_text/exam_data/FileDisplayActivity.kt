/*
 * Shows a downloadable document inside a TbsReaderView. It first checks for a cached copy in the
 * app's external Downloads/TbsReaderTemp folder. If there is none, it asks FileDisplayViewModel to
 * download the file and waits for the downloadFile LiveData to return a path. initView reads the
 * intent extras, then initFile picks cache or download. The observer set in initData and the cache
 * branch both end in loadFile. The reader view is created once and is reused by every open.
 */
package com.meldevel.yiqiexa.ui.grade_text.exam_data

import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.util.Log
import android.widget.FrameLayout
import android.widget.Toast

import com.meldevel.pedestal_library.parent_class.BaseActivity
import com.meldevel.pedestal_library.utlie.FileUtil
import com.meldevel.yiqiexa.R
import com.tencent.smtt.sdk.TbsReaderView

import java.io.File

class FileDisplayActivity : BaseActivity<FileDisplayViewModel>(), TbsReaderView.ReaderCallback {

    lateinit var flContainer: FrameLayout

    lateinit var mTbsReaderView: TbsReaderView

    var fileName: String = ""
    var fileUrl: String = ""
    var fileType: String = ""

    override fun initView() {
        findViews()
        // getStringExtra returns null when the extra is missing, and Kotlin's toString turns that
        // null into the text "null". This value is also used as the cached file name.
        fileName = intent.getStringExtra("file_name").toString()
        setTvTitle(fileName)
        fileUrl = intent.getStringExtra("file_url").toString()
        fileType = intent.getStringExtra("file_type").toString()

        initFile()
    }

    override fun initData() {
        viewModel.downloadFile.observe(this) {
            // TextUtils.isEmpty is true for null, so a failed download, which posts null, also
            // reaches the toast.
            if (!TextUtils.isEmpty(it)) {
                loadFile(it)
            } else {
                Toast.makeText(mContext(), "文件下载失败", Toast.LENGTH_SHORT).show()
            }
        }
    }


    private fun findViews() {
        setTranslucentStatus(true)
        switchTitleStyle(false)
        layActionBar.setPadding(0, getStatusBarHeight(), 0, 0)

        flContainer = findViewById(R.id.fl_container)
        addTbsReaderView()

    }

    private fun initFile() {
        val tempDir =
            getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)!!.absolutePath + File.separator + "TbsReaderTemp"
        val tbsReaderTemp = tempDir + File.separator + fileName
        // This stops a name like "../a.pdf" from writing outside the cache. Its canonical path
        // ends in Downloads/a.pdf, which does not start with .../TbsReaderTemp/, so the method
        // shows a toast and returns.
        if (!isInsideDir(tbsReaderTemp, tempDir)) {
            Toast.makeText(mContext(), "文件下载失败", Toast.LENGTH_SHORT).show()
            return
        }
        if (FileUtil.fileIsExists(tbsReaderTemp)) {
            loadFile(tbsReaderTemp)
        } else {
            viewModel.downloadFile(fileUrl, tbsReaderTemp)
        }
    }

    private fun loadFile(filePath: String) {
        // On an ordinary open the view already exists from findViews, so this call does nothing.
        addTbsReaderView()
        //获取缓存地址
        val tempPath =
            getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)!!.absolutePath + File.separator + "TbsReaderTemp" + File.separator
        val bundle = Bundle()
        Log.i("XXX","--$filePath")
        bundle.putString("tempPath", tempPath)
        bundle.putString("filePath", filePath)
        // preOpen gets the file's extension. If it returns false, nothing is opened and no message
        // is shown.
        val preOpen = mTbsReaderView.preOpen(getFileType(filePath), false)
        Log.i("XXX","--${preOpen}")
        if (preOpen) mTbsReaderView.openFile(bundle)
    }

    private fun addTbsReaderView() {
        // The isInitialized check makes sure only one reader view is ever added to flContainer.
        if (!this::mTbsReaderView.isInitialized) {
            mTbsReaderView = TbsReaderView(mContext(), this)
            flContainer.addView(
                mTbsReaderView,
                FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )
            )
        }

    }

    override fun onCallBackAction(actionType: Int?, args: Any?, result: Any?) {
        Log.i("XXX","---$actionType")
        Log.i("XXX","---$args")
        Log.i("XXX","---$result")

    }


    override fun onDestroy() {
        super.onDestroy()
        // This assumes the view was created in findViews during initView.
        mTbsReaderView.onStop()
    }

    override fun setContentLayoutView(): Int {
        return R.layout.activity_file_display
    }

    override fun showError(obj: Any) {
    }

    private fun isInsideDir(path: String, dir: String): Boolean {
        // The trailing separator keeps a sibling folder such as TbsReaderTempX from passing the
        // prefix test.
        val base = File(dir).canonicalPath + File.separator
        return File(path).canonicalPath.startsWith(base)
    }

    /**
     * Returns the text after the last dot, for example "pdf" for ".../report.v2.pdf". It returns
     * "" when the path is empty or has no dot.
     */
    private fun getFileType(filePath: String): String {
        if (TextUtils.isEmpty(filePath)) return ""
        val i = filePath.lastIndexOf('.')
        return if (i <= -1) ""
        else filePath.substring(i + 1)
    }
}
