/*
 * A Compose AlertDialog that shows a saved file's path under a localized title. Both a tap outside
 * and the OK button run onDismiss, so the caller hides the dialog by taking it out of composition.
 */
package com.renlalio.anzhuangbao.ui.components

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.renlalio.anzhuangbao.R

/** Says that a file was saved and where; its one button closes it. */
@Composable
fun FileSavedDialog(filePath: String, onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.file_saved_title)) },
        text = { Text(filePath) },
        confirmButton = {
            TextButton(onClick = onDismiss) { Text(stringResource(R.string.action_ok)) }
        },
    )
}
