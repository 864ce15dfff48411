/*
 * Builds a foreground mask for a cutout image and reports which LAB colours were treated as
 * background. segmentCutoutForeground picks one of three routes: it uses the alpha channel when
 * enough pixels are transparent, it floods from the image edge when the border is one uniform
 * colour, and otherwise it grows a least-cost path from the border over an edge-cost map. The
 * private helpers are mask passes (morphology, hole filling, component filtering, bay healing), a
 * separable blur and a border-colour k-means, all on row-major arrays of length w*h.
 */
package com.brasatro.app.engine.converter

import com.brasatro.app.data.PaletteRepository
import kotlin.math.hypot
import kotlin.math.roundToInt
import kotlin.math.sqrt

/** 前景/背景分离 */
internal object ForegroundSegmenter {

    /**
     * Each of the radius passes sets a pixel when any pixel in its clamped 3x3 neighbourhood,
     * itself included, is set. The mask grows by one pixel in all eight directions per pass. A
     * radius of 0 returns an unchanged copy, and the input array is never modified.
     */
    fun morphDilate8(mask: BooleanArray, w: Int, h: Int, radius: Int): BooleanArray {
        var cur = mask.copyOf()
        repeat(radius) {
            val next = BooleanArray(w * h)
            for (y in 0 until h) {
                for (x in 0 until w) {
                    var hit = false
                    for (dy in -1..1) {
                        val ny = y + dy
                        if (ny !in 0 until h) continue
                        val rowBase = ny * w
                        for (dx in -1..1) {
                            val nx = x + dx
                            if (nx !in 0 until w) continue
                            if (cur[rowBase + nx]) {
                                hit = true
                                break
                            }
                        }
                        if (hit) break
                    }
                    next[y * w + x] = hit
                }
            }
            cur = next
        }
        return cur
    }

    /**
     * This is the counterpart of morphDilate8. A pixel survives a pass only if its whole 3x3 block
     * was set. Pixels in the outermost row and column stay false after any pass, so each extra
     * pass also strips a further ring from shapes that touch the image edge.
     */
    fun morphErode8(mask: BooleanArray, w: Int, h: Int, radius: Int): BooleanArray {
        var cur = mask.copyOf()
        repeat(radius) {
            val next = BooleanArray(w * h)
            // The loops skip the first and last row and column, so every c±w±1 index stays in
            // bounds and no clamping is needed.
            for (y in 1 until h - 1) {
                for (x in 1 until w - 1) {
                    val c = y * w + x
                    val n = cur[c - w - 1] && cur[c - w] && cur[c - w + 1] &&
                        cur[c - 1] && cur[c] && cur[c + 1] &&
                        cur[c + w - 1] && cur[c + w] && cur[c + w + 1]
                    if (n) next[c] = true
                }
            }
            cur = next
        }
        return cur
    }

    /**
     * This modifies fg in place. Non-foreground pixels that are 4-connected to the image border
     * count as exterior, and every other pixel becomes foreground. For example, a background ring
     * fully enclosed by foreground is never reached from the border, so it gets filled.
     */
    private fun fillInteriorHoles(fg: BooleanArray, w: Int, h: Int) {
        val n = w * h
        val visited = BooleanArray(n)
        val stack = IntArray(n)
        var sp = 0
        // Each pixel is marked visited before it is pushed, so it enters the stack at most once.
        // That keeps the size-n stack from overflowing, even though corner pixels are offered
        // twice by the edge loops.
        fun tryExt(i: Int) {
            if (fg[i] || visited[i]) return
            visited[i] = true
            stack[sp++] = i
        }
        for (x in 0 until w) {
            tryExt(x)
            tryExt((h - 1) * w + x)
        }
        for (y in 0 until h) {
            tryExt(y * w)
            tryExt(y * w + w - 1)
        }
        while (sp > 0) {
            val i = stack[--sp]
            val y = i / w
            val x = i % w
            if (y > 0) tryExt(i - w)
            if (y + 1 < h) tryExt(i + w)
            if (x > 0) tryExt(i - 1)
            if (x + 1 < w) tryExt(i + 1)
        }
        // Foreground pixels are never visited, so this loop leaves them true and only turns
        // unreached holes into foreground.
        for (i in 0 until n) {
            if (!visited[i]) fg[i] = true
        }
    }

