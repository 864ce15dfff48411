package com.brasatro.app.engine.converter

/**
 * 眼型：弧焦点 (gx,gy)；iris 焦点 (pGx,pGy)。
 */
data class GridEye(
    var gy: Double,
    var gx: Double,
    var rx: Double,
    var ry: Double,
    var rGrid: Double,
    /** 高光相对 iris 焦点的偏移 */
    val hlDy: Double,
    val hlDx: Double,
    val ringLum: Double,
    /** 眼型种类，默认 bright_ring */
    val kind: String = "bright_ring",
    var pGy: Double = gy,
    var pGx: Double = gx,
    /** iris 内是否有高光 */
    val hasInnerGlint: Boolean = false,
    /** 高光强度 */
    val glintStrength: Double = 0.0,
    /** 长宽比倾向 */
    val aspectTilt: Double = 0.0,
    /** 眼睑深色占比 */
    val brownFrac: Double = 0.0,
    /** 眼睑外带的暖色，可为 null */
    val warmLidRgb: IntArray? = null,
    /** iris 填充色，可为 null */
    var irisRgb: IntArray? = null,
    /** iris 亮度 */
    val irisLum: Double = 0.0,
    /** iris 覆盖占比 */
    val irisCoverage: Double = 0.0,
)
