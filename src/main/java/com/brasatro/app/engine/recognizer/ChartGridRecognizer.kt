/*
 * Detects a bead chart in a row-major ARGB image and turns it into a BeadPattern of palette codes.
 * It marks pixel boundaries whose colour jumps by more than 10, builds a per-axis profile of how
 * often each boundary jumps, and has RecognizerUtils fit a period (pitch) and offset (phase) to
 * each profile. Candidate grid lines are projected from those fits and kept where edge votes form
 * a long enough run. A coarse pass over the whole image comes first, then a refined pass limited
 * to the coarse area. Each cell's colour is sampled, blank border strips are trimmed, and cells
 * are matched to the nearest palette code, with a flood fill deciding which white cells are beads.
 * Any failed stage returns null.
 */
package com.brasatro.app.engine.recognizer

import com.brasatro.app.data.PaletteRepository
import com.brasatro.app.engine.DetectedSourceType
import com.brasatro.app.engine.RecognitionResult
import com.brasatro.app.engine.converter.argbBlue
import com.brasatro.app.engine.converter.argbGreen
import com.brasatro.app.engine.converter.argbRed
import com.brasatro.app.model.BeadPattern
import com.brasatro.app.model.PhotoSlot

import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Holds no state; every call allocates its own arrays, so separate calls share nothing.
 */
internal object ChartGridRecognizer {

