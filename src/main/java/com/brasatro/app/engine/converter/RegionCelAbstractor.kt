/*
 * Turns an ARGB image into a flat, cel-shaded color map. applyCelToneAndVibrancy lifts bright
 * neutrals and boosts Oklab chroma outside ellipses around eye candidates.
 * buildEyeAndFeatureProtectMask marks eyes, dark edges, bright reddish areas and hard highlights.
 * multiPassOklabBilateral smooths an Oklab field, and mergeCelRegions unions neighboring pixels
 * over that field with union-find, then paints each region its mean color. All four share one
 * rule: a pixel counts only when its alpha is at least 128 and the optional mask allows it, and
 * the protect mask keeps pixels out of smoothing and merging.
 */
package com.brasatro.app.engine.converter

import java.util.Arrays
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.exp
import kotlin.math.floor
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sqrt

/**
 * Runs multi-pass Oklab joint-bilateral filtering to produce piecewise-smooth
 * color fields, then performs graph-based region merging to build the cel-shaded
 * flat-color map with per-pixel region ids and region sizes. Also assembles
 * eye/feature protect masks and applies eye-safe tone and vibrancy adjustment.
 */
internal object RegionCelAbstractor {

    // ====================================================================
    // MULTI-PASS Oklab JOINT-BILATERAL FILTER
    // Produces a piecewise-smooth color field consumed by the merge step.
    // Iterating the filter flattens broad shading while boundaries persist.
    // ====================================================================

    fun multiPassOklabBilateral(
        pixels: IntArray,
        width: Int,
        height: Int,
        mask: BooleanArray?,
        protect: BooleanArray,
        iterations: Int = 3,
        radius: Int = 2,
        sigmaColor: Float = 0.044f,
    ): Array<FloatArray> {
        val size = width * height
        var fL = FloatArray(size)
        var fA = FloatArray(size)
        var fB = FloatArray(size)
        // A pixel takes part only when it is at least half opaque and inside the optional mask;
        // every other pixel is passed through unchanged on every pass.
        val valid = BooleanArray(size) { idx ->
            argbAlpha(pixels[idx]) >= 128 && (mask == null || mask[idx])
        }
        // Converts every pixel, valid or not, so neighbor lookups never read unset values.
        for (i in 0 until size) {
            val lab = OklabQuantizer.rgbToOklab(
                argbRed(pixels[i]), argbGreen(pixels[i]), argbBlue(pixels[i])
            )
            fL[i] = lab[0].toFloat()
            fA[i] = lab[1].toFloat()
            fB[i] = lab[2].toFloat()
        }
        // With the default sigmaColor of 0.044 this is about -258, so a neighbor 0.044 away in
        // Oklab gets a color weight of exp(-0.5), about 0.61.
        val invSigmaColor = -0.5f / (sigmaColor * sigmaColor)
        // The spatial sigma is radius*0.9, but never below 1. For radius 2 the sigma is 1.8 and
        // the factor is about -0.154, so a corner tap (2,2) gets weight exp(-1.23), about 0.29.
        val invSigmaSpace = -0.5f / (max(1f, radius * 0.9f).toDouble().pow(2)).toFloat()
        val kernelSide = radius * 2 + 1
        val kernelSize = kernelSide * kernelSide
        val kernelDy = IntArray(kernelSize)
        val kernelDx = IntArray(kernelSize)
        val kernelSpaceWeight = FloatArray(kernelSize)
        var k = 0
        // Precomputes offsets and spatial weights once, so the per-pixel loop only adds the color
        // term.
        for (dy in -radius..radius) for (dx in -radius..radius) {
            kernelDy[k] = dy
            kernelDx[k] = dx
            kernelSpaceWeight[k] = exp(
                (invSigmaSpace * (dx * dx + dy * dy)).toDouble()
            ).toFloat()
            k++
        }
        // Each pass reads only the previous field and writes fresh arrays, so the result does not
        // depend on scan order.
        for (iter in 0 until iterations) {
            val nextL = FloatArray(size)
            val nextA = FloatArray(size)
            val nextB = FloatArray(size)
            for (y in 0 until height) {
                val rowBase = y * width
                for (x in 0 until width) {
                    val cIdx = rowBase + x
                    // Protected pixels keep their color exactly, which keeps feature edges sharp
                    // after repeated passes.
                    if (!valid[cIdx] || protect[cIdx]) {
                        nextL[cIdx] = fL[cIdx]
                        nextA[cIdx] = fA[cIdx]
                        nextB[cIdx] = fB[cIdx]
                        continue
                    }
                    val centerL = fL[cIdx]
                    val centerA = fA[cIdx]
                    val centerB = fB[cIdx]
                    var sumW = 0f
                    var accL = 0f
                    var accA = 0f
                    var accB = 0f
                    for (k2 in 0 until kernelSize) {
                        // Clamping at the border makes edge pixels repeat in the kernel, giving
                        // them extra weight rather than shrinking the window.
                        val ny = (y + kernelDy[k2]).coerceIn(0, height - 1)
                        val nx = (x + kernelDx[k2]).coerceIn(0, width - 1)
                        val nIdx = ny * width + nx
                        if (!valid[nIdx]) continue
                        val dl = fL[nIdx] - centerL
                        val da = fA[nIdx] - centerA
                        val db = fB[nIdx] - centerB
                        // Lightness differences weigh 1.15 times as much as chroma differences, so
                        // tonal edges stop the blur a little sooner.
                        val d2 = dl * dl * 1.15f + da * da + db * db
                        val w = kernelSpaceWeight[k2] *
                            exp((invSigmaColor * d2).toDouble()).toFloat()
                        sumW += w
                        accL += fL[nIdx] * w
                        accA += fA[nIdx] * w
                        accB += fB[nIdx] * w
                    }
                    // The center tap always adds weight 1 here, because its spatial and color
                    // terms are both exp(0).
                    if (sumW > 1e-6f) {
                        nextL[cIdx] = accL / sumW
                        nextA[cIdx] = accA / sumW
                        nextB[cIdx] = accB / sumW
                    } else {
                        nextL[cIdx] = centerL
                        nextA[cIdx] = centerA
                        nextB[cIdx] = centerB
                    }
                }
            }
            // The swap makes the next pass smooth this pass's output.
            fL = nextL
            fA = nextA
            fB = nextB
        }
        return arrayOf(fL, fA, fB)
    }