    /**
     * This is a separable binomial blur, done as a horizontal pass into tmp and then a vertical
     * pass into out. The weights 0.375, 0.25 and 0.0625 are 6/16, 4/16 and 1/16 and add up to 1,
     * so a flat region keeps its value.
     */
    private fun gaussianSmooth5(channel: FloatArray, w: Int, h: Int): FloatArray {
        val n = w * h
        val tmp = FloatArray(n)
        // 5 抽头核 [1, 4, 6, 4, 1] / 16，越界时取边缘像素
        for (y in 0 until h) {
            val yBase = y * w
            for (x in 0 until w) {
                val xm2 = channel[yBase + (x - 2).coerceIn(0, w - 1)]
                val xm1 = channel[yBase + (x - 1).coerceIn(0, w - 1)]
                val xp1 = channel[yBase + (x + 1).coerceIn(0, w - 1)]
                val xp2 = channel[yBase + (x + 2).coerceIn(0, w - 1)]
                // Near the edge the clamped taps repeat the edge pixel. At x=0 both left taps read
                // channel[yBase], so that pixel carries 0.375+0.25+0.0625 of the weight.
                tmp[yBase + x] = channel[yBase + x] * 0.375f + ((xm1 + xp1) * 0.25f + (xm2 + xp2) * 0.0625f)
            }
        }
        val out = FloatArray(n)
        // The row offsets are clamped once per row, in the same way the column indices are clamped
        // in the first pass.
        for (y in 0 until h) {
            val ym2 = (y - 2).coerceIn(0, h - 1) * w
            val ym1 = (y - 1).coerceIn(0, h - 1) * w
            val yp1 = (y + 1).coerceIn(0, h - 1) * w
            val yp2 = (y + 2).coerceIn(0, h - 1) * w
            for (x in 0 until w) {
                val i = y * w + x
                out[i] = tmp[i] * 0.375f +
                    ((tmp[ym1 + x] + tmp[yp1 + x]) * 0.25f + (tmp[ym2 + x] + tmp[yp2 + x]) * 0.0625f)
            }
        }
        return out
    }

    /**
     * This modifies fg in place. It finds 4-connected components, then keeps those of at least
     * max(minPixels, largest*keepFrac) pixels. If even the largest component is below minPixels,
     * the mask ends up empty.
     */
    private fun keepMainComponents(fg: BooleanArray, w: Int, h: Int, minPixels: Int, keepFrac: Float) {
        val n = w * h
        val visited = BooleanArray(n)
        val comps = mutableListOf<IntArray>()
        val queue = IntArray(n)
        // The queue is reused for each seed. Every component starts writing at index 0, and no
        // pixel is queued twice because it is marked visited first.
        for (seed in 0 until n) {
            if (!fg[seed] || visited[seed]) continue
            visited[seed] = true
            queue[0] = seed
            var head = 0
            var tail = 1
            while (head < tail) {
                val i = queue[head++]
                val y = i / w
                val x = i % w
                if (y > 0 && fg[i - w] && !visited[i - w]) {
                    visited[i - w] = true
                    queue[tail++] = i - w
                }
                if (y + 1 < h && fg[i + w] && !visited[i + w]) {
                    visited[i + w] = true
                    queue[tail++] = i + w
                }
                if (x > 0 && fg[i - 1] && !visited[i - 1]) {
                    visited[i - 1] = true
                    queue[tail++] = i - 1
                }
                if (x + 1 < w && fg[i + 1] && !visited[i + 1]) {
                    visited[i + 1] = true
                    queue[tail++] = i + 1
                }
            }
            // Only the first tail slots of the queue belong to this component, so only they are
            // copied out before the next seed overwrites them.
            comps += queue.copyOf(tail)
        }
        if (comps.isEmpty()) return
        val best = comps.maxOf { it.size }
        // For example, with best = 1000, keepFrac = 0.03 and minPixels = 16, keepMin is max(16,
        // 30) = 30, so components of 29 pixels or fewer are dropped.
        val keepMin = maxOf(minPixels, (best * keepFrac).toInt())
        fg.fill(false)
        for (c in comps) {
            if (c.size >= keepMin) for (i in c) fg[i] = true
        }
    }

