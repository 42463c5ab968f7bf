/*
 * Working replacement, on loopback, for the Pritetia SSO and profile API and the Pritetia web registry,
 * which can't be had here. Codes and tokens are issued, checked and expire; registry entries are kept.
 */
package com.pritetia.mobile.stubs

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLEncoder
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class PritetiaServer {

    data class Tokens(val token: String, val refresh_token: String)

    data class Entry(val email: String, val entryKey: String, val value: String?, val category: String)

    private class Issued(val email: String, val expires: Long)

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private val codes = ConcurrentHashMap<String, Issued>()
    private val tokens = ConcurrentHashMap<String, Issued>()
    private val refreshTokens = ConcurrentHashMap<String, Issued>()

    /** Push tokens by e-mail, from subscribeFirebaseClient. */
    val pushTokens = ConcurrentHashMap<String, String>()

    /** Registry entries by "category/entryKey". */
    val entries = ConcurrentHashMap<String, Entry>()

    /** False while the web registry is down: its calls get 503. */
    @Volatile
    var registryOnline = true

    /** Network delay of each call, in milliseconds. */
    @Volatile
    var delay = 0L

    val url: String get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/auth/initialize") { handle(it) { loginPage(it) } }
        server.createContext("/jwt/generate") { handle(it) { mapOf("data" to issue(take(codes, bearer(it)))) } }
        server.createContext("/jwt/refresh") {
            handle(it) {
                mapOf("data" to issue(take(refreshTokens, JsonParser().parse(body(it)).asJsonObject["refresh_token"]?.asString)))
            }
        }
        server.createContext("/auth/profile") { handle(it) { mapOf("data" to mapOf("email" to user(it))) } }
        server.createContext("/api/v1") {
            handle(it) {
                if (!registryOnline) throw Refused(503)
                registry(user(it), JsonParser().parse(body(it)).asJsonObject)
            }
        }
        server.start()
    }

    /** Signs [email] in, as the login page and /jwt/generate do together. */
    fun issue(email: String): Tokens {
        val tokens = Tokens(UUID.randomUUID().toString(), UUID.randomUUID().toString())
        this.tokens[tokens.token] = Issued(email, System.currentTimeMillis() + TOKEN_LIFETIME)
        refreshTokens[tokens.refresh_token] = Issued(email, System.currentTimeMillis() + REFRESH_LIFETIME)
        return tokens
    }

    private fun loginPage(exchange: HttpExchange): Any? {
        val query = query(exchange)
        val redirect = query["redirect_uri"] ?: throw Refused(400)
        val email = query["email"]
        if (email.isNullOrBlank()) {
            val page = "<html><body><form method=\"get\"><input type=\"hidden\" name=\"redirect_uri\" value=\"$redirect\">" +
                "<input name=\"email\" type=\"email\"><button>Log in</button></form></body></html>"
            send(exchange, 200, page.toByteArray(), "text/html")
            return null
        }
        val code = UUID.randomUUID().toString()
        codes[code] = Issued(email, System.currentTimeMillis() + CODE_LIFETIME)
        exchange.responseHeaders.add("Location", "$redirect?sso_code=${URLEncoder.encode(code, "UTF-8")}")
        exchange.sendResponseHeaders(302, -1)
        exchange.close()
        return null
    }

    private fun registry(email: String, request: JsonObject): Any {
        val params = request["params"].asJsonObject
        val result: Any = when (request["method"].asString) {
            "subscribeFirebaseClient" -> pushTokens.put(email, params["token"].asString).let { true }
            "createEntry" -> Entry(email, params["entryKey"].asString, params["value"]?.asString, params["category"].asString)
                .also { entries["${it.category}/${it.entryKey}"] = it }.let { true }
            "deleteEntry" -> entries.remove("${params["category"].asString}/${params["entryKey"].asString}") != null
            else -> return mapOf("jsonrpc" to "2.0", "id" to request["id"]?.asString, "error" to mapOf("code" to -32601, "message" to "Method not found"))
        }
        return mapOf("jsonrpc" to "2.0", "id" to request["id"]?.asString, "result" to result)
    }

    private fun user(exchange: HttpExchange): String {
        val issued = tokens[bearer(exchange)] ?: throw Refused(401)
        if (issued.expires < System.currentTimeMillis()) throw Refused(401)
        return issued.email
    }

    private fun take(from: MutableMap<String, Issued>, key: String?): String {
        val issued = key?.let { from.remove(it) } ?: throw Refused(401)
        if (issued.expires < System.currentTimeMillis()) throw Refused(401)
        return issued.email
    }

    private fun handle(exchange: HttpExchange, answer: (HttpExchange) -> Any?) {
        try {
            Thread.sleep(delay)
            answer(exchange)?.let { send(exchange, 200, Gson().toJson(it).toByteArray(), "application/json") }
        } catch (refused: Refused) {
            send(exchange, refused.status, "{\"error\":\"${refused.status}\"}".toByteArray(), "application/json")
        }
    }

    private class Refused(val status: Int) : Exception()

    companion object {
        private const val CODE_LIFETIME = 5 * 60 * 1000L
        private const val TOKEN_LIFETIME = 60 * 60 * 1000L
        private const val REFRESH_LIFETIME = 30 * 24 * 60 * 60 * 1000L
    }
}
