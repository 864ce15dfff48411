/*
 * Converts a bitmap to a bead pattern with NativeBeadConverter, using the palette repository and
 * settings taken from a UI state snapshot.
 */
package com.brasatro.app.ui

import android.graphics.Bitmap
import com.brasatro.app.engine.NativeBeadConverter

/**
 * This function does not suspend, so the conversion blocks whichever thread calls it; several
 * snapshot flags feed parameters with different names, such as addOutline into fillGaps.
 */
internal fun PindouViewModel.convertOffline(bmp: Bitmap, title: String, snapshot: PindouUiState): com.brasatro.app.model.BeadPattern {
    // Settings are read from the snapshot, so later state changes don't affect this run.
    return NativeBeadConverter.convert(
        bitmap = bmp,
        repository = paletteRepo,
        patternName = title,
        convertMode = snapshot.convertMode,
        targetWidth = snapshot.targetWidth,
        targetHeight = snapshot.targetHeight,
        maxColors = snapshot.maxColors,
        includeExtended = snapshot.suppressGreenCast,
        enhanceEyes = snapshot.smoothEyes,
        fillGaps = snapshot.addOutline,
        cutoutTrimCanvas = snapshot.stripSecondaryBg,
        convertStyle = snapshot.convertStyle,
        cartoonDitherMode = snapshot.ditherAtkinson,
        brand = snapshot.brand,
    )
}
