/*
 * Matches 8-bit RGB colours to palette entries in Oklab and dithers a pixel grid with those
 * entries. rgbToOklab and oklabToRgb convert between RGB and Oklab. PaletteLookupTable copies each
 * entry's CIELAB and Oklab components into parallel arrays that every matching loop indexes by
 * palette position. nearestPaletteIndex shortlists entries by weighted Oklab distance, then
 * reranks the shortlist with PaletteRepository.ciede2000 plus penalties. quantizeInitialGrid uses
 * it to seed bestIndex and a per-pixel cost matrix, and applySerpentineOklabAtkinson overwrites
 * bestIndex for each pixel it visits while diffusing Oklab error.
 */
package com.brasatro.app.engine.converter

import com.brasatro.app.data.PaletteRepository
import com.brasatro.app.model.PaletteColor
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.roundToInt

object OklabQuantizer {

    /**
     * Keeps one primitive array per component, all indexed by position in entries, so the matching
     * loops avoid touching PaletteColor objects.
     */
    class PaletteLookupTable(val entries: List<PaletteColor>) {
        val size = entries.size
        val labL = DoubleArray(size) { entries[it].labL }
        val labA = DoubleArray(size) { entries[it].labA }
        val labB = DoubleArray(size) { entries[it].labB }
        val okL = DoubleArray(size) { entries[it].okL }
        val okA = DoubleArray(size) { entries[it].okA }
        val okB = DoubleArray(size) { entries[it].okB }
        val okChroma = DoubleArray(size) { entries[it].okChroma }
        /**
         * An entry counts as chromatic when its Oklab chroma is at least 0.030 or its RGB channels
         * span at least 18; for example, (120,100,100) spans 20 and is chromatic whatever its
         * chroma.
         */
        val isChromatic = BooleanArray(size) { i ->
            val e = entries[i]
            val rgbSpread = maxOf(e.r, e.g, e.b) - minOf(e.r, e.g, e.b)
            e.okChroma >= 0.030 || rgbSpread >= 18
        }
    }

    private fun absDiff(a: Double, b: Double): Double {
        if (a >= b) {
            return a - b
        }
        return b - a
    }

    /**
     * Clamping keeps each channel a valid srgbToLin index. The linear values go through the Oklab
     * LMS matrix, a cube root and a second matrix, and the result is [L, a, b].
     */
    fun rgbToOklab(r: Int, g: Int, b: Int): DoubleArray {
        val lr = srgbToLin[r.coerceIn(0, 255)]
        val lg = srgbToLin[g.coerceIn(0, 255)]
        val lb = srgbToLin[b.coerceIn(0, 255)]

        val l = 0.4122214708 * lr + 0.5363325363 * lg + 0.0514459929 * lb
        val m = 0.2119034982 * lr + 0.6806995451 * lg + 0.1073969566 * lb
        val s = 0.0883024619 * lr + 0.2817188376 * lg + 0.6299787005 * lb

        val l_ = Math.cbrt(l)
        val m_ = Math.cbrt(m)
        val s_ = Math.cbrt(s)

        return doubleArrayOf(
            0.2104542553 * l_ + 0.7936177850 * m_ - 0.0040720468 * s_,
            1.9779984951 * l_ - 2.4285922050 * m_ + 0.4505937099 * s_,
            0.0259040371 * l_ + 0.7827717662 * m_ - 0.8086757660 * s_
        )
    }

    /**
     * Reverses rgbToOklab: the inverse matrix gives cube-rooted LMS values, which are cubed and
     * mapped back to linear RGB.
     */
    fun oklabToRgb(l: Double, a: Double, b: Double): Int {
        val l_ = l + 0.3963377774 * a + 0.2158037573 * b
        val m_ = l - 0.1055613458 * a - 0.0638541728 * b
        val s_ = l - 0.0894841775 * a - 1.2914855480 * b

        val lp = l_ * l_ * l_
        val mp = m_ * m_ * m_
        val sp = s_ * s_ * s_

        val lr = 4.0767416621 * lp - 3.3077115913 * mp + 0.2309699292 * sp
        val lg = -1.2684380046 * lp + 2.6097574011 * mp - 0.3413193965 * sp
        val lb = -0.0041960863 * lp - 0.7034186147 * mp + 1.7076147010 * sp

        // Out-of-gamut linear values are clamped before gamma encoding with exponent 1/2.2; for
        // example, linear 0.5 gives 0.5^(1/2.2) ≈ 0.730, times 255 ≈ 186.
        val r = (lr.coerceIn(0.0, 1.0).pow(1.0 / 2.2) * 255).roundToInt()
        val g = (lg.coerceIn(0.0, 1.0).pow(1.0 / 2.2) * 255).roundToInt()
        val blu = (lb.coerceIn(0.0, 1.0).pow(1.0 / 2.2) * 255).roundToInt()
        return packRgb(r.coerceIn(0, 255), g.coerceIn(0, 255), blu.coerceIn(0, 255))
    }

