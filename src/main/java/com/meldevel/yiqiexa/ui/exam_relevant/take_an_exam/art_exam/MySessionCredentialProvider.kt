/*
 * Supplies Tencent Cloud COS session credentials from a temporary secret id, key and token kept in
 * mutable fields. Each call to fetchNewCredentials stamps them valid from now for 300000 ms, which
 * is five minutes.
 */
package com.meldevel.yiqiexa.ui.exam_relevant.take_an_exam.art_exam

import com.tencent.qcloud.core.auth.BasicLifecycleCredentialProvider
import com.tencent.qcloud.core.auth.QCloudLifecycleCredentials
import com.tencent.qcloud.core.auth.SessionQCloudCredentials

class MySessionCredentialProvider(id: String?, key: String?, token: String?) :
    BasicLifecycleCredentialProvider() {
    var tmpSecretId = id
    var tmpSecretKey = key
    var sessionToken = token

    override fun fetchNewCredentials(): QCloudLifecycleCredentials {
        val expiredTime = System.currentTimeMillis() + 300000
        val startTime = System.currentTimeMillis()
        return SessionQCloudCredentials(tmpSecretId, tmpSecretKey, sessionToken, startTime, expiredTime)
    }
}
