/*
 * Builds served replies (a PNG, a PDF of blank pages) for MockWebServer and drives a Robolectric
 * app. It finds views across every attached window through WindowManagerGlobal and gathers Compose
 * semantics nodes from each ViewRootForTest. It matches those nodes by text or content description
 * and fires their click and long-click actions. Each action ends in idle(), which runs the main
 * looper forward so the UI settles before the next check. waitUntil repeats idle() for work that
 * finishes off the main thread.
 */
package com.renlalio.anzhuangbao

import android.app.Activity
import android.app.Dialog
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.webkit.WebView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.time.Duration
import javax.imageio.ImageIO
import okhttp3.mockwebserver.MockResponse
import okio.Buffer
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.robolectric.Shadows.shadowOf

/** Drives the app as a person would under Robolectric: the windows it shows, their texts and clicks, the page's bridge. */
object Ui {
    /** A small PNG image, as a served reply. */
    fun png(): MockResponse {
        // A 4 by 3 RGB image, all black since a new BufferedImage starts zeroed, encoded as PNG in
        // memory.
        val bytes = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", it) }
        return MockResponse().setHeader("Content-Type", "image/png").setBody(Buffer().write(bytes.toByteArray()))
    }

    /** A PDF of blank pages, as a served reply. */
    fun pdf(pages: Int): MockResponse = PDDocument().use { document ->
        repeat(pages) { document.addPage(PDPage()) }
        // document.save writes into the stream given through the bound reference, and use closes
        // the document once the bytes are taken.
        MockResponse().setBody(Buffer().write(ByteArrayOutputStream().also(document::save).toByteArray()))
    }

    /**
     * Five 20 ms steps move the looper clock on by 100 ms, running posted and delayed tasks that
     * fall due in that span.
     */
    fun idle() = repeat(5) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) }

    fun waitUntil(what: String, done: () -> Boolean) {
        // The 15 s limit is wall-clock time; the 10 ms sleep gives background threads real time
        // between idles.
        val end = System.currentTimeMillis() + 15_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            idle()
            Thread.sleep(10)
        }
    }

    fun <T : Any> views(type: Class<T>, root: View? = null): List<T> {
        // Depth-first, parent before children; a view that matches is kept and its children are
        // still searched.
        fun walk(view: View): List<T> = listOfNotNull(type.takeIf { it.isInstance(view) }?.cast(view)) +
            ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { walk(group.getChildAt(it)) } } ?: emptyList())
        // With no root, the root view of every attached window is searched, dialogs included.
        return (root?.let(::listOf) ?: WindowManagerGlobal.getInstance().windowViews).flatMap(::walk)
    }

    /**
     * single() fails unless the activity's window holds exactly one WebView.
     */
    fun mainWebView(activity: Activity): WebView = views(WebView::class.java, activity.window.decorView).single()

    /** The WebViews outside the activity's own window: the page dialog's. */
    fun dialogWebViews(activity: Activity) = views(WebView::class.java) - mainWebView(activity)

    /** Calls androids.method(args) as the page would. */
    fun js(webView: WebView, method: String, vararg args: String) {
        val bridge = shadowOf(webView).getJavascriptInterface("androids")
        // Takes the first public method with that name, so overloads are not told apart, and the
        // String args must fit its parameters.
        bridge.javaClass.methods.first { it.name == method }.invoke(bridge, *args)
        idle()
    }

    /** Every merged Compose semantics node on screen, in every window. */
    fun nodes(): List<SemanticsNode> {
        fun walk(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap(::walk)
        return views(ViewRootForTest::class.java).flatMap { walk(it.semanticsOwner.rootSemanticsNode) }
    }

    /**
     * Text pieces come first, then content descriptions, joined by spaces: Text ["Save"] with
     * description "icon" gives "Save icon".
     */
    fun label(node: SemanticsNode) = (node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
        node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()).joinToString(" ")

    /**
     * Substring match; of several matches, the last in window-then-depth-first order is taken.
     */
    fun find(label: String) = nodes().lastOrNull { label in label(it) }

    fun shows(label: String) = find(label) != null

    /** The image dialog's image: the one node that takes a long press. */
    fun imageNodes() = nodes().filter { SemanticsActions.OnLongClick in it.config }

    fun longPressImage() {
        // single() fails unless exactly one node on screen offers a long press.
        imageNodes().single().config[SemanticsActions.OnLongClick].action!!.invoke()
        idle()
    }

    fun pressBack(dialog: Dialog) {
        // Down then up, as a real press; Dialog acts on back at the up event, after tracking it
        // from the down.
        dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        idle()
    }

    fun click(label: String) {
        val node = checkNotNull(find(label)) { "nothing shows $label" }
        // The matched node must carry OnClick, or the config lookup throws.
        node.config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }
}
