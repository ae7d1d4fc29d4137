/*
 * Fetches a URL with one shared OkHttpClient and stores the body as a file in the app's cache
 * directory.
 */
package com.renlalio.anzhuangbao.core.pdf

import android.content.Context
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

object PdfDownloader {
    private val client = OkHttpClient()

    /** Downloads url into the app's cache as filename, off the main thread; null on any failure. */
    suspend fun download(context: Context, url: String, filename: String): File? = withContext(Dispatchers.IO) {
        try {
            // use closes the response on every path, including the early null return for a status
            // outside 200 to 299.
            client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                if (!response.isSuccessful) return@withContext null
                val file = File(context.cacheDir, filename)
                // outputStream replaces any cached file of the same name.
                file.outputStream().use { response.body!!.byteStream().copyTo(it) }
                file
            }
        } catch (e: Exception) {
            // A bad URL, a network error and a failed write all end here as null.
            null
        }
    }
}
