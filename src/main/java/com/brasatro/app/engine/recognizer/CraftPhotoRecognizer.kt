/*
 * A single stateless entry point turns an ARGB photo of a finished bead piece into a BeadPattern
 * of palette codes. It first builds a full-resolution foreground mask, crop, and every later stage
 * reads that mask: the bounding box, the gray profiles for spacing detection, the per-cell
 * coverage test and the colour sampling. The grid size is settled before any colour is read, so
 * cellW and cellH depend only on that choice. Per-cell RGB values then go through nearest-palette
 * matching, a colour-count cap and a glare smoothing pass, in that order, and the resulting codes
 * are wrapped in a RecognitionResult.
 */
package com.brasatro.app.engine.recognizer

import com.brasatro.app.data.PaletteRepository
import com.brasatro.app.engine.DetectedSourceType
import com.brasatro.app.engine.RecognitionResult
import com.brasatro.app.engine.converter.ForegroundSegmenter
import com.brasatro.app.engine.converter.argbBlue
import com.brasatro.app.engine.converter.argbGreen
import com.brasatro.app.engine.converter.argbRed
import com.brasatro.app.model.BeadPattern
import com.brasatro.app.model.PhotoSlot
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sqrt

/**
 * 成品照片网格识别：
 *  1) 抠出主体（传入灰度掩码，或从图像边缘洪水填充背景）。
 *  2) 两个方向检测到一致的豆距时按豆距拆格，否则按主体外接框长宽比自适应格数（长边 32）。
 *  3) 每格取环形区域像素按亮度裁剪后的中值，匹配最近的调色板颜色。
 */
