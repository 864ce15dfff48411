/*
 * Forwards the pattern plus the state's brand, diameter and language to the gallery PNG saver,
 * returning its result string.
 */
package com.brasatro.app.ui

import android.app.Application
import com.brasatro.app.export.AndroidSheetExporter

internal suspend fun PindouViewModel.exportSheetPngBlock(state: PindouUiState): String {
    return AndroidSheetExporter.savePngToGallery(
        getApplication<Application>(), state.pattern, paletteRepo, state.brand, state.diameter, state.language
    )
}
