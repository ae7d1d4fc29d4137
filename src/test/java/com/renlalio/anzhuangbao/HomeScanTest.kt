/*
 * Robolectric tests of the scan calls the main page makes. startHomeScan loads the guide for the
 * code, startInspectionScan hands the text back to the page that asked, and a cancel leaves the
 * page as it was.
 */
package com.renlalio.anzhuangbao

import android.app.Activity
import android.content.Intent
import com.google.zxing.client.android.Intents
import com.journeyapps.barcodescanner.CaptureActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeScanTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val main = Ui.mainWebView(activity)

    /** Answers the scanner that the page started: the read text, or a cancel for null. */
    private fun scannerReturns(text: String?) {
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(CaptureActivity::class.java.name, started.intent.component?.className)
        // A null text becomes RESULT_CANCELED with no data, as the scanner reports a cancel.
        val result = if (text == null) Activity.RESULT_CANCELED else Activity.RESULT_OK
        shadowOf(activity).receiveResult(started.intent, result, text?.let { Intent().putExtra(Intents.Scan.RESULT, it) })
        Ui.idle()
    }

    @Test
    fun homeScanLoadsTheGuideOfTheCode() {
        Ui.js(main, "startHomeScan")
        scannerReturns("A&B 1")
        val url = shadowOf(main).lastLoadedUrl
        // The code is query-encoded, with & as %26 and the space as +, and a numeric t parameter
        // follows. The URL doubles as the failure message.
        assertTrue(url, url.matches(Regex("""https://guide\.example/installGuide/v2\?qrcode=A%26B\+1&t=\d+""")))
    }

    @Test
    fun inspectionResultGoesToTheOpenPageDialogElseToTheMainPage() {
        Ui.js(main, "openWebView", "https://portal.example/inspection")
        val dialog = Ui.dialogWebViews(activity).single()
        Ui.js(dialog, "startInspectionScan")
        scannerReturns("ab\"c")
        // The text reaches the dialog's page as a JavaScript string literal with its quote
        // escaped. It goes through an optional call, so a page without the handler raises no
        // error.
        assertEquals("window.onInspectionScanResult?.(\"ab\\\"c\")", shadowOf(dialog).lastEvaluatedJavascript)

        // With the dialog closed, the same scan answers the main page.
        Ui.click(activity.getString(R.string.action_back))
        Ui.js(main, "startInspectionScan")
        scannerReturns("x")
        assertEquals("window.onInspectionScanResult?.(\"x\")", shadowOf(main).lastEvaluatedJavascript)
    }

    @Test
    fun cancelClosesTheScannerAndKeepsThePage() {
        Ui.js(main, "startScan", "")
        scannerReturns(null)
        assertEquals("https://portal.example/installGuide/v2", shadowOf(main).lastLoadedUrl)
        Ui.js(main, "startHomeScan")
        scannerReturns(null)
    }
}
