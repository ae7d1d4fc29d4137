/*
 * Shares two WebView references; @Volatile makes each write visible to other threads.
 */
package com.renlalio.anzhuangbao.ui.screens.home

import android.webkit.WebView

internal class WebViewRefs {
    @Volatile var main: WebView? = null
    @Volatile var dialog: WebView? = null
}
