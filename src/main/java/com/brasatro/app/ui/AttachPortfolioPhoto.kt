/*
 * Attaches a photo to a portfolio work on the IO dispatcher, recomputes stats from the returned
 * work list on Default, then writes both into the UI state together.
 */
package com.brasatro.app.ui

import android.net.Uri
import com.brasatro.app.model.PhotoSlot
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

internal suspend fun runAttachPortfolioPhoto(
    model: PindouViewModel,
    workId: String,
    slot: PhotoSlot,
    uri: Uri,
    successMessage: String?,
) {
    val updated = withContext(Dispatchers.IO) {
        attachPhotoStep(model, workId, slot, uri)
    }
    val stats = withContext(Dispatchers.Default) {
        computePortfolioStats(model, updated)
    }
    model._uiState.update {
        it.copy(
            portfolioWorks = updated,
            portfolioStats = stats,
            toastMessage = successMessage ?: it.toastMessage,
        )
    }
}
