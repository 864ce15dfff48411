/*
 * Recognizes an imported bitmap off the main thread, titles the resulting pattern, and publishes
 * it with its preview in a single state update.
 */
package com.brasatro.app.ui

import android.graphics.Bitmap
import com.brasatro.app.engine.DetectedSourceType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

internal suspend fun PindouViewModel.applyExternalRecognition(snapshot: PindouUiState, bmp: Bitmap) {
    // Both recognition and preview rendering run on Dispatchers.Default.
    val (recognized, preview) = withContext(Dispatchers.Default) {
        recognizeExternalBitmap(bmp, snapshot)
    }

    // Without a user title, build one from the detected source type and grid size.
    val importTitle = snapshot.externalImportTitle.ifBlank {
        // Any other detected type gets the third label; for example, an EXTERNAL_CHART at 29×29
        // yields "导入图纸 29×29".
        val typeLabel = when (recognized.detectedType) {
            DetectedSourceType.PIXEL_ART_ALIGNED -> "像素画对齐"
            DetectedSourceType.EXTERNAL_CHART -> "导入图纸"
            else -> "实拍成品"
        }
        "$typeLabel ${recognized.pattern.width}×${recognized.pattern.height}"
    }

    // Copies only when the name differs; otherwise the result is stored unchanged.
    val named = if (recognized.pattern.name != importTitle) {
        recognized.copy(
            pattern = recognized.pattern.copy(
                name = importTitle
            )
        )
    } else {
        recognized
    }
    _uiState.update {
        it.copy(
            externalImportTitle = importTitle,
            externalImportMarkCompleted = recognized.markCompletedByDefault,
            externalImportResult = named,
            externalImportPreviewBmp = preview,
        )
    }

}
