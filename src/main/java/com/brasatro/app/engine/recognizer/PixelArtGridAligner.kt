/*
 * Detects whether an image is pixel art drawn on a regular grid, and turns it into a bead pattern.
 * detectPixelGrid builds column and row edge-strength profiles from the colour differences between
 * neighbouring pixels. It finds their strongest periods with a direct Fourier scan, expands them
 * into candidate cell counts, scores each count's best phase per axis, then pairs x and y
 * candidates by how closely their pitches agree and how uniform the cells are inside.
 * alignWithFreedomOptions takes that detection (or a fallback grid), samples each cell's inset
 * core, optionally strips a border-connected backdrop, then quantizes to a palette, caps the
 * number of colours, denoises and outlines. tryRecognizePixelArt wraps it with fixed defaults; the
 * object keeps no fields of its own.
 */
package com.brasatro.app.engine.recognizer

import com.brasatro.app.data.PaletteRepository
import com.brasatro.app.engine.DetectedSourceType
import com.brasatro.app.engine.RecognitionResult
import com.brasatro.app.engine.ai.Stage2FreedomOptions
import com.brasatro.app.engine.converter.BeadGridRefiner
import com.brasatro.app.engine.converter.OklabQuantizer
import com.brasatro.app.engine.converter.argbBlue
import com.brasatro.app.engine.converter.argbGreen
import com.brasatro.app.engine.converter.argbRed
import com.brasatro.app.engine.converter.linearAvgToRgb
import com.brasatro.app.engine.converter.srgbToLin
import com.brasatro.app.model.BeadPattern
import com.brasatro.app.model.PhotoSlot
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.ln
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt

object PixelArtGridAligner {

    // 由频谱节距推算候选格数；无候选时退回固定列表
    private fun expandCandidateCounts(candidates: List<Float>, extent: Int): List<Int> {
        val result = mutableSetOf<Int>()
        // Each spectral period is also tried at 2–5× and at half, so that a harmonic or a
        // sub-period of the real cell pitch still yields the right count. For extent 640 and base
        // 8: 8→80, 16→40, 24→27, 32→20, 40→16, 4→160, and each count is widened by ±1.
        val multipliers = floatArrayOf(1f, 2f, 3f, 4f, 5f, 0.5f)
        candidates.forEach { base ->
            multipliers.forEach { m ->
                val px = base * m
                // Pitches below 4 px, or above extent/12 (fewer than about 12 cells), are skipped.
                if (px in 4f..(extent.toFloat() / 12f)) {
                    val n = (extent / px).roundToInt()
                    for (delta in -1..1) {
                        val count = n + delta
                        // Counts must lie in 12..160 and leave at least 3 px per cell; at 0.5× the
                        // base above, 161 is dropped.
                        if (count in 12..min(160, extent / 3)) result.add(count)
                    }
                }
            }
        }
        // The fixed list is also filtered by extent/3, so a very small extent can still return an
        // empty list.
        if (result.isEmpty()) {
            listOf(32, 48, 52, 64, 80, 96, 100).forEach { c ->
                if (c <= extent / 3) result.add(c)
            }
        }
        // The set removes duplicates produced by overlapping multipliers; the result is ascending.
        return result.sorted()
    }

