package com.brasatro.app.engine.ai

import com.brasatro.app.model.BeadBrand

/**
 * Stage 2 微调选项。
 */
data class Stage2FreedomOptions(
    val useNativeDetectedGrid: Boolean = true,
    val customW: Int = 80,
    val customH: Int = 60,
    val maxColors: Int = 20,
    val denoiseLevel: Int = 1,
    val suppressGreenCast: Boolean = true,
    val removeWhiteBg: Boolean = false,
    val addOutline: Boolean = false,
    val brand: BeadBrand = BeadBrand.MARD,
)
