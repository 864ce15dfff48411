/*
 * Thin suspend wrappers forward attach, delete and stats calls to the view model's portfolioRepo
 * unchanged, adding no logic, so the calling code chooses the dispatcher for each.
 */
package com.brasatro.app.ui

import android.net.Uri
import com.brasatro.app.model.PhotoSlot

internal suspend fun attachPhotoStep(
    model: PindouViewModel,
    workId: String,
    slot: PhotoSlot,
    uri: Uri,
) = model.portfolioRepo.attachPhotoFromUri(
    workId,
    slot,
    uri,
)

internal suspend fun deleteWorkStep(
    model: PindouViewModel,
    workId: String,
) = model.portfolioRepo.deleteWork(workId)

internal suspend fun computePortfolioStats(
    model: PindouViewModel,
    updated: List<com.brasatro.app.data.PortfolioWork>,
) = model.portfolioRepo.computeStats(updated)