    // 抽样各格中心区域的 RGB 标准差，取中位数作为平台纯度（像素画格内近乎单色，标准差低）
    private fun measureMedianIntraStd(pixels: IntArray, width: Int, height: Int, gw: Int, gh: Int): Float {
        val cellW = width.toFloat() / gw
        val cellH = height.toFloat() / gh
        // About 14 rows and columns are sampled per axis, e.g. gh 64 gives step 4 and rows
        // 0,4,…,60.
        val rowStep = max(1, gh / 14)
        val colStep = max(1, gw / 14)
        val stds = ArrayList<Float>()
        for (row in 0 until gh step rowStep) {
            // Only the central half of each cell is measured, trimming a quarter on each side so
            // seams don't inflate the deviation; the coerce keeps at least one pixel.
            val y0 = (row * cellH + cellH * 0.25f).roundToInt().coerceIn(0, height - 1)
            val y1 = ((row + 1) * cellH - cellH * 0.25f).roundToInt().coerceIn(y0 + 1, height)
            for (col in 0 until gw step colStep) {
                val x0 = (col * cellW + cellW * 0.25f).roundToInt().coerceIn(0, width - 1)
                val x1 = ((col + 1) * cellW - cellW * 0.25f).roundToInt().coerceIn(x0 + 1, width)
                val n = (y1 - y0) * (x1 - x0)
                // Cores smaller than 4 pixels give an unreliable deviation and are skipped.
                if (n < 4) continue
                var sumR = 0f; var sumG = 0f; var sumB = 0f
                for (y in y0 until y1) {
                    val row0 = y * width
                    for (x in x0 until x1) {
                        val px = pixels[row0 + x]
                        sumR += argbRed(px); sumG += argbGreen(px); sumB += argbBlue(px)
                    }
                }
                val mr = sumR / n; val mg = sumG / n; val mb = sumB / n
                var varR = 0f; var varG = 0f; var varB = 0f
                for (y in y0 until y1) {
                    val row0 = y * width
                    for (x in x0 until x1) {
                        val px = pixels[row0 + x]
                        val dr = argbRed(px) - mr
                        val dg = argbGreen(px) - mg
                        val db = argbBlue(px) - mb
                        varR += dr * dr; varG += dg * dg; varB += db * db
                    }
                }
                // The per-channel population standard deviations are averaged into one value per
                // cell.
                stds.add(((sqrt(varR / n)) + sqrt(varG / n) + sqrt(varB / n)) / 3f)
            }
        }
        // 99 is far above the 9.5 pixel-art limit and, at the scoring step, divides the score by
        // about 45, so a grid with no measurable cells effectively loses.
        if (stds.isEmpty()) return 99f
        return RecognizerUtils.percentileSorted(stds.toFloatArray(), 0.5f)
    }

    // 单元格核心区域采样：线性光平均颜色，并附带 removable 旗标；有效像素不足时返回 null
    private fun sampleCoreCellWithFlag(
        pixels: IntArray, mask: IntArray, useMask: Boolean, width: Int,
        x0: Int, y0: Int, x1: Int, y1: Int
    ): Pair<Int, Boolean>? {
        // Three separate linear-light sums are kept: bright pixels, dark pixels, and all kept
        // pixels; which one is returned depends on the ratios checked below.
        var darkSumR = 0.0
        var darkSumG = 0.0
        var darkSumB = 0.0
        var brightSumR = 0.0
        var brightSumG = 0.0
        var brightSumB = 0.0
        var darkCount = 0
        var aSumR = 0.0
        var aSumG = 0.0
        var aSumB = 0.0
        var brightCount = 0
        var meanAbsSum = 0.0
        var kept = 0
        var total = 0
        for (y in y0 until y1) {
            val row = y * width
            for (x in x0 until x1) {
                total++
                val idx = row + x
                // Masked-out pixels still count toward total, so a heavily masked core fails the
                // 45% check.
                if (useMask && mask[idx] < 128) continue
                kept++
                val c = pixels[idx]
                val r = argbRed(c)
                val g = argbGreen(c)
                val b = argbBlue(c)
                // Sums are taken in linear light via the srgbToLin table, so the average mixes
                // colours as light does, not as gamma-encoded values.
                aSumR += srgbToLin[r]
                aSumG += srgbToLin[g]
                aSumB += srgbToLin[b]
                // meanAbs stays in plain sRGB (0–255) and is only used for the brightness
                // thresholds below.
                meanAbsSum += (r + g + b) / 3.0
                if (min(r, min(g, b)) >= 225) {
                    brightCount++
                    brightSumR += srgbToLin[r]
                    brightSumG += srgbToLin[g]
                    brightSumB += srgbToLin[b]
                }
                if (max(r, max(g, b)) <= 45) {
                    darkCount++
                    darkSumR += srgbToLin[r]
                    darkSumG += srgbToLin[g]
                    darkSumB += srgbToLin[b]
                }
            }
        }
        // With 25 core pixels and 10 passing the mask (0.40) this returns null and the caller
        // leaves the cell unfilled; passing the check also guarantees kept ≥ 1 for the division
        // that follows.
        if (total == 0 || kept.toFloat() / total < 0.45f) return null
        val meanAbs = meanAbsSum / kept
        // 亮像素占比足够且整体不太亮时，取亮像素的平均色
        if (kept >= 4 && brightCount.toFloat() / kept >= 0.22f && meanAbs < 180.0) {
            // Example: 25 kept, 6 near-white (0.24) and mean 150 gives the average of only those
            // 6, so a small highlight isn't averaged away into grey.
            return linearAvgToRgb(brightSumR, brightSumG, brightSumB, brightCount) to true
        }
        // 暗像素占比足够且整体偏亮时，取暗像素的平均色
        if (kept >= 4 && darkCount.toFloat() / kept >= 0.30f && meanAbs > 130.0) {
            // The dark branch needs a larger share (30%) and a bright cell overall (mean > 130),
            // so thin dark linework keeps its colour.
            return linearAvgToRgb(darkSumR, darkSumG, darkSumB, darkCount) to true
        }
        // 整体近黑时标记为 removable
        val removable = meanAbs <= 36.0
        return linearAvgToRgb(aSumR, aSumG, aSumB, kept) to removable
    }

