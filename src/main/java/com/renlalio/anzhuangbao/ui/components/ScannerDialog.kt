/*
 * Starts zxing's scan activity and passes its text result to callbacks. It draws nothing itself.
 */
package com.renlalio.anzhuangbao.ui.components

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanOptions

/**
 * Opens the scanner (zxing's CaptureActivity) once it enters the composition. A decoded text goes
 * to onResult; a cancelled scan calls onDismiss.
 */
@Composable
fun ScannerDialog(onResult: (String) -> Unit, onDismiss: () -> Unit) {
    val launcher = rememberLauncherForActivityResult(ScanContract()) { result ->
        val text = result.contents
        // Any result without text, cancelled or not, goes to onDismiss.
        if (text != null) onResult(text) else onDismiss()
    }
    // Keyed on Unit, the launch runs once each time this enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        launcher.launch(ScanOptions())
    }
}
