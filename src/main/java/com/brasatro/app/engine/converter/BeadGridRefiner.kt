/*
 * Post-processes a grid of bead labels in place, where each label indexes the palette list and a
 * mask selects the beads that count. icmSmoothGrid moves low-confidence beads to the cheapest of
 * their own and their neighbours' colours. mergeMicroIslands paints small low-confidence
 * same-colour patches with an adjacent colour. reduceToColorCap merges whole colours until the
 * count fits a cap, and refinePaletteKMedoids swaps the colours in use for cheaper ones and
 * recolours every masked bead. All four treat per-bead strength as confidence and read flat cost
 * arrays whose layout is noted where each is used.
 */
package com.brasatro.app.engine.converter

import com.brasatro.app.model.PaletteColor

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.log2
import kotlin.math.pow

/**
 * 豆阵后处理：ICM 平滑、微孤岛合并、色数上限归并，以及 k-medoids 色板精修。
 */
object BeadGridRefiner {

    /** 取最多 3 个色相锚点（彩色、按 彩度×log2(数量+2) 排序、色相角间隔 ≥0.55rad）。 */
    private fun collectHueAnchors(
        counts: Map<Int, Int>,
        colors: List<PaletteColor>,
        chromatic: BooleanArray,
    ): Set<Int> {
        val anchors = HashSet<Int>()
        val vivid = ArrayList<Pair<Int, Double>>()
        for ((idx, count) in counts) {
            if (!chromatic[idx]) continue
            // The score favours vivid colours but grows only logarithmically with count: 6 beads
            // at chroma 0.1 give log2(8) × 0.1 = 0.3, and so do 62 beads at chroma 0.05, since
            // log2(64) = 6.
            vivid.add(Pair(idx, log2(count + 2.0) * colors[idx].okChroma))
        }
        vivid.sortByDescending { it.second }
        val seedAngles = ArrayList<Double>(3)
        for (v in vivid) {
            if (anchors.size >= 3) break
            val p = colors[v.first]
            // Hue angle in radians in the OKLab a–b plane, ranging from -π to π.
            val a = atan2(p.okB, p.okA)
            // With no seeds yet, all() is true, so the top-scoring chromatic colour always becomes
            // the first anchor.
            val farEnough = seedAngles.all { ang ->
                val d = abs(a - ang)
                // Circular distance: angles 3.0 and -3.0 differ by 6.0 raw, but 2π − 6.0 ≈ 0.28 is
                // used, so the second is rejected as too close.
                minOf(d, 2 * PI - d) >= 0.55
            }
            if (farEnough) {
                anchors.add(v.first)
                seedAngles.add(a)
            }
        }
        return anchors
    }

