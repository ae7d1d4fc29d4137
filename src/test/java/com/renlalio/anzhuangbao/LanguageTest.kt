/*
 * Runs the main activity under a Chinese locale. It checks that a language the page picks takes
 * effect at once and survives a fresh start.
 */
package com.renlalio.anzhuangbao

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "zh-rCN")
class LanguageTest {
    @Test
    fun englishChosenByThePageShowsAfterRecreationAndOnTheNextStart() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = Ui.mainWebView(controller.get())
        val page = shadowOf(main).lastLoadedUrl
        Ui.js(main, "openImageView", "https://portal.example/a.png")
        Ui.longPressImage()
        assertTrue(Ui.shows("下载图片"))

        Ui.js(main, "setLanguage", "en")
        // After setLanguage, the controller's activity must show the English label and the same
        // page as before.
        val recreated = controller.get()
        Ui.longPressImage()
        assertTrue(Ui.shows("Download image"))
        assertEquals(page, shadowOf(Ui.mainWebView(recreated)).lastLoadedUrl)

        // A fresh activity reads the stored tag in attachBaseContext, so its strings come out in
        // English too.
        val next = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals("Download image", next.getString(R.string.action_download))
    }
}
