// Stands in for Tencent COS's listeners in com.tencent.cos.xml.listener (the cloud store can't be had here): an
// upload's outcome, and its progress in bytes.
package com.tencent.cos.xml.listener

import com.tencent.cos.xml.exception.CosXmlClientException
import com.tencent.cos.xml.exception.CosXmlServiceException
import com.tencent.cos.xml.model.CosXmlRequest
import com.tencent.cos.xml.model.CosXmlResult

interface CosXmlResultListener {
    fun onSuccess(request: CosXmlRequest, result: CosXmlResult)

    fun onFail(request: CosXmlRequest, exception: CosXmlClientException?, serviceException: CosXmlServiceException?)
}

fun interface CosXmlProgressListener {
    fun onProgress(complete: Long, target: Long)
}