    /**
     * Expects rgb to hold width * height pixels in row-major order. A width or height of zero
     * makes the array sizes below negative, which throws. assumeGridLess lifts only the fit-score,
     * pitch-agreement and residual tests; the line-count and size tests still apply.
     */
    fun tryRecognizeChart(
        rgb: IntArray,
        width: Int,
        height: Int,
        paletteData: PaletteRepository,
        patternName: String,
        assumeGridLess: Boolean,
        manualCols: Int?,
        manualRows: Int?
    ): RecognitionResult? {
        // vSteps has width - 1 entries per row. Entry x is true when pixels x and x + 1 differ by
        // more than 10 in their largest channel, and vCounts[x] counts the rows where that
        // happens. Example: (200,200,200) beside (200,212,200) differs by 12 and counts, while a
        // difference of exactly 10 does not.
        val vSteps = BooleanArray((width - 1) * height)
        val vCounts = IntArray(width - 1)
        for (y in 0 until height) {
            val rowStart = y * width
            val rowStartVSteps = y * (width - 1)
            for (x in 0 until width - 1) {
                val p1 = rgb[rowStart + x]
                val p2 = rgb[rowStart + x + 1]
                val dr = abs(argbRed(p1) - argbRed(p2))
                val dg = abs(argbGreen(p1) - argbGreen(p2))
                val db = abs(argbBlue(p1) - argbBlue(p2))
                val diff = max(dr, max(dg, db))
                if (diff > 10) {
                    vSteps[rowStartVSteps + x] = true
                    vCounts[x]++
                }
            }
        }

        // hSteps is indexed y * width + x for the boundary between rows y and y + 1, so it holds
        // height - 1 rows of width entries. hCounts[y] counts the columns stepped at that
        // boundary.
        val hSteps = BooleanArray(width * (height - 1))
        val hCounts = IntArray(height - 1)
        for (y in 0 until height - 1) {
            val rowStart = y * width
            val nextRowStart = (y + 1) * width
            var count = 0
            for (x in 0 until width) {
                val p1 = rgb[rowStart + x]
                val p2 = rgb[nextRowStart + x]
                val dr = abs(argbRed(p1) - argbRed(p2))
                val dg = abs(argbGreen(p1) - argbGreen(p2))
                val db = abs(argbBlue(p1) - argbBlue(p2))
                val diff = max(dr, max(dg, db))
                if (diff > 10) {
                    hSteps[rowStart + x] = true
                    count++
                }
            }
            hCounts[y] = count
        }

        // Counts are normalised by the length of the other axis. With height 500, a column
        // boundary stepped in 400 rows gives 0.8, and grid lines appear as periodic peaks in these
        // profiles.
        val vRatios = FloatArray(width - 1) { vCounts[it].toFloat() / height }
        val hRatios = FloatArray(height - 1) { hCounts[it].toFloat() / width }

        // An axis without a detectable period ends recognition. Pitch and phase are pixel units,
        // since collectGridPositions turns them into pixel positions.
        val vFit = RecognizerUtils.detectFundamentalPitch(vRatios) ?: return null
        val hFit = RecognizerUtils.detectFundamentalPitch(hRatios) ?: return null

        var vPitch = vFit.pitch
        var vPhase = vFit.phase
        var vScore = vFit.score

        var hPitch = hFit.pitch
        var hPhase = hFit.phase
        var hScore = hFit.score

        // When the two axes disagree on pitch, re-fit the weaker axis with the stronger axis' pitch.
        val pitchGap = abs(vPitch - hPitch) / max(vPitch, hPitch)
        // Example: pitches 20 and 22 give a gap of 2 / 22 ≈ 0.091, which is above 0.08, so a refit
        // runs. The weaker axis is re-evaluated on its own high-pass profile, bounded by 8% and
        // 92% of its axis length (80 and 920 for a length of 1000). The triple is read as pitch,
        // phase and score, and it replaces the old values only when the score exceeds 2.5.
        if (pitchGap > 0.08f) {
            if (vScore >= hScore) {
                val axisLength = height.toFloat()
                val eval = RecognizerUtils.evalFixedPitch(
                    hFit.highPass,
                    vPitch,
                    (axisLength * 0.08f).roundToInt(),
                    (axisLength * 0.92f).roundToInt()
                )
                if (eval.third > 2.5f) {
                    hPhase = eval.second
                    hPitch = eval.first
                    hScore = eval.third
                }
            } else {
                val axisLength = width.toFloat()
                val eval = RecognizerUtils.evalFixedPitch(
                    vFit.highPass,
                    hPitch,
                    (axisLength * 0.08f).roundToInt(),
                    (axisLength * 0.92f).roundToInt()
                )
                if (eval.third > 2.5f) {
                    vPhase = eval.second
                    vPitch = eval.first
                    vScore = eval.third
                }
            }
        }

        // Unless assumeGridLess is set, both fits must be strong and, after any refit, the pitches
        // must agree within 10%. For example, 20 and 23 differ by 3 / 23 ≈ 0.13 and are rejected.
        if (!assumeGridLess && (vScore < 7.2f || hScore < 6.8f)) {
            return null
        }

        if (!assumeGridLess && abs(vPitch - hPitch) / max(vPitch, hPitch) > 0.10f) {
            return null
        }

        // Lines are projected across the whole axis, including margins with no grid; the vote runs
        // below cut those off.
        val vLines = collectGridPositions(vPhase, vPitch, width)
        val hLines = collectGridPositions(hPhase, hPitch, height)
        if (vLines.size < 6 || hLines.size < 6) {
            return null
        }

        // Coarse pass: a line's vote is the share of the full height or width where a step lies
        // within one pixel of it. bestContiguousRun gets a threshold of 42% of the 75th-percentile
        // vote, never below 0.08. It returns a start index and an exclusive end, as vi1 - 1 and
        // subList show. percentileSorted receives copies so the vote order read by
        // bestContiguousRun stays intact if the helper reorders its input.
        val coarseVotes = scoreXLines(vLines, width, vSteps, 0, height)
        val coarseHVotes = scoreYLines(hLines, height, hSteps, width, 0, width)
        val coarseVRun = RecognizerUtils.bestContiguousRun(
            coarseVotes,
            max(0.08f, RecognizerUtils.percentileSorted(coarseVotes.copyOf(), 0.75f) * 0.42f),
            1
        )
        var vi0 = coarseVRun.first
        var vi1 = coarseVRun.second
        val coarseHRun = RecognizerUtils.bestContiguousRun(
            coarseHVotes,
            max(0.08f, RecognizerUtils.percentileSorted(coarseHVotes.copyOf(), 0.75f) * 0.42f),
            1
        )
        var hi0 = coarseHRun.first
        var hi1 = coarseHRun.second
        // A best run of fewer than six lines on either axis is too small to be a chart.
        if (vi1 - vi0 < 6 || hi1 - hi0 < 6) return null

        // The coarse run's pixel extent is clamped to the image and kept at least one pixel wide.
        // It bounds the refined votes so headers or margins beside the grid do not dilute them.
        // Example: vertical lines from 40 to 960 restrict horizontal-line votes to columns 40
        // through 959.
        val stableLeft = vLines[vi0].roundToInt().coerceIn(0, width - 1)
        val stableRight = vLines[vi1 - 1].roundToInt().coerceIn(stableLeft + 1, width)
        val stableTop = hLines[hi0].roundToInt().coerceIn(0, height - 1)
        val stableBottom = hLines[hi1 - 1].roundToInt().coerceIn(stableTop + 1, height)

        val refinedVVotes = scoreXLines(vLines, width, vSteps, stableTop, stableBottom)
        val refinedHVotes = scoreYLines(hLines, height, hSteps, width, stableLeft, stableRight)

        // The refined threshold is stricter: 42% of the 70th-percentile vote, never below 0.24.
        // The run length is not checked here; the size test after edge closing covers it.
        val refinedVRun = RecognizerUtils.bestContiguousRun(
            refinedVVotes,
            max(0.24f, RecognizerUtils.percentileSorted(refinedVVotes.copyOf(), 0.70f) * 0.42f),
            2
        )
        val refinedHRun = RecognizerUtils.bestContiguousRun(
            refinedHVotes,
            max(0.24f, RecognizerUtils.percentileSorted(refinedHVotes.copyOf(), 0.70f) * 0.42f),
            2
        )

        vi0 = refinedVRun.first
        vi1 = refinedVRun.second
        hi0 = refinedHRun.first
        hi1 = refinedHRun.second

        // Adjacent entries bound one cell, in pixels.
        val txBase = vLines.subList(vi0, vi1).toMutableList()
        val tyBase = hLines.subList(hi0, hi1).toMutableList()
        // Close the last cell at the image edge when the remaining margin is about one pitch wide.
        if (txBase.isNotEmpty() && width - txBase.last() >= vPitch * 0.85f && width - txBase.last() <= vPitch * 1.25f) {
            // Example: width 1000, pitch 20 and a last line at 980 leave a margin of 20, which
            // lies within 17 to 25, so a closing line is added. The coerce places it at 999 so it
            // stays a valid pixel coordinate.
            txBase.add(width.toFloat().coerceAtMost((width - 1).toFloat()))
        }
        if (tyBase.isNotEmpty() && height - tyBase.last() >= hPitch * 0.85f && height - tyBase.last() <= hPitch * 1.25f) {
            tyBase.add(height.toFloat().coerceAtMost((height - 1).toFloat()))
        }
        // At least eight lines, so seven cells, per axis.
        if (txBase.size < 8 || tyBase.size < 8) return null

        val tx: FloatArray
        val ty: FloatArray
        // Manual counts apply only when both lie in 10..128. The detected span from first to last
        // line is then split evenly, ignoring the detected spacing. Example: 40 to 960 with 46
        // columns gives boundaries every 20 pixels.
        if (manualCols != null && manualRows != null && manualCols in 10..128 && manualRows in 10..128) {
            val x0 = txBase.first()
            val x1 = txBase.last()
            val y0 = tyBase.first()
            val y1 = tyBase.last()
            tx = FloatArray(manualCols + 1) { x0 + (x1 - x0) * it / manualCols }
            ty = FloatArray(manualRows + 1) { y0 + (y1 - y0) * it / manualRows }
        } else {
            // More than 128 cells on an axis triggers even resampling, scaling both axes by one
            // factor, with at least eight cells each. Example: 200 by 150 cells gives scale 0.64,
            // so 128 columns and 96 rows.
            val maxGridSize = max(txBase.size - 1, tyBase.size - 1)
            if (maxGridSize > 128) {
                val scale = 128f / maxGridSize.toFloat()
                val colsTarget = max(8, ((txBase.size - 1) * scale).roundToInt())
                val rowsTarget = max(8, ((tyBase.size - 1) * scale).roundToInt())
                val x0 = txBase.first()
                val x1 = txBase.last()
                val y0 = tyBase.first()
                val y1 = tyBase.last()
                tx = FloatArray(colsTarget + 1) { x0 + (x1 - x0) * it / colsTarget }
                ty = FloatArray(rowsTarget + 1) { y0 + (y1 - y0) * it / rowsTarget }
            } else {
                tx = txBase.toFloatArray()
                ty = tyBase.toFloatArray()
            }
        }
        if (tx.size - 1 < 6 || ty.size - 1 < 6) return null

        // Per-cell data is row-major at row * gridCols + col: median ring colour, gridEdge as the
        // median deviation from it, and gridMix as the share of inner pixels far from it. Cells
        // skipped below keep zeros in all five arrays.
        val gridCols = tx.size - 1
        val gridRows = ty.size - 1
        val gridSize = gridCols * gridRows
        val gridR = FloatArray(gridSize)
        val gridG = FloatArray(gridSize)
        val gridB = FloatArray(gridSize)
        val gridMix = FloatArray(gridSize)
        val gridEdge = FloatArray(gridSize)
        val redSamples = ArrayList<Int>(128)
        val greenSamples = ArrayList<Int>(128)
        val blueSamples = ArrayList<Int>(128)

        for (row in 0 until gridRows) {
            val y0 = ty[row]
            val y1 = ty[row + 1]
            val h = y1 - y0
            for (col in 0 until gridCols) {
                val x0 = tx[col]
                val x1 = tx[col + 1]
                val w = x1 - x0
                // The patch covers 15% to 85% of the cell on each axis, clamped to the image, so
                // grid lines and neighbouring cells stay out. Example: a cell from x 100 to 120
                // samples x 103 up to, but not including, 117.
                val ix0 = max(0, (x0 + w * 0.15f).roundToInt())
                val ix1 = min(width, (x0 + w * 0.85f).roundToInt())
                val iy0 = max(0, (y0 + h * 0.15f).roundToInt())
                val iy1 = min(height, (y0 + h * 0.85f).roundToInt())
                val patchW = ix1 - ix0
                val patchH = iy1 - iy0
                val outIdx = row * gridCols + col
                if (patchW < 2 || patchH < 2) continue

                // The ring is 22% of the patch thick, at least 1 pixel. Example: a 20 by 20 patch
                // gives trim 4, so 400 - 12 * 12 = 256 samples. Top and bottom bands take every
                // column; the rows between take only the left and right bands.
                val trimX = max(1, (patchW * 0.22f).roundToInt())
                val trimY = max(1, (patchH * 0.22f).roundToInt())
                redSamples.clear()
                greenSamples.clear()
                blueSamples.clear()

                // Sample only the border ring of the patch so a printed code in the centre does not skew the colour.
                for (yy in 0 until patchH) {
                    val rowOffset = (iy0 + yy) * width
                    val allowAnyX = yy < trimY || yy >= patchH - trimY
                    for (xx in 0 until patchW) {
                        if (!allowAnyX && xx in trimX until patchW - trimX) continue
                        val argb = rgb[rowOffset + ix0 + xx]
                        redSamples.add(argbRed(argb))
                        greenSamples.add(argbGreen(argb))
                        blueSamples.add(argbBlue(argb))
                    }
                }

                if (redSamples.isEmpty()) continue
                val medianR = RecognizerUtils.medianInt(redSamples)
                val medianG = RecognizerUtils.medianInt(greenSamples)
                val medianB = RecognizerUtils.medianInt(blueSamples)
                gridR[outIdx] = medianR
                gridG[outIdx] = medianG
                gridB[outIdx] = medianB

                // Each sample's deviation is its mean absolute channel difference from the
                // medians. Their median is near 0 for an evenly coloured ring.
                val mad = FloatArray(redSamples.size) { i ->
                    (abs(redSamples[i] - medianR) + abs(greenSamples[i] - medianG) + abs(blueSamples[i] - medianB)) / 3f
                }
                gridEdge[outIdx] = RecognizerUtils.percentileSorted(mad, 0.50f)

                // Share of inner pixels that differ strongly from the cell colour (e.g. printed codes).
                val edgeY0 = if (patchH > trimY * 2) trimY else 0
                val edgeY1 = if (patchH > trimY * 2) patchH - trimY else patchH
                val edgeX0 = if (patchW > trimX * 2) trimX else 0
                val edgeX1 = if (patchW > trimX * 2) patchW - trimX else patchW
                var mixedSamples = 0
                var mixedHits = 0
                for (yy in edgeY0 until edgeY1) {
                    val rowOffset = (iy0 + yy) * width
                    for (xx in edgeX0 until edgeX1) {
                        val argb = rgb[rowOffset + ix0 + xx]
                        val diff = max(abs(argbRed(argb) - medianR), max(abs(argbGreen(argb) - medianG), abs(argbBlue(argb) - medianB)))
                        if (diff > 38) mixedHits++
                        mixedSamples++
                    }
                }
                gridMix[outIdx] = if (mixedSamples > 0) mixedHits.toFloat() / mixedSamples else 0f
            }
        }

        // Unless assumeGridLess is set, the median ring unevenness over all cells must be at most
        // 9.5; skipped cells contribute 0. copyOf leaves gridEdge in cell order.
        val residualLevel = RecognizerUtils.percentileSorted(gridEdge.copyOf(gridSize), 0.50f)
        if (!assumeGridLess && residualLevel > 9.5f) return null

        // These are half-open row and column bounds into the grid, and trimming moves them inward.
        var iL = 0
        var iR = gridCols
        var iT = 0
        var iB = gridRows

        // Trim blank border rows and columns unless the grid size was given explicitly.
        if (manualCols == null || manualRows == null) {
            // Each side is trimmed at most once by isStripLine, then at most once more when its
            // outer line is fully plain and its neighbour is over 70% filled. The > 6 guards keep
            // at least six cells per axis. Later checks read bounds already moved, so the order of
            // these eight lines matters.
            if (iB - iT > 6 && isStripLine(iL, iT, iR, iB, gridCols, gridR, gridG, gridB, gridMix, true, iT)) iT++
            if (iB - iT > 6 && isStripLine(iL, iT, iR, iB, gridCols, gridR, gridG, gridB, gridMix, true, iB - 1)) iB--
            if (iR - iL > 6 && isStripLine(iL, iT, iR, iB, gridCols, gridR, gridG, gridB, gridMix, false, iL)) iL++
            if (iR - iL > 6 && isStripLine(iL, iT, iR, iB, gridCols, gridR, gridG, gridB, gridMix, false, iR - 1)) iR--

            if (iB - iT > 6 && lineFillRatio(iL, iT, iR, iB, gridCols, gridR, gridG, gridB, gridMix, true, iT) == 0f && lineFillRatio(iL, iT, iR, iB, gridCols, gridR, gridG, gridB, gridMix, true, iT + 1) > 0.70f) iT++
            if (iB - iT > 6 && lineFillRatio(iL, iT, iR, iB, gridCols, gridR, gridG, gridB, gridMix, true, iB - 1) == 0f && lineFillRatio(iL, iT, iR, iB, gridCols, gridR, gridG, gridB, gridMix, true, iB - 2) > 0.70f) iB--
            if (iR - iL > 6 && lineFillRatio(iL, iT, iR, iB, gridCols, gridR, gridG, gridB, gridMix, false, iL) == 0f && lineFillRatio(iL, iT, iR, iB, gridCols, gridR, gridG, gridB, gridMix, false, iL + 1) > 0.70f) iL++
            if (iR - iL > 6 && lineFillRatio(iL, iT, iR, iB, gridCols, gridR, gridG, gridB, gridMix, false, iR - 1) == 0f && lineFillRatio(iL, iT, iR, iB, gridCols, gridR, gridG, gridB, gridMix, false, iR - 2) > 0.70f) iR--
        }

        val outW = iR - iL
        val outH = iB - iT
        if (outW < 5 || outH < 5) return null

        // Charts whose coloured cells mostly carry printed codes are sampled around the codes.
        var denseHits = 0
        // A cell is coloured when its luma, using Rec. 601 weights, is under 236 or its channel
        // spread exceeds 16. Dense mode needs more than five coloured cells, with over 35% of them
        // having mix above 0.02. Example: 40 marked out of 100 gives 0.40, which turns dense mode
        // on.
        var totalHits = 0
        for (row in iT until iB) {
            for (col in iL until iR) {
                val idx = row * gridCols + col
                val brightness = 0.299f * gridR[idx] + 0.587f * gridG[idx] + 0.114f * gridB[idx]
                val channelSpread = max(gridR[idx], max(gridG[idx], gridB[idx])) - min(gridR[idx], min(gridG[idx], gridB[idx]))
                if (brightness < 236f || channelSpread > 16f) {
                    totalHits++
                    if (gridMix[idx] > 0.02f) denseHits++
                }
            }
        }
        val denseMode = totalHits > 5 && denseHits.toFloat() / totalHits > 0.35f

        // null means no bead. paintMask marks light cells (luma at least 242, spread at most 10)
        // for the enclosed-white fill.
        val digitValues = ArrayList<String?>(outW * outH)
        for (i in 0 until outW * outH) digitValues.add(null)
        val paintMask = BooleanArray(outW * outH)

        for (gy in 0 until outH) {
            for (gx in 0 until outW) {
                val idx = (iT + gy) * gridCols + (iL + gx)
                val brightness = 0.299f * gridR[idx] + 0.587f * gridG[idx] + 0.114f * gridB[idx]
                val channelSpread = max(gridR[idx], max(gridG[idx], gridB[idx])) - min(gridR[idx], min(gridG[idx], gridB[idx]))
                val light = brightness >= 242f && channelSpread <= 10f
                val pos = gy * outW + gx
                // A light cell gets a code only in dense mode and only when its inner pixels carry
                // marks. Every other cell is matched to the nearest palette code from its median
                // colour.
                if (light) {
                    paintMask[pos] = true
                    if (denseMode && gridMix[idx] >= 0.015f) {
                        digitValues[pos] = RecognizerUtils.matchNearestCode(
                            gridR[idx].roundToInt(),
                            gridG[idx].roundToInt(),
                            gridB[idx].roundToInt(),
                            paletteData.palette
                        )
                    }
                } else {
                    digitValues[pos] = RecognizerUtils.matchNearestCode(
                        gridR[idx].roundToInt(),
                        gridG[idx].roundToInt(),
                        gridB[idx].roundToInt(),
                        paletteData.palette
                    )
                }
            }
        }

        // In dense mode, unmarked light cells stay null and no flood fill runs.
        if (!denseMode) {
            fillEnclosedWhiteBeads(digitValues, paintMask, gridR, gridG, gridB, outW, outH, gridCols, iT, iL, paletteData)
        }

        // Passes the pattern, the chart source type, a status text chosen by dense mode, the dense
        // flag, and the mean pitch in pixels (20 and 22 give 21). It also passes the reference
        // photo slot and false.
        return RecognitionResult(
            BeadPattern(patternName, outW, outH, digitValues),
            DetectedSourceType.EXTERNAL_CHART,
            if (denseMode) "已锁定标准格线 · 避让字码采色" else "已锁定高清网格线",
            denseMode,
            ((vPitch + hPitch) * 0.5f),
            PhotoSlot.REFERENCE,
            false
        )
    }

