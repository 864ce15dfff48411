/*
 * Provides numeric helpers for a recognizer: the longest above-threshold run in a sample array, a
 * repeating period and phase in a 1-D signal, nearest palette colour in Lab space, and a cap on
 * distinct colour labels. detectFundamentalPitch builds a peaks-only copy of the signal, draws
 * candidate periods from autocorrelation, and refines each one through evalFixedPitch. Both of
 * those rank peak and valley samples with percentileSorted, which sorts its argument in place, so
 * callers pass scratch arrays. matchNearestCode wraps matchNearestIndex, and
 * reduceFrequencyColorCap rewrites its labels array in place.
 */
package com.brasatro.app.engine.recognizer

import com.brasatro.app.data.PaletteRepository
import com.brasatro.app.model.PaletteColor
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sqrt

object RecognizerUtils {
    /**
     * Returns the half-open range [start, end) of the longest true run after gap bridging, or (0,
     * 0) if no sample reaches the threshold. Bridging tests the raw samples, not the mask, so
     * filled gaps never chain. Example: hits at 0, 1, 3 with gapBridge 1 fill index 2 and give (0,
     * 4).
     */
    fun bestContiguousRun(samples: FloatArray, threshold: Float, gapBridge: Int): Pair<Int, Int> {
        val size = samples.size
        val mask = BooleanArray(size) { i -> samples[i] >= threshold }
        // Fill short gaps that have a hit on both sides within gapBridge samples
        if (gapBridge > 0) {
            for (i in 0 until size) {
                if (!mask[i]) {
                    var leadingHit = false
                    for (j in max(0, i - gapBridge) until i) {
                        if (samples[j] >= threshold) { leadingHit = true; break }
                    }
                    var trailingHit = false
                    for (j in i + 1 until min(size, i + 1 + gapBridge)) {
                        if (samples[j] >= threshold) { trailingHit = true; break }
                    }
                    if (leadingHit && trailingHit) mask[i] = true
                }
            }
        }
        var bestStart = 0
        var bestEnd = 0
        var currentStart = -1
        for (i in 0 until size) {
            if (mask[i]) {
                if (currentStart < 0) currentStart = i
            } else {
                if (currentStart >= 0) {
                    // The strict comparison keeps the earlier run when two runs have equal length.
                    if (i - currentStart > bestEnd - bestStart) {
                        bestStart = currentStart
                        bestEnd = i
                    }
                    currentStart = -1
                }
            }
        }
        // A run still open at the end of the array is closed here with end = size.
        if (currentStart >= 0 && size - currentStart > bestEnd - bestStart) {
            bestStart = currentStart
            bestEnd = size
        }
        return Pair(bestStart, bestEnd)
    }

