// Stand-in for the app's own backend server, which cannot be had: an in-process HTTP server on 127.0.0.1 serving ApiConfig's paths.
package com.renrador.model.backend

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.renrador.model.constant.ApiConfig
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URI
import java.net.URLDecoder
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Start with [start] (state fresh from the seed file, a free port), stop with [stop]. The other
 * methods let a test read or change server state directly, as an operator would; membership, for
 * one, is only ever set that way.
 *
 * Every API path takes its parameters from the query string and, when the body is JSON, from the
 * body (a body key wins); uploads are multipart. Answers are JSON objects in the shapes the app's
 * beans read.
 */
object Backend {

    const val DEFAULT_SEED = "stubs/backend/seed.json"

    private var server: HttpServer? = null
    private var executor: ExecutorService? = null
    private var state: BackendState? = null
    private var url: String? = null

    /**
     * Starts the server on a free port of 127.0.0.1 with state read from [seedPath] (relative to
     * the working directory), points ApiConfig at it through the "api.base.url" system property
     * and returns the base url "http://127.0.0.1:PORT/". A running server is stopped first.
     */
    @Synchronized
    @JvmStatic
    @JvmOverloads
    fun start(seedPath: String = DEFAULT_SEED): String {
        stop()
        val seedFile = File(seedPath)
        require(seedFile.isFile) { "seed file not found: ${seedFile.absolutePath}" }
        val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        val base = "http://127.0.0.1:${http.address.port}/"
        val st = BackendState(BackendSeed.read(seedFile), base)
        val pool = Executors.newFixedThreadPool(4) { r -> Thread(r, "backend").apply { isDaemon = true } }
        http.executor = pool
        http.createContext("/") { exchange -> handle(st, exchange) }
        http.start()
        server = http
        executor = pool
        state = st
        url = base
        System.setProperty("api.base.url", base)
        return base
    }

