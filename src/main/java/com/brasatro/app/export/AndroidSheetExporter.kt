package com.brasatro.app.export

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.pdf.PdfDocument
import android.media.MediaScannerConnection
import android.os.Environment
import androidx.core.content.FileProvider
import com.brasatro.app.data.PaletteRepository
import com.brasatro.app.data.PindouJsonCodec
import com.brasatro.app.engine.BakedPhysicsRenderer
import com.brasatro.app.model.AppLanguage
import com.brasatro.app.model.BeadBrand
import com.brasatro.app.model.BeadDiameter
import com.brasatro.app.model.BeadPattern
import com.brasatro.app.model.PaperFormat
import com.brasatro.app.model.calcPhysicalSpec
import java.io.File
import kotlin.math.ceil
import kotlin.math.floor

/**
 * Writes a pattern out as files a person can find: the sheet PNG and the baked JPG in the shared
 * Pictures folder, the CSV, the .pindou.json and the 1:1 PDF in Downloads. Each call returns the
 * path it saved to, which the toast shows.
 */
object AndroidSheetExporter {

    private const val CELL_PX = 28
    private const val MARGIN_PX = 24
    private const val CAPTION_PX = 56

    fun savePngToGallery(
        context: Context,
        pattern: BeadPattern,
        palette: PaletteRepository,
        brand: BeadBrand,
        diameter: BeadDiameter,
        language: AppLanguage,
    ): String {
        val file = publicFile(Environment.DIRECTORY_PICTURES, pattern.name, "png")
        writeBitmap(renderSheet(pattern, palette, brand, diameter, language), file, Bitmap.CompressFormat.PNG)
        return announce(context, file, "image/png")
    }

