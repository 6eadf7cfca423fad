// Stands in for Tencent COS's com.tencent.cos.xml.CosXmlService, CosXmlSimpleService and CosXmlServiceConfig (the
// cloud store can't be had here): the service an upload goes through, its region and its credentials. The stand-in
// keeps each bucket as a folder under the app's files dir.
package com.tencent.cos.xml

import android.content.Context
import com.tencent.qcloud.core.auth.QCloudCredentialProvider
import java.io.File

open class CosXmlSimpleService(
    context: Context,
    internal val config: CosXmlServiceConfig,
    internal val credentialProvider: QCloudCredentialProvider
) {
    private val filesDir: File = context.applicationContext.filesDir

    /** Where the object key of bucket is kept. */
    internal fun objectFile(bucket: String, key: String): File = File(File(filesDir, bucket), key.trimStart('/'))
}

class CosXmlService(context: Context, config: CosXmlServiceConfig, credentialProvider: QCloudCredentialProvider) :
    CosXmlSimpleService(context, config, credentialProvider)

class CosXmlServiceConfig private constructor(val region: String?, val isHttps: Boolean) {

    class Builder {
        private var region: String? = null
        private var https = false

        fun setRegion(region: String?): Builder {
            this.region = region
            return this
        }

        fun isHttps(https: Boolean): Builder {
            this.https = https
            return this
        }

        fun builder() = CosXmlServiceConfig(region, https)
    }
}
