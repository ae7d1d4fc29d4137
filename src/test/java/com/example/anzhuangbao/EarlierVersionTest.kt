/*
 * Robolectric tests of a WebView main screen. A scan starts as soon as the activity starts, and
 * the page's androids interface opens image and PDF screens. The PDF screen downloads into the
 * public Downloads folder only when it holds the storage permissions. Each test gets a fresh
 * MainActivity and a fresh MockWebServer.
 */
package com.example.anzhuangbao

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Environment
import android.view.MotionEvent
import android.webkit.WebView
import com.github.chrisbanes.photoview.PhotoView
import com.google.zxing.client.android.Intents
import com.journeyapps.barcodescanner.CaptureActivity
import com.renlalio.anzhuangbao.Ui
import java.io.File
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class EarlierVersionTest {
    private val server = MockWebServer()
    private val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val web = main.findViewById<WebView>(R.id.wv_webview)
    /**
     * This is the base of the first URL the page loads, and the scanned code is appended right
     * after qrcode=.
     */
    private val portal = "https://portal.example/installGuide3?qrcode="
    /**
     * The PDF screen must request exactly this array, in this order, because the permission test
     * compares it element by element.
     */
    private val permissions = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        "android.permission.DOWNLOAD_WITHOUT_NOTIFICATION",
    )

    @After
    fun stop() = server.shutdown()

    private fun scannerReturns(resultCode: Int, data: Intent?) {
        // Fails unless the activity started zxing's CaptureActivity for a result. It then answers
        // that request with the given code and data.
        val started = shadowOf(main).nextStartedActivityForResult
        assertEquals(CaptureActivity::class.java.name, started.intent.component?.className)
        shadowOf(main).receiveResult(started.intent, resultCode, data)
        Ui.idle()
    }

    /** What the page's call started, past the scan that the start opened. */
    private fun startedBy(method: String, arg: String): Intent {
        shadowOf(main).clearNextStartedActivities()
        Ui.js(web, method, arg)
        return shadowOf(main).nextStartedActivity
    }

    private fun pdfScreen(filename: String) = Robolectric.buildActivity(
        PdfView2Activity::class.java,
        Intent().putExtra("pdfurl", server.url("/getpdf/a.pdf").toString()).putExtra("filename", filename),
    ).setup().get()

    private fun downloads() = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)

    @Test
    fun mainScansAtOnceAndLoadsTheGuideOfTheCode() {
        assertEquals(portal, shadowOf(web).lastLoadedUrl)
        assertSame(main, shadowOf(web).getJavascriptInterface("androids"))
        // The scanned text, here X1, travels in the extra that zxing uses for its result.
        scannerReturns(Activity.RESULT_OK, Intent().putExtra(Intents.Scan.RESULT, "X1"))
        assertEquals(portal + "X1", shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun aScanWithoutTextShowsScanFailureAndACancelChangesNothing() {
        // An OK result with no text must show the scan_failure toast. Cancelling the second scan
        // must add no toast and keep the page.
        scannerReturns(Activity.RESULT_OK, Intent())
        assertEquals(main.getString(R.string.scan_failure), ShadowToast.getTextOfLatestToast())
        Ui.js(web, "startScan", "")
        scannerReturns(Activity.RESULT_CANCELED, null)
        assertEquals(1, ShadowToast.shownToastCount())
        assertEquals(portal, shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun imageViewShowsTheServedImageAndATapCloses() {
        server.enqueue(Ui.png())
        val url = server.url("/part.png").toString()
        val intent = startedBy("openImageView", url)
        assertEquals(url, intent.getStringExtra("url"))
        val screen = Robolectric.buildActivity(ImageViewActivity::class.java, intent).setup().get()
        val photo = screen.findViewById<PhotoView>(R.id.photo_view)
        Ui.waitUntil("the image") { photo.drawable != null }
        // A down and an up at the same point, 50 ms apart, form a tap, and that tap must finish
        // the screen.
        photo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        photo.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 5f, 5f, 0))
        assertTrue(screen.isFinishing)
    }

    @Test
    fun openPdfStartsThePdfScreenWithTheFileOfThePortal() {
        // The page passes only a filename, and the screen's URL is that name under the portal's
        // getpdf path.
        val intent = startedBy("openPdf", "a.pdf")
        assertEquals(PdfView2Activity::class.java.name, intent.component?.className)
        assertEquals("https://portal.example/getpdf/a.pdf", intent.getStringExtra("pdfurl"))
        assertEquals("a.pdf", intent.getStringExtra("filename"))
    }

    @Test
    fun withThePermissionsThePdfIsDownloadedAndShown() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*permissions)
        server.enqueue(Ui.pdf(3))
        val screen = pdfScreen("a.pdf")
        // The title carries the filename, then the current page over the page count, so this shows
        // the first of 3 pages loaded.
        Ui.waitUntil("the document") { screen.title == "a.pdf 1 / 3" }
        assertTrue(File(downloads(), "a.pdf").length() > 0)
    }

    @Test
    fun withoutThePermissionsItAsksAndDownloadsOnceGranted() {
        server.enqueue(Ui.pdf(2))
        val screen = pdfScreen("a.pdf")
        // Without the grants, the screen must request the permissions and fetch nothing. Once
        // granted and given the result, it downloads and shows page 1 of 2.
        val request = shadowOf(screen).lastRequestedPermission
        assertArrayEquals(permissions, request.requestedPermissions)
        assertEquals(0, server.requestCount)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*permissions)
        screen.onRequestPermissionsResult(request.requestCode, permissions, IntArray(3) { PackageManager.PERMISSION_GRANTED })
        Ui.waitUntil("the document") { screen.title == "a.pdf 1 / 2" }
    }

    @Test
    fun aFilenameOutsideDownloadsWritesNothing() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*permissions)
        // This filename climbs one level above Downloads. The screen must neither request the PDF
        // nor write x.pdf into the parent folder.
        pdfScreen("../x.pdf")
        repeat(20) { Ui.idle(); Thread.sleep(10) }
        assertEquals(0, server.requestCount)
        assertFalse(File(downloads().parentFile, "x.pdf").exists())
    }
}
