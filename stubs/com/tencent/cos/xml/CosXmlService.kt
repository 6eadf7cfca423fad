// Stands in for Tencent COS's com.tencent.cos.xml.CosXmlService, CosXmlSimpleService and CosXmlServiceConfig (the
// cloud store can't be had here): the service an upload goes through and its credentials; the config's region and
// https are taken and not kept. The stand-in keeps each bucket as a folder under the app's files dir.
package com.tencent.cos.xml

import android.content.Context
import com.tencent.qcloud.core.auth.QCloudCredentialProvider
import java.io.File

open class CosXmlSimpleService(
    context: Context,
    config: CosXmlServiceConfig,
    internal val credentialProvider: QCloudCredentialProvider
) {
    private val filesDir: File = context.applicationContext.filesDir

    /** Where the object key of bucket is kept. */
    internal fun objectFile(bucket: String, key: String): File = File(File(filesDir, bucket), key.trimStart('/'))
}

class CosXmlService(context: Context, config: CosXmlServiceConfig, credentialProvider: QCloudCredentialProvider) :
    CosXmlSimpleService(context, config, credentialProvider)

class CosXmlServiceConfig private constructor() {

    class Builder {
        fun setRegion(region: String?): Builder = this

        fun isHttps(https: Boolean): Builder = this

        fun builder() = CosXmlServiceConfig()
    }
}
