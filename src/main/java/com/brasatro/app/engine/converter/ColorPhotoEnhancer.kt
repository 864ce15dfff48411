/*
 * Post-processes colour photos for conversion to palette labels, working on packed ARGB pixels in
 * row-major order (index y * w + x). autoWbAndExposure turns pixels into float RgbPlanes with
 * white balance and exposure applied. finishStudioEnhance takes planes of that shape together with
 * the untouched pixels, whose alpha and crop decide what is edited, and packs the graded result
 * back into ARGB. unsharpMaskRgb and oklabBilateralFilterRgb build eye ellipses from RawEyeCand
 * lists, which rescaleRawEyes moves between image sizes; cleanupIsolatedSpeckles edits a grid of
 * palette codes in place.
 */
package com.brasatro.app.engine.converter

import com.brasatro.app.data.PaletteRepository
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.exp
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.roundToInt

/**
 * Keeps no state between calls; every method except cleanupIsolatedSpeckles returns a newly
 * allocated array rather than writing into its inputs.
 */
object ColorPhotoEnhancer {

    /**
     * Replaces single-pixel labels surrounded by a different code, writing into labels in place;
     * labels, contentMask and oversizedPixels all have w * h entries, and a label is a code
     * resolved through paletteRepository.findByMardCode.
     */
    fun cleanupIsolatedSpeckles(
        labels: Array<String?>,
        contentMask: BooleanArray,
        oversizedPixels: BooleanArray,
        w: Int,
        h: Int,
        paletteRepository: PaletteRepository
    ) {
        // The scan skips a one-pixel border, so every neighbour index used below stays inside the
        // arrays.
        if (w < 6 || h < 6) return
        // Neighbours are read from this snapshot, so a pixel relabelled earlier in the sweep
        // cannot change the decision for the pixels after it.
        val before = labels.copyOf()
        for (y in 1..h - 2) {
            for (x in 1..w - 2) {
                val idx = y * w + x
                // Oversized pixels, unlabelled pixels, pixels outside the content mask and codes
                // the repository cannot resolve are all left as they are.
                if (oversizedPixels[idx]) continue
                val current = before[idx] ?: continue
                if (!contentMask[idx]) continue
                val color = paletteRepository.findByMardCode(current) ?: continue
                // Only mid-luminance colours (76 to 235) are candidates, so very dark or very
                // bright single pixels are kept.
                if (color.luminance < 76.0 || color.luminance > 235.0) continue

                // A diagonal neighbour with the same code means the pixel belongs to a thin
                // diagonal line, so it is not treated as a speckle.
                val diagonalMatch = intArrayOf(-1, 1).any { dy ->
                    intArrayOf(-1, 1).any { dx -> before[(y + dy) * w + x + dx] == current }
                }
                if (diagonalMatch) continue

                val orth = arrayOf(
                    before[idx - w],
                    before[idx + w],
                    before[idx - 1],
                    before[idx + 1]
                )
                // Only a pixel whose four direct neighbours are all set and all differ counts as a speckle
                if (orth.any { it == null || it == current }) continue

                // The check above removed every null, so neigh always holds exactly four codes.
                val neigh = orth.filterNotNull()
                val counts = HashMap<String, Int>(4)
                var maxDelta = 0.0
                for (code in neigh) {
                    counts[code] = (counts[code] ?: 0) + 1
                    val nc = paletteRepository.findByMardCode(code) ?: continue
                    val delta = abs(color.labL - nc.labL)
                    if (delta > maxDelta) maxDelta = delta
                }
                // A neighbour whose labL differs by 42 or more marks the pixel as real contrast;
                // for example labL 50 against a neighbour at 95 gives a delta of 45, and the pixel
                // is kept.
                if (maxDelta >= 42.0) continue
                val maxCount = counts.values.maxOrNull() ?: 0
                // With four neighbours, a count of at least 3 leaves only one code that reaches
                // it; A, A, A, B relabels the pixel to A, while A, A, B, C gives 2 and the pixel
                // is kept.
                if (maxCount >= 3) {
                    val tied = counts.filterValues { it == maxCount }.keys
                    // Among equally frequent neighbours pick the one perceptually closest to the speckle
                    val bestFinal = tied.minByOrNull { code ->
                        val nc = paletteRepository.findByMardCode(code)
                        if (nc == null) {
                            Double.MAX_VALUE
                        } else {
                            PaletteRepository.ciede2000(
                                color.labL, color.labA, color.labB,
                                nc.labL, nc.labA, nc.labB
                            )
                        }
                    } ?: continue
                    labels[idx] = bestFinal
                }
            }
        }
    }

