/*
 * Checks the app's response parsing, its error texts and its cached log-in reads against a local
 * JDK HTTP server. Each test sets answer to a JSON body and makes a request through RxHttp, with
 * Url.baseUrl pointed at that server. The single handler returns answer with status 200 for every
 * path, so only the JSON's code field steers the parsers. call blocks until the request emits a
 * value or an error and returns whichever came, and failure casts that to ParseException so
 * errorCode and message can be read. The 403 and cache tests also read and write MMKV and
 * AppHost's backend.
 */
package com.meldevel.yiqiexa

import android.content.Intent
import com.google.gson.Gson
import com.meldevel.pedestal_library.bean.UserBean
import com.meldevel.pedestal_library.network.Url
import com.meldevel.pedestal_library.utlie.GetCacheInfoUtil
import com.meldevel.yiqiexa.network.errorMsg
import com.meldevel.yiqiexa.network.getErrorMsg
import com.meldevel.yiqiexa.ui.log_in.LogInActivity
import com.sun.net.httpserver.HttpServer
import com.tencent.mmkv.MMKV
import io.reactivex.rxjava3.core.Observable
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeoutException
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import rxhttp.wrapper.exception.ParseException
import rxhttp.wrapper.param.RxHttp

/**
 * ResponseParser / ResponseListParser through the RxHttp stand-in against a tiny answer source (the JDK's HTTP
 * server answering [answer] to every call), the error texts, and GetCacheInfoUtil reading what the log-in saved.
 */
@RunWith(RobolectricTestRunner::class)
class ParserTest {
    /**
     * A new server is created for each test, bound to a fresh port.
     */
    private lateinit var server: HttpServer
    @Volatile private var answer = ""

    @Before fun setUp() {
        // Port 0 lets the system pick a free port on the loopback address only.
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/") { ex ->
            val body = answer.toByteArray()
            ex.responseHeaders.add("Content-Type", "application/json;charset=UTF-8")
            // The exact length is announced, so the client reads the whole body and nothing more.
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        server.start()
        // An IPv6 loopback host contains colons and must be bracketed in a URL. For example, ::1
        // becomes [::1].
        val host = server.address.hostString.let { if (it.contains(':')) "[$it]" else it }
        // The handler's "/" context matches every path, so /platform/x and any other path get the
        // same answer.
        Url.baseUrl = "http://$host:${server.address.port}/platform"
    }

    /**
     * runCatching keeps an exception from stop out of the result. errorTextsAgreeInAllThreeForms
     * has already stopped the server itself.
     */
    @After fun tearDown() { runCatching { server.stop(0) } }

    /** What the request emits for this answer: the value, or the error it ends with. */
    private fun call(json: String, request: () -> Observable<*>): Any? {
        answer = json
        var out: Any? = null
        // A later value replaces an earlier one. If the request completes without emitting, null
        // is returned.
        request().blockingSubscribe({ out = it }, { out = it })
        return out
    }

    /**
     * A request that succeeded fails the cast with ClassCastException, which fails the test.
     */
    private fun failure(json: String, request: () -> Observable<*>) = call(json, request) as ParseException

    /**
     * distinct collapses the three forms into one entry when they agree, so a one-element list
     * shows all three gave the same text.
     */
    private fun texts(t: Throwable) = listOf(t.errorMsg, t.getErrorMsg(), getErrorMsg(t)).distinct()

