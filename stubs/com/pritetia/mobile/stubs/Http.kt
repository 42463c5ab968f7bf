/* Helpers shared by the loopback replacements in stubs/. */
package com.pritetia.mobile.stubs

import com.sun.net.httpserver.HttpExchange
import java.net.URLDecoder
import java.util.zip.GZIPInputStream

internal fun bearer(exchange: HttpExchange): String? =
    exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")

/** The request's bytes, unzipped where the client gzipped them (Google's client does). */
internal fun bytes(exchange: HttpExchange): ByteArray =
    if (exchange.requestHeaders.getFirst("Content-Encoding") == "gzip") GZIPInputStream(exchange.requestBody).readBytes()
    else exchange.requestBody.readBytes()

internal fun body(exchange: HttpExchange): String = bytes(exchange).toString(Charsets.UTF_8)

internal fun form(text: String?): Map<String, String> = text.orEmpty().split('&').filter { '=' in it }
    .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }

internal fun query(exchange: HttpExchange) = form(exchange.requestURI.rawQuery)

internal fun send(exchange: HttpExchange, status: Int, bytes: ByteArray, type: String) {
    exchange.responseHeaders.add("Content-Type", type)
    exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
    exchange.responseBody.use { it.write(bytes) }
}