    // ====================================================================
    // Eye-safe tone recovery + vibrancy. The exclusion map keeps sclera,
    // pupils, and lashes anchored while surrounding skin/hair/background
    // receive the cel-shaded vibrancy boost.
    // ====================================================================

    fun applyCelToneAndVibrancy(
        pixels: IntArray,
        width: Int,
        height: Int,
        mask: BooleanArray?,
        cands: List<RawEyeCand>,
        allowNeutralLift: Boolean,
        sharpen: Boolean,
    ): IntArray {
        val size = width * height
        // The sharpened or copied buffer is the source for the statistics and for the output, so
        // the caller's array is never written.
        val src = if (sharpen) {
            ColorPhotoEnhancer.unsharpMaskRgb(pixels, width, height, 0.45f, cands)
        } else {
            pixels.copyOf()
        }
        // The eye exclusion is an ellipse 1.45 times each candidate radius, never under 3.5 px.
        // For example, rxPx 2 gives 2.9, which is raised to 3.5.
        val eyeMask = BooleanArray(size)
        for (cand in cands) {
            val protectRy = max(3.5, cand.ryPx * 1.45)
            val protectRx = max(3.5, cand.rxPx * 1.45)
            val y0 = floor(cand.cy - protectRy).toInt().coerceAtLeast(0)
            val y1 = ceil(cand.cy + protectRy).toInt().coerceAtMost(height - 1)
            val x0 = floor(cand.cx - protectRx).toInt().coerceAtLeast(0)
            val x1 = ceil(cand.cx + protectRx).toInt().coerceAtMost(width - 1)
            for (y in y0..y1) for (x in x0..x1) {
                val ny = (y - cand.cy) / protectRy
                val nx = (x - cand.cx) / protectRx
                if (nx * nx + ny * ny <= 1.0) {
                    eyeMask[y * width + x] = true
                }
            }
        }

        val luma = FloatArray(size)
        val chroma = IntArray(size)
        var counted = 0
        var brightNeutral = 0
        var warm = 0
        var dark = 0
        // Builds luma and max-min chroma for every pixel, but counts the scene statistics only
        // inside the mask.
        for (i in 0 until size) {
            val p = src[i]
            val r = argbRed(p)
            val g = argbGreen(p)
            val b = argbBlue(p)
            val lv = 0.299f * r + 0.587f * g + 0.114f * b
            val c = max(r, max(g, b)) - min(r, min(g, b))
            luma[i] = lv
            chroma[i] = c
            if (mask == null || mask[i]) {
                counted++
                if (lv >= 198f && c <= 40) brightNeutral++
                if (r - b >= 36 && lv >= 105f && c >= 38) warm++
                if (lv <= 58f) dark++
            }
        }
        // With 10000 counted pixels, a neutral scene needs at least 550 bright neutral pixels and
        // no more than 1800 warm and 1800 dark pixels. The max(1, …) avoids dividing by zero when
        // the mask is empty.
        val total = max(1, counted).toFloat()
        // Bright, neutral scenes (few warm or dark pixels) get a stronger lift toward white.
        val neutralScene = allowNeutralLift && brightNeutral / total >= 0.055f &&
            warm / total <= 0.18f && dark / total <= 0.18f

        val out = IntArray(size)
        for (i in 0 until size) {
            val alpha = argbAlpha(src[i])
            if (alpha >= 128 && (mask == null || mask[i])) {
                var r = argbRed(src[i]).toFloat()
                var g = argbGreen(src[i]).toFloat()
                var b = argbBlue(src[i]).toFloat()
                // Eye pixels skip every tone change and go out only rounded.
                if (!eyeMask[i]) {
                    val lv = luma[i]
                    val c = chroma[i]
                    val maxChannel = max(r, max(g, b))
                    // Near-white neutral pixel in a neutral scene: a gray of 210 targets 232 at
                    // blend 0.68, so 210*0.32+157.76 gives 225.
                    if (neutralScene && lv >= 172f && c <= 38) {
                        val target = if (lv >= 198f) min(255f, lv + 22f) else min(252f, lv + 14f)
                        val blend = if (lv >= 196f) 0.68f else 0.48f
                        val keep = 1f - blend
                        val lift = target * blend
                        r = r * keep + lift
                        g = g * keep + lift
                        b = b * keep + lift
                    } else if (neutralScene && lv >= 105f && lv <= 200f && c / max(maxChannel, 1f) <= 0.34f) {
                        // Mid-tone, low-saturation pixels lift by 4 to 22 levels in step with
                        // luma. At luma 150 the target is about 160.4, and blue gets one extra
                        // level for a slightly cool white.
                        val target = min(236f, ((lv - 105f) / 95f * 22f).coerceIn(4f, 22f) + lv)
                        val lift = target * 0.7f
                        r = r * 0.3f + lift
                        g = g * 0.3f + lift
                        b = b * 0.3f + (target + 1f) * 0.7f
                    } else if (!neutralScene && lv >= 204f && c <= 28) {
                        // Outside neutral scenes, only very bright, nearly gray pixels are lifted.
                        val lift = min(255f, lv + 22f) * 0.68f
                        r = r * 0.32f + lift
                        g = g * 0.32f + lift
                        b = b * 0.32f + lift
                    }
                }
                // Rounding and clamping keep the lifts, which can go past 255, inside the byte
                // range.
                val ri = r.roundToInt().coerceIn(0, 255)
                val gi = g.roundToInt().coerceIn(0, 255)
                val bi = b.roundToInt().coerceIn(0, 255)
                if (eyeMask[i]) {
                    out[i] = packArgb(alpha, ri, gi, bi)
                } else {
                    // Boost Oklab chroma above a small threshold and deepen dark tones.
                    val lab = OklabQuantizer.rgbToOklab(ri, gi, bi)
                    // Chroma above 0.032 scales by up to 1.25. A chroma of 0.1 gives 1 +
                    // 0.068*2.8, about 1.19, and the cap is reached at about 0.121.
                    val chromaMag = hypot(lab[1], lab[2])
                    val boost = if (chromaMag >= 0.032) {
                        ((chromaMag - 0.032) * 2.8).coerceIn(0.0, 0.25) + 1.0
                    } else {
                        1.0
                    }
                    // Lightness below 0.32 drops by 15%, deepening shadows.
                    var lum = lab[0]
                    if (lum < 0.32) lum *= 0.85
                    out[i] = (alpha shl 24) or
                        (OklabQuantizer.oklabToRgb(lum, lab[1] * boost, lab[2] * boost) and 0x00FFFFFF)
                }
            } else {
                // Transparent or masked-out pixels keep the source value, which is the sharpened
                // one when sharpen is set.
                out[i] = src[i]
            }
        }
        return out
    }