    /**
     * Returns float planes in the 0 to 255 range, one entry per pixel; only pixels with alpha of
     * at least 128 that pass the optional contentMask feed the statistics, but every pixel
     * receives the gains.
     */
    fun autoWbAndExposure(pixels: IntArray, w: Int, h: Int, contentMask: BooleanArray?): RgbPlanes {
        val n = w * h
        val inCrop = BooleanArray(n)
        for (i in 0 until n) {
            inCrop[i] = argbAlpha(pixels[i]) >= 128 && (contentMask == null || contentMask[i])
        }

        val lum = FloatArray(n)
        val sat = FloatArray(n)
        val lumInCrop = FloatArray(n)
        var lumInCropN = 0
        for (i in 0 until n) {
            val px = pixels[i]
            val r = argbRed(px).toFloat()
            val g = argbGreen(px).toFloat()
            val b = argbBlue(px).toFloat()
            // Luminance uses the BT.601 weights, and sat is the spread between the largest and
            // smallest channel.
            val ll = 0.299f * r + 0.587f * g + 0.114f * b
            lum[i] = ll
            sat[i] = max(r, max(g, b)) - min(r, min(g, b))
            if (inCrop[i]) lumInCrop[lumInCropN++] = ll
        }

        val rOut = FloatArray(n)
        val gOut = FloatArray(n)
        val bOut = FloatArray(n)
        // When no pixel is in the crop, the channels come back unchanged.
        if (lumInCropN == 0) {
            for (i in 0 until n) {
                rOut[i] = argbRed(pixels[i]).toFloat()
                gOut[i] = argbGreen(pixels[i]).toFloat()
                bOut[i] = argbBlue(pixels[i]).toFloat()
            }
            return RgbPlanes(rOut, gOut, bOut)
        }

        // Bright, low-saturation pixels serve as the white reference
        val whiteLo = percentileFloat(lumInCrop.copyOf(lumInCropN), 0.82f)
        val rW = FloatArray(lumInCropN)
        val gW = FloatArray(lumInCropN)
        val bW = FloatArray(lumInCropN)
        var whiteN = 0
        for (i in 0 until n) {
            // A white candidate must be in the crop, at least as bright as whiteLo and have a
            // channel spread of no more than 55.
            if (!inCrop[i] || lum[i] < whiteLo || sat[i] > 55f) continue
            val px = pixels[i]
            rW[whiteN] = argbRed(px).toFloat()
            gW[whiteN] = argbGreen(px).toFloat()
            bW[whiteN] = argbBlue(px).toFloat()
            whiteN++
        }
        var gainR = 1f
        var gainG = 1f
        var gainB = 1f
        // Gains stay at 1 unless at least 30 white candidates exist and the average of their
        // per-channel medians is above 120.
        if (whiteN >= 30) {
            val wR = percentileFloat(rW.copyOf(whiteN), 0.5f)
            val wG = percentileFloat(gW.copyOf(whiteN), 0.5f)
            val wB = percentileFloat(bW.copyOf(whiteN), 0.5f)
            val wNeut = (wR + wG + wB) / 3f
            if (wNeut > 120f) {
                // Each ratio is clamped to 0.88 to 1.16 and only half of the correction is
                // applied, so gains lie in 0.94 to 1.08; for medians 200, 210 and 220, wNeut is
                // 210, gainR is 1.025 and gainB about 0.977.
                gainR = 1f + ((wNeut / max(wR, 1f)).coerceIn(0.88f, 1.16f) - 1f) * 0.5f
                gainG = 1f + ((wNeut / max(wG, 1f)).coerceIn(0.88f, 1.16f) - 1f) * 0.5f
                gainB = 1f + ((wNeut / max(wB, 1f)).coerceIn(0.88f, 1.16f) - 1f) * 0.5f
            }
        }

        var l2N = 0
        // l2N ends equal to lumInCropN because the same inCrop test fills it, so the whole buffer
        // is valid for the percentiles below.
        val l2buf = FloatArray(lumInCropN)
        for (i in 0 until n) {
            val px = pixels[i]
            val r2 = (argbRed(px) * gainR).coerceIn(0f, 255f)
            val g2 = (argbGreen(px) * gainG).coerceIn(0f, 255f)
            val b2 = (argbBlue(px) * gainB).coerceIn(0f, 255f)
            rOut[i] = r2
            gOut[i] = g2
            bOut[i] = b2
            if (inCrop[i]) l2buf[l2N++] = 0.299f * r2 + 0.587f * g2 + 0.114f * b2
        }

        val p50 = percentileFloat(l2buf, 0.5f)
        val p95 = percentileFloat(l2buf, 0.95f)
        // Gain is applied only when p95 lies in 80 to 234, is chosen by p50 and is capped so p95
        // lands near 238; p50 = 100 and p95 = 220 give min(1.14, 1.082) = 1.082.
        val rawGain = if (p95 in 80f..234f) min(
            if (p50 < 115f) 1.14f else if (p50 < 134f) 1.07f else 1.02f,
            238f / p95
        ) else 1f
        // Shadow lift is an exponent below 1 for darker scenes, never under 0.8; p50 = 107 gives 1
        // - 27 / 270 = 0.9, and p50 = 80 gives 0.8.
        val manualShadow = if (p50 < 134f) max(0.8f, 1f - (134f - p50) / 270f) else 1f
        val highlightProtect = 255f
        for (i in 0 until n) {
            // selfProt is 1 while the brightest channel is at most 187 and falls to 0 at 255, so
            // near-clipped pixels get neither the gain nor the lift.
            val selfProt = ((highlightProtect - max(rOut[i], max(gOut[i], bOut[i]))) / 68f).coerceIn(0f, 1f)
            val g = (rawGain - 1f) * selfProt + 1f
            var r = (rOut[i] * g).coerceIn(0f, 255f)
            var green = (gOut[i] * g).coerceIn(0f, 255f)
            var b = (bOut[i] * g).coerceIn(0f, 255f)
            if (manualShadow < 0.999f) {
                val rn = r / 255f
                val gn = green / 255f
                val bn = b / 255f
                val l = 0.299f * rn + 0.587f * gn + 0.114f * bn
                // The lift weight is 0 up to a normalised luma of 0.18 and reaches 1 at 0.42,
                // scaled by selfProt; the lifted and original values are blended by it.
                val mask = ((l - 0.18f) / 0.24f).coerceIn(0f, 1f) * selfProt
                val liftF = { x: Float -> max(x, 1e-6f).pow(manualShadow) }
                r = (liftF(rn).let { it * mask + rn * (1f - mask) } * 255f).coerceIn(0f, 255f)
                green = (liftF(gn).let { it * mask + gn * (1f - mask) } * 255f).coerceIn(0f, 255f)
                b = (liftF(bn).let { it * mask + bn * (1f - mask) } * 255f).coerceIn(0f, 255f)
            }
            rOut[i] = r
            gOut[i] = green
            bOut[i] = b
        }
        return RgbPlanes(rOut, gOut, bOut)
    }

