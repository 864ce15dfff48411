/*
 * Hands the app context, current pattern and palette repository to the JSON exporter and returns
 * its string.
 */
package com.brasatro.app.ui

import android.app.Application
import com.brasatro.app.export.AndroidSheetExporter

internal suspend fun PindouViewModel.exportPindouJsonBlock(state: PindouUiState): String {
    return AndroidSheetExporter.exportPindouJson(
        getApplication<Application>(), state.pattern, paletteRepo
    )
}
