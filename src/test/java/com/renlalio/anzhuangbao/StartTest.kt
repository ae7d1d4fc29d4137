package com.renlalio.anzhuangbao

import org.junit.Assert.assertEquals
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
        assertTrue(activity.application is App)
        val web = shadowOf(Ui.mainWebView(activity))
        assertEquals("https://portal.example/installGuide/v2", web.lastLoadedUrl)
        assertNotNull(web.getJavascriptInterface("androids"))
    }
}
