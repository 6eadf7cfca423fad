/*
 * Holds the upload answer; url defaults to empty rather than null.
 */
package com.meldevel.yiqiexa.bean

/**
 * Answer of /common/upload (not wrapped). code is 200 on success, msg the server's text, url the
 * stored file's address.
 */
class UploadFilesBean {
    val code: Int? = null
    val msg: String? = null
    val url: String = ""
}
