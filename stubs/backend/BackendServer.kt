// Stand-in for the app's REST backend (the server behind Url.baseUrl and Url.httpUrl), which
// cannot be had here. It runs in-process on the JDK's HTTPS server on a free loopback port (its key:
// localhost.p12 beside this file, a self-signed certificate for localhost, which the host trusts) and
// answers the app's calls from its own state (Store): {code, msg, data} for asResponse/asClass,
// {code, msg, total, rows} for asPagingResponseList, code 403 without a valid log-in. Tests and the
// start command use start(), the read-outs below, and markOrderPaid — the only way an order on
// the paid route becomes paid (seeded orders too), as this server is also the billing stand-in.
package backend

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.meldevel.pedestal_library.network.Url
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

class BackendServer private constructor(private val server: HttpsServer, private val pool: ExecutorService) {

    internal val store = Store.load()
    private val routes = ArrayList<Route>()

    /** https://host:port, for the absolute links the answers carry (files, uploads, pages). */
    internal val root: String = server.address.let {
        val host = it.hostString.let { h -> if (h.contains(':')) "[$h]" else h }
        "https://$host:${it.port}"
    }

    init {
        accountRoutes()
        examRoutes()
        contentRoutes()
        server.createContext("/") { exchange -> handle(exchange) }
    }