    /** Stops the server; ApiConfig keeps its address, so the app then meets a server that is down. */
    @Synchronized
    @JvmStatic
    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
        executor = null
        state = null
        url = null
    }

    /** The base url of the running server, e.g. "http://127.0.0.1:40123/". */
    @JvmStatic
    val baseUrl: String
        get() = url ?: throw IllegalStateException("backend not started")

    /** The last SMS code sent to [mobile], or null when none is waiting. */
    @JvmStatic
    fun smsCode(mobile: String): String? = state().smsCode(mobile)

    /**
     * Sets the membership end of the user with [mobile] to [memberTime] epoch seconds (null ends
     * it). The user detail shows member_time only while it lies in the future. False when there is
     * no such user.
     */
    @JvmStatic
    fun setMemberTime(mobile: String, memberTime: Long?): Boolean = state().setMemberTime(mobile, memberTime)

    /** Replaces the channel entry that requestChannel answers with. */
    @JvmStatic
    fun setChannel(status: Int, statusNum: Int, payStatus: String) = state().setChannel(status, statusNum, payStatus)

    /** Moves a recording to another type (see BackendState for the mapping). False if unknown. */
    @JvmStatic
    fun setVideoType(fileId: Int, type: Int): Boolean = state().setVideoType(fileId, type)

    /** A copy of the user with [mobile], or null. */
    @JvmStatic
    fun user(mobile: String): BackendState.User? = state().user(mobile)

    /** Copies of the recordings of the user with [mobile] (every type), oldest first. */
    @JvmStatic
    fun recordings(mobile: String): List<BackendState.Recording> = state().recordings(mobile)

    /** Copies of the files stored by the upload endpoint, oldest first. */
    @JvmStatic
    fun uploads(): List<BackendState.Recording> = state().uploads()

    /** Copies of all orders, oldest first; none of them is ever paid. */
    @JvmStatic
    fun orders(): List<BackendState.Order> = state().orders()

    private fun state(): BackendState = state ?: throw IllegalStateException("backend not started")

    private fun handle(st: BackendState, exchange: HttpExchange) {
        try {
            val path = exchange.requestURI.path
            val answer = route(st, path, exchange)
            val bytes = answer.body
            exchange.responseHeaders.add("Content-Type", answer.contentType)
            exchange.sendResponseHeaders(answer.code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            if (bytes.isNotEmpty()) exchange.responseBody.use { it.write(bytes) }
        } catch (e: Exception) {
            e.printStackTrace()
            val bytes = "{\"msg\":\"server error\"}".toByteArray()
            exchange.responseHeaders.add("Content-Type", JSON)
            exchange.sendResponseHeaders(500, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        } finally {
            exchange.close()
        }
    }

    private fun route(st: BackendState, path: String, exchange: HttpExchange): Answer {
        if (path.startsWith("/files/")) {
            val id = path.removePrefix("/files/").removeSuffix(".mp4").toIntOrNull()
            val content = id?.let { st.fileContent(it) } ?: return Answer.notFound()
            return Answer(200, "video/mp4", content)
        }
        if (path.startsWith("/pay/")) {
            val page = st.payPage(path.removePrefix("/pay/")) ?: return Answer.notFound()
            return Answer(200, "text/html; charset=utf-8", page.toByteArray())
        }
        if (path == pathOf(ApiConfig.requestUploadVideo)) {
            val body = exchange.requestBody.readBytes()
            val file = Multipart.parse(exchange.requestHeaders.getFirst("Content-Type"), body)["file"]
                ?: return Answer.json(st.gson.toJson(mapOf("result" to "上传失败：缺少文件")))
            return Answer.json(st.upload(file.filename ?: "upload.mp4", file.data))
        }
        val handler = routes[path] ?: return Answer.notFound()
        val params = params(exchange)
        return Answer.json(handler(st, params, exchange.remoteAddress.address.hostAddress))
    }

    /** Path on this server of an ApiConfig address (absolute, or relative to the base). */
    private fun pathOf(address: String): String =
        if (address.contains("://")) URI(address).path else "/" + address.trimStart('/')

    private val routes: Map<String, (BackendState, JsonObject, String) -> String> by lazy {
        mapOf(
            pathOf(ApiConfig.requestVersion) to { s, _, _ -> s.version() },
            pathOf(ApiConfig.requestValidation) to { s, p, _ -> s.sendSmsCode(p) },
            pathOf(ApiConfig.requestLoginValidation) to { s, p, _ -> s.login(p) },
            pathOf(ApiConfig.requestUserDetail) to { s, p, _ -> s.userDetail(p) },
            pathOf(ApiConfig.requestUserEdit) to { s, p, _ -> s.userEdit(p) },
            pathOf(ApiConfig.requestTourist) to { s, p, _ -> s.tourist(p) },
            pathOf(ApiConfig.requestChannel) to { s, _, _ -> s.channel() },
            pathOf(ApiConfig.requestService) to { s, _, _ -> s.service() },
            pathOf(ApiConfig.requestPublicVideo) to { s, _, _ -> s.publicVideos() },
            pathOf(ApiConfig.requestVideoListByToken) to { s, p, _ -> s.videoList(p) },
            pathOf(ApiConfig.requestRename) to { s, p, _ -> s.rename(p) },
            pathOf(ApiConfig.requestPublishVideo) to { s, p, _ -> s.publishOrDelete(p) },
            pathOf(ApiConfig.requestVipList) to { s, _, _ -> s.vipList() },
            pathOf(ApiConfig.requestVipSet) to { s, _, _ -> s.vipSet() },
            pathOf(ApiConfig.requestConfig) to { s, _, _ -> s.payConfig() },
            pathOf(ApiConfig.requestPayType) to { s, _, _ -> s.payTypes() },
            pathOf(ApiConfig.requestPayItem) to { s, p, ip -> s.payItem(p, ip) },
            pathOf(ApiConfig.requestOrder) to { s, p, _ -> s.order(p) }
        )
    }

    /** Query parameters, then the keys of a JSON object body on top. */
    private fun params(exchange: HttpExchange): JsonObject {
        val params = JsonObject()
        exchange.requestURI.rawQuery?.split('&')?.filter { it.isNotEmpty() }?.forEach { pair ->
            val key = URLDecoder.decode(pair.substringBefore('='), "UTF-8")
            val value = URLDecoder.decode(pair.substringAfter('=', ""), "UTF-8")
            params.addProperty(key, value)
        }
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8).trim()
        if (body.startsWith("{")) {
            val json = try {
                JsonParser.parseString(body).asJsonObject
            } catch (e: Exception) {
                null
            }
            json?.entrySet()?.forEach { (k, v) -> params.add(k, v) }
        }
        return params
    }

    private const val JSON = "application/json; charset=utf-8"

    private class Answer(val code: Int, val contentType: String, val body: ByteArray) {
        companion object {
            fun json(text: String) = Answer(200, JSON, text.toByteArray())
            fun notFound() = Answer(404, JSON, "{\"msg\":\"not found\"}".toByteArray())
        }
    }
}
