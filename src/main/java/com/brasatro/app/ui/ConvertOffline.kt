package com.brasatro.app.ui

import android.graphics.Bitmap
import com.brasatro.app.engine.NativeBeadConverter

/**
 * Not suspend: conversion runs on the calling thread, so callers choose the dispatcher.
 */
internal fun PindouViewModel.convertOffline(bmp: Bitmap, title: String, st0: PindouUiState): com.brasatro.app.engine.ConversionResult {
    // Settings are read from the st0 snapshot, so later state changes don't affect this run.
    return NativeBeadConverter.convert(
        bitmap = bmp,
        palette = paletteRepo,
        title = title,
        mode = st0.convertMode,
        targetWidth = st0.targetWidth,
        targetHeight = st0.targetHeight,
        maxColors = st0.maxColors,
        suppressGreenCast = st0.suppressGreenCast,
        smoothEyes = st0.smoothEyes,
        addOutline = st0.addOutline,
        stripSecondaryBg = st0.stripSecondaryBg,
        convertStyle = st0.convertStyle,
        ditherAtkinson = st0.ditherAtkinson,
        brandFilter = st0.brand,
    )
}
