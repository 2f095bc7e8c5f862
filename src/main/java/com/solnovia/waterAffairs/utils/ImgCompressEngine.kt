/*
 * Compresses picked images with Luban and writes the results back onto the LocalMedia entries
 * before handing the same list to the listener. Each entry's available path becomes a Uri, parsed
 * directly for content or http paths and wrapped as a file Uri otherwise. Luban reports back per
 * index, and the listener is called when the last index succeeds or fails.
 */
package com.solnovia.waterAffairs.utils

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.engine.CompressEngine
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnCallbackListener
import com.luck.picture.lib.utils.DateUtils
import com.luck.picture.lib.utils.SdkVersionUtils
import java.io.File
import top.zibin.luban.CompressionPredicate
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener
import top.zibin.luban.OnRenameListener

/**
 * @Description  自定义压缩引擎
 */
class ImgCompressEngine : CompressEngine {
    override fun onStartCompress(
        context: Context?,
        list: ArrayList<LocalMedia>,
        listener: OnCallbackListener<ArrayList<LocalMedia>>
    ) {
        val imgPathList: MutableList<Uri> = ArrayList<Uri>()
        for (i in list.indices) {
            val media = list[i]
            val availablePath: String? = media.availablePath
            val uri: Uri = if ((PictureMimeType.isContent(availablePath)
                    || PictureMimeType.isHasHttp(availablePath))
            ) {
                Uri.parse(availablePath)
            } else {
                Uri.fromFile(File(availablePath))
            }
            imgPathList.add(uri)
        }
        // Only true for an empty input list, since every entry adds exactly one Uri.
        if (imgPathList.size == 0) {
            // 没有图片需要压缩，直接返回结果
            listener.onCall(list)
            return
        }

        Luban.with(context) // 原生压缩不支持压缩Gif
            .load(imgPathList)
            .ignoreBy(100)
            .filter(CompressionPredicate { path ->
                (PictureMimeType.isUrlHasImage(path)
                        && !PictureMimeType.isHasHttp(path))
            })
            .setRenameListener(OnRenameListener { filePath ->
                val indexOf = filePath.lastIndexOf(".")
                // Keeps the source extension, for example .png from photo.png, and falls back to
                // .jpg when the path has no dot.
                val postfix = if (indexOf != -1) filePath.substring(indexOf) else ".jpg"
                DateUtils.getCreateFileName("CMP_") + postfix
            })
            .setCompressListener(object : OnCompressListener {
                override fun onStart() {
                }

                override fun onSuccess(index: Int, compressFile: File) {
                    val media = list[index]
                    if (compressFile.exists() && !TextUtils.isEmpty(compressFile.absolutePath)) {
                        media.isCompressed = true
                        media.compressPath = compressFile.absolutePath
                        // The compressed path doubles as sandboxPath only on Android 10 (Q) and
                        // later; otherwise sandboxPath is cleared.
                        media.sandboxPath = if (SdkVersionUtils.isQ()) media.compressPath else null
                    }

                    // Completion is keyed to the last index rather than to a count of callbacks.
                    if (index == list.size - 1) {
                        // 压缩结束，回调结果
                        listener.onCall(list)
                    }
                }

                override fun onError(index: Int, e: Throwable) {
                    // An index of -1 addresses no entry, so no media is reset and the listener is
                    // not called here.
                    if (index != -1) {
                        val media = list[index]
                        media.isCompressed = false
                        media.compressPath = null
                        media.sandboxPath = null

                        if (index == list.size - 1) {
                            listener.onCall(list)
                        }
                    }
                }
            }).launch()
    }
}
