package com.renlalio.anzhuangbao.ui.navigation

import java.net.URLEncoder

object Routes {
    const val HOME = "home"
    const val PDF_VIEW = "pdf_view/{pdfUrl}/{filename}"

    fun pdfView(pdfUrl: String, filename: String): String {
        // Encoding keeps a slash or '?' in the URL or filename from splitting the route into extra
        // segments.
        val encodedUrl = URLEncoder.encode(pdfUrl, "UTF-8")
        val encodedFilename = URLEncoder.encode(filename, "UTF-8")
        return "pdf_view/$encodedUrl/$encodedFilename"
    }
}
