/*
 * Parses list-style responses by converting the body to BaseListResponse with this parser's type
 * arguments and returning its rows. A 403 with rows present wipes the stored login keys and opens
 * the login screen on the top activity's UI thread, but it still returns the rows. Any other
 * non-200 code, or missing rows, throws ParseException carrying the code and message.
 */
package com.meldevel.pedestal_library.network

import android.content.Intent
import android.util.Log
import com.meldevel.pedestal_library.MyApplication
import com.meldevel.pedestal_library.parent_class.BaseListResponse
import com.tencent.mmkv.MMKV
import java.lang.reflect.Type
import rxhttp.wrapper.exception.ParseException
import rxhttp.wrapper.parse.TypeParser
import rxhttp.wrapper.utils.Converter
import okhttp3.Response

open class ResponseListParser<T> : TypeParser<T> {
    protected constructor() : super()
    constructor(type: Type) : super(type)

    override fun onParse(response: Response): T {
        val data: BaseListResponse<T> = Converter.convertTo(response, BaseListResponse::class, *types)
        var t = data.rows

        // Code 200 with null rows falls through to the else branch and throws.
        if (data.code == 200 && t != null) {
            //do nothing
        } else if (t != null && data.code == 403) {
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
        } else {
            throw ParseException(data.code.toString(), data.msg, response)
        }
        return t as T
    }

}
