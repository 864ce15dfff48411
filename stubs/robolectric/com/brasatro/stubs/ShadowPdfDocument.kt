/*
 * Rasterizes each page into a bitmap and writes it as an image-only PDF, where Android's
 * PdfDocument keeps the drawing as vector content.
 */
package com.brasatro.stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.pdf.PdfDocument
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.ByteArrayOutputStream
import java.io.OutputStream
import java.util.zip.DeflaterOutputStream

/**
 * Stand-in for Android's PDF renderer under Robolectric, the app's host here: Robolectric has no
 * PdfDocument (its native document is never created, so every call throws "document is closed").
 * Registered for every run in src/test/resources/robolectric.properties. Each page's Canvas draws
 * into a bitmap at twice the page's point size; writeTo writes a plain PDF 1.4 file with one page per
 * finished page, its MediaBox the page size in points and the drawing as an RGB image.
 */
@Implements(PdfDocument::class)
class ShadowPdfDocument {
    private class Drawn(val info: PdfDocument.PageInfo, val bitmap: Bitmap)

    private val drawn = mutableListOf<Drawn>()
    private val open = HashMap<PdfDocument.Page, Drawn>()

    @Implementation
    fun startPage(pageInfo: PdfDocument.PageInfo): PdfDocument.Page {
        val bitmap = Bitmap.createBitmap(pageInfo.pageWidth * SCALE, pageInfo.pageHeight * SCALE, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.WHITE)
        val canvas = Canvas(bitmap).apply { scale(SCALE.toFloat(), SCALE.toFloat()) }
        val ctor = PdfDocument.Page::class.java.getDeclaredConstructor(Canvas::class.java, PdfDocument.PageInfo::class.java)
        ctor.isAccessible = true
        return ctor.newInstance(canvas, pageInfo).also { open[it] = Drawn(pageInfo, bitmap) }
    }

    @Implementation
    fun finishPage(page: PdfDocument.Page) {
        drawn += open.remove(page) ?: error("page not started by this document")
    }

    @Implementation
    fun getPages(): List<PdfDocument.PageInfo> = drawn.map { it.info }

    @Implementation
    fun close() = open.clear()

    @Implementation
    fun writeTo(out: OutputStream) {
        val pdf = ByteArrayOutputStream()
        val offsets = mutableListOf<Int>()
        fun obj(body: ByteArray) {
            offsets += pdf.size()
            pdf.write("${offsets.size} 0 obj\n".toByteArray())
            pdf.write(body)
            pdf.write("\nendobj\n".toByteArray())
        }
        pdf.write("%PDF-1.4\n".toByteArray())
        val kids = drawn.indices.joinToString(" ") { "${3 + it * 3} 0 R" }
        obj("<< /Type /Catalog /Pages 2 0 R >>".toByteArray())
        obj("<< /Type /Pages /Kids [$kids] /Count ${drawn.size} >>".toByteArray())
        for ((i, page) in drawn.withIndex()) {
            val w = page.info.pageWidth
            val h = page.info.pageHeight
            val first = 3 + i * 3
            obj(("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 $w $h] " +
                "/Resources << /XObject << /Im0 ${first + 2} 0 R >> >> /Contents ${first + 1} 0 R >>").toByteArray())
            val content = "q $w 0 0 $h 0 0 cm /Im0 Do Q".toByteArray()
            obj("<< /Length ${content.size} >>\nstream\n".toByteArray() + content + "\nendstream".toByteArray())
            val bmp = page.bitmap
            val px = IntArray(bmp.width * bmp.height).also { bmp.getPixels(it, 0, bmp.width, 0, 0, bmp.width, bmp.height) }
            val rgb = ByteArrayOutputStream()
            DeflaterOutputStream(rgb).use { z -> for (p in px) { z.write(p shr 16 and 0xFF); z.write(p shr 8 and 0xFF); z.write(p and 0xFF) } }
            val image = rgb.toByteArray()
            obj(("<< /Type /XObject /Subtype /Image /Width ${bmp.width} /Height ${bmp.height} /ColorSpace /DeviceRGB " +
                "/BitsPerComponent 8 /Filter /FlateDecode /Length ${image.size} >>\nstream\n").toByteArray() + image + "\nendstream".toByteArray())
        }
        val xref = pdf.size()
        pdf.write("xref\n0 ${offsets.size + 1}\n0000000000 65535 f \n".toByteArray())
        for (o in offsets) pdf.write("%010d 00000 n \n".format(o).toByteArray())
        pdf.write("trailer\n<< /Size ${offsets.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n".toByteArray())
        out.write(pdf.toByteArray())
    }

    private companion object {
        const val SCALE = 2
    }
}
