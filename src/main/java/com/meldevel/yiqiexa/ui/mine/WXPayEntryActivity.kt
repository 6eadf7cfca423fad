/*
 * Receives the payment SDK's callbacks through IWXAPIEventHandler. onResp only logs the response,
 * and onReq does nothing.
 */
package com.meldevel.yiqiexa.ui.mine

import android.app.Activity
import android.util.Log

import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onResp(resp: BaseResp?) {
        Log.d("TAG", "onResp: $resp")
    }

    override fun onReq(req: BaseReq?) {
        //用于微信程序发送消息给第三方 app
    }

}
