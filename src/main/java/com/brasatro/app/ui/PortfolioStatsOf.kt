/*
 * Computes portfolio statistics for a given work list through the portfolio repository.
 */
package com.brasatro.app.ui

import com.brasatro.app.data.PortfolioStats
import com.brasatro.app.data.PortfolioWork

internal suspend fun PindouViewModel.portfolioStatsOf(updated: List<PortfolioWork>): PortfolioStats =
    portfolioRepo.computeStats(updated)
