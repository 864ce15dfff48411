package com.brasatro.app.ui

import android.graphics.Bitmap
import com.brasatro.app.engine.NativeBeadConverter

/**
 * Not suspend: conversion runs on the calling thread, so callers choose the dispatcher.
 */
internal fun PindouViewModel.convertOffline(bmp: Bitmap, title: String, st0: PindouUiState): com.brasatro.app.model.BeadPattern {
    // Settings are read from the st0 snapshot, so later state changes don't affect this run.
    return NativeBeadConverter.convert(
        bitmap = bmp,
        repository = paletteRepo,
        patternName = title,
        convertMode = st0.convertMode,
        targetWidth = st0.targetWidth,
        targetHeight = st0.targetHeight,
        maxColors = st0.maxColors,
        includeExtended = st0.suppressGreenCast,
        enhanceEyes = st0.smoothEyes,
        fillGaps = st0.addOutline,
        cutoutTrimCanvas = st0.stripSecondaryBg,
        convertStyle = st0.convertStyle,
        cartoonDitherMode = st0.ditherAtkinson,
        brand = st0.brand,
    )
}
