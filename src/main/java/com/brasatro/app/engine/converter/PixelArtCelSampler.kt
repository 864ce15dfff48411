/*
 * Reduces an ARGB image to one colour per cell of a pixel-art grid. makeCoverCellBoxTransform maps
 * each cell to a source box. applyCelPipelineToSampledGrid first tones the image, then builds a
 * protect mask, smooths the image and merges it into regions. It then samples every needed cell
 * from those results into outFlat and outSampled and sets cellValid. All per-cell arrays are
 * indexed row-major as cellY * gridCols + cellX. Cells that are skipped, or that have no opaque
 * foreground pixel, keep whatever the caller stored.
 */
package com.brasatro.app.engine.converter

import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min

internal object PixelArtCelSampler {

    /** Maps a grid cell given as (row, column) to its source box [x0, y0, x1, y1]. */
    fun makeCoverCellBoxTransform(
        width: Int,
        height: Int,
        gridCols: Int,
        gridRows: Int
    ): (Int, Int) -> IntArray {
        // The returned lambda takes the row first, then the column, matching the loop order in
        // applyCelPipelineToSampledGrid.
        return { cellY, cellX ->
            cellBoxTransform(width, gridCols, height, gridRows, cellY, cellX)
        }
    }

    private fun cellBoxTransform(
        width: Int,
        cols: Int,
        height: Int,
        rows: Int,
        cellY: Int,
        cellX: Int
    ): IntArray {
        // Start edges round down and end edges round up, so neighbouring boxes can share a pixel.
        // For example, with width 10 and cols 3, cell 0 covers [0,4) and cell 1 covers [3,7).
        val x0 = floor(width.toDouble() * cellX / cols).toInt().coerceIn(0, width - 1)
        // Coercing to at least x0 + 1 keeps every box one pixel wide or more, even when cols
        // exceeds width.
        val x1 = ceil(width.toDouble() * (cellX + 1) / cols).toInt().coerceIn(x0 + 1, width)
        val y0 = floor(height.toDouble() * cellY / rows).toInt().coerceIn(0, height - 1)
        val y1 = ceil(height.toDouble() * (cellY + 1) / rows).toInt().coerceIn(y0 + 1, height)
        return intArrayOf(x0, y0, x1, y1)
    }

    fun applyCelPipelineToSampledGrid(
        pixels: IntArray,
        width: Int,
        height: Int,
        foreground: BooleanArray?,
        gridCols: Int,
        gridRows: Int,
        cellNeeded: BooleanArray,
        eyeMask: BooleanArray,
        autoEye: List<RawEyeCand>,
        celTonePriority: Boolean,
        sharpen: Boolean,
        outFlat: IntArray,
        outSampled: IntArray,
        cellValid: BooleanArray,
        cellBoxTransform: (Int, Int) -> IntArray
    ) {
        // Order matters: the protect mask is built from the toned image, the bilateral pass
        // respects that mask, and mergeCelRegions combines toned and soft.
        val toned = RegionCelAbstractor.applyCelToneAndVibrancy(
            pixels,
            width,
            height,
            foreground,
            autoEye,
            celTonePriority,
            sharpen
        )
        val protectMask = RegionCelAbstractor.buildEyeAndFeatureProtectMask(toned, width, height, autoEye)
        // The arguments 3, 2 and 0.048f are fixed smoothing parameters passed through unchanged.
        val soft = RegionCelAbstractor.multiPassOklabBilateral(
            toned,
            width,
            height,
            foreground,
            protectMask,
            3,
            2,
            0.048f
        )
        val cellSoft = RegionCelAbstractor.mergeCelRegions(toned, soft, width, height, foreground, protectMask)
        for (cellY in 0 until gridRows) {
            for (cellX in 0 until gridCols) {
                val i = cellY * gridCols + cellX
                if (!cellNeeded[i]) continue
                // Eye mask cells are marked valid without writing outFlat or outSampled.
                if (eyeMask[i]) {
                    cellValid[i] = true
                    continue
                }
                val box = cellBoxTransform.invoke(cellY, cellX)
                // The box is clamped again because cellBoxTransform is supplied by the caller and
                // may return out-of-range edges.
                val x0 = box[0].coerceIn(0, width - 1)
                val y0 = box[1].coerceIn(0, height - 1)
                sampleDominantRegionCell(
                    toned,
                    cellSoft,
                    foreground,
                    width,
                    x0,
                    y0,
                    box[2].coerceIn(x0 + 1, width),
                    box[3].coerceIn(y0 + 1, height),
                    i,
                    outFlat,
                    outSampled,
                    cellValid
                )
            }
        }
    }