    /**
     * Returns phase + k * pitch in ascending order for every integer k that lands in [0, limit).
     * Example: phase 3.5, pitch 20 and limit 100 try k from -1 to 5 and keep 3.5, 23.5, 43.5, 63.5
     * and 83.5.
     */
    private fun collectGridPositions(phase: Float, pitch: Float, limit: Int): ArrayList<Float> {
        val kMin = floor(-phase / pitch).toInt()
        val kMax = ceil((limit - phase) / pitch).toInt()
        val positions = ArrayList<Float>()
        for (k in kMin..kMax) {
            val pos = phase + k * pitch
            if (pos >= 0 && pos < limit) {
                positions.add(pos)
            }
        }
        return positions
    }

    /**
     * Returns each vertical line's vote: the share of rows from top until bottom with a step in
     * columns x - 1 to x + 1. span is at least 1, so an empty row range scores 0 instead of
     * dividing by zero.
     */
    private fun scoreXLines(lines: List<Float>, width: Int, steps: BooleanArray, top: Int, bottom: Int): FloatArray {
        val span = max(1, bottom - top)
        val scores = FloatArray(lines.size)
        for (i in lines.indices) {
            val x = lines[i].roundToInt()
            val x0 = max(0, x - 1)
            // vSteps rows hold width - 1 entries, so the column index stops at width - 2. A step
            // within one pixel of the line counts as a hit.
            val x1 = min(width - 2, x + 1)
            var hit = 0
            for (y in top until bottom) {
                val rowOff = y * (width - 1)
                var ok = false
                for (xx in x0..x1) {
                    if (steps[rowOff + xx]) {
                        ok = true
                        break
                    }
                }
                if (ok) hit++
            }
            scores[i] = hit.toFloat() / span
        }
        return scores
    }