    companion object {
        fun start(): BackendServer {
            System.setProperty("java.awt.headless", "true")
            val server = HttpsServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
            val keys = KeyStore.getInstance("PKCS12").apply {
                BackendServer::class.java.getResourceAsStream("/backend/localhost.p12")!!.use { load(it, KEY_PASSWORD) }
            }
            val tls = SSLContext.getInstance("TLS")
            tls.init(KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keys, KEY_PASSWORD) }.keyManagers, null, null)
            server.httpsConfigurator = HttpsConfigurator(tls)
            val pool = Executors.newFixedThreadPool(4) { r -> Thread(r, "backend").apply { isDaemon = true } }
            server.executor = pool
            val backend = BackendServer(server, pool)
            server.start()
            Url.httpUrl = backend.root
            Url.baseUrl = backend.root + "/platform"
            return backend
        }
    }

    fun stop() {
        server.stop(0)
        pool.shutdownNow()
    }

    // ---- what a test may read or do ----

    /** Every SMS code sent, in order, as (phone, code). */
    val smsOutbox: List<Pair<String, String>> get() = synchronized(store) { store.smsOutbox.toList() }

    fun lastSms(phone: String): String? = smsOutbox.lastOrNull { it.first == phone }?.second

    /** The code drawn in the captcha picture of that uuid, while it is unused. */
    fun captchaCode(uuid: String): String? = synchronized(store) { store.captchas[uuid] }

    /** The billing stand-in's payment: marks an unpaid order paid and activates its registration. */
    fun markOrderPaid(orderId: Any) = synchronized(store) { payOrder(orderId.toString().toLong()) }

    /** The stored student of that phone, as the app reads it from /system/student/{id}. */
    fun student(phone: String): Map<String, Any?>? = synchronized(store) { store.accountByPhone(phone)?.let { studentMap(it) } }

    /** An order as /exam/orders/{id} answers it. */
    fun order(orderId: Any): Map<String, Any?>? = synchronized(store) { store.orders[orderId.toString().toLong()]?.let { orderDetail(it) } }

    /** The student's registration for an exam as /student/exam/detail answers it (active or not). */
    fun registration(phone: String, examId: Any): Map<String, Any?>? = synchronized(store) {
        val a = store.accountByPhone(phone) ?: return@synchronized null
        store.registration(a.id, examId.toString().toLong())?.let { examDetails(it) }
    }

    /** Feedback received, as the fields it was sent with. */
    val feedbacks: List<Map<String, String>> get() = synchronized(store) { store.feedbacks.toList() }

    /** Publishes an app version for /basic/config/check to answer; must makes the update forced. */
    fun publishVersion(code: String, must: Boolean, details: String) = synchronized(store) {
        store.seed.version.let { it.code = code; it.must = if (must) 1 else 0; it.details = details }
    }

    // ---- routing ----

    internal class Route(val method: String?, val pattern: List<String>, val auth: Boolean, val handle: (Req) -> Any?)

    internal fun route(method: String?, path: String, auth: Boolean = true, handle: (Req) -> Any?) {
        routes.add(Route(method, path.trim('/').split('/'), auth, handle))
    }

    private fun match(method: String, path: String, req: Req): Route? {
        val parts = path.trim('/').split('/')
        return routes.filter { r -> (r.method == null || r.method == method) && r.pattern.size == parts.size &&
                r.pattern.indices.all { r.pattern[it].startsWith("{") || r.pattern[it] == parts[it] } }
            .minByOrNull { r -> r.pattern.count { it.startsWith("{") } }
            ?.also { r -> r.pattern.forEachIndexed { i, p -> if (p.startsWith("{")) req.path[p.trim('{', '}')] = decode(parts[i]) } }
    }

    private fun handle(exchange: HttpExchange) {
        try {
            val path = exchange.requestURI.rawPath
            val req = Req.read(exchange)
            if (!path.startsWith("/platform/")) {
                val page = synchronized(store) { staticFile(path) }
                if (page == null) send(exchange, 404, "text/plain", "not found".toByteArray())
                else send(exchange, 200, page.first, page.second)
                return
            }
            val answer: Any? = synchronized(store) {
                val route = match(exchange.requestMethod, path.removePrefix("/platform"), req)
                when {
                    route == null -> fail(404, "接口不存在")
                    route.auth && !signIn(req) -> fail(403, "登录状态已过期，请重新登录")
                    else -> try {
                        route.handle(req)
                    } catch (e: Fail) {
                        fail(e.code, e.message ?: "", e.data)
                    } catch (e: RuntimeException) {
                        fail(500, "请求有误：${e.message ?: e.javaClass.simpleName}")
                    }
                }
            }
            send(exchange, 200, "application/json;charset=UTF-8", gson.toJson(answer).toByteArray())
        } catch (e: Exception) {
            send(exchange, 500, "text/plain", e.toString().toByteArray())
        } finally {
            exchange.close()
        }
    }

    private fun signIn(req: Req): Boolean {
        val id = req.token?.let { store.sessions[it] } ?: return false
        if (!store.accounts.containsKey(id)) return false
        req.userId = id
        return true
    }

    private fun send(exchange: HttpExchange, status: Int, type: String, body: ByteArray) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(status, if (body.isEmpty()) -1 else body.size.toLong())
        if (body.isNotEmpty()) exchange.responseBody.use { it.write(body) }
    }

    /** A link the app can open: uploads are already absolute, seed names are served under /files/. */
    internal fun link(name: String?): String? = when {
        name.isNullOrEmpty() -> name
        name.startsWith("http") -> name
        else -> "$root/files/$name"
    }
}

private val gson = Gson()

private val KEY_PASSWORD = "backend".toCharArray()

internal fun decode(s: String): String = URLDecoder.decode(s, "UTF-8")

/** A failed call: the answer carries this code and msg (and data for the codes that read it). */
internal class Fail(val code: Int, msg: String, val data: Any? = null) : Exception(msg) {
    constructor(msg: String) : this(500, msg)
}

internal fun fail(code: Int, msg: String, data: Any? = null): Map<String, Any?> =
    linkedMapOf<String, Any?>("code" to code, "msg" to msg).also { if (data != null) it["data"] = data }

internal fun ok(data: Any? = null, msg: String = "操作成功"): Map<String, Any?> =
    linkedMapOf<String, Any?>("code" to 200, "msg" to msg).also { if (data != null) it["data"] = data }

/** An answer whose fields sit beside code and msg (what asClass reads). */
internal fun okFlat(msg: String, vararg fields: Pair<String, Any?>): Map<String, Any?> =
    linkedMapOf<String, Any?>("code" to 200, "msg" to msg).also { it.putAll(fields) }