    /**
     * Box mean over a (2 * radius + 1) square clipped to the image, counting only mask-true
     * pixels; a window with no such pixel keeps the input value.
     */
    fun computeLocalMeanMask(values: FloatArray, mask: BooleanArray?, w: Int, h: Int, radius: Int): FloatArray {
        // Summed-area tables of masked values and of masked pixel counts
        val stride = w + 1
        val size = (h + 1) * stride
        val sums = DoubleArray(size)
        val counts = IntArray(size)
        for (y in 0 until h) {
            var rowSum = 0.0
            var rowCount = 0
            for (x in 0 until w) {
                val idx = y * w + x
                if (mask == null || mask[idx]) {
                    rowSum += values[idx].toDouble()
                    rowCount++
                }
                val cell = (y + 1) * stride + x + 1
                val above = y * stride + x + 1
                // Each cell adds the running row prefix to the cell above it, giving the total
                // over the rectangle from the origin up to this pixel.
                sums[cell] = sums[above] + rowSum
                counts[cell] = counts[above] + rowCount
            }
        }
        val out = FloatArray(w * h)
        for (y in 0 until h) {
            val y0 = max(0, y - radius)
            val y1 = min(h, y + radius + 1)
            for (x in 0 until w) {
                val x0 = max(0, x - radius)
                val x1 = min(w, x + radius + 1)
                val bottomRight = y1 * stride + x1
                val topRight = y0 * stride + x1
                val bottomLeft = y1 * stride + x0
                val topLeft = y0 * stride + x0
                // Inclusion and exclusion of four corners gives the window total; radius 1 at
                // pixel (0, 0) spans x0 = 0 to x1 = 2 and y0 = 0 to y1 = 2, a 2 by 2 block.
                val count = counts[bottomRight] - counts[topRight] - counts[bottomLeft] + counts[topLeft]
                val idx = y * w + x
                out[idx] = if (count > 0) {
                    ((sums[bottomRight] - sums[topRight] - sums[bottomLeft] + sums[topLeft]) / count).toFloat()
                } else {
                    values[idx]
                }
            }
        }
        return out
    }

