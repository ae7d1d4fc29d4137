/*
 * Downloads a PDF over HTTP into the public Downloads directory and shows it in a PDFView titled
 * with its file name and page. onCreate reads the "pdfurl" and "filename" extras. If
 * checkPermission returns true, the download starts at once; otherwise it asks for permissions and
 * returns false, leaving onRequestPermissionsResult to start the download. downloadPDF copies the
 * response on a worker thread, then posts either displayFromUri with the saved file or a failure
 * toast to the UI thread.
 */
package com.example.anzhuangbao

import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.MenuItem
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener

import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL

/**
 * @desc pdf 展示
 */
class PdfView2Activity : AppCompatActivity() {
    private var pdfView: PDFView? = null
    private var pdfurl: String? = null
    private var filename: String? = null
    val READ_EXTERNAL_STORAGE: String = "android.permission.READ_EXTERNAL_STORAGE"
    val WRITE_EXTERNAL_STORAGE: String = "android.permission.WRITE_EXTERNAL_STORAGE"
    val DOWNLOAD_WITHOUT_NOTIFICATION: String = "android.permission.DOWNLOAD_WITHOUT_NOTIFICATION"
    /**
     * Request code sent by checkPermission; onRequestPermissionsResult ignores results that carry
     * any other code.
     */
    val PERMISSION_CODE = 42042

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pdf_view2)
        pdfView = findViewById<PDFView>(R.id.pdfView)
        pdfView!!.setBackgroundColor(Color.LTGRAY)
        getSupportActionBar()?.setDisplayHomeAsUpEnabled(true)
        getSupportActionBar()?.setDisplayShowHomeEnabled(true)
        pdfurl = getIntent().getStringExtra("pdfurl")
        filename = getIntent().getStringExtra("filename")
        setTitle(filename)
        // If a permission is missing, nothing loads here and the download waits for the permission
        // result.
        if (checkPermission()) {
            if (pdfurl != null) {
                downloadPDF(pdfurl)
            }
        }
    }

    /**
     * 检查APP权限
     */
    private fun checkPermission(): Boolean {
        // The result is true only when all three permissions are already granted. Any miss
        // triggers one request for all three and returns false.
        var checkResult = checkSelfPermission(READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        checkResult = checkResult && (checkSelfPermission(WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
        checkResult =
            checkResult && (checkSelfPermission(DOWNLOAD_WITHOUT_NOTIFICATION) == PackageManager.PERMISSION_GRANTED)
        if (!checkResult) {
            requestPermissions(
                arrayOf<String>(
                    READ_EXTERNAL_STORAGE,
                    WRITE_EXTERNAL_STORAGE,
                    DOWNLOAD_WITHOUT_NOTIFICATION
                ), PERMISSION_CODE
            )
        }
        return checkResult
    }

    /**
     * 下载pdf并且打开
     *
     * @param pdfurl pdfurl
     */
    private fun downloadPDF(pdfurl: String?) {
        if (pdfurl != null) {
            Thread(object : Runnable {
                override fun run() {
                    var fileout: FileOutputStream? = null
                    var `in`: BufferedInputStream? = null
                    val externalDir =
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                    // The saved file is named after the filename extra, so a later download with
                    // the same name overwrites the earlier file.
                    val filepath = externalDir.getAbsolutePath() + "/" + filename
                    val file = File(filepath)
                    // Canonical paths resolve any ".." parts. A name that lands outside Downloads,
                    // or on Downloads itself (such as an empty name), ends the thread with no
                    // download and no message.
                    if (!file.canonicalPath.startsWith(externalDir.canonicalPath + File.separator)) {
                        return
                    }
                    // Built ahead so the finally block can post it to the UI thread, where PDFView
                    // has to be used.
                    val showPdf = object : Runnable {
                        override fun run() {
                            val uri = Uri.fromFile(file)
                            displayFromUri(uri)
                        }
                    }
                    // Set only after the whole body is copied and both streams are closed, so an
                    // exception while connecting, reading or writing leads to the failure toast.
                    var downloaded = false
                    try {
                        val url = URL(pdfurl)
                        val conn = url.openConnection() as HttpURLConnection
                        `in` = BufferedInputStream(conn.getInputStream())
                        fileout = FileOutputStream(file)
                        val bufferLen = 1024
                        val buffer = ByteArray(bufferLen)
                        var len = 0
                        // Copies up to 1024 bytes per pass. read returns -1 at end of stream, and
                        // len holds the count actually read, which can be fewer than 1024.
                        while (`in`.read(buffer).also({ len = it }) != -1) {
                            fileout.write(buffer, 0, len)
                        }
                        fileout.close()
                        `in`.close()
                        downloaded = true
                    } catch (e: Exception) {
                        e.printStackTrace()
                    } finally {
                        // Runs on both paths: null streams are skipped, and an error from closing
                        // is swallowed so it cannot change the outcome chosen below.
                        try {
                            fileout?.close()
                            `in`?.close()
                        } catch (ec: Exception) {
                        }
                        if (downloaded) {
                            runOnUiThread(showPdf)
                        } else {
                            runOnUiThread {
                                Toast.makeText(this@PdfView2Activity, R.string.home_download_fail, Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                }
            }).start()
        }
    }

    private fun displayFromAssets(filename: String) {
        pdfView!!.fromAsset(filename)
            .defaultPage(0)
            .onPageChange(object : OnPageChangeListener {
                override fun onPageChanged(page: Int, pageCount: Int) {
                    // page is zero-based, so the first of 12 pages shows as "name 1 / 12".
                    setTitle(String.format("%s %s / %s", filename, page + 1, pageCount))
                }
            })
            .enableAnnotationRendering(true) // render annotations (such as comments, colors or forms)
            .spacing(10) // in dp
            .load()
    }

    fun displayFromUri(uri: Uri?) {
        // Uses the same settings as displayFromAssets: it opens at the first page, draws
        // annotations and leaves 10 dp between pages. The title uses the filename field, not the
        // URI.
        pdfView!!.fromUri(uri)
            .defaultPage(0)
            .onPageChange(object : OnPageChangeListener {
                override fun onPageChanged(page: Int, pageCount: Int) {
                    setTitle(String.format("%s %s / %s", filename, page + 1, pageCount))
                }
            })
            .enableAnnotationRendering(true) // render annotations (such as comments, colors or forms)
            .spacing(10) // in dp
            .load()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The action bar's up arrow, enabled in onCreate, closes the viewer.
        if (item.getItemId() == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == PERMISSION_CODE) {
            var result = true
            // Any denied entry stops the download. An empty grantResults array leaves result true,
            // so the download starts.
            for (r in grantResults) {
                if (r != PackageManager.PERMISSION_GRANTED) {
                    result = false
                    break
                }
            }
            if (result) {
                if (pdfurl != null) {
                    downloadPDF(pdfurl)
                }
            }
        }
    }
}
