/*
 * Immutable data class that groups the grid measurements, two float scores and a boolean verdict;
 * equality compares all nine fields.
 */
package com.brasatro.app.engine.recognizer

data class PixelGridDetection(
    val gw: Int,
    val gh: Int,
    val pitchX: Float,
    val pitchY: Float,
    val phaseX: Float,
    val phaseY: Float,
    val edgeScore: Float,
    val medianIntraStd: Float,
    val isPixelArt: Boolean,
)
