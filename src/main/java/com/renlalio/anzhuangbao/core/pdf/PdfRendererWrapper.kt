/*
 * Holds at most one open PDF: a read-only file descriptor and the PdfRenderer on it. openFile
 * closes anything already open, and close releases both. Until an open succeeds, pageCount is 0
 * and renderPage returns null.
 */
package com.renlalio.anzhuangbao.core.pdf

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import java.io.File

/** One open PDF file on android.graphics.pdf.PdfRenderer. */
class PdfRendererWrapper {
    private var descriptor: ParcelFileDescriptor? = null
    private var renderer: PdfRenderer? = null

    val pageCount: Int
        get() = renderer?.pageCount ?: 0

    fun openFile(context: Context, file: File): Boolean {
        close()
        return try {
            descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
            renderer = PdfRenderer(descriptor!!)
            true
        } catch (e: Exception) {
            // Closing here drops a descriptor that opened before the renderer failed, so the
            // wrapper is left empty.
            close()
            false
        }
    }

    /** Renders the page on white, as large as fits in width x height with its own proportions. */
    fun renderPage(index: Int, width: Int, height: Int): Bitmap? {
        return try {
            renderer?.openPage(index)?.use { page ->
                val scale = minOf(width.toFloat() / page.width, height.toFloat() / page.height)
                // Example: a 600x800 page in a 1200x1200 box gives scale min(2, 1.5) = 1.5, which
                // makes a 900x1200 bitmap.
                val bitmap = Bitmap.createBitmap((page.width * scale).toInt(), (page.height * scale).toInt(), Bitmap.Config.ARGB_8888)
                // The page is drawn over the bitmap's existing pixels, so the bitmap is filled
                // white first.
                bitmap.eraseColor(Color.WHITE)
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                bitmap
            }
        } catch (e: Exception) {
            null
        }
    }

    fun close() {
        renderer?.close()
        renderer = null
        descriptor?.close()
        descriptor = null
    }
}
