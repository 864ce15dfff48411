/*
 * Holds the bead brand, diameter, language and paper format chosen together; the generated
 * equality and copy cover all four.
 */
package com.brasatro.app.ui.components

import com.brasatro.app.model.AppLanguage
import com.brasatro.app.model.BeadBrand
import com.brasatro.app.model.BeadDiameter
import com.brasatro.app.model.PaperFormat

internal data class OnboardingChoice(
    val brand: BeadBrand,
    val diameter: BeadDiameter,
    val language: AppLanguage,
    val paperFormat: PaperFormat
)
