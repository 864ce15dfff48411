package com.brasatro.app.ui

import android.graphics.Bitmap

/**
 * The reference bitmap may be null; no source bitmap is passed here.
 */
private fun PindouViewModel.saveCurrentWorkUpdated(st: PindouUiState, refBmp: Bitmap?) = portfolioRepo.saveNewWork(st.pattern, st.diameter, paletteRepo, refImageBitmap = refBmp)
