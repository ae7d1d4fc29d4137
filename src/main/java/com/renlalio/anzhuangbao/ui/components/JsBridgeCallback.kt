package com.renlalio.anzhuangbao.ui.components

/**
 * JS Bridge 回调接口，将 WebView 中的 androids.xxx() 调用转交给实现方处理。
 * 注入方通过实现此接口响应扫码、打开页面等操作。
 */
interface JsBridgeCallback {
    /** androids.startHomeScan() / startScan() — 扫码 */
    fun startHomeScan()
    /** androids.startInspectionScan() — 巡检扫码 */
    fun startInspectionScan()
    /** androids.openImageView(url) — 预览大图 */
    fun openImageView(url: String)
    /** androids.openWebView(url) — 打开网页 */
    fun openWebView(url: String)
    /** androids.openPdf(filename) — 打开 PDF 文件 */
    fun openPdf(filename: String)
    /** androids.exportExcel(content, filename) — 导出 Excel */
    fun exportExcel(content: String, filename: String)
    /** androids.setLanguage(lang) — 设置语言 */
    fun setLanguage(lang: String) {}
    /** androids.downloadImage(url) — 下载图片 */
    fun downloadImage(url: String)
}