    fun buildEyeAndFeatureProtectMask(
        pixels: IntArray,
        width: Int,
        height: Int,
        cands: List<RawEyeCand>,
    ): BooleanArray {
        val size = width * height
        val protect = BooleanArray(size)

        for (cand in cands) {
            // The same ellipse as the tone pass's eye exclusion, so both steps anchor the same eye
            // area.
            val protectRy = max(3.5, cand.ryPx * 1.45)
            val protectRx = max(3.5, cand.rxPx * 1.45)
            val y0 = floor(cand.cy - protectRy).toInt().coerceAtLeast(0)
            val y1 = ceil(cand.cy + protectRy).toInt().coerceAtMost(height - 1)
            val x0 = floor(cand.cx - protectRx).toInt().coerceAtLeast(0)
            val x1 = ceil(cand.cx + protectRx).toInt().coerceAtMost(width - 1)
            for (y in y0..y1) for (x in x0..x1) {
                val ny = (y - cand.cy) / protectRy
                val nx = (x - cand.cx) / protectRx
                if (nx * nx + ny * ny <= 1.0) {
                    protect[y * width + x] = true
                }
            }
        }

        // Luma and chroma are read from the raw pixels, with no alpha or mask check, so every
        // pixel can be protected.
        val luma = FloatArray(size)
        val chroma = IntArray(size)
        for (i in 0 until size) {
            val p = pixels[i]
            val r = argbRed(p)
            val g = argbGreen(p)
            val b = argbBlue(p)
            luma[i] = 0.299f * r + 0.587f * g + 0.114f * b
            val cmax = max(r, max(g, b))
            val cmin = min(r, min(g, b))
            chroma[i] = cmax - cmin
        }

        for (y in 0 until height) {
            val rowBase = y * width
            for (x in 0 until width) {
                val i = rowBase + x
                if (protect[i]) continue
                val lv = luma[i]

                // Backward differences to the left and upper neighbors; the first row and column
                // see zero in that direction.
                val gradH = if (x > 0) abs(lv - luma[i - 1]) else 0f
                val gradV = if (y > 0) abs(lv - luma[i - width]) else 0f
                val grad = gradH + gradV
                // Dark pixels on a strong luma step (lash or outline edges) are protected.
                if (lv <= 42f && grad >= 34f) {
                    protect[i] = true; continue
                }

                val lab = OklabQuantizer.rgbToOklab(
                    argbRed(pixels[i]), argbGreen(pixels[i]), argbBlue(pixels[i])
                )
                val aChroma = lab[1]
                val lum = lab[0]
                // Bright pixels leaning toward red (Oklab a at least 0.052, L at least 0.52) are
                // protected.
                val brightReddish = aChroma >= 0.052 && lum >= 0.52
                if (brightReddish) {
                    protect[i] = true; continue
                }

                // Hard, near-white highlights with a strong edge, such as eye glints, are
                // protected.
                if (lv >= 232f && chroma[i] <= 28 && grad >= 52f) {
                    protect[i] = true; continue
                }
            }
        }
        return protect
    }