    /**
     * For each active pixel, writes one cost per palette entry into bestCost as a row-major
     * matrix, so bestCost needs at least active.size × table.size slots. The cost is the ciede2000
     * distance from the pixel's sourceL/A/B to the entry's lab values, plus any penalty below.
     * Inactive pixels leave both their row and their bestIndex slot untouched.
     */
    fun quantizeInitialGrid(
        sourceL: DoubleArray,
        sourceA: DoubleArray,
        sourceB: DoubleArray,
        argb: IntArray,
        active: BooleanArray,
        table: PaletteLookupTable,
        bestCost: DoubleArray,
        bestIndex: IntArray
    ) {
        val total = active.size
        val size = table.size
        for (idx in 0 until total) {
            if (!active[idx]) continue
            val color = argb[idx]
            val lab = rgbToOklab(argbRed(color), argbGreen(color), argbBlue(color))
            // The warm test uses the Oklab a of the pixel's own argb colour, not the source
            // arrays.
            val warmChromatic = lab[1] >= -0.014
            val sl = sourceL[idx]
            val sa = sourceA[idx]
            val sb = sourceB[idx]
            // Pixel idx owns slots idx × size up to idx × size + size − 1; with 10 entries, pixel
            // 3 fills slots 30 to 39.
            val base = idx * size
            for (j in 0 until size) {
                var cost = PaletteRepository.ciede2000(sl, sa, sb, table.labL[j], table.labA[j], table.labB[j])
                // Dark entries with green-leaning a and yellow-leaning b get a flat 8.5 added for
                // such pixels; the same rule appears in nearestPaletteIndex.
                if (warmChromatic && table.okA[j] < -0.004 && table.okB[j] > 0.015 && table.okL[j] < 0.78) {
                    cost += 8.5
                }
                bestCost[base + j] = cost
            }
            val r = argbRed(color)
            val g = argbGreen(color)
            val b = argbBlue(color)
            // bestIndex comes from nearestPaletteIndex rather than from the smallest cost in the
            // row just written, so the two may name different entries.
            bestIndex[idx] = nearestPaletteIndex(r, g, b, table, avoidNeutral = true, useHueBias = true)
        }
    }

