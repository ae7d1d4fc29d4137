/*
 * Robolectric tests of the page dialog that openWebView shows. It loads the given URL with an
 * androids interface and a back control. It closes either from that control or from the back key
 * once its history runs out.
 */
package com.renlalio.anzhuangbao

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PageDialogTest {
    @Test
    fun openWebViewShowsThePageWithABackControlThatCloses() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Ui.js(Ui.mainWebView(activity), "openWebView", "https://portal.example/notice")
        val dialog = shadowOf(Ui.dialogWebViews(activity).single())
        assertEquals("https://portal.example/notice", dialog.lastLoadedUrl)
        // The dialog's page gets its own androids interface, so it can call the app just as the
        // main page does.
        assertNotNull(dialog.getJavascriptInterface("androids"))
        assertTrue(Ui.shows(activity.getString(R.string.action_back)))

        Ui.click(activity.getString(R.string.action_back))
        assertFalse(Ui.shows(activity.getString(R.string.action_back)))
        assertTrue(Ui.dialogWebViews(activity).isEmpty())
    }

    @Test
    fun backKeyUnwindsThePagesHistoryBeforeClosing() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Ui.js(Ui.mainWebView(activity), "openWebView", "https://portal.example/notice")
        val web = Ui.dialogWebViews(activity).single()
        // Two history entries let the first back press go back one page. Only the second press,
        // with no history left, closes the dialog.
        shadowOf(web).pushEntryToHistory("https://portal.example/notice")
        shadowOf(web).pushEntryToHistory("https://portal.example/notice/2")
        val dialog = ShadowDialog.getLatestDialog()

        Ui.pressBack(dialog)
        assertEquals("https://portal.example/notice", web.url)
        assertTrue(Ui.shows(activity.getString(R.string.action_back)))
        Ui.pressBack(dialog)
        assertTrue(Ui.dialogWebViews(activity).isEmpty())
    }
}