    // ====================================================================
    // GRAPH-BASED REGION MERGE (Felzenszwalb-Huttenlocher inspired)
    // The filtered field is segmented by union-find merging over a
    // 4-connected color graph. Edges touching protected pixels are skipped
    // so facial features stay unmerged.
    // ====================================================================

    private inline fun addEdge(
        valid: BooleanArray, protect: BooleanArray, L: FloatArray, A: FloatArray, B: FloatArray,
        colorSigma: Float, edgeBuckets: Int, edgeFrom: IntArray, edgeCountRef: Ref.IntRef,
        edgeTo: IntArray, edgeWeight: FloatArray, edgeBucket: IntArray, bucketCount: IntArray,
        a: Int, b: Int,
    ) {
        // Edges touching an invalid or protected pixel are never made, so those pixels stay
        // single-pixel regions.
        if (!valid[a] || !valid[b] || protect[a] || protect[b]) return
        val dl = L[a] - L[b]
        val da = A[a] - A[b]
        val db = B[a] - B[b]
        // A weighted Oklab distance: chroma counts 2.4 times and lightness 1.25 times.
        val weight = sqrt(1.25f * dl * dl + 2.4f * (da * da + db * db))
        if (weight > colorSigma) return
        // Maps 0 to colorSigma onto buckets 0 to edgeBuckets-1. With 0.14 and 256 buckets, a
        // weight of 0.07 lands in bucket 127.
        val bucket = ((weight / colorSigma) * (edgeBuckets - 1)).toInt().coerceIn(0, edgeBuckets - 1)
        // edgeCountRef carries the running edge count out of the inline helper.
        val edgeIndex = edgeCountRef.element
        edgeFrom[edgeIndex] = a
        edgeTo[edgeIndex] = b
        edgeWeight[edgeIndex] = weight
        edgeBucket[edgeIndex] = bucket
        bucketCount[bucket]++
        edgeCountRef.element = edgeIndex + 1
    }

