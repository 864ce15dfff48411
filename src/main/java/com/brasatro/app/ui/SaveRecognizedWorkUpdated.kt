package com.brasatro.app.ui

import android.graphics.Bitmap
import com.brasatro.app.model.BeadPattern

/**
 * A chart image is saved as the reference bitmap, anything else as source, never both.
 */
private fun PindouViewModel.saveRecognizedWorkUpdated(
        finalPattern: BeadPattern,
        st: PindouUiState,
        isChart: Boolean,
        srcBmp: Bitmap,
        markDone: Boolean,
    ) = portfolioRepo.saveNewWork(
        pattern = finalPattern,
        diameter = st.diameter,
        paletteRepo = paletteRepo,
        refImageBitmap = if (isChart) srcBmp else null,
        sourceBitmap = if (!isChart) srcBmp else null,
        markDone = markDone
    )