    @Test
    fun responseParserGivesDataOn200AndFailsOtherwiseWithTheCodeAndText() {
        val user = call("""{"code":200,"msg":"查询成功","data":{"userId":"7","phoneNumber":"13800000001"}}""") {
            RxHttp.get("/system/user/profile").asResponse(UserBean::class.java)
        } as UserBean
        assertEquals("7", user.userId)
        assertEquals("13800000001", user.phoneNumber)
        val list = call("""{"code":200,"msg":"查询成功","data":[{"userId":"1"},{"userId":"2"}]}""") {
            RxHttp.get("/x").asResponseList(UserBean::class.java)
        } as List<*>
        assertEquals(listOf("1", "2"), list.map { (it as UserBean).userId })
        // A text-only success gives its msg; a 200 with no data for another type fails.
        assertEquals("报名成功", call("""{"code":200,"msg":"报名成功"}""") { RxHttp.get("/x").asResponse(String::class.java) })
        val empty = failure("""{"code":200,"msg":"暂无数据"}""") { RxHttp.get("/x").asResponse(UserBean::class.java) }
        // A 200 without data carries the JSON's code as a string in errorCode and its msg as the
        // message.
        assertEquals("200" to "暂无数据", empty.errorCode to empty.message)

        val other = failure("""{"code":500,"msg":"考试不存在"}""") { RxHttp.get("/x").asResponse(String::class.java) }
        assertEquals("500", other.errorCode)
        // For an ordinary failing code, all three text forms give the msg.
        assertEquals(listOf("考试不存在"), texts(other))
        // 1101001 / 1101002: the text is data, not msg; for 1101002 it is the JSON whose id is the unpaid order.
        val done = failure("""{"code":1101001,"msg":"本场考试已报名","data":"已报名"}""") {
            RxHttp.postBody("/student/exam/apply").setBody(mapOf("examId" to "1")).asResponse(String::class.java)
        }
        assertEquals("1101001" to "已报名", done.errorCode to done.errorMsg)
        val unpaid = failure("""{"code":1101002,"msg":"本场考试存在未付款的订单","data":"{\"id\":\"42\"}"}""") {
            RxHttp.postBody("/student/exam/apply").setBody(mapOf("examId" to "1")).asResponse(String::class.java)
        }
        assertEquals("1101002", unpaid.errorCode)
        // getErrorMsg here gives the raw data string, which is itself JSON and is parsed to read
        // the order id.
        assertEquals("42", JSONObject(getErrorMsg(unpaid)).get("id").toString())
    }

    @Test
    fun responseListParserGivesRowsOn200AndFailsOtherwise() {
        val rows = call("""{"code":200,"msg":"查询成功","total":5,"rows":[{"userId":"3"}]}""") {
            RxHttp.get("/message/list").asPagingResponseList(UserBean::class.java)
        } as List<*>
        assertEquals(listOf("3"), rows.map { (it as UserBean).userId })
        val noRows = failure("""{"code":200,"msg":"没有数据"}""") { RxHttp.get("/x").asPagingResponseList(UserBean::class.java) }
        assertEquals("200" to "没有数据", noRows.errorCode to noRows.message)
        // Unlike asResponse, the paging parser gives msg rather than data as the text for 1101002.
        val other = failure("""{"code":1101002,"msg":"服务异常","data":"{}"}""") {
            RxHttp.get("/x").asPagingResponseList(UserBean::class.java)
        }
        assertEquals("1101002" to "服务异常", other.errorCode to other.message)
        val expired = failure("""{"code":403,"msg":"登录状态已过期"}""") { RxHttp.get("/x").asPagingResponseList(UserBean::class.java) }
        assertEquals("403", expired.errorCode)
    }