    /**
     * Separable minimum filter over a (2 * radius + 1) square; a window without any mask-true
     * pixel yields 255, which is also the largest value it can ever report.
     */
    fun computeSlidingMinMask(values: FloatArray, mask: BooleanArray?, w: Int, h: Int, radius: Int): FloatArray {
        val n = w * h
        // Horizontal pass honours the mask, the vertical pass works on its result
        val rowMin = FloatArray(n)
        for (y in 0 until h) {
            val row = y * w
            for (x in 0 until w) {
                var mn = 255f
                for (dx in max(0, x - radius)..min(w - 1, x + radius)) {
                    val i = row + dx
                    if (mask == null || mask[i]) {
                        val v = values[i]
                        if (v < mn) mn = v
                    }
                }
                rowMin[row + x] = mn
            }
        }
        // The vertical pass takes the row minima as they are, so a 255 from an empty row window
        // never lowers the result.
        val out = FloatArray(n)
        for (y in 0 until h) {
            for (x in 0 until w) {
                var mn = 255f
                for (dy in max(0, y - radius)..min(h - 1, y + radius)) {
                    val v = rowMin[dy * w + x]
                    if (v < mn) mn = v
                }
                out[y * w + x] = mn
            }
        }
        return out
    }

    /**
     * Moves eye candidates to another image size: x values scale by scaleX, y values by scaleY and
     * rPx by the smaller factor; max(1, ...) keeps a zero source size from dividing by zero. For
     * 400 by 300 to 200 by 200, scaleX is 0.5, scaleY about 0.667, and rPx is halved.
     */
    fun rescaleRawEyes(rawEyes: List<RawEyeCand>, srcW: Int, srcH: Int, dstW: Int, dstH: Int): List<RawEyeCand> {
        val scaleX = dstW.toDouble() / max(1, srcW)
        val scaleY = dstH.toDouble() / max(1, srcH)
        val scaleMin = min(scaleX, scaleY)
        return rawEyes.map { ey ->
            ey.copy(
                cy = ey.cy * scaleY,
                cx = ey.cx * scaleX,
                rxPx = ey.rxPx * scaleX,
                ryPx = ey.ryPx * scaleY,
                rPx = ey.rPx * scaleMin,
                pCy = ey.pCy * scaleY,
                pCx = ey.pCx * scaleX
            )
        }
    }