    /**
     * Works in two passes. The first keeps up to 24 entries with the lowest weighted Oklab
     * distance. The second reranks only those entries by ciede2000 on CIELAB values from
     * PaletteRepository.rgbToLab, adding the near-white and warm penalties. The result is a
     * position in table.
     */
    fun nearestPaletteIndex(
        r: Int,
        g: Int,
        b: Int,
        table: PaletteLookupTable,
        avoidNeutral: Boolean = true,
        useHueBias: Boolean = true
    ): Int {
        val cr = r.coerceIn(0, 255)
        val cg = g.coerceIn(0, 255)
        val cb = b.coerceIn(0, 255)

        val srcLab = rgbToOklab(cr, cg, cb)
        val sl = srcLab[0]
        val sa = srcLab[1]
        val sb = srcLab[2]
        val srcChroma = Math.hypot(sa, sb)
        val srcMax = maxOf(cr, cg, cb)
        val srcRgbChroma = srcMax - minOf(cr, cg, cb)
        // Colourful means the RGB spread is at least 16 and at least 24% of the brightest channel;
        // for example, (200,150,150) has spread 50 and ratio 0.25.
        val srcColorful = srcRgbChroma >= 16 && srcRgbChroma.toDouble() / max(1, srcMax) >= 0.24
        val veryVividWarm = srcColorful && (
            sl < 0.30 ||
                (srcRgbChroma >= 24 && srcRgbChroma.toDouble() / max(1, srcMax) >= 0.36)
            )
        // When this holds, chromatic entries are excluded from the shortlist. For example, grey
        // (40,40,40) has Oklab L of about 0.28 and near-zero chroma, so only non-chromatic entries
        // compete.
        val preventNeutralTrap = avoidNeutral &&
            sl < 0.55 &&
            srcChroma < 0.030 &&
            !veryVividWarm

        val size = table.size
        // The shortlist size is capped by the palette size.
        val topK = min(24, size)
        val candidateIdx = IntArray(topK) { -1 }
        val candidateCost = DoubleArray(topK) { Double.MAX_VALUE }
        var candidateCount = 0
        var worstSlot = 0

        // Keeps the topK cheapest candidates, tracking the slot with the highest cost.
        fun insertCandidate(idx: Int, cost: Double) {
            if (candidateCount < topK) {
                candidateIdx[candidateCount] = idx
                candidateCost[candidateCount] = cost
                if (cost > candidateCost[worstSlot]) {
                    worstSlot = candidateCount
                }
                candidateCount++
                if (candidateCount == topK) {
                    worstSlot = 0
                    for (i in 1 until topK) {
                        if (candidateCost[i] > candidateCost[worstSlot]) worstSlot = i
                    }
                }
                return
            }
            // Only a strictly cheaper cost replaces the worst slot, so on a tie the entry seen
            // earlier stays. Each replacement rescans all slots to find the new worst.
            if (!(cost < candidateCost[worstSlot])) return
            candidateIdx[worstSlot] = idx
            candidateCost[worstSlot] = cost
            var newWorst = 0
            for (i in 1 until topK) {
                if (candidateCost[i] > candidateCost[newWorst]) newWorst = i
            }
            worstSlot = newWorst
        }

        for (index in 0 until size) {
            if (preventNeutralTrap && table.isChromatic[index]) continue
            // Lightness differences weigh 1.35 times as much as a and b differences in this
            // prefilter.
            val dl = (table.okL[index] - sl) * 1.35
            val da = table.okA[index] - sa
            val db = table.okB[index] - sb
            insertCandidate(index, dl * dl + da * da + db * db)
        }

        // Nothing survived the neutral filter: consider the whole palette.
        if (candidateCount == 0) {
            // This pass is reached when the trap filter skipped every entry, and it applies no
            // filter.
            for (index in 0 until size) {
                val dl = (table.okL[index] - sl) * 1.35
                val da = table.okA[index] - sa
                val db = table.okB[index] - sb
                insertCandidate(index, dl * dl + da * da + db * db)
            }
        }

        val srcCieLab = PaletteRepository.rgbToLab(cr, cg, cb)
        // useHueBias gates only this near-white case; the warm penalty below applies either way.
        val nearWhite = useHueBias && sl >= 0.78 && srcChroma <= 0.060
        val warmChromatic = sa >= -0.014

        var best = candidateIdx[0]
        // A slot still holding −1 falls back to palette position 0.
        if (best < 0) best = 0
        var bestCost = Double.MAX_VALUE
        for (slot in 0 until candidateCount) {
            val idx = candidateIdx[slot]
            if (idx < 0) continue
            var cost = PaletteRepository.ciede2000(
                srcCieLab[0], srcCieLab[1], srcCieLab[2],
                table.labL[idx], table.labA[idx], table.labB[idx]
            )
            if (nearWhite) {
                val chromaPenalty = table.okChroma[idx]
                val warmPenalty = max(0.0, table.okB[idx] - sb)
                val lightPenalty = max(0.0, sl - table.okL[idx])
                // For a near-white source, an entry with chroma 0.05, b 0.02 above the source and
                // L 0.05 below it adds 0.8 + 0.72 + 0.6 = 2.12.
                cost += chromaPenalty * 16.0 + 36.0 * warmPenalty + lightPenalty * 12.0
            }
            if (warmChromatic &&
                table.okA[idx] < -0.004 &&
                table.okB[idx] > 0.015 &&
                table.okL[idx] < 0.78
            ) {
                cost += 8.5
            }
            // Strict comparison keeps the earlier slot on ties, and slot order can differ from
            // palette order after replacements.
            if (cost < bestCost) {
                bestCost = cost
                best = idx
            }
        }

        return best
    }