    // 沿单一轴为给定格数扫描相位，返回最佳的缝线显著度得分及对应相位
    private fun scoreAxisGrid(profile: FloatArray, size: Int, n: Int): Pair<Float, Float> {
        // Counts under 8, or with a pitch under 3 px, score zero with phase zero.
        if (n < 8 || n > size / 3) return 0f to 0f
        val pitch = size.toFloat() / n
        // Phase resolution is about one pixel, limited to 4–16 steps; pitch 10 gives 10 phases at
        // 1 px apart.
        val phaseSamples = max(4, min(16, pitch.roundToInt()))
        val last = profile.size - 1
        var best = 0f
        var bestPhase = 0f
        for (ph in 0 until phaseSamples) {
            val phase = pitch / phaseSamples * ph
            val seams = FloatArray(max(1, n - 1))
            var es = 0f
            for (i in 1 until n) {
                // profile[x] measures the change between pixels x and x+1, so a boundary at pos is
                // read at index pos−1; taking the maximum of the three neighbours tolerates ±1
                // rounding.
                val pos = (i * pitch + phase).roundToInt()
                val p = (pos - 1).coerceIn(0, last)
                val ev = max(
                    profile[max(0, p - 1)],
                    max(profile[p], profile[min(last, p + 1)])
                )
                seams[i - 1] = ev
                es += ev
            }
            var ins = 0f
            for (i in 0 until n) {
                // Interior energy is sampled at cell centres, where real pixel art has almost no
                // edges.
                val pos = ((i + 0.5f) * pitch + phase).roundToInt()
                ins += profile[pos.coerceIn(0, last)]
            }
            val seamMean = es / max(1, n - 1)
            val interiorMean = ins / max(1, n)
            // 缝线均值加上 0.55 分位缝线强度的一半，再除以格内均值
            val seamProminence = (RecognizerUtils.percentileSorted(seams.copyOf(), 0.55f) * 0.5f + seamMean) / max(0.35f, interiorMean)
            // Strict > keeps the earliest phase on ties; an all-zero profile returns 0 to 0.
            if (seamProminence > best) { best = seamProminence; bestPhase = phase }
        }
        return best to bestPhase
    }

