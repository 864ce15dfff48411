/*
 * Runs the gallery PNG save on the IO dispatcher and reports the result as one toast.
 */
package com.brasatro.app.ui

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun PindouViewModel.exportSheetPngAction(
    successPrefix: String,
    failurePrefix: String,
    state: PindouUiState,
) {
    // Failures show their message, or fixed text when it is null.
    runCatching {
        withContext(Dispatchers.IO) {
            exportSheetPngBlock(state)
        }
    }.onSuccess { uri ->
        showToast("$successPrefix$uri")
    }.onFailure { e ->
        showToast("$failurePrefix${e.message ?: "未知错误"}")
    }
}