/** A page of rows: pageNum and pageSize when sent, else every row. */
internal fun page(req: Req, rows: List<Any?>): Map<String, Any?> {
    val num = req.opt("pageNum")?.toIntOrNull()
    val size = req.opt("pageSize")?.toIntOrNull()
    val shown = if (num != null && size != null && num > 0 && size > 0) rows.drop((num - 1) * size).take(size) else rows
    return linkedMapOf("code" to 200, "msg" to "查询成功", "total" to rows.size, "rows" to shown)
}

/** One uploaded part of a multipart body. */
internal class Part(val name: String, val fileName: String?, val type: String?, val bytes: ByteArray)

/** A request as the handlers read it: path, query, form and JSON fields under one lookup. */
internal class Req(
    val method: String, val query: Map<String, String>, val fields: Map<String, String>,
    val json: JsonElement?, val files: List<Part>, val token: String?,
) {
    val path = HashMap<String, String>()
    var userId = 0L

    /** A field from the path, the body or the query; blank counts as absent. */
    fun opt(name: String): String? = (path[name] ?: fields[name] ?: query[name])?.takeIf { it.isNotBlank() && it != "null" }

    fun need(name: String): String = opt(name) ?: throw Fail("缺少参数：$name")

    fun long(name: String): Long = need(name).toLongOrNull() ?: throw Fail("参数错误：$name")

    fun int(name: String): Int = need(name).toIntOrNull() ?: throw Fail("参数错误：$name")

    companion object {
        fun read(exchange: HttpExchange): Req {
            val query = form(exchange.requestURI.rawQuery)
            val body = exchange.requestBody.readBytes()
            val type = exchange.requestHeaders.getFirst("Content-Type") ?: ""
            var fields: Map<String, String> = emptyMap()
            var json: JsonElement? = null
            var files: List<Part> = emptyList()
            when {
                body.isEmpty() -> {}
                type.contains("multipart/form-data") -> {
                    val parts = multipart(body, type.substringAfter("boundary=").trim('"'))
                    files = parts.filter { it.fileName != null }
                    fields = parts.filter { it.fileName == null }.associate { it.name to it.bytes.toString(Charsets.UTF_8) }
                }
                type.contains("x-www-form-urlencoded") -> fields = form(body.toString(Charsets.UTF_8))
                else -> {
                    json = runCatching { JsonParser.parseString(body.toString(Charsets.UTF_8)) }.getOrNull()
                    if (json != null && json.isJsonObject) fields = json.asJsonObject.entrySet()
                        .filter { it.value.isJsonPrimitive }.associate { it.key to it.value.asString }
                }
            }
            val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()
            return Req(exchange.requestMethod, query, fields, json, files, token)
        }

        private fun form(text: String?): Map<String, String> =
            if (text.isNullOrEmpty()) emptyMap()
            else text.split('&').filter { it.isNotEmpty() }.associate { decode(it.substringBefore('=')) to decode(it.substringAfter('=', "")) }

        private fun multipart(body: ByteArray, boundary: String): List<Part> {
            val mark = "--$boundary".toByteArray()
            val parts = ArrayList<Part>()
            var at = indexOf(body, mark, 0)
            while (at >= 0) {
                val start = at + mark.size + 2 // past the boundary and its CRLF
                val next = indexOf(body, mark, start)
                if (next < 0 || start >= body.size) break
                val headEnd = indexOf(body, "\r\n\r\n".toByteArray(), start)
                val head = String(body, start, headEnd - start, Charsets.UTF_8)
                val content = body.copyOfRange(headEnd + 4, next - 2) // less the CRLF before the boundary
                val disposition = head.lines().firstOrNull { it.startsWith("Content-Disposition", true) } ?: ""
                val name = Regex("name=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1) ?: ""
                val fileName = Regex("filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
                val partType = head.lines().firstOrNull { it.startsWith("Content-Type", true) }?.substringAfter(':')?.trim()
                parts.add(Part(name, fileName, partType, content))
                at = next
            }
            return parts
        }

        private fun indexOf(data: ByteArray, pattern: ByteArray, from: Int): Int {
            outer@ for (i in from..data.size - pattern.size) {
                for (j in pattern.indices) if (data[i + j] != pattern[j]) continue@outer
                return i
            }
            return -1
        }
    }
}
