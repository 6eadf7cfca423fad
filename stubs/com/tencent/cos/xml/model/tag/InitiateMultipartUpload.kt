// Stands in for Tencent COS's com.tencent.cos.xml.model.tag.InitiateMultipartUpload (the cloud store can't be had
// here): the id given to an upload when it starts.
package com.tencent.cos.xml.model.tag

class InitiateMultipartUpload(val uploadId: String)
