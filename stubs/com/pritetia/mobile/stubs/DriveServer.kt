/*
 * Working replacement, on loopback, for the part of Google Drive v3 that GoogleDriveLoaderImpl uses through
 * the Drive client: files list/create/get/delete, the resumable chunked upload and the Range-based download.
 * It also issues the access tokens that the GoogleAuthUtil stand-in asks for, and checks them on every call.
 */
package com.pritetia.mobile.stubs

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class DriveServer {

    class DriveFile(val id: String, val name: String, val mimeType: String?, val parents: List<String>, val owner: String) {
        var content = ByteArray(0)
        var trashed = false
    }

    private class Upload(val owner: String, val name: String, val parents: List<String>, val mimeType: String?) {
        val received = ByteArrayOutputStream()
    }

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private val tokens = ConcurrentHashMap<String, String>()
    private val uploads = ConcurrentHashMap<String, Upload>()

    val files = ConcurrentHashMap<String, DriveFile>()

    /** Bytes of content Drive holds at the most: an upload past it is refused, and a full Drive starts none. */
    @Volatile
    var quota = Long.MAX_VALUE

    /** Network delay of each call, in milliseconds. */
    @Volatile
    var delay = 0L

    val url: String get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/") { exchange ->
            try {
                Thread.sleep(delay)
                route(exchange)
            } catch (refused: Refused) {
                send(exchange, refused.status, "{\"error\":{\"code\":${refused.status},\"message\":\"${refused.reason}\"}}".toByteArray(), JSON)
            } catch (error: Exception) {
                error.printStackTrace()
                send(exchange, 500, ByteArray(0), JSON)
            }
        }
        server.start()
    }

    /** The file at [path] ("/folder/name") in [owner]'s Drive. */
    fun find(owner: String, path: String): DriveFile? = path.split('/').filter { it.isNotEmpty() }
        .fold(ROOT as String?) { parent, name ->
            parent?.let { id -> files.values.firstOrNull { it.owner == owner && !it.trashed && id in it.parents && it.name == name }?.id }
        }?.let { files[it] }

    private fun route(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val method = exchange.requestMethod
        if (path == "/token" && method == "POST") {
            val account = form(body(exchange))["account"] ?: throw Refused(400, "No account")
            val token = UUID.randomUUID().toString()
            tokens[token] = account
            return send(exchange, 200, Gson().toJson(mapOf("access_token" to token)).toByteArray(), JSON)
        }
        val owner = tokens[bearer(exchange)] ?: throw Refused(401, "Invalid Credentials")
        val id = FILE.matchEntire(path)?.groupValues?.get(2)
        when {
            path == "/drive/v3/files" && method == "GET" -> json(exchange, mapOf("files" to list(owner, query(exchange)["q"])))
            path == "/drive/v3/files" && method == "POST" -> {
                val metadata = JsonParser().parse(body(exchange)).asJsonObject
                json(exchange, metadata(create(owner, upload(owner, metadata, metadata["mimeType"]?.asString))))
            }
            path == "/upload/drive/v3/files" && method == "POST" -> startUpload(exchange, owner)
            path == "/upload/drive/v3/files" && method == "PUT" -> continueUpload(exchange, owner)
            id != null && method == "GET" -> {
                val file = files[id]?.takeIf { it.owner == owner } ?: throw Refused(404, "File not found: $id")
                if (query(exchange)["alt"] == "media") download(exchange, file) else json(exchange, metadata(file))
            }
            id != null && method == "DELETE" -> {
                files[id]?.takeIf { it.owner == owner }?.let { files.remove(id) } ?: throw Refused(404, "File not found: $id")
                exchange.sendResponseHeaders(204, -1)
                exchange.close()
            }
            else -> throw Refused(404, "Not found")
        }
    }

    private fun list(owner: String, q: String?): List<Map<String, Any?>> {
        // Only the single query form in LIST_QUERY is understood; any other q, or none, is refused
        // with 400, where Drive accepts its whole query language.
        val (parent, name, untrashed) = LIST_QUERY.matchEntire(q.orEmpty())?.destructured ?: throw Refused(400, "Unsupported query")
        val unescaped = name.replace("\\'", "'").replace("\\\\", "\\")
        return files.values.filter { it.owner == owner && parent in it.parents && it.name == unescaped && (untrashed.isEmpty() || !it.trashed) }
            .map(::metadata)
    }

    private fun startUpload(exchange: HttpExchange, owner: String) {
        if (query(exchange)["uploadType"] != "resumable") throw Refused(400, "Only resumable uploads")
        checkRoom(1) // a full Drive starts no upload
        val uploadId = UUID.randomUUID().toString()
        uploads[uploadId] = upload(owner, JsonParser().parse(body(exchange)).asJsonObject, exchange.requestHeaders.getFirst("X-Upload-Content-Type"))
        exchange.responseHeaders.add("Location", "${url}upload/drive/v3/files?uploadType=resumable&upload_id=$uploadId")
        exchange.sendResponseHeaders(200, -1)
        exchange.close()
    }

    private fun continueUpload(exchange: HttpExchange, owner: String) {
        val uploadId = query(exchange)["upload_id"]
        val upload = uploads[uploadId]?.takeIf { it.owner == owner } ?: throw Refused(404, "No such upload")
        // Content-Range: "bytes first-last/total", where total is "*" until the last chunk, or "bytes */total"
        val range = exchange.requestHeaders.getFirst("Content-Range") ?: throw Refused(400, "No Content-Range")
        val chunk = bytes(exchange)
        val first = range.removePrefix("bytes ").substringBefore('-').toLongOrNull()
        if (first != null && first != upload.received.size().toLong()) throw Refused(400, "Chunk out of order")
        upload.received.write(chunk)
        val total = range.substringAfter('/').toLongOrNull()
        if (total == null || upload.received.size() < total) {
            if (upload.received.size() > 0) exchange.responseHeaders.add("Range", "bytes=0-${upload.received.size() - 1}")
            exchange.sendResponseHeaders(308, -1)
            exchange.close()
            return
        }
        uploads.remove(uploadId)
        checkRoom(total)
        json(exchange, metadata(create(owner, upload).apply { content = upload.received.toByteArray() }))
    }

    /** Drive's refusal when [bytes] more don't fit in the quota. */
    private fun checkRoom(bytes: Long) {
        // The quota counts every owner's files together, where Drive gives each user a quota of
        // their own.
        if (files.values.sumOf { it.content.size.toLong() } + bytes > quota) throw Refused(403, "The user's Drive storage quota has been exceeded.")
    }

    /** A new file's name and parents (the root where none are given) from its metadata. */
    private fun upload(owner: String, metadata: JsonObject, mimeType: String?) = Upload(owner, metadata["name"].asString,
        metadata["parents"]?.asJsonArray?.map { it.asString } ?: listOf(ROOT), mimeType)

    private fun create(owner: String, upload: Upload): DriveFile {
        upload.parents.forEach { if (it != ROOT && files[it]?.owner != owner) throw Refused(404, "File not found: $it") }
        return DriveFile(UUID.randomUUID().toString(), upload.name, upload.mimeType, upload.parents, owner).also { files[it.id] = it }
    }

    private fun download(exchange: HttpExchange, file: DriveFile) {
        val range = exchange.requestHeaders.getFirst("Range")?.removePrefix("bytes=")
        if (range == null) return send(exchange, 200, file.content, file.mimeType ?: "application/octet-stream")
        val first = range.substringBefore('-').toInt()
        val last = minOf(range.substringAfter('-').toIntOrNull() ?: Int.MAX_VALUE, file.content.size - 1)
        exchange.responseHeaders.add("Content-Range", "bytes $first-$last/${file.content.size}")
        send(exchange, 206, file.content.copyOfRange(first, last + 1), file.mimeType ?: "application/octet-stream")
    }

    private fun metadata(file: DriveFile) = mapOf("kind" to "drive#file", "id" to file.id, "name" to file.name,
        "mimeType" to file.mimeType, "parents" to file.parents)

    private fun json(exchange: HttpExchange, value: Any) = send(exchange, 200, Gson().toJson(value).toByteArray(), JSON)

    private class Refused(val status: Int, val reason: String) : Exception(reason)

    companion object {
        private const val ROOT = "root"
        private const val JSON = "application/json"
        private val FILE = Regex("/(download/)?drive/v3/files/([^/]+)")
        private val LIST_QUERY = Regex("'(.*)' in parents and name = '((?:\\\\.|[^'\\\\])*)'( and trashed = false)?")
    }
}
