/*
 * Holds one bead colour's identity, per-brand codes and stored LAB values, and derives contrast
 * and Oklab values from r, g and b. Construction runs each channel through srgbToLin, computes
 * WCAG luminance and the dark-text choice, then fills the Oklab fields and chroma in init, all
 * fixed once built.
 */
package com.brasatro.app.model

import kotlin.math.cbrt
import kotlin.math.pow

/** 单个拼豆颜色：hex + sRGB + LAB + 本品牌自己的 code（多品牌各用自己的色号） */
data class PaletteColor(
    val id: Int,
    val code: String,                 // 本调色板的色号
    val hex: String,
    val r: Int, val g: Int, val b: Int,
    val argb: Int,
    val series: String,
    val nameZh: String,
    /** 多品牌：品牌 key -> 该色在该品牌的色号（缺省回落 code） */
    val brands: Map<String, String>,
    val labL: Double, val labA: Double, val labB: Double,
    val nameEn: String = "",
) {
    /** 取指定品牌的色号，未命中 fallback 到本品牌 code */
    fun codeFor(brand: BeadBrand): String = brands[brand.key] ?: code

    /** 按语言返回显示名：en 且有英文名用英文，否则中文 */
    fun localizedName(isEnglish: Boolean): String =
        if (isEnglish && !nameEn.isBlank()) nameEn else nameZh

    /** 简单加权亮度（0.299/0.587/0.114） */
    val luminance: Double
        get() = r * 0.299 + g * 0.587 + b * 0.114

    /** WCAG 相对亮度（线性 sRGB） */
    val wcagLuminance: Double = run {
        val rl = srgbToLin(r)
        val gl = srgbToLin(g)
        val bl = srgbToLin(b)
        0.2126 * rl + 0.7152 * gl + 0.0722 * bl
    }

    /** 是否应使用深色文字：按 WCAG，与黑字的对比度不低于与白字的对比度 */
    val prefersDarkText: Boolean = run {
        // Picks dark text when contrast with black, (L+0.05)/0.05, is at least contrast with
        // white, 1.05/(L+0.05); mid gray 128 gives L≈0.216, so 5.32 versus 3.95 means dark.
        val lum = wcagLuminance
        (lum + 0.05) / 0.05 >= 1.05 / (lum + 0.05)
    }

    val okL: Double
    val okA: Double
    val okB: Double

    /** Oklab 色度 */
    val okChroma: Double

    init {
        val rl = srgbToLin(r)
        val gl = srgbToLin(g)
        val bl = srgbToLin(b)
        // Maps linear sRGB to LMS responses; white (1,1,1) gives about 1 for each, so okL comes
        // out near 1 and okA, okB near 0.
        val l0 = 0.4122214708 * rl + 0.5363325363 * gl + 0.0514459929 * bl
        val m0 = 0.2119034982 * rl + 0.6806995451 * gl + 0.1073969566 * bl
        val s0 = 0.0883024619 * rl + 0.2817188376 * gl + 0.6299787005 * bl
        val l0c = cbrt(l0)
        val m0c = cbrt(m0)
        val s0c = cbrt(s0)
        val oL = 0.2104542553 * l0c + 0.7936177850 * m0c - 0.0040720468 * s0c
        val oA = 1.9779984951 * l0c - 2.4285922050 * m0c + 0.4505937099 * s0c
        val oB = 0.0259040371 * l0c + 0.7827717662 * m0c - 0.8086757660 * s0c
        okL = oL
        okA = oA
        okB = oB
        okChroma = kotlin.math.hypot(oA, oB)
    }

    companion object {
        private fun srgbToLin(c: Int): Double {
            val v = c / 255.0
            // Below 0.04045 the curve is linear, so c=10 gives 0.0392/12.92 ≈ 0.00303.
            return if (v <= 0.04045) v / 12.92 else ((v + 0.055) / 1.055).pow(2.4)
        }
    }
}