object CraftPhotoRecognizer {
    /**
     * srcPixels must hold srcW * srcH ARGB values in row-major order, and srcGray must be at least
     * that long when hasGray is true. Both dimensions must be at least 1, because edge pixels and
     * index 0 are read directly. Cells not judged foreground come out as null codes in the
     * returned pattern.
     */
    fun recognizeCraftPhoto(
        srcPixels: IntArray,
        srcGray: IntArray,
        hasGray: Boolean,
        srcW: Int,
        srcH: Int,
        repository: PaletteRepository,
        patternName: String,
        lockedCols: Int?,
        lockedRows: Int?,
        configuredMaxColors: Int
    ): RecognitionResult {
        val pixelCount = srcW * srcH
        val crop = BooleanArray(pixelCount)
        if (hasGray) {
            // A supplied gray mask is thresholded at the midpoint, so values of 128 and above
            // count as foreground and the border flood fill is skipped.
            for (i in crop.indices) crop[i] = srcGray[i] >= 128
        } else {
            // 以四条边缘像素的中值作为背景色
            val sampleCapacity = srcH * 2 + srcW * 2
            val sampleR = ArrayList<Int>(sampleCapacity)
            val sampleG = ArrayList<Int>(sampleCapacity)
            val sampleB = ArrayList<Int>(sampleCapacity)
            for (xx in 0 until srcW) {
                val top = srcPixels[xx]
                val bottom = srcPixels[(srcH - 1) * srcW + xx]
                sampleR += argbRed(top)
                sampleG += argbGreen(top)
                sampleB += argbBlue(top)
                sampleR += argbRed(bottom)
                sampleG += argbGreen(bottom)
                sampleB += argbBlue(bottom)
            }
            for (yy in 0 until srcH) {
                val rowStart = yy * srcW
                val left = srcPixels[rowStart]
                val right = srcPixels[rowStart + srcW - 1]
                sampleR += argbRed(left)
                sampleG += argbGreen(left)
                sampleB += argbBlue(left)
                sampleR += argbRed(right)
                sampleG += argbGreen(right)
                sampleB += argbBlue(right)
            }
            val bgR = RecognizerUtils.medianInt(sampleR)
            val bgG = RecognizerUtils.medianInt(sampleG)
            val bgB = RecognizerUtils.medianInt(sampleB)
            val n = sampleR.size
            val bgDist = FloatArray(n)
            for (i in 0 until n) {
                val dr = sampleR[i] - bgR
                val dg = sampleG[i] - bgG
                val db = sampleB[i] - bgB
                bgDist[i] = sqrt(dr * dr + dg * dg + db * db)
            }
            // The threshold adapts to how noisy the border is: if 85 percent of the border samples
            // lie within 10 of the background colour, the threshold is 14 + 10 * 1.9 = 33. Clean
            // borders bottom out at 24 and busy ones are capped at 58.
            val bgTh = (14.0f + RecognizerUtils.percentileSorted(bgDist, 0.85f) * 1.9f).coerceIn(24.0f, 58.0f)

            // 在缩小图上从边缘洪水填充与背景色相近的区域，其余即前景
            val wS = min(1.0f, 320.0f / max(srcW, srcH))
            val sw = (srcW * wS).roundToInt().coerceAtLeast(32)
            val sh = (srcH * wS).roundToInt().coerceAtLeast(32)
            val distScaled = FloatArray(sw * sh)
            for (yy in 0 until sh) {
                val sy = (((yy + 0.5f) * srcH / sh).toInt()).coerceIn(0, srcH - 1)
                for (xx in 0 until sw) {
                    val sx = (((xx + 0.5f) * srcW / sw).toInt()).coerceIn(0, srcW - 1)
                    val c = srcPixels[sy * srcW + sx]
                    val dr = argbRed(c) - bgR
                    val dg = argbGreen(c) - bgG
                    val db = argbBlue(c) - bgB
                    distScaled[yy * sw + xx] = sqrt(
                        dr * dr + dg * dg + db * db
                    )
                }
            }
            val bgMask = BooleanArray(sw * sh)
            val queue = ArrayDeque<Int>()
            // Only border cells close to the background colour seed the fill, so a subject that
            // touches the frame edge does not seed the fill from its own pixels.
            for (xx in 0 until sw) {
                intArrayOf(0, sh - 1).forEach { yy ->
                    val idx = yy * sw + xx
                    if (distScaled[idx] <= bgTh && !bgMask[idx]) {
                        bgMask[idx] = true
                        queue.addLast(idx)
                    }
                }
            }
            for (yy in 0 until sh) {
                intArrayOf(0, sw - 1).forEach { xx ->
                    val idx = yy * sw + xx
                    if (distScaled[idx] <= bgTh && !bgMask[idx]) {
                        bgMask[idx] = true
                        queue.addLast(idx)
                    }
                }
            }
            // Breadth-first growth over 4-neighbours: a neighbour joins when it is within the
            // threshold, or when it is within 1.35 times the threshold and its distance differs
            // from the current cell's by less than 10. With a threshold of 33, a cell at 42 joins
            // from a neighbour at 35 but not from one at 30, so gradual shading in the backdrop is
            // absorbed while a sharp step stops the fill.
            while (queue.isNotEmpty()) {
                val idx = queue.removeFirst()
                val yy = idx / sw
                val xx = idx % sw
                val cur = distScaled[idx]
                val neighbors = intArrayOf(
                    if (yy > 0) idx - sw else -1,
                    if (yy + 1 < sh) idx + sw else -1,
                    if (xx > 0) idx - 1 else -1,
                    if (xx + 1 < sw) idx + 1 else -1
                )
                neighbors.forEach { ni ->
                    if (ni >= 0 && !bgMask[ni]) {
                        val d = distScaled[ni]
                        val similar = abs(d - cur) < 10f
                        if (d <= bgTh || (similar && d <= bgTh * 1.35f)) {
                            bgMask[ni] = true
                            queue.addLast(ni)
                        }
                    }
                }
            }
            // The small mask is mapped back by integer scaling, so each source pixel takes the
            // flag of the grid cell covering it. Anything the fill never reached becomes
            // foreground, including enclosed background-coloured holes.
            for (yy in 0 until srcH) {
                val sy = (yy * sh / srcH).coerceIn(0, sh - 1)
                for (xx in 0 until srcW) {
                    val sx = (xx * sw / srcW).coerceIn(0, sw - 1)
                    crop[yy * srcW + xx] = !bgMask[sy * sw + sx]
                }
            }
        }

        // The last argument grows with image area: a 1280x960 photo passes 1228800 / 140 = 8777,
        // while images under 8400 pixels use 60.
        ForegroundSegmenter.cleanupIsolatedForeground(
            crop,
            srcW,
            srcH,
            max(60, pixelCount / 140)
        )

        // 主体外接框；若抠图失败（无前景）则回退整图
        var minX = srcW
        var minY = srcH
        var maxX = 0
        var maxY = 0
        // maxX and maxY are exclusive bounds, one past the last foreground pixel, so the crop
        // sizes below are plain differences.
        for (yy in 0 until srcH) {
            for (xx in 0 until srcW) {
                if (crop[yy * srcW + xx]) {
                    minX = min(minX, xx)
                    maxX = max(maxX, xx + 1)
                    minY = min(minY, yy)
                    maxY = max(maxY, yy + 1)
                }
            }
        }
        // When there is no foreground, minX stays at srcW and maxX at 0, which this test catches.
        // The whole image is then marked foreground, so the later coverage tests pass everywhere.
        if (maxX <= minX || maxY <= minY) {
            crop.fill(true)
            minX = 0
            maxX = srcW
            minY = 0
            maxY = srcH
        }
        val cropWRaw = maxX - minX
        val cropHRaw = maxY - minY
        // —— 决策：① 显式格数锁定  ② 高频梳齿锁定步长  ③ 按主体比例自适应 ——
        var targetW: Int
        var targetH: Int
        var detectedType: DetectedSourceType
        var pitchHintPx = 0f
        when {
            // 1) 外部传入的宽高格数
            lockedCols != null && lockedRows != null &&
                lockedCols in 10..96 && lockedRows in 10..96 -> {
                targetW = lockedCols
                targetH = lockedRows
                // The hint is the mean cell size in source pixels: a 640x480 crop locked to 32x24
                // gives (20 + 20) / 2 = 20. Counts outside 10..96, or only one locked count, fall
                // through to detection.
                pitchHintPx = (cropWRaw / targetW.toFloat() + cropHRaw / targetH.toFloat()) * 0.5f
                detectedType = DetectedSourceType.CRAFT_PITCH_LOCKED
            }
            else -> {
                // 灰度化，前景外的像素填前景均值——让高频梳齿检测只在前景活动区生效
                val graySeg = FloatArray(cropWRaw * cropHRaw)
                var graySum = 0.0
                var grayCount = 0
                for (yy in 0 until cropHRaw) {
                    val sy = minY + yy
                    for (xx in 0 until cropWRaw) {
                        val srcI = sy * srcW + (minX + xx)
                        val c = srcPixels[srcI]
                        val g = 0.299f * argbRed(c) + 0.587f * argbGreen(c) + 0.114f * argbBlue(c)
                        graySeg[yy * cropWRaw + xx] = g
                        if (crop[srcI]) {
                            graySum += g
                            grayCount++
                        }
                    }
                }
                val grayMean = (graySum / max(1, grayCount)).toFloat()
                // Filling the background with the foreground mean removes the step at the subject
                // outline, which would otherwise add a strong edge to the profiles below.
                for (yy in 0 until cropHRaw) {
                    for (xx in 0 until cropWRaw) {
                        val outside = !crop[(minY + yy) * srcW + (minX + xx)]
                        if (outside) graySeg[yy * cropWRaw + xx] = grayMean
                    }
                }
                // 沿 X / Y 各自做 |Δ| 累加——归一化到像素平均，避免宽度影响。
                val sumHighX = FloatArray((cropWRaw - 1).coerceAtLeast(1))
                for (x in 0 until cropWRaw - 1) {
                    var sum = 0f
                    for (y in 0 until cropHRaw) {
                        val base = y * cropWRaw + x
                        sum += abs(graySeg[base + 1] - graySeg[base])
                    }
                    sumHighX[x] = sum / cropHRaw
                }
                val sumHighY = FloatArray((cropHRaw - 1).coerceAtLeast(1))
                for (y in 0 until cropHRaw - 1) {
                    var sum = 0f
                    for (x in 0 until cropWRaw) {
                        sum += abs(graySeg[(y + 1) * cropWRaw + x] - graySeg[y * cropWRaw + x])
                    }
                    sumHighY[y] = sum / cropWRaw
                }
                // Candidate spacings scale with the shorter crop side. For 480 pixels the range
                // runs from 480 / 56 ≈ 8.6 to 480 / 10 = 48, which is about 56 down to 10 beads
                // across, and the range always spans at least 4 pixels.
                val minPitchCandidate = max(8.0f, min(cropWRaw, cropHRaw) / 56.0f)
                val maxPitchCandidate = max(minPitchCandidate + 4f, min(cropWRaw, cropHRaw) / 10.0f)
                val px = RecognizerUtils.detectFundamentalPitch(sumHighX, minPitchCandidate, maxPitchCandidate)
                val py = RecognizerUtils.detectFundamentalPitch(sumHighY, minPitchCandidate, maxPitchCandidate)
                // Both axes must score at least 4.2 and agree to within 16 percent of the larger
                // spacing. Spacings of 20 and 22 give 2 / 22 ≈ 0.09 and pass, while 20 and 25 give
                // 0.2 and fall back to the shape estimate.
                if (px != null && py != null &&
                    px.score >= 4.2f && py.score >= 4.2f &&
                    abs(px.pitch - py.pitch) / max(px.pitch, py.pitch) < 0.16f
                ) {
                    // 2) 两个方向豆距一致，按平均豆距拆格
                    val pitchX = px.pitch
                    val pitchY = py.pitch
                    val avgPitch = (pitchX + pitchY) * 0.5f
                    pitchHintPx = avgPitch
                    // A 640x480 crop at an average spacing of 21 gives 30.48, which rounds to 30
                    // columns, and 22.86, which rounds to 23 rows. The counts are clamped to
                    // 12..64 whatever the measured spacing.
                    targetW = (cropWRaw / avgPitch).roundToInt().coerceIn(12, 64)
                    targetH = (cropHRaw / avgPitch).roundToInt().coerceIn(12, 64)
                    detectedType = DetectedSourceType.CRAFT_PITCH_LOCKED
                } else {
                    // 3) 按长宽比自适应（长边 32）
                    if (cropWRaw >= cropHRaw) {
                        targetW = 32
                        targetH = (32f * cropHRaw / cropWRaw).roundToInt().coerceIn(10, 32)
                    } else {
                        targetH = 32
                        targetW = (32f * cropWRaw / cropHRaw).roundToInt().coerceIn(10, 32)
                    }
                    detectedType = DetectedSourceType.CRAFT_SHAPE_ESTIMATED
                }
            }
        }

        // Cell sizes are fractional, and edges are rounded per cell below, so neighbouring cells
        // share boundaries without gaps.
        val cellW = cropWRaw / targetW.toFloat()
        val cellH = cropHRaw / targetH.toFloat()
        val effectivePalette = repository.filteredPalette(true)
        val cellMask = BooleanArray(targetW * targetH)
        val cellR = IntArray(cellMask.size)
        val cellG = IntArray(cellMask.size)
        val cellB = IntArray(cellMask.size)

        for (cy in 0 until targetH) {
            val startY = (cy * cellH).roundToInt().coerceIn(0, cropHRaw - 1)
            // The end is forced at least one pixel past the start, so every cell covers a pixel
            // even when the grid has more cells than the crop has pixels.
            val endY = ((cy + 1) * cellH).roundToInt().coerceIn(startY + 1, cropHRaw)
            for (cx in 0 until targetW) {
                val startX = (cx * cellW).roundToInt().coerceIn(0, cropWRaw - 1)
                val endX = ((cx + 1) * cellW).roundToInt().coerceIn(startX + 1, cropWRaw)
                // 前景占比筛
                var fg = 0
                var total = 0
                for (yy in startY until endY) {
                    val sy = minY + yy
                    for (xx in startX until endX) {
                        total++
                        if (crop[sy * srcW + (minX + xx)]) fg++
                    }
                }
                // Cells with under 42 percent foreground stay unset in cellMask and end up as null
                // codes.
                if (total == 0 || fg.toFloat() / total < 0.42f) continue

                // 取格内环形区域（避开豆孔）采样；不足 4 个像素时改用格内全部前景像素
                val cellSpanY = max(1, endY - startY)
                val cellSpanX = max(1, endX - startX)
                val sample = ArrayList<Int>(cellSpanY * cellSpanX)
                val fallback = ArrayList<Int>(cellSpanY * cellSpanX)
                for (yy in startY until endY) {
                    val sy = minY + yy
                    // Coordinates are normalised to about -0.5..0.5 across the cell, so the
                    // 0.16..0.44 ring skips both the centre and the corners. In a 20x20 cell, the
                    // middle pixel (radius near 0) and a corner pixel (radius near 0.67) are both
                    // left out.
                    val ny = (yy - startY + 0.5f) / cellSpanY - 0.5f
                    for (xx in startX until endX) {
                        val sx = minX + xx
                        val si = sy * srcW + sx
                        if (!crop[si]) continue
                        val c = srcPixels[si]
                        fallback += c
                        val nx = (xx - startX + 0.5f) / cellSpanX - 0.5f
                        val rr = sqrt(nx * nx + ny * ny)
                        if (rr in 0.16f..0.44f) sample += c
                    }
                }
                val pick = if (sample.size >= 4) sample else fallback
                if (pick.isEmpty()) continue
                // 按亮度排序，取 28%–88% 区间求各通道中值
                if (pick.size > 1) {
                    pick.sortBy { c ->
                        0.299f * argbRed(c) + 0.587f * argbGreen(c) + 0.114f * argbBlue(c)
                    }
                }
                // For 50 pixels, lo = 14 and hi = 44, so the 14 darkest and 6 brightest pixels are
                // dropped before the per-channel medians. A single pixel still gives lo = 0 and hi
                // = 1.
                val lo = (pick.size * 0.28f).toInt().coerceIn(0, pick.size - 1)
                val hi = (pick.size * 0.88f).toInt().coerceIn(lo + 1, pick.size)
                val mR = ArrayList<Int>(hi - lo)
                val mG = ArrayList<Int>(hi - lo)
                val mB = ArrayList<Int>(hi - lo)
                for (i in lo until hi) {
                    val c = pick[i]
                    mR += argbRed(c)
                    mG += argbGreen(c)
                    mB += argbBlue(c)
                }
                var outR = RecognizerUtils.medianInt(mR).roundToInt()
                var outG = RecognizerUtils.medianInt(mG).roundToInt()
                var outB = RecognizerUtils.medianInt(mB).roundToInt()
                val luma = 0.299f * outR + 0.587f * outG + 0.114f * outB
                val chroma = max(outR, max(outG, outB)) - min(outR, min(outG, outB))
                // 近白且几乎无色的结果压暗，减弱反光
                if (luma >= 218f && chroma <= 15) {
                    outR = (114.75f + 0.55f * outR).roundToInt().coerceIn(0, 255)
                    outG = (114.75f + 0.55f * outG).roundToInt().coerceIn(0, 255)
                    outB = (114.75f + 0.55f * outB).roundToInt().coerceIn(0, 255)
                }
                val ci = cy * targetW + cx
                cellMask[ci] = true
                cellR[ci] = outR
                cellG[ci] = outG
                cellB[ci] = outB
            }
        }

        // 命中色 → 最近调色板条目
        val assigned = IntArray(cellMask.size)
        for (i in assigned.indices) {
            // assigned holds indices into effectivePalette; entries for empty cells stay 0 and are
            // ignored through cellMask.
            if (cellMask[i]) assigned[i] = RecognizerUtils.matchNearestIndex(cellR[i], cellG[i], cellB[i], effectivePalette)
        }
        // The configured cap is clamped, so 40 becomes 28 and 2 becomes 4, before the cap step
        // runs over assigned together with cellMask and a fixed set of codes.
        val maxColors = configuredMaxColors.coerceIn(4, 28)
        RecognizerUtils.reduceFrequencyColorCap(assigned, cellMask, effectivePalette, maxColors, hashSetOf("H1", "H5", "H7", "H16"))

        val codes = arrayOfNulls<String>(cellMask.size)
        for (i in codes.indices) codes[i] = if (cellMask[i]) effectivePalette[assigned[i]].code else null
        // Smoothing runs after the cap, so it can only swap a cell to a code its neighbours
        // already carry.
        smoothIsolatedGlare(codes, cellMask, targetW, targetH, repository)

        // Explicit locking also uses the pitch label, which then shows the hint derived from the
        // locked counts.
        val labelText = if (detectedType == DetectedSourceType.CRAFT_PITCH_LOCKED) {
            "已锁定实拍豆距约 ${pitchHintPx.roundToInt()}px · 避孔去反光采样"
        } else {
            "已自动抠底并按实物长宽比采样（可微调格数）"
        }

        return RecognitionResult(
            BeadPattern(
                patternName,
                targetW,
                targetH,
                codes.toList()
            ),
            detectedType,
            labelText,
            false,
            pitchHintPx,
            PhotoSlot.IRONED,
            true
        )
    }

