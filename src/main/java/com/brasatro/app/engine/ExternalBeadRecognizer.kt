package com.brasatro.app.engine

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import com.brasatro.app.data.PaletteRepository
import com.brasatro.app.engine.recognizer.ChartGridRecognizer
import com.brasatro.app.engine.recognizer.CraftPhotoRecognizer
import com.brasatro.app.engine.recognizer.PixelArtGridAligner
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * 外部图片识别入口：外部网格图纸 / AI 像素画 / 拼好烫好的成品照。
 * AUTO 依次尝试图纸网格、像素画对齐，都不成立时按成品照处理。
 */
object ExternalBeadRecognizer {

    /** Decodes the uri subsampled, then scales so the longest edge is at most maxEdge; null when unreadable. */
    fun decodeBoundedBitmap(context: Context, uri: Uri, maxEdge: Int): Bitmap? = runCatching {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return@runCatching null
        // Power-of-two subsampling keeps the decoded longest edge at or above maxEdge.
        var sample = 1
        while (max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= maxEdge) sample *= 2
        val opts = BitmapFactory.Options().apply {
            inSampleSize = sample
            inPreferredConfig = Bitmap.Config.ARGB_8888
        }
        val decoded = context.contentResolver.openInputStream(uri)
            ?.use { BitmapFactory.decodeStream(it, null, opts) } ?: return@runCatching null
        val longest = max(decoded.width, decoded.height)
        if (longest <= maxEdge) return@runCatching decoded
        val scale = maxEdge.toFloat() / longest
        val scaled = Bitmap.createScaledBitmap(
            decoded,
            (decoded.width * scale).roundToInt().coerceAtLeast(1),
            (decoded.height * scale).roundToInt().coerceAtLeast(1),
            true
        )
        if (scaled != decoded) decoded.recycle()
        scaled
    }.getOrNull()

    /**
     * Custom width and height are used only when both are given. craftColors caps the colours of
     * a craft photo.
     */
    fun recognize(
        source: Bitmap,
        palette: PaletteRepository,
        title: String,
        hint: ExternalImportHint,
        customWidth: Int?,
        customHeight: Int?,
        craftColors: Int,
    ): RecognitionResult {
        val w = source.width
        val h = source.height
        val pixels = IntArray(w * h)
        source.getPixels(pixels, 0, w, 0, 0, w, h)
        val noMask = IntArray(0)

        fun chart(assumeGridLess: Boolean) = ChartGridRecognizer.tryRecognizeChart(
            pixels, w, h, palette, title, assumeGridLess, customWidth, customHeight
        )
        fun pixelArt(isPixelArtSource: Boolean) = PixelArtGridAligner.tryRecognizePixelArt(
            pixels, noMask, false, w, h, palette, title, isPixelArtSource, customWidth, customHeight
        )
        fun craft() = CraftPhotoRecognizer.recognizeCraftPhoto(
            pixels, noMask, false, w, h, palette, title, customWidth, customHeight, craftColors
        )

        // A forced pixel-art source always yields a grid (detected or fallback), so the !! holds.
        return when (hint) {
            // The user says it is a chart: weak or missing grid lines are accepted, and a chart
            // without lines at all is aligned like pixel art.
            ExternalImportHint.CHART -> chart(assumeGridLess = true) ?: pixelArt(true)!!
            ExternalImportHint.PIXEL_ART -> pixelArt(true)!!
            ExternalImportHint.CRAFT -> craft()
            ExternalImportHint.AUTO -> chart(assumeGridLess = false) ?: pixelArt(false) ?: craft()
        }
    }
}
