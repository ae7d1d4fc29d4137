/*
 * Runs downloadImage, ignoring its result and any Exception it throws.
 */
package com.renlalio.anzhuangbao.ui.screens.home

import android.content.Context

internal suspend fun downloadImageSilently(context: Context, url: String) {
    try { downloadImage(context, url) } catch (_: Exception) {}
}
