/*
 * Keeps a PDF reader's state in StateFlows: loading flag, page index, page count and the current
 * page's bitmap. loadPdf downloads the file through PdfDownloader, opens it in a
 * PdfRendererWrapper owned by this view model, stores the page count and renders page 0. nextPage
 * and previousPage stay within bounds and call renderPage, which updates the index and bitmap. The
 * renderer is closed in onCleared.
 */
package com.renlalio.anzhuangbao.ui.screens.pdf

import android.app.Application
import android.graphics.Bitmap
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.renlalio.anzhuangbao.core.pdf.PdfDownloader
import com.renlalio.anzhuangbao.core.pdf.PdfRendererWrapper
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class PdfViewModel @Inject constructor(
    application: Application
) : AndroidViewModel(application) {

    private val pdfRenderer = PdfRendererWrapper()

    /**
     * Starts true, so the screen shows loading before the first loadPdf finishes.
     */
    private val _isLoading = MutableStateFlow(true)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _currentPage = MutableStateFlow(0)
    val currentPage: StateFlow<Int> = _currentPage.asStateFlow()

    private val _pageCount = MutableStateFlow(0)
    val pageCount: StateFlow<Int> = _pageCount.asStateFlow()

    private val _currentBitmap = MutableStateFlow<Bitmap?>(null)
    val currentBitmap: StateFlow<Bitmap?> = _currentBitmap.asStateFlow()

    // The document shown, kept so that the screen's load after a configuration change keeps the
    // reader's page instead of downloading and opening the file again.
    private var loaded: Pair<String, String>? = null

    fun loadPdf(url: String, filename: String) {
        // loaded is set only after a successful open, so a failed download or open lets a later
        // call retry.
        if (loaded == url to filename) return
        viewModelScope.launch {
            _isLoading.value = true
            val context = getApplication<Application>()
            val file = PdfDownloader.download(context, url, filename)
            // On failure only isLoading changes, and every other flow keeps its previous value.
            if (file != null) {
                val success = pdfRenderer.openFile(context, file)
                if (success) {
                    loaded = url to filename
                    _pageCount.value = pdfRenderer.pageCount
                    renderPage(0)
                }
            }
            _isLoading.value = false
        }
    }

    /**
     * No bounds check is made here. nextPage and previousPage check the range, and loadPdf always
     * asks for page 0.
     */
    fun renderPage(pageIndex: Int) {
        viewModelScope.launch {
            _currentPage.value = pageIndex
            // The renderer is asked for a fixed 1080 by 1920 size.
            val bitmap = pdfRenderer.renderPage(pageIndex, 1080, 1920)
            _currentBitmap.value = bitmap
        }
    }

    fun nextPage() {
        // With 5 pages at index 4, next is 5, which is not below 5, so nothing renders.
        val next = _currentPage.value + 1
        if (next < _pageCount.value) {
            renderPage(next)
        }
    }

    fun previousPage() {
        val prev = _currentPage.value - 1
        if (prev >= 0) {
            renderPage(prev)
        }
    }

    override fun onCleared() {
        super.onCleared()
        pdfRenderer.close()
    }
}