    fun saveBakedJpg(
        context: Context,
        pattern: BeadPattern,
        palette: PaletteRepository,
        diameter: BeadDiameter,
        ironingHeat: Float,
        cylindricalBeads: Boolean,
        language: AppLanguage,
    ): String {
        val baked = BakedPhysicsRenderer.render(pattern, palette, 680, ironingHeat)
        val out = Bitmap.createBitmap(baked.width, baked.height + CAPTION_PX, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(out)
        canvas.drawColor(Color.WHITE)
        canvas.drawBitmap(baked, 0f, 0f, null)
        // Flat or 3D only changes how the beads are drawn on the canvas; the bake is the fused look.
        val style = if (cylindricalBeads) "3D" else "2D"
        drawCaption(canvas, caption(pattern, diameter, language) + " · $style", baked.height.toFloat(), out.width)
        val file = publicFile(Environment.DIRECTORY_PICTURES, pattern.name + "_baked", "jpg")
        writeBitmap(out, file, Bitmap.CompressFormat.JPEG)
        return announce(context, file, "image/jpeg")
    }

    fun exportCsv(
        context: Context,
        pattern: BeadPattern,
        palette: PaletteRepository,
        brand: BeadBrand,
        diameter: BeadDiameter,
        language: AppLanguage,
    ): String {
        val en = language == AppLanguage.EN
        val bom = palette.computeBom(pattern, brand, diameter)
        val brands = BeadBrand.entries
        val header = (if (en) listOf("Code", "Name", "Count", "Spares") else listOf("色号", "名称", "数量", "备用"))
            .plus(brands.map { it.localizedLabel(en) })
        val rows = bom.items.map { item ->
            listOf(item.displayCode, item.color.localizedName(en), item.count.toString(), item.spareCount.toString())
                .plus(brands.map { item.color.codeFor(it) })
        }
        val text = (listOf(header) + rows).joinToString("\r\n") { row -> row.joinToString(",") { csvField(it) } }
        val file = publicFile(Environment.DIRECTORY_DOWNLOADS, pattern.name, "csv")
        // A byte-order mark lets spreadsheet programs read the Chinese names as UTF-8.
        file.writeText("\uFEFF" + text + "\r\n")
        return announce(context, file, "text/csv")
    }

    fun exportPindouJson(context: Context, pattern: BeadPattern, palette: PaletteRepository): String {
        val file = publicFile(Environment.DIRECTORY_DOWNLOADS, pattern.name, "pindou.json")
        file.writeText(PindouJsonCodec.encode(pattern, palette))
        return announce(context, file, "application/json")
    }

    /**
     * Each cell is one bead pitch (the bead diameter in millimetres) at 72 points per inch, so a
     * printed page lies under the pegboard bead for bead. A grid wider or taller than the printable
     * area is split over as many pages as it needs, row of pages by row of pages.
     */
    fun export1To1Pdf(
        context: Context,
        pattern: BeadPattern,
        palette: PaletteRepository,
        brand: BeadBrand,
        diameter: BeadDiameter,
        paperFormat: PaperFormat,
        language: AppLanguage,
    ): String {
        val en = language == AppLanguage.EN
        val cellPt = diameter.mm * 72f / 25.4f
        val margin = 36f
        val header = 18f
        val cols = floor((paperFormat.widthPt - 2 * margin) / cellPt).toInt().coerceAtLeast(1)
        val rows = floor((paperFormat.heightPt - 2 * margin - header) / cellPt).toInt().coerceAtLeast(1)
        val pagesX = ceil(pattern.width / cols.toDouble()).toInt().coerceAtLeast(1)
        val pagesY = ceil(pattern.height / rows.toDouble()).toInt().coerceAtLeast(1)
        val line = Paint().apply { style = Paint.Style.STROKE; strokeWidth = 0.3f; color = Color.GRAY }
        val title = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 10f; color = Color.BLACK }
        val doc = PdfDocument()
        try {
            for (py in 0 until pagesY) for (px in 0 until pagesX) {
                val number = py * pagesX + px + 1
                val page = doc.startPage(PdfDocument.PageInfo.Builder(paperFormat.widthPt, paperFormat.heightPt, number).create())
                val canvas = page.canvas
                val c0 = px * cols
                val r0 = py * rows
                val c1 = minOf(pattern.width, c0 + cols)
                val r1 = minOf(pattern.height, r0 + rows)
                val label = if (en) "${pattern.name} · 1:1 ${diameter.shortLabel} · page $number/${pagesX * pagesY} · columns ${c0 + 1}-$c1, rows ${r0 + 1}-$r1"
                else "${pattern.name} · 1:1 ${diameter.shortLabel} · 第 $number/${pagesX * pagesY} 页 · 列 ${c0 + 1}-$c1，行 ${r0 + 1}-$r1"
                canvas.drawText(label, margin, margin + 10f, title)
                drawCells(canvas, pattern, palette, brand, cellPt, margin, margin + header, c0 until c1, r0 until r1, line)
                doc.finishPage(page)
            }
            val file = publicFile(Environment.DIRECTORY_DOWNLOADS, pattern.name + "_1to1_" + paperFormat.key, "pdf")
            file.outputStream().use { doc.writeTo(it) }
            return announce(context, file, "application/pdf")
        } finally {
            doc.close()
        }
    }

