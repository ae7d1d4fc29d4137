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

@RunWith(RobolectricTestRunner::class)
class PageDialogTest {
    @Test
    fun openWebViewShowsThePageWithABackControlThatCloses() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Ui.js(Ui.mainWebView(activity), "openWebView", "https://portal.example/notice")
        val dialog = shadowOf(Ui.dialogWebViews(activity).single())
        assertEquals("https://portal.example/notice", dialog.lastLoadedUrl)
        assertNotNull(dialog.getJavascriptInterface("androids"))
        assertTrue(Ui.shows(activity.getString(R.string.action_back)))

        Ui.click(activity.getString(R.string.action_back))
        assertFalse(Ui.shows(activity.getString(R.string.action_back)))
        assertTrue(Ui.dialogWebViews(activity).isEmpty())
    }
}
