/*
 * Hosts the web portal in a WebView and links it to native screens. The page first opens the
 * install-guide path with an empty qrcode and a scan starts at once; each successful scan reloads
 * that path with the encoded scan data. Page JavaScript reaches the activity through the
 * "androids" object to scan again, open an image in ImageViewActivity or open a PDF in
 * PdfView2Activity. The bridge is added in onCreate and removed in onDestroy.
 */
package com.example.anzhuangbao

import android.content.Intent
import android.os.Bundle
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.example.anzhuangbao.com.mpaas.aar.demo.custom.ScanHelper
import java.net.URLEncoder

class MainActivity : AppCompatActivity() {
    /**
     * Set in onCreate and read by the scan callback and onDestroy, both of which assume onCreate
     * has already run.
     */
    private var webview: WebView? = null //WebView
    private val baseUrl = "https://portal.example/" // 系统URL

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        webview = findViewById<WebView>(R.id.wv_webview)
        webview!!.loadUrl(baseUrl + "installGuide3?qrcode=")
        val webClient: WebViewClient = object : WebViewClient() {
            // Returning false lets the WebView load every link itself instead of handing it to
            // another app.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                // 不拦截
                return false
            }
        }
        val webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                // The activity title follows the title of whatever page is loaded.
                this@MainActivity.setTitle(title)
            }
        }

        webview!!.setWebViewClient(webClient)
        webview!!.setWebChromeClient(webChromeClient)
        setupWebviewSetting(webview!!)
        // Page script can call only the methods marked @JavascriptInterface, as
        // window.androids.<name>, and the WebView invokes them on a background thread rather than
        // the UI thread.
        webview!!.addJavascriptInterface(this, "androids") // Js 调用Android方法, 供页面JS方法调用
        scanWithCustomUI()
    }

    /**
     * js调用扫描
     *
     * @param msg 消息
     */
    @JavascriptInterface
    fun startScan(msg: String) {
        scanWithCustomUI()
    }

    /**
     * js查看图片
     *
     * @param url 地址
     */
    @JavascriptInterface
    fun openImageView(url: String) {
        val intent = Intent(this, ImageViewActivity::class.java)
        // The URL goes unchanged into the "url" extra that ImageViewActivity reads.
        intent.putExtra("url", url)
        startActivity(intent)
    }

    /**
     * js查看pdf
     *
     * @param filename 文件名
     */
    @JavascriptInterface
    fun openPdf(filename: String) {
        // The filename is appended unencoded: for "a.pdf" the download URL is the base URL plus
        // "getpdf/a.pdf". The same name titles the viewer and names the saved file.
        val urlstr = baseUrl + "getpdf/" + filename
        val intent = Intent(this, PdfView2Activity::class.java)
        intent.putExtra("pdfurl", urlstr) //要加载的pdf的链接
        intent.putExtra("filename", filename) //pdf加载后显示的名字
        startActivity(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        webview!!.removeJavascriptInterface("androids")
    }

    /**
     * webview 设置
     *
     * @param webview webview
     */
    private fun setupWebviewSetting(webview: WebView) {
        val webSettings = webview.getSettings()
        webSettings.setJavaScriptEnabled(true) // 设置支持JS
        webSettings.setUseWideViewPort(true) // 设置大符合模式
        webSettings.setLoadWithOverviewMode(true) // 设置缩放以适屏
        webSettings.setSupportZoom(true) // 设置支持放大缩小
        webSettings.setBuiltInZoomControls(true) // 设置缩放控件 (是否展示缩放操作手势)
        webSettings.setDisplayZoomControls(false) // 隐藏缩放控件
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT) // 设置缓存模式
        webSettings.setAllowFileAccess(true) // true 可以访问文件，false 不可以访问文件
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true) //设置javascript可以打开windows
        webSettings.setLoadsImagesAutomatically(true) // true 自动加载图片
        webSettings.setDefaultTextEncodingName("utf-8") // 设置默认编码方式
    }

    /**
     * 自定义UI定制
     */
    private fun scanWithCustomUI() {
        ScanHelper.getInstance().scan(this, object : ScanHelper.ScanCallback {
            override fun onScanResult(isProcessed: Boolean, result: Intent?) {
                // An unprocessed result ends here with no message; only a processed result without
                // data shows the failure toast.
                if (!isProcessed) {
                    return
                }
                if (result == null || result.getData() == null) {
                    Toast.makeText(this@MainActivity, R.string.scan_failure, Toast.LENGTH_SHORT).show()
                    return
                }
                // The scan data is form-encoded before it goes into the query, so a scanned
                // "x=1&y" becomes qrcode=x%3D1%26y and cannot add parameters of its own.
                val urlstr = baseUrl + "installGuide3?qrcode=" + URLEncoder.encode(result.getData().toString(), "UTF-8")
                println(urlstr)
                webview!!.loadUrl(urlstr)
            }
        })
    }
}
