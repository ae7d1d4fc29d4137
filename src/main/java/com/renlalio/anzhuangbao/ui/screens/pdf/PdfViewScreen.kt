/*
 * Shows one PDF page at a time for a file given by URL and name, under a top bar for going back
 * and stepping between pages. The screen reads the loading flag, page index, page count and page
 * bitmap as state from PdfViewModel, so every emission there recomposes it. Loading starts from a
 * keyed effect, and the page buttons only call the view model, which holds all paging state; the
 * screen keeps none of its own.
 */
package com.renlalio.anzhuangbao.ui.screens.pdf

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.renlalio.anzhuangbao.R

@Composable
fun PdfViewScreen(
    navController: NavController,
    pdfUrl: String,
    filename: String,
    viewModel: PdfViewModel = hiltViewModel()
) {
    // Each value recomposes the screen when its flow emits; currentPage is zero-based, as the +1
    // in the title and the > 0 check show.
    val isLoading by viewModel.isLoading.collectAsState()
    val currentPage by viewModel.currentPage.collectAsState()
    val pageCount by viewModel.pageCount.collectAsState()
    val currentBitmap by viewModel.currentBitmap.collectAsState()

    // Keyed on both arguments, so the load reruns only when the URL or filename changes, not on
    // each recomposition or page turn.
    LaunchedEffect(pdfUrl, filename) {
        viewModel.loadPdf(pdfUrl, filename)
    }

    Column(modifier = Modifier.fillMaxSize()) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(onClick = { navController.popBackStack() }) {
                Icon(Icons.Default.ArrowBack, contentDescription = "返回")
            }
            // With currentPage 2 and pageCount 5 this reads "name  3 / 5"; while pageCount is 0 it
            // shows "1 / 0".
            Text("$filename  ${currentPage + 1} / $pageCount", color = Color.Black)
            Row {
                IconButton(onClick = { viewModel.previousPage() }, enabled = currentPage > 0) {
                    Icon(Icons.Default.KeyboardArrowUp, contentDescription = "上一页")
                }
                // Together with the previous button this keeps the index in 0..pageCount-1: at
                // index 4 of 5, 4 < 4 fails and next is disabled; with pageCount 0 both buttons
                // are off.
                IconButton(onClick = { viewModel.nextPage() }, enabled = currentPage < pageCount - 1) {
                    Icon(Icons.Default.KeyboardArrowDown, contentDescription = "下一页")
                }
            }
        }

        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.LightGray),
            contentAlignment = Alignment.Center
        ) {
            // The spinner takes priority over any bitmap while loading; once loading ends with no
            // bitmap, the grey box stays empty.
            when {
                isLoading -> CircularProgressIndicator()
                currentBitmap != null -> {
                    AsyncImage(
                        model = currentBitmap,
                        contentDescription = stringResource(R.string.pdf_page),
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Fit
                    )
                }
            }
        }
    }
}