    /**
     * Gives the same vote for horizontal lines. It counts columns from left until right whose
     * hSteps rows y - 1 to y + 1 contain a step.
     */
    private fun scoreYLines(lines: List<Float>, height: Int, steps: BooleanArray, width: Int, left: Int, right: Int): FloatArray {
        val span = max(1, right - left)
        val scores = FloatArray(lines.size)
        for (i in lines.indices) {
            val y = lines[i].roundToInt()
            val y0 = max(0, y - 1)
            // hSteps has height - 1 rows, so the row index stops at height - 2.
            val y1 = min(height - 2, y + 1)
            var hit = 0
            for (x in left until right) {
                var ok = false
                for (yy in y0..y1) {
                    if (steps[yy * width + x]) {
                        ok = true
                        break
                    }
                }
                if (ok) hit++
            }
            scores[i] = hit.toFloat() / span
        }
        return scores
    }

    // True when the given row or column is a uniform light strip (e.g. a label band) that should be cut off.
    private fun isStripLine(
        iL: Int,
        iT: Int,
        iR: Int,
        iB: Int,
        cols: Int,
        rr: FloatArray,
        rg: FloatArray,
        rb: FloatArray,
        mix: FloatArray,
        horizontal: Boolean,
        line: Int
    ): Boolean {
        // With horizontal true, it scans row line across columns iL until iR; otherwise it scans
        // column line across rows iT until iB. A strip must pass four tests in order. Every cell
        // must be light (luma at least 215, spread at most 12). The per-channel standard deviation
        // must be at most 6.5. Both end cells must have mix under 0.015. At least 78% of interior
        // cells must have mix over 0.008. Example: 20 cells leave 18 interior ones, so 15 must be
        // marked.
        val start = if (horizontal) iL else iT
        val end = if (horizontal) iR else iB
        val sampleCount = end - start
        val R = FloatArray(sampleCount)
        val G = FloatArray(sampleCount)
        val B = FloatArray(sampleCount)
        var mixed = 0

        for (i in start until end) {
            val idx = if (horizontal) line * cols + i else i * cols + line
            val r = rr[idx]
            val g = rg[idx]
            val b = rb[idx]
            val brightness = 0.299f * r + 0.587f * g + 0.114f * b
            val channelSpread = max(r, max(g, b)) - min(r, min(g, b))
            // A single dark or tinted cell rejects the line immediately.
            if (brightness < 215f || channelSpread > 12f) return false

            R[i - start] = r
            G[i - start] = g
            B[i - start] = b
            // Only interior cells count here.
            if (i > start && i < end - 1 && mix[idx] > 0.008f) mixed++
        }

        val colorStd = max(RecognizerUtils.stdDev(R), max(RecognizerUtils.stdDev(G), RecognizerUtils.stdDev(B)))
        if (colorStd > 6.5f) return false

        val startIdx = if (horizontal) line * cols + start else start * cols + line
        val endIdx = if (horizontal) line * cols + (end - 1) else (end - 1) * cols + line
        val cornerOpen = mix[startIdx] < 0.015f && mix[endIdx] < 0.015f
        if (!cornerOpen) return false

        val ratio = mixed.toFloat() / max(1, sampleCount - 2)
        return ratio >= 0.78f
    }