    // 以四角已填充格的平均色作为背景色；背景偏亮或接近中性时，从边缘按 4 连通泛填相近颜色的格子并置为未填充
    private fun stripUniformBackdropFromBorder(pixels: IntArray, filled: BooleanArray, w: Int, h: Int) {
        // Only corners that are filled serve as colour seeds; the flood below starts from every
        // border cell.
        val seeds = IntArray(4) { i ->
            when (i) {
                0 -> 0
                1 -> w - 1
                2 -> (h - 1) * w
                else -> w * h - 1
            }
        }.filter { filled[it] }
        if (seeds.isEmpty()) return
        var sr = 0; var sg = 0; var sb = 0
        for (idx in seeds) {
            val c = pixels[idx]
            sr += argbRed(c); sg += argbGreen(c); sb += argbBlue(c)
        }
        // Integer division truncates the average seed colour.
        sr /= seeds.size; sg /= seeds.size; sb /= seeds.size
        val maxc = max(sr, max(sg, sb))
        val minc = min(sr, min(sg, sb))
        val luma = 0.299 * sr + 0.587 * sg + 0.114 * sb
        // Example: mid-grey (128,128,128) has chroma 0 and proceeds; (200,30,30) has luma about 81
        // and chroma 170, so it returns unchanged.
        if (luma < 195.0 && (maxc - minc) > 45) return  // 背景偏暗且彩度高时不处理

        // 4 连通泛填：各通道绝对差之和 ≤42 视为背景
        val n = w * h
        val visited = BooleanArray(n)
        val queue = ArrayDeque<Int>()
        fun tryPush(idx: Int) {
            // Cells are compared with the fixed seed average, not with their neighbour, so a slow
            // gradient can't creep step by step into the artwork.
            if (visited[idx] || !filled[idx]) return
            val c = pixels[idx]
            if (abs(argbRed(c) - sr) + abs(argbGreen(c) - sg) + abs(argbBlue(c) - sb) > 42) return
            // visited is set only on acceptance, so each cell is enqueued at most once.
            visited[idx] = true
            queue.addLast(idx)
        }
        for (x in 0 until w) { tryPush(x); tryPush((h - 1) * w + x) }
        for (y in 1 until h - 1) { tryPush(y * w); tryPush(y * w + w - 1) }
        while (queue.isNotEmpty()) {
            val p = queue.removeFirst()
            // Clearing filled is the only effect; gridPixels is left as is, and the caller sees
            // the change through the shared array.
            filled[p] = false
            val y = p / w; val x = p % w
            if (y > 0) tryPush(p - w)
            if (y + 1 < h) tryPush(p + w)
            if (x > 0) tryPush(p - 1)
            if (x + 1 < w) tryPush(p + 1)
        }
    }

    /**
     * Returns up to maxPeaks periods with the highest DFT power, found by evaluating 361 evenly
     * spaced frequencies between 1/maxPeriod and 1/minPeriod directly, at a cost of 361×N
     * operations. For width 640 the period range is 4 to about 53.3.
     */
    private fun topSpectralPitches(signal: FloatArray, minPeriod: Float, maxPeriod: Float, maxPeaks: Int = 5): List<Float> {
        if (signal.size < 24) return emptyList()
        val mean = signal.sumOf { it.toDouble() } / signal.size
        // Subtracting the mean removes the constant term, so the overall edge level doesn't leak
        // power into the low frequencies.
        val centered = DoubleArray(signal.size) { i -> signal[i] - mean }
        val minFreq = 1.0 / maxPeriod
        val maxFreq = 1.0 / minPeriod
        val peaks = ArrayList<Pair<Float, Double>>(360)
        val steps = 360
        for (s in 0..steps) {
            val freq = minFreq + (maxFreq - minFreq) * s / steps
            val omega = 2.0 * Math.PI * freq
            var real = 0.0
            var imag = 0.0
            for (i in centered.indices) {
                val angle = omega * i
                real += centered[i] * cos(angle)
                imag -= centered[i] * sin(angle)
            }
            peaks.add((1.0 / freq).toFloat() to (real * real + imag * imag))
        }
        if (peaks.size > 1) peaks.sortByDescending { it.second }
        val picked = mutableListOf<Float>()
        outer@ for ((period, _) in peaks) {
            // Periods within 0.6 px of one already picked are treated as the same peak, so the
            // list holds distinct pitches.
            for (p in picked) if (abs(p - period) <= 0.6f) continue@outer
            picked.add(period)
            if (picked.size >= maxPeaks) break
        }
        return picked
    }

