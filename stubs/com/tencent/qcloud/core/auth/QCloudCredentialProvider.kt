// Stands in for Tencent COS's credential types in com.tencent.qcloud.core.auth (the cloud store can't be had here):
// a provider of temporary credentials, which the upload asks for before it stores anything.
package com.tencent.qcloud.core.auth

interface QCloudCredentialProvider {
    fun getCredentials(): QCloudLifecycleCredentials
}

/** Credentials that hold for a time. */
interface QCloudLifecycleCredentials {
    fun isValid(): Boolean
}

/** A temporary secret id, key and session token (taken, not kept: nothing here signs with them), valid from startTime to expiredTime (ms). */
class SessionQCloudCredentials(
    secretId: String?,
    secretKey: String?,
    token: String?,
    private val startTime: Long,
    private val expiredTime: Long
) : QCloudLifecycleCredentials {
    /**
     * This compares with the clock in milliseconds, while the COS SDK takes these times in
     * seconds; times given in seconds make isValid false here.
     */
    override fun isValid(): Boolean = System.currentTimeMillis() in startTime until expiredTime
}

/** Keeps the credentials that fetchNewCredentials gives until they run out, then fetches new ones. */
abstract class BasicLifecycleCredentialProvider : QCloudCredentialProvider {
    private var credentials: QCloudLifecycleCredentials? = null

    protected abstract fun fetchNewCredentials(): QCloudLifecycleCredentials

    @Synchronized
    override fun getCredentials(): QCloudLifecycleCredentials {
        val current = credentials
        if (current != null && current.isValid()) return current
        return fetchNewCredentials().also { credentials = it }
    }
}
