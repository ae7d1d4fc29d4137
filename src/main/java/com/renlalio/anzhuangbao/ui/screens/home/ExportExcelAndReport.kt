/*
 * Writes an xlsx export, handed over as base64, into Downloads and reports the outcome. The decode
 * and write run on the caller's coroutine. Only the reaction to the outcome is posted.
 */
package com.renlalio.anzhuangbao.ui.screens.home

import android.content.Context
import android.os.Handler
import android.widget.Toast
import com.renlalio.anzhuangbao.R
import com.renlalio.anzhuangbao.core.util.FileExporter

internal suspend fun exportExcelAndReport(context: Context, base64Content: String, filename: String, mainHandler: Handler, onSaved: (String) -> Unit) {
    // This writes the decoded base64 as an xlsx file to Downloads. A null return means the save
    // failed.
    val savedPath = FileExporter.saveBase64ToDownloads(
        context = context,
        base64Data = base64Content,
        filename = filename,
        mimeType = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
    )
    // The Compose state and the toast are only touched from mainHandler's thread, not the
    // suspending caller's.
    mainHandler.post {
        if (savedPath != null) {
            onSaved(savedPath)
        } else {
            // home_save_fail covers both data that does not decode and a failed write, since
            // saveBase64ToDownloads returns null for both.
            Toast.makeText(context, context.getString(R.string.home_save_fail), Toast.LENGTH_SHORT).show()
        }
    }
}
