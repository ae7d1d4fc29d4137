/*
 * Holds the route strings. pdfView fills both PDF_VIEW placeholders, escaping each so that a/b
 * becomes a%2Fb and stays one path segment.
 */
package com.renlalio.anzhuangbao.ui.navigation

import android.net.Uri

object Routes {
    const val HOME = "home"
    const val PDF_VIEW = "pdf_view/{pdfUrl}/{filename}"

    fun pdfView(pdfUrl: String, filename: String): String {
        val encodedUrl = Uri.encode(pdfUrl)
        val encodedFilename = Uri.encode(filename)
        return "pdf_view/$encodedUrl/$encodedFilename"
    }
}
