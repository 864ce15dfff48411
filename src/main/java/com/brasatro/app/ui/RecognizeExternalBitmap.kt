/*
 * Recognizes a bead work in an external bitmap, then renders a preview from the recognized
 * pattern, returning both as a pair.
 */
package com.brasatro.app.ui

import android.graphics.Bitmap
import com.brasatro.app.engine.ExternalBeadRecognizer
import com.brasatro.app.engine.RecognitionResult

internal suspend fun PindouViewModel.recognizeExternalBitmap(bmp: Bitmap, snapshot: PindouUiState): Pair<RecognitionResult, Bitmap> {
    val recognized = ExternalBeadRecognizer.recognize(
        source = bmp,
        palette = paletteRepo,
        title = snapshot.externalImportTitle.ifBlank { "导入拼豆作品" },
        hint = snapshot.externalImportHint,
        customWidth = snapshot.externalImportCustomW,
        customHeight = snapshot.externalImportCustomH,
        craftColors = snapshot.externalImportCraftColors,
    )
    val preview = portfolioRepo.renderPatternPreviewBitmap(
        pattern = recognized.pattern,
        repository = paletteRepo,
        maxSize = 520,
    )
    return Pair(recognized, preview)
}