    /**
     * LAB 空间 k-means：最远点初始化，返回占比不低于 4% 的聚类中心及其占比（按像素数降序）；
     * 没有聚类达到该占比时只返回像素最多的中心，占比记为 1。
     */
    private fun kmeansLabClustersWithFrac(
        lVals: FloatArray,
        aVals: FloatArray,
        bVals: FloatArray,
        k: Int,
        iterations: Int,
    ): List<Pair<FloatArray, Float>> {
        // With no samples, the function returns a single neutral centre, L 50 with zero a and b,
        // and gives it the full fraction.
        val n = lVals.size
        if (n == 0) return listOf(Pair(floatArrayOf(50f, 0f, 0f), 1f))
        // The number of centres is capped at the number of samples, so the farthest-point seeding
        // always has enough distinct indices to choose from.
        val kk = minOf(k, n)
        val cL = FloatArray(kk)
        val cA = FloatArray(kk)
        val cB = FloatArray(kk)
        cL[0] = lVals[0]; cA[0] = aVals[0]; cB[0] = bVals[0]
        // minDist[i] holds the squared distance from sample i to the nearest centre chosen so far.
        // It is refreshed against only the newest centre each round, which is enough because the
        // earlier centres were already folded in.
        val minDist = FloatArray(n) { Float.MAX_VALUE }
        for (c in 1 until kk) {
            val pL = cL[c - 1]; val pA = cA[c - 1]; val pB = cB[c - 1]
            var farD = -1f
            var farI = 0
            for (i in 0 until n) {
                val dl = lVals[i] - pL
                val da = aVals[i] - pA
                val db = bVals[i] - pB
                val d = db * db + (da * da + dl * dl)
                // If every sample is identical, all the distances are 0 and farI stays at the
                // first index whose distance beats -1, which is index 0. The duplicate centres
                // then compete for the same samples.
                if (d < minDist[i]) minDist[i] = d
                val m = minDist[i]
                if (m > farD) {
                    farI = i
                    farD = m
                }
            }
            cL[c] = lVals[farI]; cA[c] = aVals[farI]; cB[c] = bVals[farI]
        }
        val sumL = FloatArray(kk)
        val sumA = FloatArray(kk)
        val sumB = FloatArray(kk)
        val cnt = IntArray(kk)
        repeat(iterations) {
            sumL.fill(0f); sumA.fill(0f); sumB.fill(0f); cnt.fill(0)
            for (i in 0 until n) {
                val l = lVals[i]; val a = aVals[i]; val b = bVals[i]
                var nearest = 0
                var nearestD = Float.MAX_VALUE
                for (c in 0 until kk) {
                    val dl = l - cL[c]
                    val da = a - cA[c]
                    val db = b - cB[c]
                    val d = db * db + (da * da + dl * dl)
                    if (d < nearestD) {
                        nearest = c
                        nearestD = d
                    }
                }
                sumL[nearest] += l
                sumA[nearest] += a
                sumB[nearest] += b
                cnt[nearest]++
            }
            for (c in 0 until kk) {
                val count = cnt[c]
                // A centre that attracted no samples keeps its previous position instead of
                // dividing by zero.
                if (count > 0) {
                    val cf = count.toFloat()
                    cL[c] = sumL[c] / cf
                    cA[c] = sumA[c] / cf
                    cB[c] = sumB[c] / cf
                }
            }
        }
        // The membership counts are recomputed against the final centres, because the last loop
        // iteration counted against the centres from before its update.
        cnt.fill(0)
        for (i in 0 until n) {
            val l = lVals[i]; val a = aVals[i]; val b = bVals[i]
            var nearest = 0
            var nearestD = Float.MAX_VALUE
            for (c in 0 until kk) {
                val dl = l - cL[c]
                val da = a - cA[c]
                val db = b - cB[c]
                val d = db * db + (da * da + dl * dl)
                if (d < nearestD) {
                    nearest = c
                    nearestD = d
                }
            }
            cnt[nearest]++
        }
        // With n = 500 border samples, a cluster needs at least 20 members to pass the 0.04 share.
        // The result lists the survivors from most to fewest members.
        val kept = (0 until kk)
            .filter { cnt[it].toFloat() / n >= 0.04f }
            .sortedByDescending { cnt[it] }
        // When every cluster is below 4%, the most populated one is returned alone with fraction
        // 1, so the caller always gets at least one entry.
        if (kept.isEmpty()) {
            val top = (0 until kk).maxBy { cnt[it] }
            return listOf(Pair(floatArrayOf(cL[top], cA[top], cB[top]), 1f))
        }
        return kept.map { Pair(floatArrayOf(cL[it], cA[it], cB[it]), cnt[it].toFloat() / n) }
    }

