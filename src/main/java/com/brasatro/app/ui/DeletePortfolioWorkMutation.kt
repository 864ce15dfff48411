/*
 * Deletes one portfolio work off the main thread, then recomputes statistics from the returned
 * list and publishes both in one state update.
 */
package com.brasatro.app.ui

import com.brasatro.app.data.PortfolioStats
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

suspend fun PindouViewModel.deletePortfolioWorkMutation(toastMsg: String?, workId: String) {
    val list = withContext(Dispatchers.IO) { deleteWorkStep(this@deletePortfolioWorkMutation, workId) }
    // Stats come from the same list that is stored, so the two cannot disagree.
    val stats: PortfolioStats = withContext(Dispatchers.Default) { computePortfolioStats(this@deletePortfolioWorkMutation, list) }
    _uiState.update {
        it.copy(
            portfolioWorks = list,
            portfolioStats = stats,
            // A null message keeps the toast that is already shown
            toastMessage = toastMsg ?: it.toastMessage
        )
    }
}
