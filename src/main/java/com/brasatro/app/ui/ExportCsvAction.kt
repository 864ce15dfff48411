/*
 * Exports the pattern as CSV on the IO dispatcher; the success toast shows the name returned by
 * the exporter.
 */
package com.brasatro.app.ui

import android.app.Application
import com.brasatro.app.export.AndroidSheetExporter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun PindouViewModel.exportCsvAction(
    successPrefix: String,
    failurePrefix: String,
    st: PindouUiState,
) {
    // Failures become a failure toast instead of propagating; a null message uses fallback text.
    runCatching {
        withContext(Dispatchers.IO) {
            AndroidSheetExporter.exportCsv(
                getApplication<Application>(), st.pattern, paletteRepo, st.brand, st.diameter, st.language
            )
        }
    }.onSuccess { name -> showToast(successPrefix + name) }
        .onFailure { e -> showToast(failurePrefix + (e.message ?: "未知错误")) }
}
