/*
 * Models one portfolio piece: its grid size, bead totals, pattern file, up to four photo paths and
 * per-color breakdown. Completion is derived rather than stored, and photoPathFor lets callers
 * look up a photo by slot instead of naming the field.
 */
package com.brasatro.app.data

import com.brasatro.app.model.PhotoSlot

/** One piece in the portfolio. */
data class PortfolioWork(
    val id: String,
    val title: String,
    val width: Int,
    val height: Int,
    val beadMm: Float,
    val totalBeads: Int,
    val colorCount: Int,
    val createdAt: Long,
    val manualCompleted: Boolean,
    val patternFilePath: String,
    val refPhotoPath: String?,
    val chartThumbPath: String?,
    val peggedPhotoPath: String?,
    val ironedPhotoPath: String?,
    val colorBreakdown: List<PortfolioColorCount>,
) {
    /** Completed when marked manually or when a pegged or ironed photo exists. */
    val isCompleted: Boolean
        get() = manualCompleted ||
                !peggedPhotoPath.isNullOrBlank() ||
                !ironedPhotoPath.isNullOrBlank()

    /**
     * The when has no else branch, so it must cover every PhotoSlot value; adding a slot will not
     * compile until it is mapped here. A slot with no photo returns null.
     */
    fun photoPathFor(slot: PhotoSlot): String? = when (slot) {
        PhotoSlot.REFERENCE -> refPhotoPath
        PhotoSlot.CHART -> chartThumbPath
        PhotoSlot.PEGGED -> peggedPhotoPath
        PhotoSlot.IRONED -> ironedPhotoPath
    }
}