    /**
     * This returns a new mask and leaves fg untouched. A background pixel becomes foreground when,
     * along at least minDirs of four axes (horizontal, vertical and the two diagonals), foreground
     * lies on both sides within a short span. This closes narrow inlets cut into a shape. Pixels
     * flagged in protect are always false in the result, even if they were foreground.
     */
    private fun healConcaveBays(
        fg: BooleanArray,
        w: Int,
        h: Int,
        maxRatio: Float,
        minDirs: Int,
        protect: BooleanArray? = null,
    ): BooleanArray {
        val n = w * h
        // For example, 400x300 with maxRatio 0.22 gives maxGap = round(88.0) = 88. The diagonal
        // axes then allow (88/1.414).toInt() = 62.
        val maxGap = maxOf(10, (maxOf(w, h) * maxRatio).roundToInt())
        val inf = 99999
        val dirs = arrayOf(
            intArrayOf(0, -1, 0, 1),
            intArrayOf(-1, 0, 1, 0),
            intArrayOf(-1, -1, 1, 1),
            intArrayOf(-1, 1, 1, -1),
        )
        // This returns, for each pixel, the number of steps toward (dRow, dCol) needed to reach
        // foreground. It is 0 on foreground and inf when the ray leaves the image first. The scan
        // order makes sure the neighbour at (y+dRow, x+dCol) is already final when it is read,
        // which is what lets the distances be built in one pass.
        fun distInDir(dRow: Int, dCol: Int): IntArray {
            val dist = IntArray(n) { inf }
            val rowRange = if (dRow <= 0) 0 until h else (h - 1 downTo 0)
            val colRange = if (dCol <= 0) 0 until w else (w - 1 downTo 0)
            for (y in rowRange) {
                for (x in colRange) {
                    val i = y * w + x
                    if (fg[i]) {
                        dist[i] = 0
                        continue
                    }
                    val ny = y + dRow
                    val nx = x + dCol
                    if (ny in 0 until h && nx in 0 until w) {
                        val v = dist[ny * w + nx]
                        if (v < inf) dist[i] = v + 1
                    }
                }
            }
            return dist
        }
        val votes = IntArray(n)
        // Each entry unpacks as (dRowA, dColA, dRowB, dColB), the two opposite rays of one axis.
        // For example, (0,-1,0,1) looks left and right.
        for ((dRowA, dColA, dRowB, dColB) in dirs) {
            val d1 = distInDir(dRowA, dColA)
            val d2 = distInDir(dRowB, dColB)
            val diag = dRowA != 0 && dColA != 0
            val maxSum = if (diag) (maxGap / 1.414f).toInt() else maxGap
            for (i in 0 until n) {
                if (fg[i]) continue
                val t1 = d1[i]
                if (t1 >= inf) continue
                val t2 = d2[i]
                if (t2 >= inf) continue
                // t1+t2 is the gap width plus one. A pixel with foreground 3 steps left and 2
                // steps right scores 5 and votes when 5 <= maxSum.
                if (t1 + t2 <= maxSum) votes[i]++
            }
        }
        val out = BooleanArray(n)
        for (i in 0 until n) {
            // The original foreground is always kept unless it is protected. Background is added
            // only with enough axis votes.
            out[i] = (protect == null || !protect[i]) && (fg[i] || votes[i] >= minDirs)
        }
        return out
    }

    /**
     * This is public and modifies fg in place. It keeps only the 4-connected components of at
     * least minPixels. Unlike keepMainComponents, if no component qualifies, fg is left exactly as
     * it was instead of being cleared.
     */
    fun cleanupIsolatedForeground(fg: BooleanArray, w: Int, h: Int, minPixels: Int) {
        val n = w * h
        val visited = BooleanArray(n)
        val out = BooleanArray(n)
        var kept = false
        for (start in 0 until n) {
            if (!fg[start] || visited[start]) continue
            val comp = mutableListOf<Int>()
            val queue = ArrayDeque<Int>()
            visited[start] = true
            queue += start
            while (queue.isNotEmpty()) {
                val i = queue.removeFirst()
                comp += i
                val y = i / w
                val x = i % w
                if (y > 0 && fg[i - w] && !visited[i - w]) {
                    visited[i - w] = true
                    queue += i - w
                }
                if (y + 1 < h && fg[i + w] && !visited[i + w]) {
                    visited[i + w] = true
                    queue += i + w
                }
                if (x > 0 && fg[i - 1] && !visited[i - 1]) {
                    visited[i - 1] = true
                    queue += i - 1
                }
                if (x + 1 < w && fg[i + 1] && !visited[i + 1]) {
                    visited[i + 1] = true
                    queue += i + 1
                }
            }
            if (comp.size >= minPixels) {
                kept = true
                for (c in comp) out[c] = true
            }
        }
        // The mask is overwritten only when at least one component survived, which is what stops
        // an all-small mask from being emptied.
        if (kept) for (i in fg.indices) fg[i] = out[i]
    }