    /**
     * Iterated conditional modes that write labels in place; unaryCost rows are per pixel and
     * pairCost rows are per colour, both colorCount long.
     */
    fun icmSmoothGrid(
        labels: IntArray,
        mask: BooleanArray,
        strength: DoubleArray, // 每豆置信度，≥0.8 不动
        unaryCost: DoubleArray, // 每品种的数据项基准代价 [pixelIndex * colorCount + c]
        pairCost: DoubleArray,  // 品种对邻接兼容代价 [c1 * colorCount + c2]
        colorCount: Int,
        width: Int,
        height: Int,
        iterations: Int = 4,
        // `pairWeight` controls edge-cost strength:
        // higher means stronger spatial coherence, lower means higher texture retention.
        pairWeight: Double = 0.16,
    ) {
        // Nine slots fit the current colour plus at most eight distinct neighbour colours, so the
        // ck < cand.size guard never drops one.
        val cand = IntArray(9)
        val nbrColor = IntArray(8)
        val nbrW = DoubleArray(8)

        repeat(iterations) {
            // Each pass decides from the labels as they stood at its start, so scan order does not
            // bias results and changes only show in the next pass.
            val snapshot = labels.copyOf()
            for (y in 0 until height) {
                val row = y * width
                for (x in 0 until width) {
                    val i = row + x
                    if (!mask[i]) continue
                    if (strength[i] >= 0.80) continue // confident: leave alone

                    val cur = snapshot[i]
                    // 候选 = 当前色 ∪ 8 邻域内的颜色。
                    // 每颗豆改成候选里数据+局部邻接代价最低者。
                    var ck = 0
                    cand[ck++] = cur
                    var nbrWeightSum = 0.0
                    var degree = 0
                    for (dy in -1..1) {
                        val ny = y + dy
                        if (ny !in 0 until height) continue
                        for (dx in -1..1) {
                            if (dy == 0 && dx == 0) continue
                            val nx = x + dx
                            if (nx !in 0 until width) continue
                            val ni = ny * width + nx
                            if (!mask[ni]) continue
                            val wgt = when {
                                dy == 0 || dx == 0 -> 1.0
                                else -> 0.65 // diagonal
                            }
                            val nlColor = snapshot[ni]
                            nbrColor[degree] = nlColor
                            nbrW[degree] = wgt
                            degree++
                            nbrWeightSum += wgt
                            // Add neighbor color into local candidate set for texture continuity.
                            var seen = false
                            for (ci in 0 until ck) if (cand[ci] == nlColor) { seen = true; break }
                            if (!seen && ck < cand.size) { cand[ck++] = nlColor }
                        }
                    }
                    // Skips beads with no masked neighbours or whose neighbours all share the
                    // current colour, since there is nothing to choose between.
                    if (ck <= 1 || degree == 0 || nbrWeightSum <= 0.0) continue

                    val pbase = i * colorCount
                    // Beads at 0.80 or above were skipped, so this factor stays between 1.0 and
                    // just under 1.44; strength 0.5 gives 1.275, which weights the data term more
                    // heavily for more confident beads.
                    val strCoeff = 1.0 + strength[i] * 0.55
                    var bestCost = Double.MAX_VALUE
                    var bestColor = cur

                    for (j in 0 until ck) {
                        val c = cand[j]
                        val un = unaryCost[pbase + c] * strCoeff
                        var pc = 0.0
                        val cbase = c * colorCount
                        for (k in 0 until degree) {
                            pc += pairCost[cbase + nbrColor[k]] * nbrW[k]
                        }
                        // The pair term is a weighted average over the neighbours that exist, so
                        // edge and corner beads are scaled like interior ones. An interior bead
                        // has nbrWeightSum = 4×1.0 + 4×0.65 = 6.6.
                        val t = un + (pc / nbrWeightSum) * pairWeight
                        // The comparison is strict and the current colour is tried first, so ties
                        // keep it.
                        if (t < bestCost) { bestCost = t; bestColor = c }
                    }

                    labels[i] = bestColor
                }
            }
        }
    }

