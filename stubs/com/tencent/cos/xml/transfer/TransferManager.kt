// Stands in for Tencent COS's com.tencent.cos.xml.transfer (TransferManager, TransferConfig, COSXMLUploadTask and
// its listeners; the cloud store can't be had here). An upload copies the source file to the folder that stands in
// for the bucket (the app's files dir, bucket/key), on its own thread once the caller has set its listeners, and
// calls them as an upload does: state IN_PROGRESS, the start with an upload id, progress in bytes, then
// COMPLETED and onSuccess with an accessUrl naming the stored object (a file: URL), or FAILED and onFail with a
// CosXmlClientException when the source is missing or the credentials can't be had.
package com.tencent.cos.xml.transfer

import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.tencent.cos.xml.CosXmlSimpleService
import com.tencent.cos.xml.exception.CosXmlClientException
import com.tencent.cos.xml.listener.CosXmlProgressListener
import com.tencent.cos.xml.listener.CosXmlResultListener
import com.tencent.cos.xml.model.CosXmlRequest
import com.tencent.cos.xml.model.CosXmlResult
import com.tencent.cos.xml.model.tag.InitiateMultipartUpload
import java.io.File
import java.util.UUID

class TransferConfig private constructor() {
    class Builder {
        fun build() = TransferConfig()
    }
}

enum class TransferState { IN_PROGRESS, COMPLETED, FAILED }

fun interface TransferStateListener {
    fun onStateChanged(state: TransferState)
}

interface InitMultipleUploadListener {
    fun onSuccess(result: InitiateMultipartUpload)
}

class TransferManager(private val service: CosXmlSimpleService, private val config: TransferConfig) {

    /** Starts storing srcPath as cosPath in bucket; uploadId, where given, resumes nothing here. */
    fun upload(bucket: String?, cosPath: String, srcPath: String, uploadId: String?): COSXMLUploadTask {
        val task = COSXMLUploadTask(service, CosXmlRequest(bucket.toString(), cosPath), srcPath)
        // Posted, so that listeners set right after this call, on this thread, are in place when it runs.
        Handler(Looper.getMainLooper()).post { Thread(task::run, "cos-upload").start() }
        return task
    }
}

class COSXMLUploadTask internal constructor(
    private val service: CosXmlSimpleService,
    private val request: CosXmlRequest,
    private val srcPath: String
) {
    @Volatile private var initListener: InitMultipleUploadListener? = null
    @Volatile private var progressListener: CosXmlProgressListener? = null
    @Volatile private var resultListener: CosXmlResultListener? = null
    @Volatile private var stateListener: TransferStateListener? = null

    fun setInitMultipleUploadListener(listener: InitMultipleUploadListener) {
        initListener = listener
    }

    fun setCosXmlProgressListener(listener: CosXmlProgressListener) {
        progressListener = listener
    }

    fun setCosXmlResultListener(listener: CosXmlResultListener) {
        resultListener = listener
    }

    fun setTransferStateListener(listener: TransferStateListener) {
        stateListener = listener
    }

    internal fun run() {
        stateListener?.onStateChanged(TransferState.IN_PROGRESS)
        val source = File(srcPath)
        try {
            // The credentials are fetched only to see that they can be had; nothing here signs a
            // request with them or checks them, as COS does.
            service.credentialProvider.getCredentials()
        } catch (e: Exception) {
            fail(CosXmlClientException("no credentials: " + e.message, e))
            return
        }
        if (!source.isFile) {
            fail(CosXmlClientException("upload file does not exist: $srcPath"))
            return
        }
        // The upload id is a random hex string made here, not one the service hands back.
        initListener?.onSuccess(InitiateMultipartUpload(UUID.randomUUID().toString().replace("-", "")))
        val target = service.objectFile(request.bucket, request.cosPath)
        val total = source.length()
        try {
            target.parentFile?.mkdirs()
            source.inputStream().use { input ->
                target.outputStream().use { output ->
                    val buffer = ByteArray(64 * 1024)
                    var done = 0L
                    while (true) {
                        val n = input.read(buffer)
                        if (n < 0) break
                        output.write(buffer, 0, n)
                        done += n
                        progressListener?.onProgress(done, total)
                    }
                }
            }
        } catch (e: java.io.IOException) {
            fail(CosXmlClientException(e.message, e))
            return
        }
        if (total == 0L) progressListener?.onProgress(0, 0)
        stateListener?.onStateChanged(TransferState.COMPLETED)
        resultListener?.onSuccess(request, CosXmlResult(Uri.fromFile(target).toString()))
    }

    private fun fail(exception: CosXmlClientException) {
        stateListener?.onStateChanged(TransferState.FAILED)
        resultListener?.onFail(request, exception, null)
    }
}