    /**
     * Sharpens each channel against a 3 by 3 blur, but only where the channel differs from the
     * blur by at least a threshold; inside eye ellipses the threshold is 2.2 and the full
     * amountBase is used, elsewhere 6.8 and 0.52 times amountBase.
     */
    fun unsharpMaskRgb(
        pixels: IntArray,
        w: Int,
        h: Int,
        amountBase: Float = 0.52f,
        rawEyes: List<RawEyeCand> = emptyList()
    ): IntArray {
        val n = w * h
        val inEyeZone = BooleanArray(n)
        for (ey in rawEyes) {
            // Each eye zone is an ellipse 1.9 times the candidate radii, at least 4 pixels, whose
            // bounding box is clamped to the image before the ellipse test.
            val ryU = max(4.0, ey.ryPx * 1.9)
            val rxU = max(4.0, ey.rxPx * 1.9)
            val y0 = max(0, floor(ey.cy - ryU).toInt())
            val y1 = min(h - 1, ceil(ey.cy + ryU).toInt())
            val x0 = max(0, floor(ey.cx - rxU).toInt())
            val x1 = min(w - 1, ceil(ey.cx + rxU).toInt())
            for (y in y0..y1) {
                for (x in x0..x1) {
                    if (((y - ey.cy) / ryU).pow(2.0) + (((x - ey.cx) / rxU).pow(2.0)) <= 1.0) {
                        inEyeZone[y * w + x] = true
                    }
                }
            }
        }
        val out = IntArray(n)
        for (y in 0 until h) for (x in 0 until w) {
            val i = y * w + x
            val a = argbAlpha(pixels[i])
            // Pixels with alpha below 128 are copied unchanged.
            if (a < 128) {
                out[i] = pixels[i]
                continue
            }
            var blR = 0
            var blG = 0
            var blB = 0
            for (oy in -1..1) {
                val py = (y + oy).coerceIn(0, h - 1)
                for (ox in -1..1) {
                    val px = (x + ox).coerceIn(0, w - 1)
                    val p = pixels[py * w + px]
                    // Weights 4, 2 and 1 form a binomial kernel summing to 16, with edge pixels
                    // repeated at the borders.
                    val wgt = if (oy == 0 && ox == 0) 4 else if (oy == 0 || ox == 0) 2 else 1
                    blR += argbRed(p) * wgt
                    blG += argbGreen(p) * wgt
                    blB += argbBlue(p) * wgt
                }
            }
            val blurR = blR / 16f
            val blurG = blG / 16f
            val blurB = blB / 16f
            val base = pixels[i]
            var rr = argbRed(base)
            var gg = argbGreen(base)
            var bb = argbBlue(base)
            val inEye = inEyeZone[i]
            val thr = if (inEye) 2.2f else 6.8f
            val amt = if (inEye) amountBase else (amountBase * 0.52f)
            val ro = rr.toFloat()
            val go = gg.toFloat()
            val bo = bb.toFloat()
            // Outside the eyes with the default amount, ro = 120 and blurR = 110 differ by 10,
            // above 6.8, so red becomes 120 + 0.2704 * 10 = 122.7, rounded to 123.
            if (abs(ro - blurR) >= thr) rr = (ro + amt * (ro - blurR)).roundToInt().coerceIn(0, 255)
            if (abs(go - blurG) >= thr) gg = (go + amt * (go - blurG)).roundToInt().coerceIn(0, 255)
            if (abs(bo - blurB) >= thr) bb = (bo + amt * (bo - blurB)).roundToInt().coerceIn(0, 255)
            out[i] = packArgb(a, rr, gg, bb)
        }
        return out
    }