    fun mergeCelRegions(
        pixels: IntArray,
        feats: Array<FloatArray>,
        width: Int,
        height: Int,
        mask: BooleanArray?,
        protect: BooleanArray,
        colorSigma: Float = 0.115f,
        minRegionPixels: Int = max(10, width * height / 1600),
    ): CelRegionResult {
        val size = width * height
        val L = feats[0]
        val A = feats[1]
        val B = feats[2]
        // Uses the same validity rule as the bilateral filter.
        val valid = BooleanArray(size) { idx ->
            argbAlpha(pixels[idx]) >= 128 && (mask == null || mask[idx])
        }

        // Counting-sort edges into 256 weight buckets (near-linear graph build).
        val maxEdges = size * 2
        // Each pixel adds at most a right and a down edge, so 2*size slots always fit.
        val edgeFrom = IntArray(maxEdges)
        val edgeTo = IntArray(maxEdges)
        val edgeWeight = FloatArray(maxEdges)
        val edgeBucket = IntArray(maxEdges)
        val bucketCount = IntArray(256)
        val edgeCountRef = Ref.IntRef()

        // Edges heavier than 0.14 are dropped while the graph is built, before colorSigma is used
        // in the merge.
        for (y in 0 until height) {
            val rowBase = y * width
            for (x in 0 until width) {
                val idx = rowBase + x
                if (x + 1 < width) {
                    addEdge(valid, protect, L, A, B, 0.14f, 256, edgeFrom, edgeCountRef, edgeTo, edgeWeight, edgeBucket, bucketCount, idx, idx + 1)
                }
                if (y + 1 < height) {
                    addEdge(valid, protect, L, A, B, 0.14f, 256, edgeFrom, edgeCountRef, edgeTo, edgeWeight, edgeBucket, bucketCount, idx, idx + width)
                }
            }
        }
        // Prefix sums give each bucket's start offset, so the counting sort places edges from
        // lightest to heaviest in one pass.
        val bucketStart = IntArray(257)
        for (b in 0 until 256) bucketStart[b + 1] = bucketStart[b] + bucketCount[b]
        val cursor = Arrays.copyOf(bucketStart, 257)
        val edgeCount = edgeCountRef.element
        val sortedEdges = IntArray(edgeCount)
        // Within one bucket, edges keep their scan order, so the sort is only as fine as a
        // bucket's width.
        for (e in 0 until edgeCount) sortedEdges[cursor[edgeBucket[e]]++] = e

        // rank holds each root's pixel count, and maxWeight holds the heaviest edge used inside
        // that region.
        val parent = IntArray(size) { it }
        val rank = IntArray(size) { 1 }
        val maxWeight = FloatArray(size)

        fun find(x: Int): Int {
            var i = x
            // Path halving points each visited node at its grandparent, keeping the trees shallow.
            while (parent[i] != i) { parent[i] = parent[parent[i]]; i = parent[i] }
            return i
        }
        for (k in 0 until edgeCount) {
            val e = sortedEdges[k]
            val ra = find(edgeFrom[e])
            val rb = find(edgeTo[e])
            if (ra == rb) continue
            val w = edgeWeight[e]
            // This is a size-scaled tolerance. Two single pixels merge on an edge up to colorSigma
            // (0.115). A two-pixel region joined by 0.1 then accepts up to 0.1 + 0.0575.
            val thresholdA = maxWeight[ra] + colorSigma / rank[ra]
            val thresholdB = maxWeight[rb] + colorSigma / rank[rb]
            if (w <= min(thresholdA, thresholdB)) {
                // The smaller region hangs under the larger one, which bounds tree depth.
                val (big, small) = if (rank[ra] >= rank[rb]) Pair(ra, rb) else Pair(rb, ra)
                parent[small] = big
                rank[big] = rank[big] + rank[small]
                maxWeight[big] = max(maxWeight[big], max(maxWeight[small], w))
            }
        }
        // A cleanup pass folds regions below minRegionPixels into a neighbor across light edges.
        // The default is max(10, size/1600), which is 300 for an 800x600 image.
        if (minRegionPixels > 1) {
            for (k in 0 until edgeCount) {
                val e = sortedEdges[k]
                // Because the edges are bucket-sorted, this stops at the first edge heavier than
                // 0.085.
                if (edgeWeight[e] > 0.085f) break
                val ra = find(edgeFrom[e])
                val rb = find(edgeTo[e])
                if (ra == rb) continue
                // maxWeight is not updated here, because the merge threshold is not checked again
                // afterwards.
                if (rank[ra] < minRegionPixels || rank[rb] < minRegionPixels) {
                    val (big, small) = if (rank[ra] >= rank[rb]) Pair(ra, rb) else Pair(rb, ra)
                    parent[small] = big
                    rank[big] = rank[big] + rank[small]
                }
            }
        }

        // Region ids are the root pixel indices, not compact numbers.
        val regionId = IntArray(size)
        for (i in 0 until size) regionId[i] = find(i)

        val accL = FloatArray(size)
        val accA = FloatArray(size)
        val accB = FloatArray(size)
        val counts = IntArray(size)
        // Sums per root. Invalid and protected pixels are their own single roots, so they never
        // mix into a valid region's mean.
        for (i in 0 until size) {
            val r = regionId[i]
            accL[r] += L[i]; accA[r] += A[i]; accB[r] += B[i]; counts[r]++
        }

        val outL = FloatArray(size)
        val outA = FloatArray(size)
        val outB = FloatArray(size)
        val outArgb = IntArray(size)
        val outRegionSize = IntArray(size)
        for (i in 0 until size) {
            val r = regionId[i]
            outRegionSize[i] = counts[r]
            // Valid, unprotected pixels get their region's mean Oklab color, converted back with
            // the pixel's own alpha.
            if (valid[i] && !protect[i]) {
                val inv = 1f / max(1, counts[r])
                val mL = accL[r] * inv
                val mA = accA[r] * inv
                val mB = accB[r] * inv
                outL[i] = mL
                outA[i] = mA
                outB[i] = mB
                outArgb[i] = (OklabQuantizer.oklabToRgb(mL.toDouble(), mA.toDouble(), mB.toDouble()) and 0x00FFFFFF) or
                    (argbAlpha(pixels[i]) shl 24)
            } else {
                // The rest keep their smoothed features and their original ARGB value.
                outL[i] = L[i]; outA[i] = A[i]; outB[i] = B[i]
                outArgb[i] = pixels[i]
            }
        }
        return CelRegionResult(regionId, outRegionSize, outL, outA, outB, outArgb)
    }
}