    /**
     * Lags are measured in samples. Returns null for fewer than 32 samples, for a lag range that
     * is too narrow, for no candidates, or when no candidate fits six or more periods in the
     * middle window.
     */
    fun detectFundamentalPitch(signal: FloatArray, lagMin: Float = 7f, lagMax: Float = 110f): PitchEstimate? {
        val m = signal.size
        if (m < 32) return null
        // Subtract a 5-sample local mean to keep only positive peaks
        val s = FloatArray(m)
        for (i in 0 until m) {
            var lSum = 0f
            var lN = 0
            for (j in i - 2..i + 2) if (j in 0 until m) {
                lSum += signal[j]
                lN++
            }
            // Keeps only the positive excess over a mean of up to 5 samples, which is truncated at
            // the edges. Example: for 0,0,5,0,0 the centre mean is 1, so s = 4 there.
            s[i] = max(0f, signal[i] - lSum / max(1, lN))
        }
        // Scoring uses only the middle 84% of the signal. For m = 100 this gives tMid = 8 and bMid
        // = 92.
        var tMid = (m * 0.08f).roundToInt()
        var bMid = (m * 0.92f).roundToInt()
        // Capping lags at m/5 keeps at least four fifths of the samples overlapping. For m = 100
        // with the defaults, lags run from 7 to 20.
        val lagLimit = min(lagMax.toInt(), m / 5)
        if (lagLimit <= lagMin.toInt() + 1) return null
        
        // Autocorrelation over the allowed lag range
        val r = FloatArray(lagLimit + 1)
        var maxV = 1e-9f
        for (L in lagMin.toInt()..lagLimit) {
            val nN = m - L
            var acc = 0.0
            for (i in 0 until nN) acc += s[i] * s[i + L]
            // Each sum is divided by its overlap count, so longer lags are not penalised for
            // having fewer terms.
            r[L] = (acc / max(1, nN)).toFloat()
            if (r[L] > maxV) maxV = r[L]
        }
        
        val peaks = ArrayList<Pair<Float, Float>>()
        for (L in lagMin.toInt() + 1 until lagLimit) {
            val v = r[L]
            // A peak must be a local maximum above 12% of the strongest lag. The end lags are
            // skipped because they lack a neighbour on one side.
            if (v >= r[L - 1] && v >= r[L + 1] && v > 0.12f * maxV) {
                peaks.add(Pair(v, L.toFloat()))
            }
        }
        if (peaks.size > 1) {
            peaks.sortByDescending { it.first }
        }
        
        // Candidate periods are the strongest lags and their integer fractions
        val cands = ArrayList<Float>()
        val ks = intArrayOf(1, 2, 3, 4, 5, 6, 8, 10)
        for (pk in peaks.take(8)) {
            val L = pk.second
            for (k in ks) {
                // Example: a peak at lag 60 yields 60, 30, 20, 15, 12, 10, 7.5 and 6. With lagMin
                // 7, the value 6 is dropped, and any value within 0.8 of an earlier candidate is
                // ignored.
                val pTest = L / k
                if (pTest < lagMin || pTest > lagMax) continue
                if (cands.none { abs(it - pTest) < 0.8f }) cands.add(pTest)
            }
        }
        if (cands.isEmpty()) return null
        
        data class ScoredPitch(val p: Float, val ph: Float, val normScore: Float, val p35: Float, val medMid: Float)

        val scored = ArrayList<ScoredPitch>()
        for (pp in cands) {
            /**
             * evalFixedPitch may shift the period by up to 0.4 and chooses the phase ph, the
             * offset of the first peak.
             */
            val (period, ph, score) = evalFixedPitch(s, pp, tMid, bMid)
            /**
             * kMin..kMax index the period slots whose peak positions fall inside [tMid, bMid]. A
             * span of fewer than six slots rejects the candidate.
             */
            val kMin = ceil(((tMid - ph) / period).toDouble()).toInt()
            val kMax = floor(((bMid - ph) / period).toDouble()).toInt()
            if (kMax - kMin < 5) continue
            val peakVals = FloatArray(kMax - kMin + 1)
            for (k in kMin..kMax) {
                val c = (k * period + ph).roundToInt()
                val ci = c.coerceIn(1, m - 2)
                // Each peak takes the maximum of three samples around the rounded position, which
                // absorbs rounding error.
                peakVals[k - kMin] = max(s[ci], max(s[ci - 1], s[ci + 1]))
            }
            val valleyVals = FloatArray(max(1, kMax - kMin))
            for (k in kMin until kMax) {
                val c = ((k + 0.5f) * period + ph).roundToInt()
                val ci = c.coerceIn(0, m - 1)
                valleyVals[k - kMin] = s[ci]
            }
            /**
             * p35 is a robust lower peak level; medMid is the median at the half-period points
             * between peaks.
             */
            val p35 = percentileSorted(peakVals, 0.35f)
            val medMid = percentileSorted(valleyVals, 0.5f)
            scored.add(ScoredPitch(period, ph, score, p35, medMid))
        }
        if (scored.isEmpty()) return null
        if (scored.size > 1) {
            scored.sortByDescending { it.normScore }
        }
        
        // Among well-scoring candidates with clear peaks, prefer the shortest period
        val topScore = scored[0].normScore
        // A candidate needs at least 45% of the top score, and a typical peak above 2.2 times the
        // valley median and above 0.008. The shortest such period wins, so that a similarly
        // scoring multiple of the true period is not chosen.
        val plausible = scored.filter { x ->
            x.normScore >= 0.45f * topScore && x.p35 > max(0.008f, x.medMid * 2.2f)
        }
        val chosen = if (plausible.isNotEmpty()) plausible.minBy { it.p } else scored[0]
        return PitchEstimate(chosen.p, chosen.ph, chosen.normScore, s)
    }