    // 按用户选定的自由度选项（格数、色盘、去噪、描边）执行对齐 + 采样 + 量化 + 去噪。
    fun alignWithFreedomOptions(
        pixels: IntArray, mask: IntArray, useMask: Boolean, width: Int, height: Int,
        paletteRepo: PaletteRepository, name: String,
        options: Stage2FreedomOptions,
        isPixelArtSource: Boolean = true  // 检测不到网格或判定非像素画时，是否仍继续处理
    ): RecognitionResult? {
        val detection = detectPixelGrid(pixels, width, height) ?: run {
            // Without a detected grid, a null is returned unless the caller vouches for pixel art.
            if (!isPixelArtSource) return null
            // 检测不到周期网格时，用兜底格数（按宽高比或用户自定义格数）
            val fbGw = (if (options.useNativeDetectedGrid) min(80, max(24, width / 14)) else options.customW).coerceIn(12, 160)
            val fbGh = (if (options.useNativeDetectedGrid) max(12, (fbGw.toFloat() * height / width).roundToInt()) else options.customH).coerceIn(12, 160)
            // The fallback is marked as pixel art, with no phase offset.
            PixelGridDetection(fbGw, fbGh, width.toFloat() / fbGw, height.toFloat() / fbGh, 0f, 0f, 5f, 4f, true)
        }
        // A detected grid is accepted for a non-pixel-art source only if the detector itself
        // judged it pixel art.
        if (!isPixelArtSource && !detection.isPixelArt) return null

        val useNative = options.useNativeDetectedGrid
        // Custom counts resample the image with phase 0, since the detected phase belongs to the
        // detected pitch.
        val gw = (if (useNative) detection.gw else options.customW).coerceIn(12, 160)
        val gh = (if (useNative) detection.gh else options.customH).coerceIn(12, 160)
        val phaseX = if (useNative) detection.phaseX else 0f
        val phaseY = if (useNative) detection.phaseY else 0f

        val pitchX = width.toFloat() / gw
        val pitchY = height.toFloat() / gh
        // The phase is moved into (−pitch/2, pitch/2] so that cell 0 sits at the left edge. Pitch
        // 10 with phase 7 starts at −3, and the first cell covers 0..7 after clamping.
        val startX = if (phaseX > pitchX * 0.5f) phaseX - pitchX else phaseX
        val startY = if (phaseY > pitchY * 0.5f) phaseY - pitchY else phaseY

        // 逐格取核心区域（四周各去掉 1/5）采样
        val gridPixels = IntArray(gw * gh)
        val gridFilled = BooleanArray(gw * gh)
        val gridRemovable = BooleanArray(gw * gh)
        for (row in 0 until gh) {
            val y0 = max(0, (startY + row * pitchY).roundToInt())
            val y1 = min(height, max(y0 + 1, (startY + (row + 1) * pitchY).roundToInt()))
            // A fifth is trimmed from each side to avoid anti-aliased seams; a 10 px cell samples
            // 2..8, and the max keeps at least one row or column.
            val insetY = (y1 - y0) / 5
            val ySkipT = y0 + max(0, insetY)
            val ySkipB = max(ySkipT + 1, y1 - max(0, insetY))
            for (col in 0 until gw) {
                val x0 = max(0, (startX + col * pitchX).roundToInt())
                val x1 = min(width, max(x0 + 1, (startX + (col + 1) * pitchX).roundToInt()))
                val insetX = (x1 - x0) / 5
                val xSkipL = x0 + max(0, insetX)
                val xSkipR = max(xSkipL + 1, x1 - max(0, insetX))
                val cell = sampleCoreCellWithFlag(pixels, mask, useMask, width, xSkipL, ySkipT, xSkipR, ySkipB) ?: continue
                val idx = row * gw + col
                gridPixels[idx] = cell.first
                gridFilled[idx] = true
                gridRemovable[idx] = cell.second
            }
        }

        // 去除与边缘连通的均匀背景
        if (options.removeWhiteBg) stripUniformBackdropFromBorder(gridPixels, gridFilled, gw, gh)

        // 按去偏绿选项与品牌取色盘
        val chosenPalette = paletteRepo.filteredPalette(options.suppressGreenCast, options.brand)
        val L = chosenPalette.size
        val lookup = OklabQuantizer.PaletteLookupTable(chosenPalette)

        // 转换到 Lab 并做初始量化；removable 格的偏好权重更高
        val count = gw * gh
        val cellLabL = DoubleArray(count)
        val cellLabA = DoubleArray(count)
        val cellLabB = DoubleArray(count)
        val prefer = DoubleArray(count)
        for (i in 0 until count) {
            if (!gridFilled[i]) continue
            val c = gridPixels[i]
            val lab = PaletteRepository.rgbToLab(argbRed(c), argbGreen(c), argbBlue(c))
            cellLabL[i] = lab[0]; cellLabA[i] = lab[1]; cellLabB[i] = lab[2]
            // Cells whose sample took the bright, dark or near-black branch get weight 0.95, the
            // rest 0.3.
            prefer[i] = if (gridRemovable[i]) 0.95 else 0.3
        }
        // One cost entry per cell and palette colour, filled by quantizeInitialGrid and reused by
        // icmSmoothGrid.
        val unaryCost = DoubleArray(count * L)
        val labels = IntArray(count)
        OklabQuantizer.quantizeInitialGrid(cellLabL, cellLabA, cellLabB, gridPixels, gridFilled, lookup, unaryCost, labels)

        // 色盘两两 CIEDE2000 色差矩阵
        val paired = DoubleArray(L * L)
        // The matrix is symmetric with a zero diagonal, so only L(L−1)/2 CIEDE2000 evaluations are
        // made.
        for (i in 0 until L) for (j in i + 1 until L) {
            val pi = chosenPalette[i]; val pj = chosenPalette[j]
            val pair = PaletteRepository.ciede2000(pi.labL, pi.labA, pi.labB, pj.labL, pj.labA, pj.labB)
            paired[i * L + j] = pair; paired[j * L + i] = pair
        }

        // 限制颜色数上限
        val capCodes = hashSetOf("H1", "H7")
        BeadGridRefiner.reduceToColorCap(
            labels, gridFilled, chosenPalette, options.maxColors.coerceIn(6, 48),
            capCodes, prefer, paired
        )

        // Level 2 and above runs ICM first, then merges islands with larger arguments (4, 13.5)
        // than level 1 (2, 11.5); level 0 skips denoising.
        if (options.denoiseLevel >= 2) {
            // ICM 平滑后合并微小色岛
            BeadGridRefiner.icmSmoothGrid(labels, gridFilled, prefer, unaryCost, paired, L, gw, gh, pairWeight = 0.08)
            BeadGridRefiner.mergeMicroIslands(labels, gridFilled, prefer, paired, L, gw, gh, 4, 0.55, 13.5)
        } else if (options.denoiseLevel == 1) {
            BeadGridRefiner.mergeMicroIslands(labels, gridFilled, prefer, paired, L, gw, gh, 2, 0.55, 11.5)
        }

        // 描边：与已填充格相邻的空格填为 H5
        val outlineOn = options.addOutline
        val codes = arrayOfNulls<String?>(count)
        // Unfilled cells become null codes, which the pattern keeps as empty positions.
        for (i in 0 until count) codes[i] = if (gridFilled[i]) chosenPalette[labels[i]].code else null
        val filledCount = gridFilled.count { it }
        // The outline is skipped when the grid is 92% filled or more: 2900 of 64×48 = 3072 cells
        // is 94.4%, so no outline is added.
        if (outlineOn && filledCount.toDouble() / max(1, count) < 0.92) {
            // Border cells are collected first and assigned afterwards, so new H5 cells don't
            // trigger further outline cells; the outline stays one cell thick.
            val border = mutableListOf<Int>()
            for (i in 0 until gh) {
                for (j in 0 until gw) {
                    val t = i * gw + j
                    if (codes[t] != null) continue
                    if ((i > 0 && codes[t - gw] != null) || (i + 1 < gh && codes[t + gw] != null)
                        || (j > 0 && codes[t - 1] != null) || (j + 1 < gw && codes[t + 1] != null)) border.add(t)
                }
            }
            for (t in border) codes[t] = "H5"
        }

        val bead = BeadPattern(name, gw, gh, codes.toList())
        val presetMsg = if (useNative) "已锁定原生像素格" else "已重采样定制格数"
        // The pitch and the median standard deviation are formatted with String.format's default
        // locale.
        val notes = String.format("$presetMsg $gw×$gh（节距 %.2fpx · 平台纯度 %.2f）", pitchX, detection.medianIntraStd)
        return RecognitionResult(bead, DetectedSourceType.PIXEL_ART_ALIGNED, notes, false, pitchX, PhotoSlot.CHART, false)
    }