    /**
     * Two passes of a sparse 3 by 3 bilateral filter whose taps sit stepPx apart, weighting by
     * Oklab distance and tap offset, then mixing blend of the filtered value with the current
     * pixel; eye ellipses and pixels with alpha below 128 are left unchanged.
     */
    fun oklabBilateralFilterRgb(
        pixels: IntArray,
        w: Int,
        h: Int,
        rawEyes: List<RawEyeCand> = emptyList<RawEyeCand>(),
        sigmaSpatial: Float = 1.35f,
        sigmaRange: Float = 0.044f,
        blend: Float = 0.56f
    ): IntArray {
        val n = w * h
        val protectedEye = BooleanArray(n)
        for (ey in rawEyes) {
            // The protected zone is 1.45 times the candidate radii, at least 3.5 pixels.
            val ryU = max(3.5, ey.ryPx * 1.45)
            val rxU = max(3.5, ey.rxPx * 1.45)
            val y0 = max(0, floor(ey.cy - ryU).toInt())
            val y1 = min(h - 1, ceil(ey.cy + ryU).toInt())
            val x0 = max(0, floor(ey.cx - rxU).toInt())
            val x1 = min(w - 1, ceil(ey.cx + rxU).toInt())
            for (y in y0..y1) {
                for (x in x0..x1) {
                    if (((y - ey.cy) / ryU).pow(2.0) + (((x - ey.cx) / rxU).pow(2.0)) <= 1.0) {
                        protectedEye[y * w + x] = true
                    }
                }
            }
        }
        val invSpatial = 1f / (2f * sigmaSpatial * sigmaSpatial)
        val invRange = 1f / (2f * sigmaRange * sigmaRange)
        // Tap spacing grows with image size; a shorter side of 800 gives 5.52, rounded to 6, and
        // the second pass uses 5.
        val radiusBase = max(1, (min(w, h) / 145f).roundToInt())
        val passes = 2

        val l1 = FloatArray(n)
        val a1 = FloatArray(n)
        val b1 = FloatArray(n)

        var out = pixels
        for (pass in 0 until passes) {
            val stepPx = if (pass == 0) radiusBase else max(1, radiusBase - 1)
            // Oklab values are recomputed from the previous pass, so the second pass filters the
            // output of the first.
            for (i in 0 until n) {
                val px = out[i]
                val lab = OklabQuantizer.rgbToOklab(
                    argbRed(px),
                    argbGreen(px),
                    argbBlue(px)
                )
                l1[i] = lab[0].toFloat()
                a1[i] = lab[1].toFloat()
                b1[i] = lab[2].toFloat()
            }
            val dst = IntArray(n)
            for (y in 0 until h) {
                for (x in 0 until w) {
                    val i = y * w + x
                    val alpha = argbAlpha(out[i])
                    if (alpha < 128 || protectedEye[i]) {
                        dst[i] = out[i]
                        continue
                    }
                    val l = l1[i]
                    val aA = a1[i]
                    val bB = b1[i]
                    var wSum = 0f
                    var rSum = 0f
                    var gSum = 0f
                    var bSum = 0f
                    val kRange = 1
                    for (dy in -kRange..kRange) {
                        val yy = y + dy * stepPx
                        if (yy < 0 || yy >= h) continue
                        for (dx in -kRange..kRange) {
                            val xx = x + dx * stepPx
                            if (xx < 0 || xx >= w) continue
                            val j = yy * w + xx
                            // Neighbours with alpha below 128 add no weight.
                            if (argbAlpha(out[j]) < 128) continue
                            val dl = l1[j] - l
                            val da = a1[j] - aA
                            val db = b1[j] - bB
                            val dist2 = dl * dl + da * da + db * db
                            // The spatial term uses tap indices rather than pixel distances, so a
                            // wider stepPx does not weaken outer taps; with sigmaSpatial 1.35 a
                            // corner tap gets exp(-2 / 3.645), about 0.58.
                            val spatial = (dx * dx + dy * dy)
                            val wRange = exp(-(dist2 * invRange + spatial * invSpatial))
                            val p2 = out[j]
                            wSum += wRange
                            rSum += wRange * argbRed(p2)
                            gSum += wRange * argbGreen(p2)
                            bSum += wRange * argbBlue(p2)
                        }
                    }
                    if (wSum <= 1e-6f) {
                        dst[i] = out[i]
                        continue
                    }
                    val basePx = out[i]
                    val rFil = rSum / wSum
                    val gFil = gSum / wSum
                    val bFil = bSum / wSum
                    // With the default blend of 0.56, the result is 56 percent filtered and 44
                    // percent current pixel.
                    val rOut = rFil * blend + argbRed(basePx) * (1f - blend)
                    val gOut = gFil * blend + argbGreen(basePx) * (1f - blend)
                    val bOut = bFil * blend + argbBlue(basePx) * (1f - blend)
                    dst[i] = packArgb(
                        alpha,
                        rOut.roundToInt().coerceIn(0, 255),
                        gOut.roundToInt().coerceIn(0, 255),
                        bOut.roundToInt().coerceIn(0, 255)
                    )
                }
            }
            out = dst
        }
        return out
    }