    /**
     * ICM 只 smooth、不清小孤岛。
     * 这里对每颗小连通区（≤`maxSize` 像素、且最大置信度 ≤`maxStrength`）找 1 条外部颜色，把它覆盖掉。
     */
    fun mergeMicroIslands(
        labels: IntArray, mask: BooleanArray, strength: DoubleArray,
        cost: DoubleArray, colorCount: Int, width: Int, height: Int,
        maxSize: Int = 3, maxStrength: Double = 0.56, maxMergeCost: Double = 7.5,
    ) {
        val total = width * height
        // visited is shared across all starts, so each masked bead is flood-filled once, including
        // beads in components too large to merge.
        val visited = BooleanArray(total)
        // Each bead enters at most once, so total slots suffice; after the fill, the first count
        // entries are the current component.
        val queue = IntArray(total)
        for (start in 0 until total) {
            if (!mask[start] || visited[start]) continue
            val baseColor = labels[start]
            var count = 0
            visited[start] = true
            queue[count++] = start
            var maxStr = strength[start]

            // 扫 4 邻：掩码外、已访问、色不同都短路；通过就入队并更新最大置信度
            fun tryPush(ni: Int) {
                // Only 4-connected, masked beads with the same label join the component.
                if (!mask[ni] || visited[ni] || labels[ni] != baseColor) return
                visited[ni] = true
                queue[count++] = ni
                if (strength[ni] > maxStr) maxStr = strength[ni]
            }

            var head = 0
            while (head < count) {
                val idx = queue[head++]
                val py = idx / width
                val px = idx - py * width
                // 上 下 左 右
                if (py > 0) tryPush(idx - width)
                if (py + 1 < height) tryPush(idx + width)
                if (px > 0) tryPush(idx - 1)
                if (px + 1 < width) tryPush(idx + 1)
            }
            // A component of more than maxSize beads, or one containing any bead above
            // maxStrength, is left unchanged.
            if (count > maxSize) continue
            if (maxStr > maxStrength) continue
            // 找 1 条「外部」颜色，cost 最小——把这片微碎屑覆盖掉
            // 我们只需要一份「边框相邻」候选，不需重复走一遍全图
            val neighbors = HashMap<Int, Int>()
            // Counts adjacencies, not distinct beads: an outside bead that touches two island
            // beads is counted twice.
            fun collectNbr(ni: Int) {
                if (mask[ni] && labels[ni] != baseColor) {
                    neighbors[labels[ni]] = (neighbors[labels[ni]] ?: 0) + 1
                }
            }
            for (k in 0 until count) {
                val idx = queue[k]
                val py = idx / width
                val px = idx - py * width
                if (py > 0) collectNbr(idx - width)
                if (py + 1 < height) collectNbr(idx + width)
                if (px > 0) collectNbr(idx - 1)
                if (px + 1 < width) collectNbr(idx + 1)
            }
            if (neighbors.isEmpty()) continue
            val baseRow = baseColor * colorCount
            var bestNb = -1; var bestNbCost = Double.MAX_VALUE; var bestNbFreq = -1
            for ((nb, freq) in neighbors) {
                // Here cost is a colour-to-colour table with colorCount as row length, read from
                // the island colour to the neighbour colour.
                val cc = cost[baseRow + nb]
                // Costs within 1e-6 count as equal, and the more frequent neighbour colour wins
                // the tie.
                if (cc < bestNbCost - 1e-6 || (abs(cc - bestNbCost) <= 1e-6 && freq > bestNbFreq)) {
                    bestNbCost = cc; bestNb = nb; bestNbFreq = freq
                }
            }
            // Recolours only when the best neighbour is cheaper than maxMergeCost; later
            // components then compare against the updated labels.
            if (bestNb != -1 && bestNbCost < maxMergeCost) {
                for (k in 0 until count) {
                    labels[queue[k]] = bestNb
                }
            }
        }
    }

    /** 反复把合并代价最小的一种颜色整体并入另一种，直到不超过 maxColors 种。 */
    fun reduceToColorCap(
        labels: IntArray, mask: BooleanArray,
        colors: List<PaletteColor>, maxColors: Int,
        protectedCodes: Set<String>, strength: DoubleArray,
        cost: DoubleArray,
    ) {
        val n = colors.size
        // Colours with OKLab chroma of at least 0.032 count as chromatic.
        val chromatic = BooleanArray(n) { colors[it].okChroma >= 0.032 }
        // Each round merges one colour into another, so the colour count falls by one per round
        // until it fits the cap or no finite score remains.
        while (true) {
            val importance = HashMap<Int, Double>()
            val freqMap = HashMap<Int, Int>()
            for (i in labels.indices) {
                if (!mask[i]) continue
                val color = labels[i]
                // Confidence raises a bead's weight from 1.0 up to 1.65, making colours carried by
                // confident beads costlier to remove.
                val w = 1.0 + strength[i] * 0.65
                importance[color] = (importance[color] ?: 0.0) + w
                freqMap[color] = (freqMap[color] ?: 0) + 1
            }
            if (importance.size <= maxColors) break
            val lockedHue = collectHueAnchors(freqMap, colors, chromatic)
            val keys = importance.keys.toList()
            var bestFrom = -1; var bestTo = -1; var bestScore = Double.MAX_VALUE
            // 第一轮跳过保留色与色相锚点；找不到可并的再放开
            for (pass in 0 until 2) {
                for (i in keys) {
                    if (pass == 0 && (protectedCodes.contains(colors[i].code) || lockedHue.contains(i))) continue
                    val w = importance[i] ?: 0.0
                    // cost is indexed as source colour × palette size + target colour.
                    val ib = i * n
                    val lockTo = if (lockedHue.contains(i)) 14.0 else 1.0
                    for (j in keys) {
                        if (j == i) continue
                        val c = cost[ib + j]
                        val chromaTo = if (chromatic[i] != chromatic[j]) 6.0 else 1.0
                        val chromaBoost = 1.0 + colors[i].okChroma * 2.0
                        // Example: cost 2, weight 10, both colours chromatic, no anchor, source
                        // chroma 0.1 gives 2^1.4 ≈ 2.64 × 10 × 1.2 ≈ 31.7; a chromatic–neutral
                        // pair would cost six times that.
                        val t = c.pow(1.4) * w * lockTo * chromaTo * chromaBoost
                        if (t < bestScore) { bestScore = t; bestFrom = i; bestTo = j }
                    }
                }
                if (bestFrom != -1) break
            }
            if (bestFrom == -1) break
            // Only the source is restricted, so protected and anchor colours can still receive
            // merges.
            for (i in labels.indices) if (mask[i] && labels[i] == bestFrom) labels[i] = bestTo
        }
    }

