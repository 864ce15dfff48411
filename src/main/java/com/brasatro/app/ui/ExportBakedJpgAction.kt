/*
 * Saves the current pattern as a baked JPG using the ironing heat and cylindrical bead settings,
 * then toasts the outcome.
 */
package com.brasatro.app.ui

import android.app.Application
import com.brasatro.app.export.AndroidSheetExporter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun PindouViewModel.exportBakedJpgAction(
    successPrefix: String,
    failurePrefix: String,
    st: PindouUiState,
) {
    runCatching {
        withContext(Dispatchers.IO) {
            // Settings come only from the st snapshot passed in, not from the live state.
            AndroidSheetExporter.saveBakedJpg(
                getApplication<Application>(), st.pattern, paletteRepo, st.diameter, st.ironingHeat, st.cylindricalBeads, st.language
            )
        }
    }.onSuccess { uri -> showToast(successPrefix + uri) }
        .onFailure { e -> showToast(failurePrefix + (e.message ?: "未知错误")) }
}
