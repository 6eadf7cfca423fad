/*
 * Plain holder for temporary storage credentials and the bucket location; each field stays null
 * unless filled.
 */
package com.meldevel.yiqiexa.bean

/**
 * Temporary upload credentials of /cos-examResult-tmpSecret.
 */
class CosBean {
    val tmpSecretId: String? = null
    val tmpSecretKey: String? = null
    val sessionToken: String? = null
    val region: String? = null
    val bucket: String? = null
    val prefix: String? = null
}
