/*
 * Waits for downloadImage, then posts the outcome to the handler's thread. A non-null path goes
 * into savedFilePath for observers, and a null result shows the failure toast.
 */
package com.renlalio.anzhuangbao.ui.screens.home

import android.content.Context
import android.os.Handler
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.renlalio.anzhuangbao.R

internal suspend fun downloadImageAndShow(context: Context, url: String, mainHandler: Handler, savedFilePath: MutableState<String?>) {
    val path = downloadImage(context, url)
    mainHandler.post {
        if (path != null) {
            savedFilePath.value = path
        } else {
            Toast.makeText(context, context.getString(R.string.home_download_fail), Toast.LENGTH_SHORT).show()
        }
    }
}
