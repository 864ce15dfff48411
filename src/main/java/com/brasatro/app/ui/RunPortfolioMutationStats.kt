/*
 * Hands a work list to the portfolio repository to compute stats.
 */
package com.brasatro.app.ui

import com.brasatro.app.data.PortfolioWork

fun PindouViewModel.computePortfolioStats(updated: List<PortfolioWork>) = portfolioRepo.computeStats(updated)