    /** 四邻全部同色、且与该格亮度相近的孤立格，改用邻域颜色抹平。 */
    private fun smoothIsolatedGlare(
        codes: Array<String?>,
        cellMask: BooleanArray,
        targetW: Int,
        targetH: Int,
        repository: PaletteRepository
    ) {
        // Decisions read from the unmodified snapshot, so a replacement never changes what a later
        // cell in the same pass sees. Border cells never change, because the loops start at 1 and
        // stop before the last row and column.
        val snapshot = codes.copyOf()
        for (y in 1 until targetH - 1) for (x in 1 until targetW - 1) {
            val idx = y * targetW + x
            if (!cellMask[idx]) continue
            val me = snapshot[idx] ?: continue
            val neighbors = arrayOf(
                snapshot[(y - 1) * targetW + x],
                snapshot[(y + 1) * targetW + x],
                snapshot[y * targetW + (x - 1)],
                snapshot[y * targetW + (x + 1)]
            )
            // 四邻全部非空且同一色，并与当前色不同、亮度差小于 75 → 替换为邻色
            if (neighbors.any { it == null }) continue
            val common = neighbors.filterNotNull().toSet()
            if (common.size != 1) continue
            if (common.first() == me) continue
            // A code not found in the repository counts as luminance 128. A cell at 100 among
            // neighbours at 160 differs by 60 and is replaced, while a cell at 40 against 160 is
            // kept.
            val myLuma = repository.findByMardCode(me)?.luminance ?: 128.0
            val neighborLuma = repository.findByMardCode(common.first())?.luminance ?: 128.0
            if (abs(myLuma - neighborLuma) >= 75.0) continue
            codes[idx] = common.first()
        }
    }
}
