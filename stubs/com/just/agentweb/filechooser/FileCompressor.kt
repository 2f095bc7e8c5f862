// Stands in for AgentWeb's FileCompressor: files chosen for a page pass through the registered
// engines, which hand them on to the page's callback.
package com.just.agentweb.filechooser

import android.net.Uri
import android.webkit.ValueCallback

class FileCompressor private constructor() {
    interface FileCompressEngine {
        fun compressFile(type: String?, uri: Array<Uri>?, callback: ValueCallback<Array<Uri>>?)
    }

    private val engines = mutableListOf<FileCompressEngine>()

    fun registerFileCompressEngine(engine: FileCompressEngine) {
        if (engine !in engines) engines.add(engine)
    }

    fun unregisterFileCompressEngine(engine: FileCompressEngine) {
        engines.remove(engine)
    }

    // With no engine registered the files go to the page as they are.
    fun compressChooserFiles(uris: Array<Uri>, callback: ValueCallback<Array<Uri>>) {
        if (engines.isEmpty()) callback.onReceiveValue(uris)
        else engines.toList().forEach { it.compressFile("system", uris, callback) }
    }

    companion object {
        private val instance = FileCompressor()

        @JvmStatic
        fun getInstance() = instance
    }
}
