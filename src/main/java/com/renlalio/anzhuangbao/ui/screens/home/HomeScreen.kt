/*
 * Shows a full-screen WebView of the installation portal and turns requests from the page's
 * JavaScript bridge into Compose state that opens overlays: a QR scanner, a zoomable image viewer,
 * a second WebView in a dialog, and a file-saved notice. It can also navigate to a PDF route,
 * switch language or export a spreadsheet. The bridge callback writes its state through a
 * main-looper Handler, and the composition reacts by showing the matching dialog. WebViewRefs
 * holds the main and dialog WebViews so that inspection scan results reach whichever page is in
 * front. downloadImage loads an image with Coil and saves it as a JPEG under
 * Pictures/InstallAssistant.
 */
package com.renlalio.anzhuangbao.ui.screens.home

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.core.content.ContextCompat
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.navigation.NavController
import coil.Coil
import coil.request.ImageRequest
import com.renlalio.anzhuangbao.R
import com.renlalio.anzhuangbao.core.util.LocaleManager
import com.renlalio.anzhuangbao.ui.components.FileSavedDialog
import com.renlalio.anzhuangbao.ui.components.JsBridgeCallback
import com.renlalio.anzhuangbao.ui.components.ScannerDialog
import com.renlalio.anzhuangbao.ui.components.WebViewScreen
import com.renlalio.anzhuangbao.ui.components.ZoomableImage
import com.renlalio.anzhuangbao.ui.navigation.Routes
import com.renlalio.anzhuangbao.ui.screens.pdf.PdfViewIcons
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.File
import java.io.FileOutputStream

/**
 * Uses initialUrl as the page address when it is given; otherwise follows the ViewModel's
 * currentUrl. Each overlay is driven by its own nullable state, and the overlay is shown while
 * that state is non-null.
 */