    @Test
    fun a403ClearsTheStoredLogInAndStartsTheLogInScreen() {
        // The activity is set up before the 403 arrives and torn down at the end of the test.
        val top = Robolectric.buildActivity(TextActivity::class.java).setup()
        val app = AppHost.app
        val kv = MMKV.defaultMMKV()
        // These three keys hold the stored log-in, and each must be gone after a 403.
        val keys = listOf("user_token", "user_data", "user_student")
        fun expectLogInScreen() {
            AppHost.idle()
            keys.forEach { assertNull(it, kv.decodeString(it)) }
            // The agreement flag must survive, so the 403 clears only the log-in keys.
            assertEquals("other keys stay", true, kv.decodeBool("agreement", false))
            val intent = shadowOf(app).nextStartedActivity
            // The log-in screen is started by its action, and resolveActivity checks that this
            // action leads to LogInActivity.
            assertEquals("com.login.LogInActivity", intent.action)
            // Both flags must be set, so the log-in screen starts in a new task with the old one
            // cleared.
            assertTrue(intent.flags and (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK) ==
                    Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            assertEquals(LogInActivity::class.java.name, app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name)
        }
        kv.encode("agreement", true)
        keys.forEach { kv.encode(it, "{}") }
        // The emitted error is not looked at, because only the side effects of the 403 are
        // checked.
        call("""{"code":403,"msg":"登录状态已过期，请重新登录"}""") { RxHttp.get("/x").asResponse(UserBean::class.java) }
        expectLogInScreen()
        // The paging parser does the same for a 403 that carries rows, and still gives them.
        keys.forEach { kv.encode(it, "{}") }
        val rows = call("""{"code":403,"msg":"登录状态已过期","rows":[]}""") {
            RxHttp.get("/x").asPagingResponseList(UserBean::class.java)
        }
        // Even with a 403, the rows it carries are still emitted, here an empty list.
        assertEquals(emptyList<Any>(), rows)
        expectLogInScreen()
        top.pause().stop().destroy()
    }

    @Test
    fun errorTextsAgreeInAllThreeForms() {
        val parsed = failure("""{"code":500,"msg":"请求有误"}""") { RxHttp.get("/x").asResponse(String::class.java) }
        assertEquals(listOf("请求有误"), texts(parsed))
        // With the server stopped, the next request fails to connect, and the empty answer is
        // never served.
        server.stop(0)
        val refused = call("") { RxHttp.get("/x").asResponse(String::class.java) } as Throwable
        assertEquals(listOf("网络连接失败，请检查网络设置"), texts(refused))
        assertEquals(listOf("网络连接失败，请检查网络设置"), texts(UnknownHostException("app.example")))
        assertEquals(listOf("网络连接超时，请稍后重试"), texts(SocketTimeoutException("timeout")))
        assertEquals(listOf("网络连接超时，请稍后重试"), texts(TimeoutException()))
        // An exception with a message gives that message, and one without falls back to its class
        // name.
        assertEquals(listOf("boom"), texts(IllegalStateException("boom")))
        assertEquals(listOf("java.lang.IllegalStateException"), texts(IllegalStateException()))
    }

    @Test
    fun getCacheInfoUtilReadsWhatTheLogInSaved() {
        // No @Before starts the host in this class, so this test starts it itself and stops it in
        // finally.
        val backend = AppHost.start()
        try {
            // Before any log-in, MMKV holds no user or student, and both reads give null.
            assertNull(GetCacheInfoUtil.getInstance().userInfo)
            assertNull(GetCacheInfoUtil.getInstance().studentInfo)
            AppHost.logIn("13800000001", "abc123456")
            val student = backend.student("13800000001")!!
            val user = GetCacheInfoUtil.getInstance().userInfo
            // The cached user's fields must match the backend's student record for the same phone
            // number.
            assertEquals(listOf(student["userId"], "13800000001", student["orgId"]), listOf(user.userId, user.phoneNumber, user.orgId))
            val info = GetCacheInfoUtil.getInstance().studentInfo
            assertEquals(listOf(student["number"], student["name"], student["cardNumber"]), listOf(info.number, info.name, info.cardNumber))
            // A later write (as the phone change does) is read at once.
            user.phoneNumber = "13900000009"
            MMKV.defaultMMKV().encode("user_data", Gson().toJson(user))
            // The new number is seen at once, so userInfo reads MMKV on each call rather than
            // keeping an earlier copy.
            assertEquals("13900000009", GetCacheInfoUtil.getInstance().userInfo.phoneNumber)
        } finally {
            AppHost.stop()
        }
    }
}