    /**
     * 前景分割：透明像素占比足够时直接使用 alpha 遮罩；
     * 否则依据图像边缘的背景色估算前景，并返回所用的背景 LAB 颜色。
     */
    fun segmentCutoutForeground(
        argb: IntArray,
        w: Int,
        h: Int,
        aggressiveColorDropout: Boolean = false,
    ): CutoutSegResult {
        // If 4% or more of the pixels have argbAlpha below 128, the alpha threshold alone defines
        // the foreground. For example, 400 transparent pixels out of 10000 is enough. Otherwise
        // the opaque image goes through colour analysis.
        val n = w * h
        var transparent = 0
        for (i in 0 until n) {
            if (argbAlpha(argb[i]) < 128) transparent++
        }
        val fgAlpha = BooleanArray(n) { argbAlpha(argb[it]) >= 128 }
        if (transparent.toFloat() / n >= 0.04f) {
            return CutoutSegResult(fgAlpha, emptyList(), w, h)
        }

        val rC = FloatArray(n)
        val gC = FloatArray(n)
        val bChan = FloatArray(n)
        val lC = FloatArray(n)
        val aC = FloatArray(n)
        val bC = FloatArray(n)
        // LAB is kept in two forms. lC, aC and bC come from the raw pixels. lSm, aSm and bSm2 come
        // from RGB that was blurred first and then converted, with each blurred channel rounded
        // and clamped to 0..255.
        for (i in 0 until n) {
            val r = argbRed(argb[i])
            val g = argbGreen(argb[i])
            val b = argbBlue(argb[i])
            rC[i] = r.toFloat(); gC[i] = g.toFloat(); bChan[i] = b.toFloat()
            val lab = PaletteRepository.rgbToLab(r, g, b)
            lC[i] = lab[0].toFloat(); aC[i] = lab[1].toFloat(); bC[i] = lab[2].toFloat()
        }
        val rSm = gaussianSmooth5(rC, w, h)
        val gSm = gaussianSmooth5(gC, w, h)
        val bSm = gaussianSmooth5(bChan, w, h)
        val lSm = FloatArray(n); val aSm = FloatArray(n); val bSm2 = FloatArray(n)
        for (i in 0 until n) {
            val lab = PaletteRepository.rgbToLab(
                rSm[i].roundToInt().coerceIn(0, 255),
                gSm[i].roundToInt().coerceIn(0, 255),
                bSm[i].roundToInt().coerceIn(0, 255),
            )
            lSm[i] = lab[0].toFloat(); aSm[i] = lab[1].toFloat(); bSm2[i] = lab[2].toFloat()
        }

        // The border band is min(w, h)/36 pixels thick, with at least 2. A 720x1080 image gives
        // 20. Border indices are collected in row-major order.
        val sidePx = maxOf(2, minOf(w, h) / 36)
        val borderIdx = IntArray(n)
        var bn = 0
        for (y in 0 until h) for (x in 0 until w) {
            if (y < sidePx || y >= h - sidePx || x < sidePx || x >= w - sidePx) borderIdx[bn++] = y * w + x
        }
        val border = borderIdx.copyOf(bn)

        // 主色
        val bgLClean = FloatArray(bn) { lSm[border[it]] }
        val bgAClean = FloatArray(bn) { aSm[border[it]] }
        val bgBClean = FloatArray(bn) { bSm2[border[it]] }
        // The dominant background colour is the per-channel median of the blurred border LAB, not
        // a single measured pixel.
        val dominantL = percentileFloat(bgLClean, 0.5f)
        val dominantA = percentileFloat(bgAClean, 0.5f)
        val dominantB = percentileFloat(bgBClean, 0.5f)
        val bgResiduals = FloatArray(bn) {
            val dl = bgLClean[it] - dominantL
            val da = bgAClean[it] - dominantA
            val db = bgBClean[it] - dominantB
            sqrt(dl * dl + da * da + db * db)
        }
        val bgResidualP50 = percentileFloat(bgResiduals, 0.5f)
        val bgResidualP85 = percentileFloat(bgResiduals, 0.85f)
        // When the border stays close to its median colour, with the 85th percentile of residuals
        // below 4.5 and the median below 2.2, a simple flood from the edge is used instead of
        // clustering.
        if (bgResidualP85 < 4.5f && bgResidualP50 < 2.2f) {
            // The flood tolerance grows with the border noise. For example, p85 = 3 gives max(8,
            // 10.6) = 10.6, and that is compared squared against the raw, unblurred LAB distance.
            val segTol = maxOf(8f, bgResidualP85 * 2.2f + 4f)
            val segTolSq = segTol * segTol
            val background = BooleanArray(n)
            val bgStack = IntArray(n)
            var bgSp = 0
            // A pixel is pushed only when it is first found to match the dominant colour within
            // tolerance. Each pixel is therefore stacked at most once, and the size-n stack is
            // enough.
            fun tryBgSeed(i: Int) {
                if (background[i]) return
                val dl = lC[i] - dominantL
                val da = aC[i] - dominantA
                val db = bC[i] - dominantB
                if (dl * dl + da * da + db * db <= segTolSq) {
                    background[i] = true
                    bgStack[bgSp++] = i
                }
            }
            // Only edge pixels that match the colour start the flood. Background reaches the
            // inside only through 4-connected chains of matching pixels.
            for (y in 0 until h) {
                tryBgSeed(y * w)
                tryBgSeed(y * w + w - 1)
            }
            for (x in 0 until w) {
                tryBgSeed(x)
                tryBgSeed((h - 1) * w + x)
            }
            while (bgSp > 0) {
                val i = bgStack[--bgSp]
                val y = i / w
                val x = i % w
                if (y > 0) tryBgSeed(i - w)
                if (y + 1 < h) tryBgSeed(i + w)
                if (x > 0) tryBgSeed(i - 1)
                if (x + 1 < w) tryBgSeed(i + 1)
            }
            // Whatever the flood did not reach becomes foreground. Enclosed background pockets are
            // then filled, and small fragments are dropped relative to the largest piece.
            val fg = BooleanArray(n) { !background[it] }
            fillInteriorHoles(fg, w, h)
            keepMainComponents(fg, w, h, minPixels = 16, keepFrac = 0.03f)
            return CutoutSegResult(fg, listOf(floatArrayOf(dominantL, dominantA, dominantB)), w, h)
        }

        // 复合背景估算
        val syT = (h * 0.22f).toInt()
        // The central sample window spans 22% to 78% of each axis and is forced to at least one
        // row and column. For example, h = 100 gives rows 22 to 77. sampleArea is the window's
        // pixel count and is used as a divisor below.
        var syB = (h * 0.78f).toInt()
        if (syB < syT + 1) syB = syT + 1
        val sxL = (w * 0.22f).toInt()
        var sxR = (w * 0.78f).toInt()
        if (sxR < sxL + 1) sxR = sxL + 1
        val sampleArea = maxOf(1, (syB - syT) * (sxR - sxL))
        // 聚类
        val clusters = kmeansLabClustersWithFrac(bgLClean, bgAClean, bgBClean, 5, 10)
        // backgroundLabs 用 LAB 数组记录
        val bgLabs = mutableListOf<FloatArray>()
        // The largest border cluster is always accepted as background. Up to three more can join,
        // in descending cluster size.
        val mainLab = clusters[0].first
        bgLabs += mainLab
        for (ci in 1 until clusters.size) {
            if (bgLabs.size >= 4) break
            val lab = clusters[ci].first
            val frac = clusters[ci].second
            val chromaDist = hypot((lab[1] - mainLab[1]).toDouble(), (lab[2] - mainLab[2]).toDouble()).toFloat()
            val mdl = lab[0] - mainLab[0]
            val mda = lab[1] - mainLab[1]
            val mdb = lab[2] - mainLab[2]
            val dE = sqrt(mdl * mdl + mda * mda + mdb * mdb)
            var samplePixels = 0
            // This counts how many pixels in the central window lie within a LAB distance of 16
            // (256 squared) of the candidate cluster colour.
            for (y in syT until syB) for (x in sxL until sxR) {
                val i = y * w + x
                val dl = lSm[i] - lab[0]
                val da = aSm[i] - lab[1]
                val db = bSm2[i] - lab[2]
                if (dl * dl + da * da + db * db <= 256f) samplePixels++
            }
            val sampleFrac = samplePixels.toFloat() / sampleArea
            // The score is high for colours common on the border but rare in the centre. For
            // example, frac 0.12 with sampleFrac 0.04 scores 0.12/0.07 ≈ 1.71.
            val score = frac / (0.03f + sampleFrac)
            var accept = false
            // Colours close to the main background are always accepted. Looser thresholds, or the
            // border-versus-centre score, apply only when aggressiveColorDropout is set.
            if (chromaDist <= 10f && dE <= 18f) accept = true
            else if (aggressiveColorDropout) {
                if ((chromaDist <= 18f && dE <= 32f) || (frac >= 0.09f && score >= 1.65f && sampleFrac <= 0.16f)) {
                    accept = true
                }
            }
            if (accept) bgLabs += lab
        }

        // 残差检测
        val nearestLab = FloatArray(n)
        // nearestLab stores each blurred pixel's distance to the closest accepted background
        // colour. The a and b differences are scaled by 1.35, so hue shifts count more than
        // lightness shifts.
        for (i in 0 until n) {
            val l = lSm[i]; val a = aSm[i]; val b = bSm2[i]
            var best = Float.MAX_VALUE
            for (lab in bgLabs) {
                val dl = l - lab[0]
                val da = (a - lab[1]) * 1.35f
                val db = (b - lab[2]) * 1.35f
                val d = sqrt(dl * dl + da * da + db * db)
                if (d < best) best = d
            }
            nearestLab[i] = best
        }
        val bgNear = FloatArray(bn) { nearestLab[border[it]] }
        // bgRef is the 70th percentile of these distances over the border. It measures how well
        // the chosen background colours explain the border, and it scales the thresholds that
        // follow.
        val bgRef = percentileFloat(bgNear, 0.70f)
        // For example, bgRef = 10 gives a hard threshold of max(12, 14) = 14.
        val hardThresh = maxOf(12f, bgRef * 1.4f)
        var hardHits = 0
        for (y in syT until syB) for (x in sxL until sxR) {
            if (nearestLab[y * w + x] > hardThresh) hardHits++
        }
        // The image falls back to an all-foreground mask with no background colours when the
        // border is poorly explained (bgRef above 18), or when less than 22% of the central window
        // stands out from the background.
        val textureHit = (bgRef > 18f) || (hardHits.toFloat() / sampleArea < 0.22f)
        if (textureHit) {
            return CutoutSegResult(BooleanArray(n) { true }, emptyList(), w, h)
        }

        // 边界图
        val lowThresh = (1.25f * bgRef + 2.5f).coerceIn(6.5f, 13.0f)
        // edge[i] is the cost of stepping onto pixel i. It is built from the blurred LAB gradient,
        // fine detail lost by blurring (raw versus blurred LAB), the distance from the background
        // colours, and a centre bias. Every term is non-negative, so each step costs at least
        // 0.14.
        val edge = FloatArray(n)
        for (y in 0 until h) for (x in 0 until w) {
            val i = y * w + x
            val gxL: Float; val gxA: Float; val gxB: Float
            // Central differences are used, and the gradient is taken as 0 on the image's outer
            // columns and rows.
            if (x in 1 until w - 1) {
                gxL = (lSm[i + 1] - lSm[i - 1]) * 0.5f
                gxA = (aSm[i + 1] - aSm[i - 1]) * 0.5f
                gxB = (bSm2[i + 1] - bSm2[i - 1]) * 0.5f
            } else { gxL = 0f; gxA = 0f; gxB = 0f }
            val gyL: Float; val gyA: Float; val gyB: Float
            if (y in 1 until h - 1) {
                gyL = (lSm[i + w] - lSm[i - w]) * 0.5f
                gyA = (aSm[i + w] - aSm[i - w]) * 0.5f
                gyB = (bSm2[i + w] - bSm2[i - w]) * 0.5f
            } else { gyL = 0f; gyA = 0f; gyB = 0f }
            val mx = sqrt(gxL * gxL + gxA * gxA + gxB * gxB)
            val my = sqrt(gyL * gyL + gyA * gyA + gyB * gyB)
            val mCombined = hypot(mx.toDouble(), my.toDouble()).toFloat()
            val res = sqrt(
                (lC[i] - lSm[i]) * (lC[i] - lSm[i]) +
                    (aC[i] - aSm[i]) * (aC[i] - aSm[i]) +
                    (bC[i] - bSm2[i]) * (bC[i] - bSm2[i]),
            )
            // The coordinates are normalised so the image centre maps to (0,0) and the midpoints
            // of the edges map to distance 1. centerPrior is therefore 1 at the centre, falls to 0
            // on that inscribed ellipse, and stays 0 in the corners.
            val cxF = (x - w * 0.5f) / (w * 0.5f)
            val cyF = (y - h * 0.5f) / (h * 0.5f)
            val centerPrior = (1f - hypot(cxF.toDouble(), cyF.toDouble()).toFloat()).coerceIn(0f, 1f)
            // lowThresh is 1.25*bgRef+2.5 clamped to 6.5..13. For example, bgRef = 4 gives 7.5.
            // Only colour distance beyond that threshold raises the cost.
            val lowPrior = maxOf(0f, nearestLab[i] - lowThresh) * 1.45f + 0.14f
            val edgePrior = maxOf(0f, mCombined - 3.5f) * 1.3f + lowPrior
            edge[i] = edgePrior + maxOf(0f, res - 2.8f) * 0.8f + centerPrior * 0.45f
        }

        // Dijkstra
        val cost = FloatArray(n) { 1e9f }
        // This is a 1-based binary min-heap that stores node and cost in parallel arrays. Nodes
        // are pushed again whenever their cost drops, without removing older entries, so the heap
        // can hold more entries than pixels.
        val heapSize = n * 4 + 16
        val heapNode = IntArray(heapSize)
        val heapCost = FloatArray(heapSize)
        var heapLen = 0
        // Border pixels whose colour is within seedThresh (bgRef*1.35+3, clamped to 10..18) of a
        // background colour become zero-cost sources.
        val seedThresh = (bgRef * 1.35f + 3.0f).coerceIn(10f, 18f)
        fun heapPush(idx: Int, c: Float) {
            heapLen++
            if (heapLen >= heapNode.size) return
            heapNode[heapLen] = idx; heapCost[heapLen] = c
            var i = heapLen
            while (i > 1) {
                val p = i ushr 1
                val pc = heapCost[p]
                val ic = heapCost[i]
                if (pc <= ic) break
                val tn = heapNode[p]; heapNode[p] = heapNode[i]; heapCost[p] = ic
                heapNode[i] = tn; heapCost[i] = pc
                i = p
            }
        }
        // This removes the root and sifts the last entry down, always swapping with the cheaper
        // child. The caller reads heapCost[1] before calling, because only the node index is
        // returned.
        fun heapPop(): Int {
            val minIdx = heapNode[1]
            heapNode[1] = heapNode[heapLen]
            heapCost[1] = heapCost[heapLen]
            heapLen--
            var i = 1
            while (true) {
                var m = i shl 1
                if (m > heapLen) break
                if (m + 1 <= heapLen && heapCost[m + 1] < heapCost[m]) m++
                val ic = heapCost[i]
                val mc = heapCost[m]
                if (ic <= mc) break
                val tn = heapNode[i]; heapNode[i] = heapNode[m]; heapCost[i] = mc
                heapNode[m] = tn; heapCost[m] = ic
                i = m
            }
            return minIdx
        }
        for (y in 0 until h) {
            val left = y * w
            if (nearestLab[left] <= seedThresh && cost[left] > 0f) {
                cost[left] = 0f; heapPush(left, 0f)
            }
            val right = left + w - 1
            if (nearestLab[right] <= seedThresh && cost[right] > 0f) {
                cost[right] = 0f; heapPush(right, 0f)
            }
        }
        for (x in 0 until w) {
            if (nearestLab[x] <= seedThresh && cost[x] > 0f) {
                cost[x] = 0f; heapPush(x, 0f)
            }
            val bottom = (h - 1) * w + x
            if (nearestLab[bottom] <= seedThresh && cost[bottom] > 0f) {
                cost[bottom] = 0f; heapPush(bottom, 0f)
            }
        }
        // The cost of entering pixel i is its edge cost plus 1.5 per unit of blurred-colour jump
        // from the current pixel above 4. For example, a jump of 6 adds 3.
        fun relaxNeighbor(i: Int, nL: Float, nA: Float, nB: Float, baseCost: Float) {
            val dl = lSm[i] - nL
            val da = aSm[i] - nA
            val db = bSm2[i] - nB
            val colorJump = sqrt(dl * dl + da * da + db * db)
            val newCost = baseCost + edge[i] + maxOf(0f, colorJump - 4.0f) * 1.50f
            if (newCost < cost[i]) {
                cost[i] = newCost
                heapPush(i, newCost)
            }
        }
        val limit = 65f
        while (heapLen > 0) {
            // An entry whose cost is above the stored best is stale, left over from an earlier
            // push, and is skipped.
            val baseCost = heapCost[1]
            val i = heapPop()
            if (baseCost > cost[i] + 0.0001f) continue
            // Expansion stops once the cheapest remaining cost passes 65. Pixels not settled by
            // then keep their current tentative cost or 1e9.
            if (baseCost > limit) break
            val y = i / w
            val x = i % w
            val nL = lSm[i]; val nA = aSm[i]; val nB = bSm2[i]
            if (y > 0) relaxNeighbor(i - w, nL, nA, nB, baseCost)
            if (y + 1 < h) relaxNeighbor(i + w, nL, nA, nB, baseCost)
            if (x > 0) relaxNeighbor(i - 1, nL, nA, nB, baseCost)
            if (x + 1 < w) relaxNeighbor(i + 1, nL, nA, nB, baseCost)
        }
        // Foreground means pixels that cost more than 38 to reach from the background seeds,
        // including any the search never reached.
        var fg1 = BooleanArray(n) { cost[it] > 38f }
        val minAxis = minOf(w, h)
        // The radii scale with the short side of the image. minAxis 120 gives r1 = 1 and r2 = 2,
        // and minAxis 500 gives r1 = 2 and r2 = 3.
        val r1 = (minAxis / 90).coerceIn(1, 2)
        val r2 = (minAxis / 55).coerceIn(1, 3)
        // Eroding and then dilating removes specks and hairline bridges thinner than about 2*r1+1
        // pixels before the components are counted.
        fg1 = morphErode8(fg1, w, h, r1)
        fg1 = morphDilate8(fg1, w, h, r1)
        keepMainComponents(fg1, w, h, minPixels = 16, keepFrac = 0.015f)
        // Bays are healed twice, first with the wider 0.22 span and then with 0.20 on the
        // already-healed mask. Dilating and then eroding by r2 afterwards closes the remaining
        // small notches.
        fg1 = healConcaveBays(fg1, w, h, 0.22f, 2)
        fg1 = healConcaveBays(fg1, w, h, 0.20f, 2)
        fg1 = morphDilate8(fg1, w, h, r2)
        fg1 = morphErode8(fg1, w, h, r2)
        fillInteriorHoles(fg1, w, h)
        keepMainComponents(fg1, w, h, minPixels = 30, keepFrac = 0.12f)
        // If less than 12% of the image survives, the result falls back to all foreground with no
        // background colours.
        val minKeep = (n * 0.12f).toInt()
        if (fg1.count { it } < minKeep) {
            fg1.fill(true)
            return CutoutSegResult(fg1, emptyList(), w, h)
        }
        return CutoutSegResult(fg1, bgLabs, w, h)
    }
}
