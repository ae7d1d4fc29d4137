/*
 * Each value is a composable lambda created once on the object and passed as a button's content.
 * Their descriptions are read inside the lambda, so they follow the current locale at composition.
 */
package com.renlalio.anzhuangbao.ui.screens.pdf

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.renlalio.anzhuangbao.R

// Shared icon content for the PDF viewer's back and page navigation buttons.
internal object PdfViewIcons {
    /**
     * AutoMirrored flips this arrow in right-to-left layouts, which the chevrons below do not do.
     */
    val backIcon: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.action_back))
    }

    val previousPageIcon: @Composable () -> Unit = {
        Icon(Icons.Default.ChevronLeft, contentDescription = stringResource(R.string.pdf_prev))
    }

    val nextPageIcon: @Composable () -> Unit = {
        Icon(Icons.Default.ChevronRight, contentDescription = stringResource(R.string.pdf_next))
    }
}