@Composable
fun HomeScreen(
    navController: NavController,
    initialUrl: String? = null,
    viewModel: HomeViewModel = hiltViewModel()
) {
    // Shared prefix for the default start page and for PDF download addresses.
    val normalBaseUrl = "https://portal.example/"

    // Observe ViewModel URL
    val currentUrl by viewModel.currentUrl.collectAsState()

    // Url for the main WebView
    // Initialized from navigation param (available immediately at composition time)
    var stableUrl by rememberSaveable {
        // With no navigation argument, the start page is the base URL plus "installGuide/v2".
        // rememberSaveable keeps the value across activity recreation, such as the one setLanguage
        // triggers.
        mutableStateOf(initialUrl ?: "${normalBaseUrl}installGuide/v2")
    }

    // Only when no explicit initialUrl was passed, follow the ViewModel URL.
    LaunchedEffect(currentUrl, initialUrl) {
        // An explicit initialUrl always wins, so ViewModel updates such as scan results only move
        // the page when the screen was opened without one.
        if (initialUrl == null && currentUrl != null) {
            // currentUrl is a delegated property, so the null check above does not smart-cast it
            // and the assertion is needed.
            stableUrl = currentUrl!!
        }
    }

    // Kept only for the back handler below; the same instance is also stored in wv.main for
    // callbacks.
    var mainWebView by remember { mutableStateOf<WebView?>(null) }
    var imageViewUrl by rememberSaveable { mutableStateOf<String?>(null) }
    var webViewUrl by rememberSaveable { mutableStateOf<String?>(null) }
    // Mirrors wv.dialog; it is cleared at the same points, whenever the web dialog closes.
    var webViewInstance by remember { mutableStateOf<WebView?>(null) }
    var savedFilePath by remember { mutableStateOf<String?>(null) }

    // Reference holder for the WebView instances, readable from the bridge callback and scanner results.
    val wv = remember { WebViewRefs() }

    // Back handling: main WebView history. It is read when back is pressed, because following a
    // link in the page does not recompose; with no history left, back leaves the app.
    BackHandler(enabled = imageViewUrl == null && webViewUrl == null) {
        if (mainWebView?.canGoBack() == true) {
            mainWebView?.goBack()
        } else {
            (mainWebView?.context as? Activity)?.finish()
        }
    }

    // Back handling: image dialog
    BackHandler(enabled = imageViewUrl != null) {
        imageViewUrl = null
    }
    // All bridge-driven state changes and navigation go through this Handler, so they run on the
    // main thread.
    val mainHandler = remember { Handler(Looper.getMainLooper()) }
    val context = LocalContext.current
    // Used only to recreate the activity after a language change; when the context is not a
    // ComponentActivity, the change is stored but the screen is not recreated.
    val activity = remember { context as? ComponentActivity }
    val scope = rememberCoroutineScope()

    var showOverlay by remember { mutableStateOf(false) }
    var scannerMode by remember { mutableStateOf<String?>(null) }

    // Rebuilt only when context or scope changes, so the same instance is handed to both the main
    // and dialog WebViews. Any other values it captures come from the composition that built it.
    val bridgeCallback = remember(context, scope) {
        object : JsBridgeCallback {
            /**
             * The mode string chooses where the scan result goes once the scanner returns: "home"
             * goes to the ViewModel, and "inspection" goes to the page's JavaScript.
             */
            override fun startHomeScan() {
                mainHandler.post { scannerMode = "home" }
            }

            override fun startInspectionScan() {
                mainHandler.post { scannerMode = "inspection" }
            }

            override fun openImageView(url: String) {
                mainHandler.post { imageViewUrl = url }
            }

            override fun openWebView(url: String) {
                mainHandler.post { webViewUrl = url }
            }

            override fun openPdf(filename: String) {
                mainHandler.post {
                    // For example, filename "a.pdf" becomes the base URL plus "getpdf/a.pdf", and
                    // the filename is passed along as the route's title argument.
                    val pdfUrl = "${normalBaseUrl}getpdf/$filename"
                    navController.navigate(Routes.pdfView(pdfUrl, filename))
                }
            }

            override fun setLanguage(lang: String) {
                mainHandler.post {
                    // The language is stored first, so the recreated activity picks it up.
                    LocaleManager.setLanguage(context, lang)
                    activity?.recreate()
                }
            }

            override fun exportExcel(content: String, filename: String) {
                // Unlike the other methods, this one is not posted; it launches straight into the
                // composition scope. The onSaved callback sets savedFilePath, which opens the
                // file-saved dialog.
                scope.launch {
                    exportExcelAndReport(
                        context = context,
                        base64Content = content,
                        filename = filename,
                        mainHandler = mainHandler,
                        onSaved = { filePath -> savedFilePath = filePath }
                    )
                }
            }

            override fun downloadImage(url: String) {
                mainHandler.post {
                    // The returned path is discarded here, so a download requested by the page
                    // shows no file-saved dialog; a long-press download in the image viewer does
                    // show one.
                    scope.launch { downloadImage(context, url) }
                }
            }
        }
    }

    // onWebViewCreated stores the instance both for back handling and in wv, where scan results
    // look it up.
    WebViewScreen(
        url = stableUrl,
        modifier = Modifier
            .fillMaxSize()
            .statusBarsPadding(),
        jsBridgeCallback = bridgeCallback,
        onWebViewCreated = {
            mainWebView = it
            wv.main = it
        }
    )

    // Scanner
    val mode = scannerMode
    // mode is a local snapshot, so the onResult lambda routes by the mode that opened this scanner
    // even after scannerMode is reset.
    if (mode != null) {
        ScannerDialog(
            onResult = { content ->
                if (mode == "home") {
                    viewModel.onScanResult(content)
                } else if (mode == "inspection") {
                    // An open web dialog takes precedence; if no WebView exists yet, the post
                    // below does nothing.
                    val targetWebView = wv.dialog ?: wv.main
                    // quote turns the raw text into an escaped JavaScript string literal, for
                    // example a"b becomes "a\"b", so scanned content cannot break the script.
                    val jsContent = JSONObject.quote(content)
                    mainHandler.post {
                        // The optional call ?.( makes this a no-op when the page defines no
                        // onInspectionScanResult; the script's return value is ignored.
                        targetWebView?.evaluateJavascript(
                            "window.onInspectionScanResult?.($jsContent)"
                        ) { }
                    }
                }
                scannerMode = null
            },
            onDismiss = { scannerMode = null }
        )
    }

    // Image dialog
    if (imageViewUrl != null) {
        // Captured once per composition, so the lambdas below keep this URL even if the state is
        // cleared while they run.
        val url = imageViewUrl!!
        // usePlatformDefaultWidth = false lets the black viewer fill the whole screen instead of
        // the platform's narrow dialog width.
        Dialog(
            onDismissRequest = { imageViewUrl = null; showOverlay = false },
            properties = DialogProperties(
                usePlatformDefaultWidth = false
            )
        ) {
            Box(
                modifier = Modifier.fillMaxSize().background(Color.Black),
                contentAlignment = Alignment.Center
            ) {
                // Zoomable image; long press shows the download option
                ZoomableImage(
                    imageUrl = url,
                    onDismiss = { imageViewUrl = null },
                    onLongPress = { showOverlay = true },
                    modifier = Modifier.fillMaxSize()
                )

                // Long press overlay with download option
                if (showOverlay) {
                    // Semi-transparent background to dismiss overlay on tap
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(Color.Black.copy(alpha = 0.3f))
                            .clickable { showOverlay = false }
                    )

                    // Action card anchored to center
                    Card(
                        modifier = Modifier.width(140.dp),
                        colors = CardDefaults.cardColors(containerColor = Color.White)
                    ) {
                        // Tapping the card hides the overlay first, then saves the image in the
                        // background.
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable {
                                    showOverlay = false
                                    scope.launch {
                                        // Runs on the IO dispatcher inside downloadImage; a null
                                        // result means the save failed and no dialog is shown.
                                        val path = downloadImage(context, url)
                                        if (path != null) {
                                            // Posted to the main looper, like the bridge
                                            // callbacks, before savedFilePath changes.
                                            mainHandler.post { savedFilePath = path }
                                        }
                                    }
                                }
                                .padding(horizontal = 16.dp, vertical = 12.dp),
                            contentAlignment = Alignment.Center
                        ) {
                            Text(
                                text = stringResource(R.string.action_download),
                                color = Color.Black,
                                fontSize = 16.sp
                            )
                        }
                    }
                }
            }
        }
    }

    // WebView dialog
    if (webViewUrl != null) {
        // Same capture pattern as the image dialog; dismissing clears all three references
        // together, so scans stop going to a closed WebView.
        val url = webViewUrl!!
        Dialog(
            onDismissRequest = { webViewUrl = null; webViewInstance = null; wv.dialog = null },
            properties = DialogProperties(
                usePlatformDefaultWidth = false
            )
        ) {
            // Back handling: web dialog history, for the back control and the back key. Dialog
            // history is unwound first. When it is empty, the dialog closes and wv.dialog is
            // cleared, so scan results go back to the main WebView.
            val backInDialog: () -> Unit = {
                if (webViewInstance?.canGoBack() == true) {
                    // Checked non-null by the canGoBack() comparison just above.
                    webViewInstance!!.goBack()
                } else {
                    webViewUrl = null
                    webViewInstance = null
                    wv.dialog = null
                }
            }
            // The dialog's window takes the back key, so this handler is registered inside the
            // dialog, ahead of its own dismiss.
            BackHandler(onBack = backInDialog)
            // weight(1f) on the WebView below gives it all the height left under the header bar.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.White),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Header bar with status bar padding and back button
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(Color(0xFFF5F5F5))
                        .statusBarsPadding()
                        .padding(horizontal = 8.dp, vertical = 12.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Uses the same lambda as the back key, so both behave the same way.
                    IconButton(
                        onClick = backInDialog
                    ) {
                        BackIcon()
                    }
                }

                // WebView content
                WebViewScreen(
                    url = url,
                    modifier = Modifier.weight(1f),
                    jsBridgeCallback = bridgeCallback,
                    onWebViewCreated = {
                        webViewInstance = it
                        wv.dialog = it
                    }
                )
            }
        }
    }

    // File saved success dialog
    if (savedFilePath != null) {
        // Shown for both spreadsheet exports and long-press image downloads; dismissing resets the
        // path so the next save shows the dialog again.
        FileSavedDialog(
            filePath = savedFilePath!!,
            onDismiss = { savedFilePath = null }
        )
    }
}

