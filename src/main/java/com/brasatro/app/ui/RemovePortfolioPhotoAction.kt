/*
 * Removes a work's photo slot, recomputes stats from the returned list, and stores both in one
 * state update.
 */
package com.brasatro.app.ui

import com.brasatro.app.model.PhotoSlot
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

internal suspend fun PindouViewModel.removePortfolioPhotoAction(
    toastMsg: String?,
    workId: String,
    slot: PhotoSlot,
) {
    // Runs on IO; returns the whole updated work list.
    val updated = withContext(Dispatchers.IO) {
        removePortfolioPhotoSlot(workId, slot)
    }
    // Stats come from the same list stored below, so portfolioWorks and portfolioStats agree.
    val stats = withContext(Dispatchers.Default) {
        portfolioStatsOf(updated)
    }
    // A null toastMsg leaves any existing toast message unchanged.
    _uiState.update { s ->
        s.copy(
            portfolioWorks = updated,
            portfolioStats = stats,
            toastMessage = toastMsg ?: s.toastMessage
        )
    }
}
