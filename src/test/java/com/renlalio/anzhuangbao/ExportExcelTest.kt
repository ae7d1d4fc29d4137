/*
 * Robolectric tests of the page's exportExcel call. Valid base64 must reach the Downloads
 * MediaStore stream and show the saved-file dialog with its path. Data that does not decode must
 * show the save-failure toast and no dialog.
 */
package com.renlalio.anzhuangbao

import android.net.Uri
import android.provider.MediaStore
import android.util.Base64
import java.io.ByteArrayOutputStream
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ExportExcelTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val savedTitle = activity.getString(R.string.file_saved_title)

    @Test
    fun base64IsWrittenToDownloadsAndThePathShown() {
        val bytes = byteArrayOf(0x50, 0x4b, 3, 4, 20, 0)
        val store = ByteArrayOutputStream()
        // Bytes written to the Downloads row with id 1 land in store, where the last assertion
        // compares them with the input.
        shadowOf(activity.contentResolver).registerOutputStream(Uri.withAppendedPath(MediaStore.Downloads.EXTERNAL_CONTENT_URI, "1"), store)
        Ui.js(Ui.mainWebView(activity), "exportExcel", Base64.encodeToString(bytes, Base64.NO_WRAP), "report.xlsx")
        Ui.waitUntil("the saved-file dialog") { Ui.shows(savedTitle) }
        // The dialog's text must end with the Download folder and the filename.
        assertTrue(Ui.nodes().any { Ui.label(it).endsWith("Download/report.xlsx") })
        assertArrayEquals(bytes, store.toByteArray())
    }

    @Test
    fun dataThatIsNoBase64ShowsTheFailureToast() {
        Ui.js(Ui.mainWebView(activity), "exportExcel", "not base64", "report.xlsx")
        Ui.waitUntil("a toast") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(activity.getString(R.string.home_save_fail), ShadowToast.getTextOfLatestToast())
        assertFalse(Ui.shows(savedTitle))
    }
}
