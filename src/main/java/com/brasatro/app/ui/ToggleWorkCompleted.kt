/*
 * Passes a work ID to the portfolio repository's completion toggle.
 */
package com.brasatro.app.ui

internal fun PindouViewModel.toggleWorkCompleted(workId: String) = portfolioRepo.toggleCompleted(workId)
