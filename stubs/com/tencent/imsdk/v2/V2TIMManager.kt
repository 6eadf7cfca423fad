// Stands in for the Tencent IM SDK's com.tencent.imsdk.v2 (V2TIMManager and the types its calls take; served, but
// its native library does not load in this host). A plain stand-in that answers as the chat service does when all
// goes well, on the main thread: initSDK reports the connection made, login and sendC2CTextMessage call onSuccess.
// No message leaves the machine.
package com.tencent.imsdk.v2

import android.content.Context
import android.os.Handler
import android.os.Looper

class V2TIMManager private constructor() {

    companion object {
        private val instance = V2TIMManager()

        @JvmStatic
        fun getInstance() = instance
    }

    private fun onMain(action: () -> Unit) {
        Handler(Looper.getMainLooper()).post(action)
    }

    fun initSDK(context: Context, sdkAppID: Int, config: V2TIMSDKConfig, listener: V2TIMSDKListener): Boolean {
        onMain {
            listener.onConnecting()
            listener.onConnectSuccess()
        }
        return true
    }

    fun login(userID: String, userSig: String, callback: V2TIMCallback) {
        // userID and userSig go unchecked; the IM SDK checks the signature with its server and can
        // call onError.
        onMain { callback.onSuccess() }
    }

    /**
     * This returns nothing, while the IM SDK's call returns the new message's ID.
     */
    fun sendC2CTextMessage(text: String, userID: String, callback: V2TIMValueCallback<V2TIMMessage>) {
        onMain { callback.onSuccess(V2TIMMessage()) }
    }
}

class V2TIMSDKConfig {
    companion object {
        const val V2TIM_LOG_INFO = 4
    }

    var logLevel = V2TIM_LOG_INFO
}

abstract class V2TIMSDKListener {
    open fun onConnecting() {}

    open fun onConnectSuccess() {}

    open fun onConnectFailed(code: Int, error: String?) {}
}

interface V2TIMCallback {
    fun onSuccess()

    fun onError(code: Int, desc: String?)
}

interface V2TIMValueCallback<T> {
    fun onSuccess(t: T?)

    fun onError(code: Int, desc: String?)
}

/** A one-to-one text message. */
class V2TIMMessage internal constructor()
