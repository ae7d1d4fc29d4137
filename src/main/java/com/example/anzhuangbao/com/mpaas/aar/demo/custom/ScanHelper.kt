/*
 * Runs zxing's scanner through a caller's activity result registry and hands the outcome to a
 * ScanCallback. The one shared instance comes from getInstance. scan registers under a fixed key
 * and launches at once with default ScanOptions, so the callback fires later, after the scanner
 * activity returns.
 */
package com.example.anzhuangbao.com.mpaas.aar.demo.custom

import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanOptions

/**
 * Starts zxing's scanner through the activity's result registry and reports what it read.
 */
class ScanHelper private constructor() {

    interface ScanCallback {
        /**
         * isProcessed is false when the scan was cancelled (result null); otherwise result's data
         * is the read text as a Uri, or absent when nothing was read.
         */
        fun onScanResult(isProcessed: Boolean, result: Intent?)
    }

    fun scan(activity: ComponentActivity, callback: ScanCallback) {
        activity.activityResultRegistry.register(KEY, ScanContract()) { result ->
            if (result.originalIntent == null) {
                // When the scanner returned no Intent, this counts as a cancel. Any returned
                // Intent counts as processed, whether or not it holds text.
                callback.onScanResult(false, null)
            } else {
                callback.onScanResult(true, Intent().setData(result.contents?.let { Uri.parse(it) }))
            }
        }.launch(ScanOptions())
    }

    companion object {
        private const val KEY = "ScanHelper.scan"
        private val instance = ScanHelper()

        @JvmStatic
        fun getInstance(): ScanHelper = instance
    }
}
