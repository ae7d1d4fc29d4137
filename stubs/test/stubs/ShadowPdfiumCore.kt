// Stand-in for Pdfium's native code (com.github.mhiew:pdfium-android) under Robolectric, where its Android
// libraries can't load: documents open through PDFBox for the page count and page sizes; the other native
// calls do nothing, so pages stay blank.
package stubs

import android.os.ParcelFileDescriptor
import com.shockwave.pdfium.PdfDocument
import com.shockwave.pdfium.PdfiumCore
import com.shockwave.pdfium.util.Size
import java.util.WeakHashMap
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.util.ReflectionHelpers

@Implements(PdfiumCore::class)
class ShadowPdfiumCore {
    private val documents = WeakHashMap<PdfDocument, List<Pair<Int, Int>>>()

    @Implementation
    fun newDocument(fd: ParcelFileDescriptor, password: String?): PdfDocument {
        val document = ReflectionHelpers.callConstructor(PdfDocument::class.java)
        documents[document] = readPageSizes(fd)
        return document
    }

    @Implementation
    fun getPageCount(doc: PdfDocument): Int = documents[doc]?.size ?: 0

    /**
     * Gives points, while Pdfium gives pixels at screen density.
     */
    @Implementation
    fun getPageSize(doc: PdfDocument, index: Int): Size = documents.getValue(doc)[index].let { Size(it.first, it.second) }
}
