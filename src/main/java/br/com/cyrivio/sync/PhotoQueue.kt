package br.com.cyrivio.sync

import android.content.Context
import com.google.gson.Gson
import java.io.File
import java.util.UUID

/**
 * Fila local de fotos pendentes de upload. Cada foto vira 2 arquivos:
 *   <uuid>.jpg   — bytes do JPEG
 *   <uuid>.json  — {lat, lon, ts, origem}
 *
 * Vive em filesDir/pending_photos/.
 */
object PhotoQueue {
    private val gson = Gson()

    /**
     * mkdirs runs on every call, so the folder exists before any read or write.
     */
    private fun dir(context: Context): File =
        File(context.filesDir, "pending_photos").apply { mkdirs() }

    fun enqueue(context: Context, jpegBytes: ByteArray, meta: PendingPhotoMeta) {
        val id = UUID.randomUUID().toString()
        val d = dir(context)
        // The jpg is written under a temporary name and renamed once its json is written, since
        // listPending deletes any jpg lacking a json.
        val tmp = File(d, "$id.tmp").apply { writeBytes(jpegBytes) }
        File(d, "$id.json").writeText(gson.toJson(meta))
        tmp.renameTo(File(d, "$id.jpg"))
    }

    fun listPending(context: Context): List<PendingPhoto> {
        val dir = dir(context)
        val jpgs = dir.listFiles { f -> f.extension == "jpg" } ?: emptyArray()
        return jpgs.mapNotNull { jpg ->
            val json = File(jpg.parentFile, jpg.nameWithoutExtension + ".json")
            // An orphan jpg is deleted and not returned.
            if (!json.isFile) {
                jpg.delete(); return@mapNotNull null
            }
            // Unreadable metadata skips the photo but leaves both files on disk.
            runCatching {
                val meta = gson.fromJson(json.readText(), PendingPhotoMeta::class.java)
                PendingPhoto(jpg, json, meta)
            }.getOrNull()
        }
    }

    fun remove(photo: PendingPhoto) {
        photo.jpg.delete()
        photo.json.delete()
    }
}
