/*
 * Immutable settings bundle for an AI redraw: target size, color cap, style, eye and contour
 * presets, background strategy, preserve notes and an optional prompt override.
 */
package com.brasatro.app.engine.ai

/**
 * Defaults give an 80×60 target with at most 20 colors; customPromptOverride defaults to null.
 */
data class AiRedrawCustomization(
    val targetW: Int = 80,
    val targetH: Int = 60,
    val maxColors: Int = 20,
    val stylePreset: AiPixelStylePreset = AiPixelStylePreset.CHIBI_CUTE,
    val chibiLevel: Float = 0.45f,
    val eyePreset: AiEyeStylePreset = AiEyeStylePreset.SPARKLING_ANIME,
    val contourMode: AiContourMode = AiContourMode.SOFT_TINTED,
    val bgStrategy: AiBgStrategy = AiBgStrategy.KEEP_SIMPLIFIED,
    val preserveNotes: String = "",
    val customPromptOverride: String? = null
)
