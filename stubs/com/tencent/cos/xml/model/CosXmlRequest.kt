// Stands in for Tencent COS's com.tencent.cos.xml.model.CosXmlRequest and CosXmlResult (the cloud store can't be
// had here): an upload's request (bucket and key) and its result, whose accessUrl names the stored object.
package com.tencent.cos.xml.model

open class CosXmlRequest(val bucket: String, val cosPath: String)

open class CosXmlResult(val accessUrl: String)