/**
 * Returns the saved file's absolute path, or null when loading, decoding or writing fails. On API
 * 29 and newer it inserts through MediaStore; on older versions it writes the file directly.
 */
suspend fun downloadImage(context: Context, imageUrl: String): String? = withContext(Dispatchers.IO) {
    try {
        // allowHardware(false) makes Coil decode into a regular software bitmap, which can then be
        // compressed to JPEG.
        val request = ImageRequest.Builder(context)
            .data(imageUrl)
            .allowHardware(false)
            .build()
        val result = Coil.imageLoader(context).execute(request)
        // Only bitmap-backed drawables can be saved; any other drawable type returns null.
        val drawable = result.drawable ?: return@withContext null
        val bitmap = (drawable as? BitmapDrawable)?.bitmap ?: return@withContext null
        // The name is the current epoch millisecond, for example IMG_1700000000000.jpg, so saves
        // made in different milliseconds do not collide.
        val fileName = "IMG_${System.currentTimeMillis()}.jpg"

        // Target: Pictures/InstallAssistant
        val picturesDir = Environment.DIRECTORY_PICTURES + "/InstallAssistant"

        // API 29 and newer use scoped storage, which needs no write permission for the app's own
        // MediaStore inserts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android 10+: Use MediaStore API
            val contentValues = ContentValues().apply {
                put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
                put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                put(MediaStore.Images.Media.RELATIVE_PATH, picturesDir)
                // IS_PENDING = 1 keeps the entry hidden from other apps until the bytes are
                // written and the flag is cleared below.
                put(MediaStore.Images.Media.IS_PENDING, 1)
            }
            val resolver = context.contentResolver
            val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
                ?: return@withContext null
            // A null output stream ends the save with a null result.
            resolver.openOutputStream(uri)?.use { outputStream ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, outputStream)
            } ?: return@withContext null
            // clear() drops the earlier columns, so the update below changes only IS_PENDING and
            // publishes the image.
            contentValues.clear()
            contentValues.put(MediaStore.Images.Media.IS_PENDING, 0)
            resolver.update(uri, contentValues, null, null)
            // The path is built from the public Pictures directory plus the relative folder, not
            // read from the returned URI, and is used only for display in the saved dialog.
            val savedPath = "${Environment.getExternalStoragePublicDirectory(picturesDir).absolutePath}/$fileName"
            return@withContext savedPath
        } else {
            // Android 9 and below: direct file write (requires WRITE_EXTERNAL_STORAGE)
            if (ContextCompat.checkSelfPermission(
                    context,
                    "android.permission.WRITE_EXTERNAL_STORAGE"
                ) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                // On older versions, a missing storage permission ends the save quietly with null;
                // no permission request is made here.
                return@withContext null
            }
            val storageDir = File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "InstallAssistant"
            )
            // mkdirs creates Pictures/InstallAssistant and any missing parents; its result is not
            // checked, and a failure shows up as an exception when the file is opened.
            if (!storageDir.exists()) storageDir.mkdirs()
            val file = File(storageDir, fileName)
            FileOutputStream(file).use { fos ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, fos)
            }
            file.absolutePath
        }
    } catch (e: Exception) {
        // Any exception, from Coil, the resolver or file I/O, becomes null, which callers treat as
        // "not saved".
        null
    }
}

/**
 * Wraps the PDF screen's back icon so the web dialog header uses the same artwork.
 */
@Composable
private fun BackIcon() {
    PdfViewIcons.backIcon()
}