    /**
     * Tries periods p, p±0.2 and p±0.4, skipping any below 6. For each, it tests phases evenly
     * spread over one period, at least 14 of them and about two per sample (p = 20 gives 40 steps
     * of 0.5). It returns the best (period, phase, score) with the score divided by the mean of s;
     * the added 1e-6 keeps that division nonzero. If nothing fits six slots, the result is (p, 0,
     * -1e9/mu).
     */
    fun evalFixedPitch(s: FloatArray, p: Float, tMid: Int, bMid: Int): Triple<Float, Float, Float> {
        val m = s.size
        var sSum = 0f
        for (v in s) sSum += v
        val mu = sSum / max(1, m) + 1e-6f
        val pCands = floatArrayOf(0f, -0.2f, 0.2f, -0.4f, 0.4f)
        var bestScore = -1e9f
        var bestResult = p
        var bestH = 0f
        for (dp in pCands) {
            val ph = p + dp
            if (ph < 6f) continue
            val hPhases = max(14, (2 * ph).roundToInt())
            for (pi in 0 until hPhases) {
                val h = (ph / hPhases) * pi
                val kMin = ceil(((tMid - h) / ph).toDouble()).toInt()
                val kMax = floor(((bMid - h) / ph).toDouble()).toInt()
                if (kMax - kMin < 5) continue
                val maxima = FloatArray(kMax - kMin + 1)
                for (k in kMin..kMax) {
                    val c = (k * ph + h).roundToInt()
                    val ci = c.coerceIn(1, m - 2)
                    maxima[k - kMin] = max(s[ci], max(s[ci - 1], s[ci + 1]))
                }
                val valleys = FloatArray(max(1, kMax - kMin))
                for (k in kMin until kMax) {
                    val c = ((k + 0.5f) * ph + h).roundToInt()
                    val ci = c.coerceIn(0, m - 1)
                    valleys[k - kMin] = s[ci]
                }
                // Peaks count positively and valleys negatively, so sharp, regular peaks over a
                // quiet baseline score highest.
                val score = percentileSorted(maxima, 0.35f) + 0.4f * percentileSorted(maxima, 0.5f) - 1.2f * percentileSorted(valleys, 0.5f)
                if (score > bestScore) {
                    bestScore = score
                    bestResult = ph
                    bestH = h
                }
            }
        }
        return Triple(bestResult, bestH, bestScore / mu)
    }

    /**
     * The palette must be non-empty, because index 0 is read even when nothing matched.
     */
    fun matchNearestCode(r: Int, g: Int, b: Int, palette: List<PaletteColor>): String {
        return palette[matchNearestIndex(r, g, b, palette)].code
    }

    /**
     * Channels are clamped to 0..255 before conversion. On equal distance, the lowest index wins.
     */
    fun matchNearestIndex(r: Int, g: Int, b: Int, palette: List<PaletteColor>): Int {
        val rr = r.coerceIn(0, 255)
        val rg = g.coerceIn(0, 255)
        val rb = b.coerceIn(0, 255)
        val lab = PaletteRepository.rgbToLab(rr, rg, rb)
        var best = 0
        var bestDist = Double.MAX_VALUE
        for (i in palette.indices) {
            val pc = palette[i]
            val d = PaletteRepository.labDist(lab[0], lab[1], lab[2], pc.labL, pc.labA, pc.labB)
            if (d < bestDist) {
                bestDist = d
                best = i
            }
        }
        return best
    }

