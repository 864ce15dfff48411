/*
 * Toggles one work's completed flag through the view model on the IO dispatcher, then publishes
 * the returned portfolio and its stats, computed on the Default dispatcher, into the shared UI
 * state.
 */
package com.brasatro.app.ui

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

internal class TogglePortfolioMutation(
    private val viewModel: PindouViewModel,
    private val workId: String,
    private val toastMsg: String?
) {
    suspend fun run() {
        // Mutate the portfolio off the main thread, then recompute its stats.
        val portfolio = withContext(Dispatchers.IO) { viewModel.toggleWorkCompleted(workId) }
        val stats = withContext(Dispatchers.Default) { viewModel.portfolioRepo.computeStats(portfolio) }
        // A null toastMsg leaves the existing toast message in place.
        viewModel._uiState.update { c ->
            c.copy(portfolioWorks = portfolio, portfolioStats = stats, toastMessage = toastMsg ?: c.toastMessage)
        }
    }
}