    /**
     * Dithers a width × height grid in place of bestIndex, restricted to the entries listed in
     * paletteIndices. Pixels that are inactive or already done are neither assigned nor given
     * error. argb, active, done and bestIndex must each hold at least width × height values.
     */
    fun applySerpentineOklabAtkinson(
        argb: IntArray,
        active: BooleanArray,
        done: BooleanArray,
        width: Int,
        height: Int,
        paletteIndices: List<Int>,
        table: PaletteLookupTable,
        bestIndex: IntArray,
        strength: Double = 0.68
    ) {
        if (paletteIndices.isEmpty()) return
        val count = width * height
        // Oklab values are stored as interleaved triples, so pixel idx uses slots idx × 3 to idx ×
        // 3 + 2; inactive pixels keep zeros.
        val lab = DoubleArray(count * 3)
        for (idx in 0 until count) {
            if (!active[idx]) continue
            val c = argb[idx]
            val l = rgbToOklab(argbRed(c), argbGreen(c), argbBlue(c))
            val base = idx * 3
            lab[base] = l[0]
            lab[base + 1] = l[1]
            lab[base + 2] = l[2]
        }
        val errL = DoubleArray(count)
        val errA = DoubleArray(count)
        val errB = DoubleArray(count)

        fun push(y: Int, x: Int, dL: Double, dA: Double, dB: Double) {
            if (y < 0 || y >= height || x < 0 || x >= width) return
            val i = y * width + x
            if (!active[i] || done[i]) return
            // Clamping the accumulated error per pixel, ±0.080 for L and ±0.045 for a and b, stops
            // error from building up across long runs.
            errL[i] = (errL[i] + dL).coerceIn(-0.080, 0.080)
            errA[i] = (errA[i] + dA).coerceIn(-0.045, 0.045)
            errB[i] = (errB[i] + dB).coerceIn(-0.045, 0.045)
        }

        for (y in 0 until height) {
            // Even rows run left to right and odd rows run right to left; the neighbour offsets
            // below flip with the direction.
            val leftToRight = y % 2 == 0
            var x = if (leftToRight) 0 else width - 1
            while (x in 0 until width) {
                val idx = y * width + x
                if (!active[idx] || done[idx]) {
                    x += if (leftToRight) 1 else -1
                    continue
                }

                // Largest Oklab difference to an active 4-neighbour; flat areas get less diffusion.
                var maxLocalDelta = 0.0
                fun checkSpan(nb: Int) {
                    if (!active[nb]) return
                    val dl = absDiff(lab[idx * 3], lab[nb * 3])
                    val da = lab[idx * 3 + 1] - lab[nb * 3 + 1]
                    val db = lab[idx * 3 + 2] - lab[nb * 3 + 2]
                    val grad = dl + Math.hypot(da, db)
                    if (grad > maxLocalDelta) maxLocalDelta = grad
                }
                if (y > 0) checkSpan(idx - width)
                if (y + 1 < height) checkSpan(idx + width)
                if (x > 0) checkSpan(idx - 1)
                if (x + 1 < width) checkSpan(idx + 1)
                // The scale maps the largest gradient onto 0.18..1.0: a gradient of 0.04 gives
                // 0.556, 0 gives the floor of 0.18, and 0.06 or more gives 1.0.
                val diffuseScale = ((maxLocalDelta - 0.015) / 0.045).coerceIn(0.18, 1.0)

                // The pixel's own Oklab value plus its incoming error, clamped to the ranges that
                // Oklab colours occupy.
                val pl = (lab[idx * 3] + errL[idx]).coerceIn(0.0, 1.0)
                val pa = (lab[idx * 3 + 1] + errA[idx]).coerceIn(-0.40, 0.40)
                val pb = (lab[idx * 3 + 2] + errB[idx]).coerceIn(-0.40, 0.40)
                // The selection uses its own L weight of 1.30 and looks only at paletteIndices,
                // not the whole table.
                var chosen = bestIndex[idx]
                var chosenCost = Double.MAX_VALUE
                for (index in paletteIndices) {
                    val dl = (table.okL[index] - pl) * 1.30
                    val da = table.okA[index] - pa
                    val db = table.okB[index] - pb
                    val cost = dl * dl + da * da + db * db
                    if (cost < chosenCost) {
                        chosenCost = cost
                        chosen = index
                    }
                }
                bestIndex[idx] = chosen
                // Atkinson: each of the six neighbours receives 1/8 of the error.
                val dl = strength * diffuseScale / 8.0 * (pl - table.okL[chosen])
                val chromaScale = 0.72 * strength * diffuseScale / 8.0
                val da = (pa - table.okA[chosen]) * chromaScale
                val db = (pb - table.okB[chosen]) * chromaScale
                val next1 = x + if (leftToRight) 1 else -1
                val next2 = x + if (leftToRight) 2 else -2
                val prev1 = x - if (leftToRight) 1 else -1
                // These six targets lie ahead in scan order, and push drops any that fall outside
                // the grid, including two rows down.
                push(y, next1, dl, da, db)
                push(y, next2, dl, da, db)
                push(y + 1, prev1, dl, da, db)
                push(y + 1, x, dl, da, db)
                push(y + 1, next1, dl, da, db)
                push(y + 2, x, dl, da, db)
                x += if (leftToRight) 1 else -1
            }
        }
    }
}
