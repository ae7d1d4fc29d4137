/*
 * Saves a base64 payload as a named file in the shared Downloads folder and reports a path for it.
 * Decoding comes first, so data that does not decode fails before anything is written. After that,
 * the API level picks the write path.
 */
package com.renlalio.anzhuangbao.core.util

import android.content.ContentValues
import android.content.Context
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Base64
import java.io.File

object FileExporter {

    /**
     * Decodes the base64 data and writes it as filename into the public Downloads folder: through
     * MediaStore on Android 10 and later, as a plain file below that. Returns the path shown to the
     * user, or null when the data is no base64 or the write fails.
     */
    fun saveBase64ToDownloads(context: Context, base64Data: String, filename: String, mimeType: String): String? {
        return try {
            val bytes = Base64.decode(base64Data, Base64.DEFAULT)
            val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), filename)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val values = ContentValues().apply {
                    put(MediaStore.Downloads.DISPLAY_NAME, filename)
                    put(MediaStore.Downloads.MIME_TYPE, mimeType)
                    put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS)
                }
                val resolver = context.contentResolver
                // If insert gives a null Uri or openOutputStream gives a null stream, the method
                // returns null and reports no path.
                val uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values) ?: return null
                resolver.openOutputStream(uri)?.use { it.write(bytes) } ?: return null
            } else {
                // mkdirs covers a Downloads folder that does not exist yet, and writeBytes
                // replaces any file of that name.
                file.parentFile?.mkdirs()
                file.writeBytes(bytes)
            }
            // Both branches report the same path, built from the Downloads directory and the
            // filename.
            file.absolutePath
        } catch (e: Exception) {
            null
        }
    }
}
