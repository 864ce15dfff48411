/*
 * Runs a block that changes the portfolio on the IO dispatcher, recomputes stats on the default
 * dispatcher, then writes the list and the stats to the UI state in one update.
 */
package com.brasatro.app.ui

import com.brasatro.app.data.PortfolioWork
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

private suspend fun PindouViewModel.runPortfolioMutation(block: () -> List<PortfolioWork>, toastMsg: String? = null) {
        val updated = runUpdatedBlock(block)
        val stats = withContext(Dispatchers.Default) { computePortfolioStats(updated) }
        // A null toast keeps whatever message is already set.
        _uiState.update { it.copy(
                portfolioWorks = updated,
                portfolioStats = stats,
                toastMessage = toastMsg ?: it.toastMessage
        ) }
    }
