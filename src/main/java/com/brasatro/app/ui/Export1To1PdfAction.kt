/*
 * Exports the current pattern as a 1:1 PDF on the IO dispatcher and reports the result with a
 * toast.
 */
package com.brasatro.app.ui

import android.app.Application
import com.brasatro.app.export.AndroidSheetExporter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun PindouViewModel.export1To1PdfAction(
    successPrefix: String,
    failurePrefix: String,
    st: PindouUiState,
) {
    // Any exporter exception becomes a failure toast; a null message uses a fixed fallback text.
    runCatching {
        withContext(Dispatchers.IO) {
            AndroidSheetExporter.export1To1Pdf(
                getApplication<Application>(), st.pattern, paletteRepo, st.brand, st.diameter, st.paperFormat, st.language
            )
        }
    }.onSuccess { uriStr -> showToast(successPrefix + uriStr) }
        .onFailure { e -> showToast(failurePrefix + (e.message ?: "未知错误")) }
}