    /**
     * Picks one colour for a cell: dark or near-white line work wins when it covers enough of the cell,
     * otherwise the linear average of the most frequent region's flat colour is used.
     */
    private fun sampleDominantRegionCell(
        pixels: IntArray,
        soft: CelRegionResult,
        foreground: BooleanArray?,
        width: Int,
        x0: Int,
        y0: Int,
        x1: Int,
        y1: Int,
        cellIndex: Int,
        outFlat: IntArray,
        outSampled: IntArray,
        cellValid: BooleanArray
    ) {
        // One scan gathers three things: the overall luma, linear sums for dark pixels and for
        // near-white pixels, and a per-region pixel histogram.
        var opaqueCount = 0
        var lumSum = 0.0
        var darkCount = 0
        var rSum = 0.0
        var gSum = 0.0
        var bSum = 0.0
        var brightCount = 0
        var rB = 0.0
        var gB = 0.0
        var bB = 0.0
        var hasNearWhite = false
        val cluster = HashMap<Int, Int>(8)
        for (cy in y0 until y1) {
            val row = cy * width
            for (cx in x0 until x1) {
                val gi = row + cx
                val c = pixels[gi]
                // Pixels with alpha below 128, and pixels outside a non-null foreground mask, are
                // left out of every count and ratio.
                if (argbAlpha(c) < 128) continue
                if (foreground != null && !foreground[gi]) continue
                opaqueCount++
                val r = argbRed(c)
                val g = argbGreen(c)
                val b = argbBlue(c)
                // Luma uses the BT.601 weights, on the 0–255 scale.
                val lum = 0.299 * r + 0.587 * g + 0.114 * b
                val maxC = max(r, max(g, b))
                val minC = min(r, min(g, b))
                val sat = maxC - minC
                lumSum += lum
                if (lum <= 50) {
                    darkCount++
                    rSum += srgbToLin[r]
                    gSum += srgbToLin[g]
                    bSum += srgbToLin[b]
                }
                // Near-white means every channel is at least 232 and the channel spread is at most
                // 24.
                if (minC >= 232 && sat <= 24) {
                    brightCount++
                    rB += srgbToLin[r]
                    gB += srgbToLin[g]
                    bB += srgbToLin[b]
                    hasNearWhite = true
                }
                val id = soft.regionIds[gi]
                cluster[id] = (cluster[id] ?: 0) + 1
            }
        }
        // A cell with no qualifying pixel returns without touching the outputs or cellValid.
        if (opaqueCount == 0) return
        val avgLum = lumSum / opaqueCount
        val darkRatio = darkCount.toDouble() / opaqueCount
        val brightRatio = brightCount.toDouble() / opaqueCount
        // Dark line work combined with any near-white pixel turns the cell pure white. For
        // example, 100 opaque pixels with 25 dark ones, one near-white pixel and an average luma
        // of 140 give a white cell.
        if (darkRatio >= 0.22 && hasNearWhite && avgLum <= 145.0) {
            outFlat[cellIndex] = packRgb(255, 255, 255)
            outSampled[cellIndex] = packRgb(255, 255, 255)
            cellValid[cellIndex] = true
            return
        }
        // The dark average is taken in linear light. It is used only if it is at least 48 luma
        // below the cell average, so a cell that is uniformly dark falls through to the later
        // rules.
        if (darkRatio >= 0.34) {
            val dark = linearAvgToRgb(rSum, gSum, bSum, darkCount)
            val darkLum = 0.299 * argbRed(dark) + 0.587 * argbGreen(dark) + 0.114 * argbBlue(dark)
            if (avgLum - darkLum >= 48.0) {
                outFlat[cellIndex] = dark
                outSampled[cellIndex] = dark
                cellValid[cellIndex] = true
                return
            }
        }
        // A cell with enough near-white pixels but a moderate average luma takes the linear
        // average of those bright pixels.
        if (brightRatio >= 0.22 && avgLum <= 192.0) {
            val bright = linearAvgToRgb(rB, gB, bB, brightCount)
            outFlat[cellIndex] = bright
            outSampled[cellIndex] = bright
            cellValid[cellIndex] = true
            return
        }
        // When region counts tie, the pick depends on HashMap iteration order.
        val dominant = cluster.maxByOrNull { it.value }?.key ?: return
        var r = 0.0
        var g = 0.0
        var b = 0.0
        var count = 0
        for (cy in y0 until y1) {
            val row = cy * width
            for (cx in x0 until x1) {
                val gi = row + cx
                if (argbAlpha(pixels[gi]) < 128) continue
                if (foreground != null && !foreground[gi]) continue
                if (soft.regionIds[gi] != dominant) continue
                // The cell is averaged from the merged region's flat colour, not from the toned
                // pixels, and the averaging is done in linear light.
                val sc = soft.flatRgb[gi]
                r += srgbToLin[argbRed(sc)]
                g += srgbToLin[argbGreen(sc)]
                b += srgbToLin[argbBlue(sc)]
                count++
            }
        }
        if (count == 0) return
        val sampled = linearAvgToRgb(r, g, b, count)
        outFlat[cellIndex] = sampled
        outSampled[cellIndex] = sampled
        cellValid[cellIndex] = true
    }
}
