/*
 * Holds the URL the home screen should load as a StateFlow that starts at null.
 */
package com.renlalio.anzhuangbao.ui.screens.home

import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import java.net.URLEncoder
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

@HiltViewModel
class HomeViewModel @Inject constructor() : ViewModel() {

    private val _currentUrl = MutableStateFlow<String?>(null)
    val currentUrl: StateFlow<String?> = _currentUrl.asStateFlow()

    fun onScanResult(result: String) {
        // URLEncoder form-encodes the scanned text, so a space becomes + and & becomes %26.
        val encodedResult = URLEncoder.encode(result, "UTF-8")
        // The t value makes each scan a new value. StateFlow drops a value equal to the current
        // one, so loadUrl called twice with the same URL emits once.
        val timestamp = System.currentTimeMillis()
        val url = "https://guide.example/installGuide/v2?qrcode=$encodedResult&t=$timestamp"
        _currentUrl.value = url
    }

    fun loadUrl(url: String) {
        _currentUrl.value = url
    }
}