    /** 以 k-medoids 交换精修在用的色板：把每簇中心换成簇内加权代价最小的颜色，最后把每颗豆重染为最近的中心。 */
    fun refinePaletteKMedoids(
        labels: IntArray, mask: BooleanArray,
        colors: List<PaletteColor>, protectedCodes: Set<String>,
        strength: DoubleArray, cost: DoubleArray,
        iterations: Int = 3,
    ) {
        val n = colors.size
        val activePixels = ArrayList<Int>()
        // Insertion order fixes which medoid is first, and the first wins the final ties.
        val activeSet = LinkedHashSet<Int>()
        for (i in labels.indices) {
            if (!mask[i]) continue
            activePixels += i
            activeSet += labels[i]
        }
        if (activePixels.isEmpty() || activeSet.size <= 1) return
        var medoids = activeSet.toIntArray()
        val m = medoids.size
        val clusters = Array(m) { ArrayList<Int>() }
        repeat(iterations) {
            for (arr in clusters) arr.clear()
            for (i in activePixels) {
                val row = i * n
                var best = 0; var bestCost = Double.MAX_VALUE
                for ((localIdx, medoid) in medoids.withIndex()) {
                    // Here cost is per bead: bead index × palette size + colour.
                    val c = cost[medoid + row]
                    if (c < bestCost) { best = localIdx; bestCost = c }
                }
                if (best < m) clusters[best].add(i)
            }
            val newMedoids = medoids.copyOf()
            // selected holds the colours already claimed, so no two clusters end up on the same
            // colour.
            val selected = HashSet<Int>(medoids.size * 2)
            for (i in newMedoids) selected.add(i)
            for (localIdx in medoids.indices) {
                val oldMedoid = medoids[localIdx]
                // Protected medoids stay fixed, though their clusters are still formed.
                if (protectedCodes.contains(colors[oldMedoid].code)) continue
                val members = clusters[localIdx]
                if (members.isEmpty()) continue
                var bestReplacement = oldMedoid
                var bestScore = Double.MAX_VALUE
                // Every palette colour is tried, so a cluster can move to a colour absent from the
                // grid.
                for (candidate in 0 until n) {
                    if (candidate != oldMedoid && selected.contains(candidate)) continue
                    var score = 0.0
                    for (i in members) {
                        score += cost[i * n + candidate] * (1.0 + strength[i] * 0.65)
                        // Stops summing once this candidate can no longer beat the best; the
                        // partial score then fails the test below.
                        if (score >= bestScore) break
                    }
                    // Strict less-than sends ties to the lower palette index, which can displace
                    // the old medoid.
                    if (score < bestScore) {
                        bestScore = score
                        bestReplacement = candidate
                    }
                }
                if (bestReplacement != oldMedoid) {
                    selected.remove(oldMedoid)
                    selected.add(bestReplacement)
                    newMedoids[localIdx] = bestReplacement
                }
            }
            medoids = newMedoids
        }
        // Assigns each bead its cheapest medoid; a medoid that wins no bead vanishes from the
        // grid.
        for (i in activePixels) {
            val row = i * n
            var bestMedoid = medoids[0]; var bestCost = Double.MAX_VALUE
            for (medoid in medoids) {
                val c = cost[row + medoid]
                if (c < bestCost) { bestCost = c; bestMedoid = medoid }
            }
            labels[i] = bestMedoid
        }
    }
}