    /**
     * Optionally lifts dark eye interiors, measures the crop to decide on a bright-scene grade,
     * and packs the planes into ARGB using alpha from before; with no crop pixel it returns a copy
     * of before.
     */
    fun finishStudioEnhance(
        planes: RgbPlanes,
        before: IntArray,
        w: Int,
        h: Int,
        contentMask: BooleanArray?,
        rawEyes: List<RawEyeCand>,
        skipEyeZone: Boolean
    ): IntArray {
        val n = w * h
        val inCrop = BooleanArray(n)
        for (i in 0 until n) {
            inCrop[i] = argbAlpha(before[i]) >= 128 && (contentMask == null || contentMask[i])
        }
        // The planes are copied because the eye lift below edits them.
        val rPl = planes.r.copyOf()
        val gPl = planes.g.copyOf()
        val bPl = planes.b.copyOf()
        val lumPl = FloatArray(n)
        val satPl = FloatArray(n)
        var cropN = 0
        for (i in 0 until n) {
            val r = rPl[i]
            val g = gPl[i]
            val b = bPl[i]
            lumPl[i] = 0.299f * r + 0.587f * g + 0.114f * b
            satPl[i] = max(r, max(g, b)) - min(r, min(g, b))
            if (inCrop[i]) cropN++
        }
        if (cropN == 0) return before.copyOf()

        val protectedEye = BooleanArray(n)
        // A single candidate of kind dark_mask switches every eye zone to the tighter 1.15 scale
        // instead of 1.95.
        val darkEyeMode = rawEyes.any { it.kind == "dark_mask" }
        val eyeZoneScale = if (darkEyeMode) 1.15 else 1.95
        for (ey in rawEyes) {
            val ryU = max(4.0, ey.ryPx * eyeZoneScale)
            val rxU = max(4.0, ey.rxPx * eyeZoneScale)
            val y0 = max(0, floor(ey.cy - ryU).toInt())
            val y1 = min(h - 1, ceil(ey.cy + ryU).toInt())
            val x0 = max(0, floor(ey.cx - rxU).toInt())
            val x1 = min(w - 1, ceil(ey.cx + rxU).toInt())
            for (y in y0..y1) {
                for (x in x0..x1) {
                    if (((y - ey.cy) / ryU).pow(2.0) + (((x - ey.cx) / rxU).pow(2.0)) <= 1.0) {
                        protectedEye[y * w + x] = true
                    }
                }
            }
        }

        if (darkEyeMode) {
            // The local-minimum radius is the shorter side divided by 26, at least 2; a shorter
            // side of 520 gives 20.
            val localMin = computeSlidingMinMask(lumPl, inCrop, w, h, max(2, min(w, h) / 26))
            for (i in 0 until n) {
                if (!inCrop[i] || !protectedEye[i]) continue
                val lum = lumPl[i]
                // A pixel is lifted only at luminance 22 to 120, at least 6 above its local
                // minimum and with a spread of at most 48, so the darkest core of each
                // neighbourhood stays dark.
                if (lum !in 22f..120f) continue
                if (lum - localMin[i] < 6f) continue
                if (satPl[i] > 48f) continue
                // Lift dark eye interiors while keeping each channel's offset from the luminance
                val seedLift = ((lum - 22f) * 0.65f + 88f).coerceIn(88f, 150f)
                val ratio = min(1.25f, seedLift / max(lum, 1f))
                rPl[i] = ((rPl[i] - lum) * ratio + seedLift).coerceIn(0f, 255f)
                gPl[i] = ((gPl[i] - lum) * ratio + seedLift).coerceIn(0f, 255f)
                bPl[i] = ((bPl[i] - lum) * ratio + seedLift).coerceIn(0f, 255f)
            }
        }

        // Statistics are taken after the eye lift, and lumGrade keeps each pixel's luminance for
        // the grading loop.
        val lumGrade = FloatArray(n)
        var brightLow = 0
        var redCast = 0
        var dark = 0
        for (i in 0 until n) {
            val r = rPl[i]
            val g = gPl[i]
            val b = bPl[i]
            val l = 0.299f * r + 0.587f * g + 0.114f * b
            val sat = max(r, max(g, b)) - min(r, min(g, b))
            lumGrade[i] = l
            if (!inCrop[i]) continue
            if (l >= 198f && sat <= 40f) brightLow++
            if ((r - b) >= 36f && l >= 105f && sat >= 38f) redCast++
            if (l <= 58f) dark++
        }
        val inCropN = cropN.toFloat()
        // Grading needs skipEyeZone, at least 16 percent bright near-neutral crop pixels and at
        // most 18 percent each of reddish and dark ones; 10000 crop pixels need 1600 with
        // luminance of at least 198 and spread of at most 40.
        val applyGrade = skipEyeZone &&
            brightLow / inCropN >= 0.16f &&
            redCast / inCropN <= 0.18f &&
            dark / inCropN <= 0.18f

        val out = IntArray(n)
        for (i in 0 until n) {
            val alpha = argbAlpha(before[i])
            if (alpha < 128) {
                out[i] = before[i]
                continue
            }
            var r = rPl[i]
            var green = gPl[i]
            var b = bPl[i]
            // Pixels inside an eye zone, or every pixel when skipEyeZone is false, are packed as
            // the planes hold them.
            if (skipEyeZone && !protectedEye[i]) {
                val l = lumGrade[i]
                val hi = max(r, max(green, b))
                val lo = min(r, min(green, b))
                val sat = hi - lo
                if (applyGrade && l >= 188f && sat <= 40f) {
                    // A green-dominant near-white has green capped at 3 above the smaller of red
                    // and blue.
                    if (green >= r && green >= b) green = min(green, min(r, b) + 3f)
                    // Bright neutrals are pulled toward a slightly brighter grey; l = 220 with
                    // equal channels gives 220 * 0.42 + 234 * 0.58 = 228.1.
                    val whiteTarget = if (l >= 216f) min(255f, l + 14f) else min(248f, l + 6f)
                    val neutral = if (l >= 210f) 0.58f else 0.36f
                    val keep = 1f - neutral
                    val pull = whiteTarget * neutral
                    r = r * keep + pull
                    green = green * keep + pull
                    b = b * keep + pull
                } else if (applyGrade) {
                    // Mid-tones with chroma up to 0.45 of their brightest channel move 42 percent
                    // toward a grey up to 12 above luminance, with blue aimed one level higher; l
                    // = 150 gives a mid of 156.
                    val chromaBand = sat / max(hi, 1f)
                    if (l in 88f..212f && chromaBand <= 0.45f) {
                        val mid = min(232f, ((l - 88f) / 124f * 12f).coerceIn(0f, 12f) + l)
                        val midFill = mid * 0.42f
                        r = r * (1f - 0.42f) + midFill
                        green = green * (1f - 0.42f) + midFill
                        b = b * (1f - 0.42f) + (mid + 1f) * 0.42f
                    }
                } else if (l >= 210f && sat <= 16f && green > max(r, b)) {
                    green = min(green, max(r, b))
                }
            }
            out[i] = packArgb(
                alpha,
                r.roundToInt().coerceIn(0, 255),
                green.roundToInt().coerceIn(0, 255),
                b.roundToInt().coerceIn(0, 255)
            )
        }
        return out
    }
}
