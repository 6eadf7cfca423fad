/*
 * Maps a request failure to one string for the user, checked in order: server parse error,
 * timeout, no connection, then anything else.
 */
package com.meldevel.yiqiexa.network

import rxhttp.wrapper.exception.ParseException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeoutException

/**
 * The text shown for a failed request. All three forms give the same text: the server's msg for
 * a ParseException, a readable text for a timeout or a missing connection, otherwise the
 * throwable's own message.
 */
val Throwable.errorMsg: String
    /**
     * The JvmName values keep the getter, the extension and the top-level function from all
     * compiling to getErrorMsg(Throwable) on the JVM.
     */
    @JvmName("errorMsgOf")
    get() = when (this) {
        is ParseException -> message ?: ""
        is SocketTimeoutException, is TimeoutException -> "网络连接超时，请稍后重试"
        is UnknownHostException, is ConnectException -> "网络连接失败，请检查网络设置"
        else -> message ?: toString()
    }

@JvmName("getErrorMsgOf")
fun Throwable.getErrorMsg(): String = errorMsg

fun getErrorMsg(t: Throwable): String = t.errorMsg
