// Stands in for Tencent COS's com.tencent.cos.xml.exception.CosXmlServiceException (the cloud store can't be had
// here): an upload the service refused. The local stand-in never refuses, so nothing makes one.
package com.tencent.cos.xml.exception

class CosXmlServiceException(message: String?) : Exception(message)
