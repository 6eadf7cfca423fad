/*
 * Shows a bundled PDF inside this screen using a TbsReaderView placed in the fl_container frame.
 * initView creates the reader view, and initData copies the asset into the app's external
 * documents directory and hands that path to the reader. The same directory is also passed to the
 * reader as its temp path. The reader view is created at most once, and onDestroy stops it.
 */
package com.meldevel.yiqiexa.ui.grade_text.exam_data

import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.widget.FrameLayout
import com.meldevel.pedestal_library.parent_class.BaseActivity
import com.meldevel.yiqiexa.R
import com.tencent.smtt.sdk.TbsReaderView
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class LocalFileDisplayActivity : BaseActivity<FileDisplayViewModel>(), TbsReaderView.ReaderCallback {
    lateinit var flContainer: FrameLayout
    /**
     * Created by addTbsReaderView; the isInitialized check there keeps a second reader from being
     * added to the frame.
     */
    lateinit var mTbsReaderView: TbsReaderView

    override fun setContentLayoutView(): Int = R.layout.activity_file_display
    override fun initView() {
        findViews()
        setTvTitle("考试流程演示")
    }

    override fun initData() {
        initFile()
    }

    override fun showError(obj: Any) {

    }

    private fun findViews() {
        setTranslucentStatus(true)
        switchTitleStyle(false)
        // The status bar is made translucent, so the action bar is pushed down by the status bar's
        // height to keep the title below it.
        layActionBar.setPadding(0, getStatusBarHeight(), 0, 0)

        flContainer = findViewById(R.id.fl_container)
        addTbsReaderView()
    }

    /**项目内置文件，考试流程演示*/
    private fun initFile() {
        // A null path means the copy failed, and the reader then shows nothing.
        val filePath = copyAssetGetFilePath("process_demonstration.pdf")
        if (filePath != null) {
            loadFile(filePath)
        }
    }

    /**加载要显示的文件*/
    private fun loadFile(filePath: String) {
        // If findViews already created the reader, the guard makes this call do nothing.
        addTbsReaderView()
        //阅读器使用的临时目录
        val tempPath: String =
            getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)!!.getAbsolutePath() + File.separator
        val bundle = Bundle()
        bundle.putString("tempPath", tempPath)
        bundle.putString("filePath", filePath)

        //支持该文件类型时才打开
        if (mTbsReaderView.preOpen(getFileType(filePath), false)) {
            mTbsReaderView.openFile(bundle)
        }
    }

    private fun addTbsReaderView() {
        if (!::mTbsReaderView.isInitialized) {
            mTbsReaderView = TbsReaderView(mContext(), this)
            flContainer.addView(
                mTbsReaderView, FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mTbsReaderView.onStop()
    }

    override fun onCallBackAction(actionType: Int?, args: Any?, result: Any?) {
        /*actionType为readerView中常量如TbsReaderView.ReaderCallback.COUNT_PAGE，具体define可查看tbs代码内*/
    }

    /**
     * Takes the text after the last dot: "/x/process_demonstration.pdf" gives "pdf", while an
     * empty path or a path with no dot gives "".
     */
    private fun getFileType(filePath: String): String {
        if (TextUtils.isEmpty(filePath)) return ""
        val i = filePath.lastIndexOf('.')
        return if (i <= -1) {
            ""
        } else {
            filePath.substring(i + 1)
        }
    }

    /**
     * Returns the path of the asset's copy in the documents directory, reusing an existing copy or
     * copying it again; returns null on any failure.
     */
    private fun copyAssetGetFilePath(name: String): String? {
        try {
            val tempPath: String =
                getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)!!.getAbsolutePath() + File.separator

            val file = File(tempPath, name)
            // A missing file is first created empty, and the method gives up with null if that
            // creation fails.
            if (!file.exists()) {
                file.parentFile.mkdirs()
                val hasCreate = file.createNewFile()
                if (!hasCreate) return null
            } else if (file.length() > 10) {
                return file.path
            }
            val inputStream = assets.open(name)
            // Copied beside the file and renamed once whole, so a failed copy is never taken as done.
            val part = File(tempPath, "$name.part")
            val fos = FileOutputStream(part)
            val buffer = ByteArray(1024)
            var length: Int
            // Reads 1024-byte chunks until read returns -1, writing only `length` bytes so the
            // short final chunk adds no stale buffer bytes.
            while (inputStream.read(buffer).also { length = it } != -1) {
                fos.write(buffer, 0, length)
            }
            fos.flush()
            inputStream.close()
            fos.close()
            // Returns null when the rename fails, even though the .part copy was written.
            return if (part.renameTo(file)) file.path else null
        } catch (e: IOException) {
            // An IOException is only logged, and the method then returns null.
            e.printStackTrace()
        }
        return null
    }
}
