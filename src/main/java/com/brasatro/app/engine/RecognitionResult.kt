/*
 * Immutable value carrying a recognized bead pattern, its detected source details and pitch, a
 * suggested photo slot and a default completion flag.
 */
package com.brasatro.app.engine

import com.brasatro.app.model.BeadPattern
import com.brasatro.app.model.PhotoSlot

data class RecognitionResult(
    val pattern: BeadPattern,
    val detectedType: DetectedSourceType,
    val confidenceLabel: String,
    val hasCellTextCodes: Boolean,
    val detectedPitchPx: Float,
    val suggestedSlot: PhotoSlot,
    val markCompletedByDefault: Boolean
)