    /**
     * Example: [4, 1, 3, 2] sorts to 1, 2, 3, 4 and gives 2.5. An empty list gives 0.
     */
    fun medianInt(vals: List<Int>): Float {
        if (vals.isEmpty()) return 0f
        val arr = vals.toIntArray()
        if (arr.size > 1) arr.sort()
        val mid = arr.size / 2
        return if (arr.size % 2 == 1) arr[mid].toFloat() else (arr[mid - 1] + arr[mid]) * 0.5f
    }

    /**
     * Sorts the caller's array in place and picks the nearest rank by rounding. Example: size 5
     * with p = 0.35 gives index round(1.4) = 1.
     */
    fun percentileSorted(arr: FloatArray, p: Float): Float {
        if (arr.isEmpty()) return 0f
        if (arr.size > 1) arr.sort()
        
        val idx = (p * (arr.size - 1)).roundToInt().coerceIn(0, arr.size - 1)
        return arr[idx]
    }

    /**
     * Counts labels (palette indices) over alive entries only. While too many distinct labels
     * remain, it merges the least frequent unprotected one into its nearest remaining colour in
     * Lab space. Entries that are not alive are never rewritten.
     */
    fun reduceFrequencyColorCap(
        labels: IntArray,
        aliveMask: BooleanArray,
        palette: List<PaletteColor>,
        maxColors: Int,
        protectedCodes: Set<String>
    ) {
        val counts = HashMap<Int, Int>()
        for (i in labels.indices) {
            if (aliveMask[i]) {
                counts[labels[i]] = (counts[labels[i]] ?: 0) + 1
            }
        }
        // When the distinct count is already within maxColors, nothing changes.
        if (counts.size <= maxColors) return
        
        val remap = HashMap<Int, Int>(counts.size)
        for (k in counts.keys) remap[k] = k
        
        // Repeatedly merge the least used colour into its nearest remaining colour
        while (counts.size > maxColors) {
            val candidates = counts.keys.filter { !protectedCodes.contains(palette[it].code) }
            var fromIndex = candidates.minByOrNull { counts[it] ?: 0 }
            // When every remaining colour is protected, the least frequent of all is merged
            // instead.
            if (fromIndex == null) {
                fromIndex = counts.keys.minByOrNull { counts[it] ?: 0 } ?: break
            }
            
            val fromColor = palette[fromIndex]
            var bestDst = -1
            var bestDist = Double.MAX_VALUE
            for (dst in counts.keys) {
                if (dst == fromIndex) continue
                val dc = palette[dst]
                val d = PaletteRepository.labDist(fromColor.labL, fromColor.labA, fromColor.labB, dc.labL, dc.labA, dc.labB)
                if (d < bestDist) {
                    bestDist = d
                    bestDst = dst
                }
            }
            // No destination exists only when a single colour remains, which can happen only if
            // maxColors is below 1.
            if (bestDst < 0) break
            
            counts[bestDst] = (counts[bestDst] ?: 0) + (counts[fromIndex] ?: 0)
            counts.remove(fromIndex)
            // Redirecting every earlier mapping that points at the absorbed colour lets each label
            // resolve with one lookup.
            for (k in remap.keys) {
                if (remap[k] == fromIndex) remap[k] = bestDst
            }
        }
        
        for (i in labels.indices) {
            if (aliveMask[i]) {
                labels[i] = remap[labels[i]] ?: labels[i]
            }
        }
    }

    /**
     * Population standard deviation, dividing by n. Example: [1, 3] has mean 2, variance 1 and
     * result 1. Size 0 or 1 gives 0.
     */
    fun stdDev(v: FloatArray): Float {
        if (v.size <= 1) return 0f
        var m = 0.0
        for (x in v) m += x
        m /= v.size
        var s = 0.0
        for (x in v) {
            val d = x - m
            s += d * d
        }
        return sqrt(s / v.size).toFloat()
    }
}
