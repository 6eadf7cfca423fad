/*
 * Parses single-object responses wrapped in BaseResponse and returns their data field. A 403
 * clears the saved token, user and student entries and starts the login activity in a fresh task,
 * returning data even if it is null. Codes 1101001 and 1101002 throw with the data's text as the
 * message, and every other failure throws with msg.
 */
package com.meldevel.pedestal_library.network

import android.content.Intent
import android.util.Log
import com.meldevel.pedestal_library.MyApplication
import com.meldevel.pedestal_library.parent_class.BaseResponse
import com.tencent.mmkv.MMKV
import java.lang.reflect.Type
import rxhttp.wrapper.exception.ParseException
import rxhttp.wrapper.parse.TypeParser
import rxhttp.wrapper.utils.Converter
import okhttp3.Response

open class ResponseParser<T> : TypeParser<T> {
    protected constructor() : super()
    constructor(type: Type) : super(type)

    override fun onParse(response: Response): T {
        val data: BaseResponse<T> = Converter.convertTo(response, BaseResponse::class, *types)
        var t: Any? = data.data
        // For a String result with no data, msg becomes the value, so a 200 that carries only a
        // message still succeeds.
        if (t == null && types[0] == String::class.java) {
            t = data.msg
        }

        if (data.code == 200 && t != null) {
            //do nothing
        } else if (data.code == 403) {
            MyApplication.getNowTopActivity()?.let { activity ->
                activity.runOnUiThread {
                    try {
                        val kv: MMKV = MMKV.defaultMMKV()
                        kv.removeValuesForKeys(arrayOf("user_token", "user_data", "user_student"))
                        val intent = Intent("com.login.LogInActivity")
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        activity.startActivity(intent)
                    } catch (e:Exception) { Log.i("XXX", e.toString()) }
                }
            }
        } else if (data.code == 1101001 || data.code == 1101002) {
            // If data is null here, toString yields the text "null" as the message.
            throw ParseException(data.code.toString(), data.data.toString(), response)
        }
        else {
            throw ParseException(data.code.toString(), data.msg, response)
        }

        return t as T
    }

}