    // Share of cells in the given row or column that are not plain white.
    private fun lineFillRatio(
        iL: Int,
        iT: Int,
        iR: Int,
        iB: Int,
        cols: Int,
        rr: FloatArray,
        rg: FloatArray,
        rb: FloatArray,
        mix: FloatArray,
        horizontal: Boolean,
        line: Int
    ): Float {
        // Scans the same range as isStripLine. It returns 0 when every cell is plain white and
        // unmarked, which the trimming uses to spot an empty outer line; an empty range also gives
        // 0.
        val a = if (horizontal) iL else iT
        val b = if (horizontal) iR else iB
        var filled = 0
        for (i in a until b) {
            val idx = if (horizontal) line * cols + i else i * cols + line
            val brightness = 0.299f * rr[idx] + 0.587f * rg[idx] + 0.114f * rb[idx]
            val channelSpread = max(rr[idx], max(rg[idx], rb[idx])) - min(rr[idx], min(rg[idx], rb[idx]))
            // A cell counts as filled when it is not light or carries marks.
            if (brightness < 242f || channelSpread > 10f || mix[idx] >= 0.015f) filled++
        }
        return filled.toFloat() / max(1, b - a)
    }

    // White cells not reachable from the border through other white cells are beads, not background.
    private fun fillEnclosedWhiteBeads(
        out: MutableList<String?>,
        mask: BooleanArray,
        gridR: FloatArray,
        gridG: FloatArray,
        gridB: FloatArray,
        outW: Int,
        outH: Int,
        gridCols: Int,
        offsetY: Int,
        offsetX: Int,
        paletteRepo: PaletteRepository
    ) {
        // Breadth-first flood from light cells on the grid border through 4-connected light
        // neighbours. visited also marks enqueued cells, so each cell is queued at most once.
        // Light cells the flood never reaches are enclosed by coloured cells and receive a palette
        // code; reached ones stay null as background.
        val visited = BooleanArray(outW * outH)
        val queue = ArrayDeque<Int>()

        for (x in 0 until outW) {
            if (mask[x]) { visited[x] = true; queue.addLast(x) }
            val idxB = (outH - 1) * outW + x
            if (mask[idxB] && !visited[idxB]) { visited[idxB] = true; queue.addLast(idxB) }
        }
        for (y in 0 until outH) {
            val idxL = y * outW
            if (mask[idxL] && !visited[idxL]) { visited[idxL] = true; queue.addLast(idxL) }
            val idxR = idxL + outW - 1
            if (mask[idxR] && !visited[idxR]) { visited[idxR] = true; queue.addLast(idxR) }
        }

        while (queue.isNotEmpty()) {
            val current = queue.removeFirst()
            val cy = current / outW
            val cx = current % outW
            val neighbors = intArrayOf(
                if (cy > 0) current - outW else -1,
                if (cy + 1 < outH) current + outW else -1,
                if (cx > 0) current - 1 else -1,
                if (cx + 1 < outW) current + 1 else -1
            )
            for (n in neighbors) {
                if (n >= 0 && mask[n] && !visited[n]) {
                    visited[n] = true
                    queue.addLast(n)
                }
            }
        }

        for (i in out.indices) {
            if (mask[i] && !visited[i]) {
                val gy = i / outW
                val gx = i % outW
                // Output indices map back into the full grid through the trim offsets.
                val gridIdx = (offsetY + gy) * gridCols + (offsetX + gx)
                out[i] = RecognizerUtils.matchNearestCode(
                    gridR[gridIdx].roundToInt(),
                    gridG[gridIdx].roundToInt(),
                    gridB[gridIdx].roundToInt(),
                    paletteRepo.palette
                )
            }
        }
    }
}
