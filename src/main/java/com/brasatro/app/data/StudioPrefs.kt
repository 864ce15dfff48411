/*
 * Immutable settings snapshot whose defaults match the fallbacks StudioPrefsStore.load uses, so a
 * fresh install and a store holding unknown values produce equal objects; change defaults in both
 * places together.
 */
package com.brasatro.app.data

import com.brasatro.app.engine.ai.ConvertPipelineRoute
import com.brasatro.app.model.AppLanguage
import com.brasatro.app.model.BeadBrand
import com.brasatro.app.model.BeadDiameter
import com.brasatro.app.model.PaperFormat

data class StudioPrefs(
    val onboarded: Boolean = false,
    val brand: BeadBrand = BeadBrand.MARD,
    val diameter: BeadDiameter = BeadDiameter.MM_26,
    val language: AppLanguage = AppLanguage.ZH,
    val paperFormat: PaperFormat = PaperFormat.A4,
    val route: ConvertPipelineRoute = ConvertPipelineRoute.OFFLINE_FALLBACK
)
