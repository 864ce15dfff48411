/*
 * Private helper that forwards a work list to the repository's stats computation.
 */
package com.brasatro.app.ui

import com.brasatro.app.data.PortfolioWork

private fun PindouViewModel.computePortfolioStats(updated: List<PortfolioWork>) = portfolioRepo.computeStats(updated)
