/*
 * Delegates stats for the given works list to portfolioRepo.
 */
package com.brasatro.app.ui

internal suspend fun PindouViewModel.computePortfolioStats(updated: List<com.brasatro.app.data.PortfolioWork>): com.brasatro.app.data.PortfolioStats {
    return portfolioRepo.computeStats(updated)
}
