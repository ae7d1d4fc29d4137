/*
 * Wraps an Android WebView for Compose. The factory builds and configures the view once, and the
 * update block reloads it only when the url argument differs from the url stored in a view tag. A
 * custom WebChromeClient moves HTML5 fullscreen video into the activity's decor view and back, and
 * its two callbacks share the shown view and its callback as state. When a callback is supplied,
 * an object exposed to page scripts as "androids" forwards each bridge call to it.
 */
package com.renlalio.anzhuangbao.ui.components

import android.app.Activity
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView

// View tag 键：记录 WebView 当前已请求加载的 URL
private const val TAG_REQUESTED_URL = 0x7F09_0001

/**
 * 通用 WebView 封装，支持：
 *   - JavaScript 交互（启用 viewport + overview，移动端自适应）
 *   - JS Bridge（注入 `androids` 接口，供前端页面调用原生能力）
 *   - 全屏视频（<video> 标签进入全屏时显示控件）
 *   - 双指缩放
 */
@Composable
fun WebViewScreen(
    url: String,
    modifier: Modifier = Modifier,
    jsBridgeCallback: JsBridgeCallback? = null,
    onWebViewCreated: ((WebView) -> Unit)? = null,
) {
    // This is null when the Compose context is not an Activity, and then the fullscreen steps that
    // need the window or orientation are skipped.
    val activity = LocalContext.current as? Activity

    // 允许 Chrome DevTools 远程调试（chrome://inspect/#devices）
    WebView.setWebContentsDebuggingEnabled(true)

    // The factory runs once to create the view. The update block runs after it and again on
    // recomposition, so both paths must agree on which url is already loading.
    AndroidView(
        factory = { ctx ->
            WebView(ctx).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                )

                setBackgroundColor(android.graphics.Color.WHITE)

                settings.apply {
                    javaScriptEnabled = true
                    // 启用 viewport，移动端自适应
                    useWideViewPort = true
                    // With useWideViewPort, pages without a viewport meta tag lay out at desktop
                    // width, and this zooms out so they fit the screen width.
                    loadWithOverviewMode = true
                    setSupportZoom(true)
                    builtInZoomControls = true
                    // Pinch zoom stays enabled while the on-screen zoom buttons are hidden.
                    displayZoomControls = false
                    cacheMode = WebSettings.LOAD_DEFAULT
                    allowFileAccess = true
                    javaScriptCanOpenWindowsAutomatically = true
                    loadsImagesAutomatically = true
                    defaultTextEncodingName = "utf-8"
                    domStorageEnabled = true
                    // 允许 <video> 标签自动播放（无需用户手势）
                    mediaPlaybackRequiresUserGesture = false
                    allowContentAccess = true
                    // 不允许 HTTPS 页面加载 HTTP 资源（混合内容）
                    mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
                }

                webViewClient = object : WebViewClient() {
                    // Returning false makes the WebView load every navigation itself, including
                    // link clicks, instead of handing it to another app.
                    override fun shouldOverrideUrlLoading(
                        view: WebView?,
                        request: android.webkit.WebResourceRequest?,
                    ) = false
                }

                // WebChromeClient：处理 HTML5 视频全屏
                webChromeClient = object : WebChromeClient() {
                    // The shown view and its callback are non-null exactly while fullscreen
                    // content is displayed. Both handlers test this to avoid adding the view twice
                    // or removing nothing.
                    private var customView: android.view.View? = null
                    private var customViewCallback: CustomViewCallback? = null

                    override fun onShowCustomView(
                        view: android.view.View?,
                        callback: CustomViewCallback?,
                    ) {
                        // A second show request while one is already displayed is declined at once
                        // through its own callback.
                        if (customView != null) {
                            callback?.onCustomViewHidden()
                            return
                        }
                        customView = view
                        customViewCallback = callback
                        // 隐藏 WebView，显示全屏视频
                        this@apply.visibility = android.view.View.GONE
                        // The view is attached only when the decor view is a FrameLayout;
                        // otherwise it is stored but never shown.
                        activity?.window?.decorView?.let { decor ->
                            (decor as? android.widget.FrameLayout)?.addView(
                                customView,
                                android.widget.FrameLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                ),
                            )
                        }
                        activity?.requestedOrientation =
                            android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    }

                    override fun onHideCustomView() {
                        if (customView == null) return
                        // Exit always requests portrait, whatever orientation was requested before
                        // entering fullscreen.
                        activity?.requestedOrientation =
                            android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                        activity?.window?.decorView?.let { decor ->
                            (decor as? android.widget.FrameLayout)?.removeView(customView)
                        }
                        customView = null
                        // The WebView is notified that the fullscreen view is gone, so the page's
                        // media can leave fullscreen.
                        customViewCallback?.onCustomViewHidden()
                        customViewCallback = null
                        // 恢复 WebView 可见
                        this@apply.visibility = android.view.View.VISIBLE
                    }
                }

                // 注入 JS Bridge（androids 接口）
                if (jsBridgeCallback != null) {
                    // Registered before loadUrl so the first page already sees the interface. Only
                    // methods marked @JavascriptInterface are callable from scripts.
                    addJavascriptInterface(object {
                        // WebView invokes bridge methods on a background thread, not the main
                        // thread, so implementations that touch UI must switch threads themselves.
                        @JavascriptInterface
                        fun startHomeScan() {
                            jsBridgeCallback.startHomeScan()
                        }

                        @JavascriptInterface
                        fun startInspectionScan() {
                            jsBridgeCallback.startInspectionScan()
                        }

                        // Takes a message from the page but routes to the same handler as
                        // startHomeScan.
                        @JavascriptInterface
                        fun startScan(msg: String) {
                            jsBridgeCallback.startHomeScan()
                        }

                        @JavascriptInterface
                        fun openImageView(url: String) {
                            jsBridgeCallback.openImageView(url)
                        }

                        @JavascriptInterface
                        fun openWebView(url: String) {
                            jsBridgeCallback.openWebView(url)
                        }

                        @JavascriptInterface
                        fun openPdf(filename: String) {
                            jsBridgeCallback.openPdf(filename)
                        }

                        @JavascriptInterface
                        fun exportExcel(content: String, filename: String) {
                            jsBridgeCallback.exportExcel(content, filename)
                        }

                        @JavascriptInterface
                        fun setLanguage(lang: String) {
                            jsBridgeCallback.setLanguage(lang)
                        }

                        @JavascriptInterface
                        fun downloadImage(url: String) {
                            jsBridgeCallback.downloadImage(url)
                        }
                    }, "androids")
                }

                onWebViewCreated?.invoke(this)
                // Storing the url before loadUrl means the first update call sees a match and
                // skips loading the same page a second time.
                setTag(TAG_REQUESTED_URL, url)
                loadUrl(url)
            }
        },
        modifier = modifier,
        update = { webView ->
            val requestedUrl = webView.getTag(TAG_REQUESTED_URL) as? String
            if (requestedUrl != url) {
                // For example, if url changes from A to B, the tag holds A, so it becomes B and B
                // loads; a later recomposition with B again loads nothing.
                webView.setTag(TAG_REQUESTED_URL, url)
                webView.loadUrl(url)
            }
        },
    )
}