    /** The sheet PNG, written to the cache and handed to a chooser through the FileProvider. */
    fun sharePng(
        context: Context,
        pattern: BeadPattern,
        palette: PaletteRepository,
        brand: BeadBrand,
        diameter: BeadDiameter,
        language: AppLanguage,
    ): String {
        val dir = File(context.cacheDir, "share").apply { mkdirs() }
        val file = File(dir, safeName(pattern.name) + ".png")
        writeBitmap(renderSheet(pattern, palette, brand, diameter, language), file, Bitmap.CompressFormat.PNG)
        val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
        val send = Intent(Intent.ACTION_SEND).apply {
            type = "image/png"
            putExtra(Intent.EXTRA_STREAM, uri)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        val chooser = Intent.createChooser(send, pattern.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(chooser)
        return file.absolutePath
    }

    private fun renderSheet(
        pattern: BeadPattern,
        palette: PaletteRepository,
        brand: BeadBrand,
        diameter: BeadDiameter,
        language: AppLanguage,
    ): Bitmap {
        val w = pattern.width * CELL_PX + 2 * MARGIN_PX
        val h = pattern.height * CELL_PX + 2 * MARGIN_PX + CAPTION_PX
        val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        canvas.drawColor(Color.WHITE)
        val grid = Paint().apply { style = Paint.Style.STROKE; color = Color.LTGRAY }
        val cell = CELL_PX.toFloat()
        val margin = MARGIN_PX.toFloat()
        drawCells(canvas, pattern, palette, brand, cell, margin, margin, 0 until pattern.width, 0 until pattern.height, grid)
        drawCaption(canvas, caption(pattern, diameter, language) + " · " + brand.localizedLabel(language == AppLanguage.EN), (h - CAPTION_PX).toFloat(), w)
        return bmp
    }

    /** Draws [cols] × [rows] of the pattern from ([left0], [top0]): each bead in its colour with its code in [brand]'s numbering. */
    private fun drawCells(
        canvas: Canvas,
        pattern: BeadPattern,
        palette: PaletteRepository,
        brand: BeadBrand,
        cell: Float,
        left0: Float,
        top0: Float,
        cols: IntRange,
        rows: IntRange,
        line: Paint,
    ) {
        val fill = Paint(Paint.ANTI_ALIAS_FLAG)
        val text = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER; textSize = cell * 0.36f }
        for (r in rows) for (c in cols) {
            val left = left0 + (c - cols.first) * cell
            val top = top0 + (r - rows.first) * cell
            val code = pattern[r, c]
            val color = palette.findByMardCode(code)
            if (color != null) {
                fill.color = color.argb or (0xFF shl 24)
                canvas.drawRect(left, top, left + cell, top + cell, fill)
                text.color = if (color.prefersDarkText) Color.BLACK else Color.WHITE
                canvas.drawText(palette.translateCode(code, brand), left + cell / 2, top + cell * 0.62f, text)
            }
            canvas.drawRect(left, top, left + cell, top + cell, line)
        }
    }

    private fun caption(pattern: BeadPattern, diameter: BeadDiameter, language: AppLanguage): String {
        val spec = calcPhysicalSpec(pattern.width, pattern.height, diameter)
        val beads = pattern.cells.count { !it.isNullOrBlank() }
        return if (language == AppLanguage.EN) {
            "${pattern.name} · ${pattern.width}×${pattern.height} · $beads beads · ${diameter.shortLabel} · ${spec.widthCm}×${spec.heightCm} cm"
        } else {
            "${pattern.name} · ${pattern.width}×${pattern.height} · $beads 颗 · ${diameter.shortLabel} · ${spec.widthCm}×${spec.heightCm} cm"
        }
    }

    private fun drawCaption(canvas: Canvas, text: String, top: Float, width: Int) {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.DKGRAY; textSize = 18f }
        canvas.drawText(text, MARGIN_PX.toFloat(), top + CAPTION_PX / 2f + 6f, paint)
    }

    private fun writeBitmap(bitmap: Bitmap, file: File, format: Bitmap.CompressFormat) {
        file.outputStream().use { bitmap.compress(format, 92, it) }
    }

    private fun publicFile(type: String, name: String, extension: String): File {
        val dir = File(Environment.getExternalStoragePublicDirectory(type), "BrasaTro").apply { mkdirs() }
        val base = safeName(name)
        var file = File(dir, "$base.$extension")
        var n = 2
        while (file.exists()) file = File(dir, "${base}_${n++}.$extension")
        return file
    }

    private fun safeName(name: String): String =
        name.replace(Regex("[\\\\/:*?\"<>|\\s]+"), "_").trim('_').ifEmpty { "pattern" }

    private fun csvField(value: String): String =
        if (value.any { it == ',' || it == '"' || it == '\n' || it == '\r' }) "\"" + value.replace("\"", "\"\"") + "\"" else value

    /** Lets the gallery and file apps list the new file, and returns its path for the toast. */
    private fun announce(context: Context, file: File, mime: String): String {
        MediaScannerConnection.scanFile(context, arrayOf(file.absolutePath), arrayOf(mime), null)
        return file.absolutePath
    }
}
