/*
 * Robolectric tests of the image dialog that openImageView opens. A long press offers a download,
 * a saved image reports where it went, a failed load saves nothing, and the back key closes the
 * dialog.
 */
package com.renlalio.anzhuangbao

import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ImageDialogTest {
    private val server = MockWebServer()
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val savedTitle = activity.getString(R.string.file_saved_title)

    @After
    fun stop() = server.shutdown()

    private fun openImage(reply: MockResponse) {
        // A dispatcher answers every request with the same reply. Unlike one enqueued response,
        // that serves both the display and the later download.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = reply
        }
        Ui.js(Ui.mainWebView(activity), "openImageView", server.url("/part.png").toString())
        Ui.waitUntil("the image request") { server.requestCount > 0 }
    }

    private fun longPressAndDownload() {
        Ui.longPressImage()
        Ui.click(activity.getString(R.string.action_download))
    }

    @Test
    fun downloadFromTheLongPressCardShowsWhereTheImageWasSaved() {
        openImage(Ui.png())
        longPressAndDownload()
        Ui.waitUntil("the saved-file dialog") { Ui.shows(savedTitle) }
        // The reported path must sit under Pictures/InstallAssistant, with a name that starts with
        // IMG_.
        assertTrue(Ui.shows("Pictures/InstallAssistant/IMG_"))
        Ui.click(activity.getString(R.string.action_ok))
        assertFalse(Ui.shows(savedTitle))
    }

    @Test
    fun anImageThatFailsToLoadShowsNoSavedFileDialog() {
        openImage(MockResponse().setResponseCode(404))
        longPressAndDownload()
        // A second request shows that the download reached the server after the display's own 404.
        Ui.waitUntil("the download's request") { server.requestCount >= 2 }
        repeat(20) { Ui.idle(); Thread.sleep(10) }
        assertFalse(Ui.shows(savedTitle))
    }

    @Test
    fun backKeyClosesTheImageDialog() {
        openImage(Ui.png())
        Ui.pressBack(ShadowDialog.getLatestDialog())
        assertTrue(Ui.imageNodes().isEmpty())
    }
}
