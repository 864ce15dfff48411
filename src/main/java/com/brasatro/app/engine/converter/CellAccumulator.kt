/*
 * Gathers the pixels of one grid cell and picks a single colour for it. add keeps linear-light
 * channel sums for all pixels, separate sums for pixels with luma under 68, and the raw ARGB list.
 * resolveRgb then chooses among a bright or shadow cluster mean, a dark-bucket mean, the majority
 * half of a luma split, or the plain linear mean. Every pixel must be added before resolving,
 * since nothing resets the sums.
 */
package com.brasatro.app.engine.converter

import kotlin.math.max

/** 格子累加器：线性 RGB，抗抖动均值。 */
internal class CellAccumulator {
    /**
     * Averaging these linearized sums, rather than raw sRGB bytes, gives the cell's mean colour.
     */
    var sumR = 0.0
    var sumG = 0.0
    var sumB = 0.0
    /**
     * Same sums, limited to pixels whose gamma-encoded luma is under 68.
     */
    var darkR = 0.0
    var darkG = 0.0
    var darkB = 0.0
    var cnt = 0
    var darkCnt = 0
    /** 每个源像素 ARGB，用于按亮度分簇时选择亮区/暗区平均 */
    private val rawPixels = ArrayList<Int>(24)

    /**
     * The luma test uses the 0–255 encoded values. For example, pure blue (0,0,255) scores 29.07,
     * so it lands in the dark bucket.
     */
    fun add(argb: Int) {
        rawPixels += argb
        val br = argbRed(argb)
        val bg = argbGreen(argb)
        val bb = argbBlue(argb)
        val lr = srgbToLin[br]
        val lg = srgbToLin[bg]
        val lb = srgbToLin[bb]
        sumR += lr
        sumG += lg
        sumB += lb
        cnt++
        // 亮度低于 68 的像素计入 dark 桶
        val lum = 0.299 * br + 0.587 * bg + 0.114 * bb
        if (lum < 68.0) {
            darkR += lr
            darkG += lg
            darkB += lb
            darkCnt++
        }
    }

    fun resolveRawAvgRgb(): Int = linearAvgToRgb(sumR, sumG, sumB, cnt)

    /**
     * @param splitMode 与 enhance 同为 true 时按亮区/暗区簇着色；为 false 时可按亮度中值把一格拆成两簇，取占多数一簇的均色。
     */
    fun resolveRgb(
        splitMode: Boolean = false,
        /** 放宽取暗均色的条件：不再要求 pixelsPerCell 与 0.38 的深色占比 */
        forceDark: Boolean = false,
        /** 与 splitMode 同为 true 时选用亮区或暗区着色 */
        enhance: Boolean = false,
        pixelsPerCell: Double = 6.0,
    ): Int {
        val raw = resolveRawAvgRgb()
        // Here pixels with luma between 24 and 46 join neither cluster.
        if (enhance && splitMode && rawPixels.isNotEmpty()) {
            var bRan = 0.0; var bGn = 0.0; var bBu = 0.0; var bN = 0
            var sRan = 0.0; var sGn = 0.0; var sBu = 0.0; var sN = 0
            for (p in rawPixels) {
                val r = argbRed(p); val g = argbGreen(p); val b = argbBlue(p)
                val lum = 0.299 * r + 0.587 * g + 0.114 * b
                if (lum >= 46.0) {
                    bRan += srgbToLin[r]; bGn += srgbToLin[g]; bBu += srgbToLin[b]; bN++
                } else if (lum <= 24.0) {
                    sRan += srgbToLin[r]; sGn += srgbToLin[g]; sBu += srgbToLin[b]; sN++
                }
            }
            // With 24 pixels, the bright cluster needs at least 8 members while the shadow cluster
            // stays at 13 or fewer. If neither test passes, the method returns the raw mean.
            val minBright = max(2, (rawPixels.size * 0.34).toInt())
            if (bN >= minBright && sN < rawPixels.size * 0.58) return linearAvgToRgb(bRan, bGn, bBu, bN)
            if (sN >= rawPixels.size * 0.58) return linearAvgToRgb(sRan, sGn, sBu, sN)
        } else {
            // 深色像素占比足够且明显比整格均色更暗时，取暗像素均色
            if (darkCnt > 0 && (pixelsPerCell >= 4.2 || forceDark)) {
                val rawLum = 0.299 * argbRed(raw) + 0.587 * argbGreen(raw) + 0.114 * argbBlue(raw)
                val darkRatio = darkCnt.toDouble() / max(1, cnt)
                val dRgb = linearAvgToRgb(darkR, darkG, darkB, darkCnt)
                val dLum = 0.299 * argbRed(dRgb) + 0.587 * argbGreen(dRgb) + 0.114 * argbBlue(dRgb)
                val eligible = darkRatio >= 0.26 &&
                    rawLum - dLum >= 44.0 &&
                    (darkRatio >= 0.38 || forceDark)
                if (eligible) return dRgb
            }
            // 亮度跨度大时按亮度中值切两簇，取占多数一簇的均色
            if (!splitMode && rawPixels.size >= 4) {
                var lumMin = 255.0; var lumMax = 0.0
                for (p in rawPixels) {
                    val l = 0.299 * argbRed(p) + 0.587 * argbGreen(p) + 0.114 * argbBlue(p)
                    if (l < lumMin) lumMin = l
                    if (l > lumMax) lumMax = l
                }
                if (lumMax - lumMin >= 62.0) {
                    val mid = (lumMin + lumMax) * 0.5
                    var aRan = 0.0; var aGn = 0.0; var aBu = 0.0; var aN = 0
                    var dRan = 0.0; var dGn = 0.0; var dBu = 0.0; var dN = 0
                    for (p in rawPixels) {
                        val r = argbRed(p); val g = argbGreen(p); val b = argbBlue(p)
                        val lum = 0.299 * r + 0.587 * g + 0.114 * b
                        if (lum >= mid) {
                            aRan += srgbToLin[r]; aGn += srgbToLin[g]; aBu += srgbToLin[b]; aN++
                        } else {
                            dRan += srgbToLin[r]; dGn += srgbToLin[g]; dBu += srgbToLin[b]; dN++
                        }
                    }
                    // The threshold truncates, so 10 pixels need 5. On a 5/5 tie the bright half
                    // wins because it is tested first.
                    val need = (rawPixels.size * 0.58).toInt()
                    if (aN >= need) return linearAvgToRgb(aRan, aGn, aBu, aN)
                    if (dN >= need) return linearAvgToRgb(dRan, dGn, dBu, dN)
                }
            }
        }
        return raw
    }
}
