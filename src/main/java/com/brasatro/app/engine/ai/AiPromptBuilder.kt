/*
 * Turns an AiRedrawCustomization into an image-redraw text prompt and into a short one-line tag
 * describing the same settings. buildPrompt returns a non-blank override as is; otherwise it
 * clamps the size and color counts, picks one sentence for each setting, and joins them as
 * numbered instructions, with an optional fifth item for notes to preserve. summarizeTag reads the
 * raw, unclamped values and chooses English or localized labels.
 */
package com.brasatro.app.engine.ai

object AiPromptBuilder {

    fun buildPrompt(customization: AiRedrawCustomization): String {
        // A non-blank override is returned trimmed, and every other field is ignored.
        customization.customPromptOverride?.trim()?.takeIf { it.isNotEmpty() }?.let {
            return it
        }

        // Clamping keeps the size in 16–160 and colors in 6–48 within the prompt only, e.g.
        // targetW 200 becomes 160 and maxColors 4 becomes 6.
        val w = customization.targetW.coerceIn(16, 160)
        val h = customization.targetH.coerceIn(16, 160)
        val colors = customization.maxColors.coerceIn(6, 48)

        // Branch order matters: the full chibi restyle needs both CHIBI_CUTE and a level of at
        // least 0.65, while any preset at 0.35 or above gets mild rounding, e.g. FAITHFUL_PIXEL at
        // 0.8 or CHIBI_CUTE at 0.5.
        val chibiLine = when {
            customization.stylePreset == AiPixelStylePreset.CHIBI_CUTE && customization.chibiLevel >= 0.65f ->
                "Restyle into adorable cute 2-head Chibi mascot proportions with softly rounded cheeks and larger expressive head while keeping recognizable markings and colors."
            customization.chibiLevel >= 0.35f ->
                "Keep the recognizable pose and silhouette, slightly endearing and rounding facial proportions into charming pixel-art appeal."
            else ->
                "Preserve 100% of the exact original composition, camera angle, proportions, markings, and text/signs if present."
        }

        // Used as an expression without else, this when must cover every preset, so adding a
        // preset fails to compile until it gets a sentence.
        val stylePrompt = when (customization.stylePreset) {
            AiPixelStylePreset.CHIBI_CUTE -> "Clean cozy Japanese Chibi fuse-bead pixel art aesthetic with harmonious joyful tones."
            AiPixelStylePreset.FAITHFUL_PIXEL -> "Faithful photo-to-pixel-art illustration with clean 2-3 band cel shading."
            AiPixelStylePreset.RETRO_8BIT -> "Crisp retro 16-bit / 8-bit console sprite aesthetic with punchy high-contrast flat planes."
            AiPixelStylePreset.CEL_SOFT -> "Clean soft-toned anime cel pixel art with smooth stepped color regions."
            AiPixelStylePreset.STICKER_BADGE -> "Compact die-cut charm badge pixel art isolated cleanly for physical fuse-bead keychains."
        }

        val contourPrompt = when (customization.contourMode) {
            AiContourMode.BLACK_1PX -> "Use crisp continuous 1-block dark #1E1E1E stair-stepped outlines around the main silhouette and key facial features."
            AiContourMode.SOFT_TINTED -> "Use selective hue-matched darker borders along major silhouettes instead of heavy harsh black outlines."
            AiContourMode.NONE -> "Lineless pure flat color-block separation with zero dark outline strokes."
        }

        // STICKER_BADGE forces the white backdrop whatever bgStrategy says; otherwise PURE_WHITE
        // gives white, PASTEL_BACKDROP gives cream, and any other strategy keeps a simplified
        // scene.
        val bgPrompt = if (customization.stylePreset == AiPixelStylePreset.STICKER_BADGE || customization.bgStrategy == AiBgStrategy.PURE_WHITE) {
            "Remove background completely onto a pure solid flat #FFFFFF white backdrop (no circle frame, no shadow)."
        } else if (customization.bgStrategy == AiBgStrategy.PASTEL_BACKDROP) {
            "Replace cluttered background with a uniform solid flat warm cream #F5EFE6 backdrop."
        } else {
            "Keep the original scene framing and props cleanly simplified into 2-4 cohesive flat color planes without photographic texture."
        }

        val preserve = customization.preserveNotes.trim()
        // The leading newline is needed because the strict output rule line is appended without a
        // trailing newline.
        val preservePrompt = if (preserve.isNotEmpty()) {
            "\n5. Preserve specifically: $preserve."
        } else ""

        // Lines come out as the size header, items 1 to 4, the strict output rule and then
        // optional item 5; e.g. a 48x48 target reads "~48x48".
        return buildString {
            append("Transform this reference photo into hand-crafted PERLER / FUSE BEAD STYLE PIXEL ART at chunky ~")
            append(w).append("x").append(h).append(" uniform square-pixel block resolution.\n")
            append("1. Style & Proportions: ").append(stylePrompt).append(" ").append(chibiLine).append("\n")
            append("2. Crisp Blocks & Palette (~").append(colors).append(" colors max): Every logical cell MUST be a uniform solid flat square color block with sharp 90-degree edges — NO anti-aliasing, NO blur, NO gradients inside blocks.\n")
            append("3. Eyes & Contours: ").append(customization.eyePreset.shortHint).append(". ").append(contourPrompt).append("\n")
            append("4. Backdrop: ").append(bgPrompt).append("\n")
            append("Strict Output Rule: Flat digital square-pixel artwork ONLY — NO visible grid lines, NO pegboard pegs, NO circular bead holes, NO 3D plastic sheen.")
            append(preservePrompt)
        }
    }

    /**
     * Values are not clamped here, so a tag can show 200×200 while the prompt asks for 160; isEn
     * false uses the label fields and the 色 suffix.
     */
    fun summarizeTag(customization: AiRedrawCustomization, isEn: Boolean = false): String {
        return if (isEn) {
            "${customization.stylePreset.labelEn} · ${customization.targetW}×${customization.targetH} · ${customization.maxColors} colors · ${customization.contourMode.labelEn} · ${customization.bgStrategy.labelEn}"
        } else {
            "${customization.stylePreset.label} · ${customization.targetW}×${customization.targetH} · ${customization.maxColors}色 · ${customization.contourMode.label} · ${customization.bgStrategy.label}"
        }
    }
}
