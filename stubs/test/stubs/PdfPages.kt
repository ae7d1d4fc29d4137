// Part of the Robolectric stand-ins for native PDF code (PdfRenderer, Pdfium): Apache PDFBox reads the pages.
package stubs

import android.os.ParcelFileDescriptor
import java.io.FileInputStream
import org.apache.pdfbox.Loader

/** Width and height in points of each page of the PDF behind the descriptor; IOException when it is no PDF. */
internal fun readPageSizes(input: ParcelFileDescriptor): List<Pair<Int, Int>> {
    Loader.loadPDF(FileInputStream(input.fileDescriptor).readBytes()).use { document ->
        return document.pages.map { it.mediaBox.width.toInt() to it.mediaBox.height.toInt() }
    }
}
