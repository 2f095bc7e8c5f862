// Loopback stand-in for the file service downloads reach (tests/local runs only): a folder's files by name.
package fileservice

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLConnection

class FileServer(private val folder: File) {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/sw-cloud/system-service/customerFile/getByFileKeysFileInfo") { ex ->
            val keys = runCatching {
                Gson().fromJson(ex.requestBody.reader().readText(), JsonObject::class.java)
                    .getAsJsonArray("fileKeys").map { it.asString }
            }.getOrDefault(emptyList())
            val data = keys.mapNotNull(::fileOf).mapIndexed { i, f ->
                mapOf("fileConfigId" to "${i + 1}", "fileKey" to f.name, "fileName" to f.name,
                    "fileSize" to "${f.length()}", "contentType" to typeOf(f))
            }
            val ok = ex.requestMethod == "POST" && data.isNotEmpty()
            val answer = mapOf("errorCode" to (if (ok) 0 else 1), "errorMessage" to (if (ok) "" else "no such file"), "data" to data)
            reply(ex, if (ok) 200 else 404, "application/json; charset=utf-8", Gson().toJson(answer).toByteArray())
        }
        server.createContext("/sw-cloud/file-service/operation/getFile/") { ex ->
            val file = fileOf(ex.requestURI.path.substringAfterLast('/'))?.takeIf { ex.requestMethod == "GET" }
            if (file == null) reply(ex, 404, "text/plain", "not found".toByteArray())
            else reply(ex, 200, typeOf(file), file.readBytes())
        }
    }

    private fun fileOf(key: String) = folder.listFiles()?.firstOrNull { it.isFile && it.name == key }

    private fun typeOf(f: File) = URLConnection.guessContentTypeFromName(f.name) ?: "application/octet-stream"

    private fun reply(ex: HttpExchange, code: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    fun start() = server.start()

    fun stop() = server.stop(0)
}
