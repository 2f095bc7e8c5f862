// Stand-in for JetpackMvvm's DownLoadManager/OnDownLoadListener: OkHttp download, listener called on the main thread.
package me.hgj.jetpackmvvm.ext.download

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.IOException

interface OnDownLoadListener {
    fun onDownLoadPrepare(key: String)
    fun onDownLoadPause(key: String)
    fun onDownLoadError(key: String, throwable: Throwable)
    fun onDownLoadSuccess(key: String, path: String, size: Long)
    fun onUpdate(key: String, progress: Int, read: Long, count: Long, done: Boolean)
}

/**
 * This stub has no pause or cancel, so onDownLoadPause is never called here, unlike JetpackMvvm's
 * manager, which can pause a download.
 */
object DownLoadManager {
    private val client by lazy { OkHttpClient() }

    private suspend fun onMain(block: () -> Unit) = withContext(Dispatchers.Main) { block() }

    suspend fun downLoad(tag: String, url: String, savePath: String, saveName: String,
                         reDownload: Boolean = false, loadListener: OnDownLoadListener) {
        val file = File(savePath, saveName)
        onMain { loadListener.onDownLoadPrepare(tag) }
        try {
            withContext(Dispatchers.IO) {
                if (reDownload) file.delete()
                if (!file.isFile) fetch(tag, url, file, loadListener) // else: already there
            }
            onMain { loadListener.onDownLoadSuccess(tag, file.path, file.length()) }
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            file.delete()
            onMain { loadListener.onDownLoadError(tag, e) }
        }
    }

    private suspend fun fetch(tag: String, url: String, file: File, listener: OnDownLoadListener) =
        client.newCall(Request.Builder().url(url).build()).execute().use { resp ->
            if (!resp.isSuccessful) throw IOException("HTTP ${resp.code()} ${resp.message()}")
            val body = resp.body() ?: throw IOException("no body")
            val count = body.contentLength()
            var read = 0L
            var last = -1
            file.parentFile?.mkdirs()
            body.byteStream().use { input ->
                file.outputStream().use { out ->
                    val buf = ByteArray(8192)
                    while (true) {
                        val n = input.read(buf).takeIf { it >= 0 } ?: break
                        out.write(buf, 0, n)
                        read += n
                        val p = if (count > 0) (read * 100 / count).toInt() else 0
                        if (p != last && p < 100) {
                            last = p
                            onMain { listener.onUpdate(tag, p, read, count, false) }
                        }
                    }
                }
            }
            onMain { listener.onUpdate(tag, 100, read, read, true) }
        }
}
