/*
 * Renames a work on IO, recomputes stats on Default, then stores the list, stats and toast in one
 * state update.
 */
package com.brasatro.app.ui

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

internal suspend fun PindouViewModel.runRenamePortfolioWork(toastMsg: String?, workId: String, clean: String) {
    val list = withContext(Dispatchers.IO) {
        renameWorkInRepo(workId, clean)
    }
    val stats = withContext(Dispatchers.Default) {
        computePortfolioStats(list)
    }
    _uiState.update {
        it.copy(
            portfolioWorks = list,
            portfolioStats = stats,
            toastMessage = toastMsg ?: it.toastMessage
        )
    }

}
