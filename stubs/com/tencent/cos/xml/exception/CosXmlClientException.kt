// Stands in for Tencent COS's com.tencent.cos.xml.exception.CosXmlClientException (the cloud store can't be had
// here): an upload that failed on this side, e.g. a source file that is missing.
package com.tencent.cos.xml.exception

class CosXmlClientException(message: String?, cause: Throwable? = null) : Exception(message, cause)
