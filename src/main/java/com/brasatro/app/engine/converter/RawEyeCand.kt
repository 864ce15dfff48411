/*
 * Holds one pixel-space eye candidate with its geometry, colour and score, and converts it to a
 * GridEye. The conversion moves the centre and the secondary point the same way: translate by the
 * origin, scale per axis, then shift. Appearance fields pass through unchanged.
 */
package com.brasatro.app.engine.converter

// ── 原始眼睛候选 ──────────────────────────────────────────
data class RawEyeCand(
    val cy: Double,
    val cx: Double,
    val rxPx: Double,
    val ryPx: Double,
    val rPx: Double,
    val fill: Double,
    val coreLum: Double,
    val ringLum: Double,
    val contrast: Double,
    val chroma: Double,
    val hlDy: Double,
    val hlDx: Double,
    val score: Double,
    val kind: String = "bright_ring",
    // 次要参考点，默认与中心重合
    val pCy: Double = cy,
    val pCx: Double = cx,
    val hasInnerGlint: Boolean = false,
    val glintStrength: Double = 0.0,
    val aspectTilt: Double = 0.0,
    val brownFrac: Double = 0.0,              // 棕色占比
    val warmLidRgb: IntArray? = null,         // [R,G,B]
    val irisRgb: IntArray? = null,            // [R,G,B]
    val irisLum: Double = 0.0,                // 虹膜平均亮度
    val irisCoverage: Double = 0.0            // 虹膜覆盖率
) {
    // 将像素坐标映射到网格坐标：先减去原点，再缩放，最后加上偏移
    fun toGridEye(
        xMul: Double,
        yMul: Double,
        rMul: Double = minOf(xMul, yMul),
        xShift: Double = 0.0,
        yShift: Double = 0.0,
        originX: Double = 0.0,
        originY: Double = 0.0
    ): GridEye {
        // Arguments are positional, so their order must match GridEye's constructor. For example,
        // cx 120 with originX 100, xMul 0.5 and xShift 3 gives (20)·0.5+3 = 13. The x and y radii
        // are floored at 0.35, so rxPx 2 with xMul 0.1 yields 0.35, not 0.2. rPx has no floor and
        // scales by rMul, which defaults to the smaller multiplier.
        return GridEye(
            (cy - originY) * yMul + yShift,
            (cx - originX) * xMul + xShift,
            maxOf(0.35, rxPx * xMul),
            maxOf(0.35, ryPx * yMul),
            rPx * rMul,
            hlDy,
            hlDx,
            ringLum,
            kind,
            (pCy - originY) * yMul + yShift,
            (pCx - originX) * xMul + xShift,
            hasInnerGlint,
            glintStrength,
            aspectTilt,
            brownFrac,
            warmLidRgb,
            irisRgb,
            irisLum,
            irisCoverage
        )
    }
}
