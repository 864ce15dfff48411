/*
 * Saves the state's pattern and diameter as a new work, with an optional reference photo.
 */
package com.brasatro.app.ui

import android.graphics.Bitmap

internal fun PindouViewModel.saveCurrentWorkUpdated(st: PindouUiState, refBmp: Bitmap?) = portfolioRepo.saveNewWork(st.pattern, st.diameter, paletteRepo, refPhoto = refBmp)
