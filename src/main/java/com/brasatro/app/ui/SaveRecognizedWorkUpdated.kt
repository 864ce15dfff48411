package com.brasatro.app.ui

import android.graphics.Bitmap
import com.brasatro.app.model.BeadPattern

/**
 * A chart image is saved as the reference bitmap, anything else as the ironed photo, never both.
 */
internal fun PindouViewModel.saveRecognizedWorkUpdated(
        finalPattern: BeadPattern,
        st: PindouUiState,
        isChart: Boolean,
        srcBmp: Bitmap,
        markDone: Boolean,
    ) = portfolioRepo.saveNewWork(
        pattern = finalPattern,
        diameter = st.diameter,
        repository = paletteRepo,
        refPhoto = if (isChart) srcBmp else null,
        ironedPhoto = if (!isChart) srcBmp else null,
        manualCompleted = markDone
    )
