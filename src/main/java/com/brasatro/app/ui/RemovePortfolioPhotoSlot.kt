/*
 * Asks the portfolio repository to remove one photo slot from a work and returns its list.
 */
package com.brasatro.app.ui

import com.brasatro.app.data.PortfolioWork
import com.brasatro.app.model.PhotoSlot

internal suspend fun PindouViewModel.removePortfolioPhotoSlot(
    workId: String,
    slot: PhotoSlot,
): List<PortfolioWork> = portfolioRepo.removePhotoSlot(workId, slot)
