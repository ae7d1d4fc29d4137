/*
 * Robolectric tests of the app's start and of back handling on the home WebView. Each test builds
 * MainActivity through setup(), so it is resumed before any check.
 */
package com.renlalio.anzhuangbao

import android.webkit.WebSettings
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
class StartTest {
    @Test
    fun mainActivityStartsWithTheHiltAppAndHomeLoadsThePortal() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Ui.idle()
        // The application must be the Hilt App class. The main WebView must load the portal guide,
        // expose androids and never allow mixed content.
        assertTrue(activity.application is App)
        val web = shadowOf(Ui.mainWebView(activity))
        assertEquals("https://portal.example/installGuide/v2", web.lastLoadedUrl)
        assertNotNull(web.getJavascriptInterface("androids"))
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, Ui.mainWebView(activity).settings.mixedContentMode)
    }

    @Test
    fun backGoesBackInThePortalBeforeLeaving() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val web = Ui.mainWebView(activity)
        // A link followed in the page adds to its history without recomposing Home.
        shadowOf(web).pushEntryToHistory("https://portal.example/installGuide/v2")
        shadowOf(web).pushEntryToHistory("https://portal.example/installGuide/v2/step")

        // The first back press must only step the WebView back and keep the activity. The second,
        // with no history left, must finish it.
        activity.onBackPressedDispatcher.onBackPressed()
        Ui.idle()
        assertEquals("https://portal.example/installGuide/v2", web.url)
        assertFalse(activity.isFinishing)

        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
