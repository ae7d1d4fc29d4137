/*
 * Robolectric tests of the Compose PDF screen. openPdf replaces the home WebView with it, and the
 * page buttons step through pages and turn disabled at each end. A recreated screen keeps its page
 * without a second download, and a failed download ends with no pages. showPdf sets the screen as
 * the activity's content directly, and counts it ready once the title shows and no progress node
 * is left.
 */
package com.renlalio.anzhuangbao

import android.webkit.WebView
import androidx.activity.compose.setContent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.navigation.compose.rememberNavController
import com.renlalio.anzhuangbao.ui.screens.pdf.PdfViewScreen
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PdfScreenTest {
    private val server = MockWebServer()
    private val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    /**
     * A getter, so after controller.recreate() it returns the new activity.
     */
    private val activity get() = controller.get()

    @After
    fun stop() = server.shutdown()

    /**
     * A button counts as disabled when its semantics carry the Disabled property.
     */
    private fun disabled(label: String) = SemanticsProperties.Disabled in Ui.find(label)!!.config

    private fun showPdf(reply: MockResponse) {
        server.enqueue(reply)
        val url = server.url("/getpdf/manual.pdf").toString()
        activity.setContent { PdfViewScreen(rememberNavController(), url, "manual.pdf") }
        Ui.waitUntil("the load to end") {
            Ui.shows("manual.pdf") && Ui.nodes().none { SemanticsProperties.ProgressBarRangeInfo in it.config }
        }
    }

    @Test
    fun openPdfShowsThePortalFileAndBackReturnsHome() {
        Ui.js(Ui.mainWebView(activity), "openPdf", "a b+c.pdf")
        // Two spaces separate the name from the page. With nothing loaded, the count reads 1 / 0.
        Ui.waitUntil("the PDF screen") { Ui.shows("a b+c.pdf  1 / 0") && Ui.views(WebView::class.java).isEmpty() }

        Ui.click("返回")
        Ui.waitUntil("Home") { !Ui.shows("a b+c.pdf") }
        assertEquals(1, Ui.views(WebView::class.java).size)
    }

    @Test
    fun pagesStepFromFirstToLast() {
        showPdf(Ui.pdf(3))
        assertTrue(Ui.shows("manual.pdf  1 / 3"))
        assertTrue(Ui.shows(activity.getString(R.string.pdf_page)))
        assertTrue(disabled("上一页"))

        Ui.click("下一页")
        assertTrue(Ui.shows("manual.pdf  2 / 3"))
        Ui.click("下一页")
        assertTrue(Ui.shows("manual.pdf  3 / 3"))
        assertTrue(disabled("下一页"))
        assertFalse(disabled("上一页"))
    }

    @Test
    fun aRecreatedScreenKeepsThePage() {
        showPdf(Ui.pdf(3))
        Ui.click("下一页")
        controller.recreate()
        showPdf(Ui.pdf(3))
        assertTrue(Ui.shows("manual.pdf  2 / 3"))
        // One request across both showPdf calls means the recreated screen reused the first
        // download.
        assertEquals(1, server.requestCount)
    }

    @Test
    fun aMissingFileEndsLoadingWithNoPages() {
        showPdf(MockResponse().setResponseCode(404))
        assertTrue(Ui.shows("manual.pdf  1 / 0"))
    }
}