    // 检测像素画网格：由行列边缘强度的频谱估计格数与相位；尺寸过小或无候选时返回 null
    fun detectPixelGrid(
        pixels: IntArray, width: Int, height: Int
    ): PixelGridDetection? {
        // At least 32 px per side are needed for the profiles and candidate ranges to be
        // meaningful.
        if (width < 32 || height < 32) return null

        // 相邻列/行的颜色差，按行列平均得到边缘强度曲线
        val colEdge = FloatArray(width - 1)
        val rowEdge = FloatArray(height - 1)
        for (y in 0 until height) {
            val row = y * width
            for (x in 0 until width - 1) {
                val p1 = pixels[row + x]
                val p2 = pixels[row + x + 1]
                colEdge[x] += (abs(argbRed(p1) - argbRed(p2)) + abs(argbGreen(p1) - argbGreen(p2)) + abs(argbBlue(p1) - argbBlue(p2))).toFloat()
            }
        }
        val invHeight = 1f / height
        for (x in 0 until width - 1) colEdge[x] *= invHeight
        for (y in 0 until height - 1) {
            val row1 = y * width
            val row2 = (y + 1) * width
            var sum = 0f
            for (x in 0 until width) {
                val p1 = pixels[row1 + x]
                val p2 = pixels[row2 + x]
                sum += (abs(argbRed(p1) - argbRed(p2)) + abs(argbGreen(p1) - argbGreen(p2)) + abs(argbBlue(p1) - argbBlue(p2))).toFloat()
            }
            rowEdge[y] = sum / width
        }

        // 由频谱峰值节距推导候选格数
        val xPeaks = topSpectralPitches(colEdge, minPeriod = max(4f, width / 160f), maxPeriod = min(64f, width / 12f))
        val yPeaks = topSpectralPitches(rowEdge, minPeriod = max(4f, height / 160f), maxPeriod = min(64f, height / 12f))
        val xCandidates = expandCandidateCounts(xPeaks, width)
        val yCandidates = expandCandidateCounts(yPeaks, height)

        // 各轴按得分取前 12 个候选，再交叉组合
        val xRanked = xCandidates
            .map { n -> scoreAxisGrid(colEdge, width, n).let { (s, p) -> Triple(n, s, p) } }
            .sortedByDescending { it.second }.take(12)
        val yRanked = yCandidates
            .map { n -> scoreAxisGrid(rowEdge, height, n).let { (s, p) -> Triple(n, s, p) } }
            .sortedByDescending { it.second }.take(12)
        // Either axis can be empty when its extent is too small for any count in range.
        if (xRanked.isEmpty() || yRanked.isEmpty()) return null

        // 默认取 x 轴最佳候选，y 轴格数按宽高比推算
        var bestNx = xRanked[0].first
        var bestScore = xRanked[0].second
        var bestPhaseX = xRanked[0].third
        // This default applies only if no pair passes the pitch check; then y uses the aspect
        // ratio with phase 0 and bestScore is just the x-axis score.
        var bestNy = max(12, (bestNx * height.toFloat() / max(1, width)).roundToInt()).coerceIn(12, 160)
        var bestPhaseY = 0f
        var bestJoint = -1f
        var bestError = 99f
        for ((nx, sx, px) in xRanked) for ((ny, sy, py) in yRanked) {
            val xPitch = width.toFloat() / nx
            val yPitch = height.toFloat() / ny
            // 两轴节距差异过大则跳过
            val mismatch = abs(xPitch - yPitch) / max(xPitch, yPitch)
            if (mismatch > 0.14f) continue
            val error = measureMedianIntraStd(pixels, width, height, nx, ny)
            val joint = (1f - mismatch * 1.5f) * (sx + sy)
            // 综合得分：按格内标准差惩罚，并按格数做对数加权
            val gridBonus = 1f + 0.18f * ((ln(max(16, nx * ny) / 1024.0)) / ln(2.0)).toFloat()
            // Deviation up to 1.2 is free; at 5.2 the score is divided by 2.8.
            val adjusted = joint / (1f + 0.45f * max(0f, error - 1.2f)) * gridBonus
            if (adjusted > bestJoint) {
                bestJoint = adjusted; bestScore = joint
                bestNx = nx; bestNy = ny; bestPhaseX = px; bestPhaseY = py; bestError = error
            }
        }
        if (bestJoint < 0f) {
            bestError = measureMedianIntraStd(pixels, width, height, bestNx, bestNy)
        }
        // The pixel-art verdict uses the unadjusted joint score, not the bonus-weighted one used
        // for ranking.
        val isPixel = bestScore >= 4.2f && bestError <= 9.5f
        return PixelGridDetection(
            bestNx, bestNy, width.toFloat() / bestNx, height.toFloat() / bestNy,
            bestPhaseX, bestPhaseY, bestScore, bestError, isPixel
        )
    }

    // 未指定自定义格数时使用检测到的原生格数
    fun tryRecognizePixelArt(
        pixels: IntArray, mask: IntArray, useMask: Boolean, width: Int, height: Int,
        paletteRepo: PaletteRepository, name: String,
        isPixelArtSource: Boolean,
        customGW: Int?, customGH: Int?,
        maxColors: Int = 22
    ): RecognitionResult? {
        // Detection drives the grid only when both custom counts are absent; if only one is given,
        // the other falls back to 80 or 60.
        val autoFromDetection = customGW == null && customGH == null
        val freedom = Stage2FreedomOptions(
            autoFromDetection,
            customGW ?: 80,
            customGH ?: 60,
            maxColors,
            0,
            true,
            false,
            false
        )
        // The result is exactly that of alignWithFreedomOptions with these options, including null
        // when no grid is accepted.
        return alignWithFreedomOptions(
            pixels, mask, useMask, width, height, paletteRepo, name, options = freedom,
            isPixelArtSource = isPixelArtSource
        )
    }
}
