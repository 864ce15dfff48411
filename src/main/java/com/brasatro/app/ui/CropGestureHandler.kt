/*
 * Turns single-finger drags into edits of a crop frame drawn over a bitmap that can be zoomed and
 * panned. When a gesture starts, the handler checks the touch against the four frame corners and
 * the frame interior. It then passes each later movement of that finger to applyDrag, which pans
 * the image, moves the frame, or resizes it. The frame edges, zoom, pan, view size and aspect
 * ratio live in Compose state shared with the caller, so each write here is visible to whatever
 * reads that state.
 */
package com.brasatro.app.ui

import android.graphics.Bitmap
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.unit.IntSize
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/** Partie du cadre ou de l'image saisie par le doigt. */
private enum class CropDragMode { TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT, MOVE, PAN }

/**
 * hitRadiusPx is half the side of the square touch zone around each corner, padPx is the margin
 * kept from the view edges, and minCropFloorPx is the smallest width and height a corner drag can
 * leave.
 */
internal class CropGestureHandler(
    private val hitRadiusPx: Float,
    private val padPx: Float,
    private val minCropFloorPx: Float,
    private val cropL: MutableFloatState,
    private val cropT: MutableFloatState,
    private val cropR: MutableFloatState,
    private val cropB: MutableFloatState,
    private val zoom: MutableFloatState,
    private val panX: MutableFloatState,
    private val panY: MutableFloatState,
    private val workingBmp: Bitmap,
    private val viewSize: MutableState<IntSize>,
    private val aspectRatio: MutableState<Float?>,
    private val currentBmp: State<Bitmap?>,
    private val baseScale: State<Float>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        awaitEachGesture {
            // With requireUnconsumed set to false, a press already consumed by another handler
            // still starts a crop gesture.
            val down = awaitFirstDown(requireUnconsumed = false)
            // The bitmap and frame edges are read once per gesture, so the drag mode stays fixed
            // until the finger lifts.
            val bmp = currentBmp.value ?: workingBmp
            val l = cropL.floatValue
            val t = cropT.floatValue
            val r = cropR.floatValue
            val b = cropB.floatValue
            val x = down.position.x
            val y = down.position.y

            fun near(px: Float, py: Float) = abs(x - px) <= hitRadiusPx && abs(y - py) <= hitRadiusPx

            // Corners are tested in this order, so overlapping zones on a frame narrower than
            // twice hitRadiusPx go to the earlier corner: a touch near both top corners picks
            // TOP_LEFT.
            val mode = when {
                near(l, t) -> CropDragMode.TOP_LEFT
                near(r, t) -> CropDragMode.TOP_RIGHT
                near(l, b) -> CropDragMode.BOTTOM_LEFT
                near(r, b) -> CropDragMode.BOTTOM_RIGHT
                x in l..r && y in t..b -> CropDragMode.MOVE
                else -> CropDragMode.PAN
            }

            while (true) {
                val event = awaitPointerEvent()
                // Only the first finger is followed. The loop ends when that finger lifts or
                // disappears from the event, and other fingers are ignored.
                val change = event.changes.firstOrNull { it.id == down.id } ?: break
                if (!change.pressed) break
                val delta = change.positionChange()
                if (delta != Offset.Zero) {
                    applyDrag(mode, delta.x, delta.y, bmp)
                    change.consume()
                }
            }
        }
    }

    /** Déplace un coin, le cadre entier ou l'image, en restant dans l'image visible et la marge. */
    private fun applyDrag(mode: CropDragMode, dx: Float, dy: Float, bmp: Bitmap) {
        // Panning is not clamped, so the image can be dragged partly or fully out of view.
        if (mode == CropDragMode.PAN) {
            panX.floatValue += dx
            panY.floatValue += dy
            return
        }
        val viewW = viewSize.value.width.toFloat()
        val viewH = viewSize.value.height.toFloat()
        // Frame drags do nothing until the view has a measured size.
        if (viewW <= 0f || viewH <= 0f) return

        // Example: view 1000x800, bitmap 2000x1000, baseScale 0.4, zoom 1 and no pan give an
        // 800x400 image at (100, 200). With padPx 16, the frame may then span x 100..900 and y
        // 200..600.
        val scale = baseScale.value * zoom.floatValue
        val imgW = bmp.width * scale
        val imgH = bmp.height * scale
        val imgL = (viewW - imgW) / 2f + panX.floatValue
        val imgT = (viewH - imgH) / 2f + panY.floatValue
        val minX = max(padPx, imgL)
        val minY = max(padPx, imgT)
        val maxX = min(viewW - padPx, imgL + imgW)
        val maxY = min(viewH - padPx, imgT + imgH)

        var l = cropL.floatValue
        var t = cropT.floatValue
        var r = cropR.floatValue
        var b = cropB.floatValue

        when (mode) {
            CropDragMode.MOVE -> {
                val w = r - l
                val h = b - t
                // max is applied after min, so a frame wider than the allowed span is pinned to
                // minX rather than maxX - w.
                l = max(minX, min(l + dx, maxX - w))
                t = max(minY, min(t + dy, maxY - h))
                r = l + w
                b = t + h
            }
            CropDragMode.TOP_LEFT -> {
                // The minimum size is applied last, so it wins over the bounds: with r=120,
                // minX=100 and a floor of 48, l ends at or below 72.
                l = min(max(l + dx, minX), r - minCropFloorPx)
                t = min(max(t + dy, minY), b - minCropFloorPx)
            }
            CropDragMode.TOP_RIGHT -> {
                r = max(min(r + dx, maxX), l + minCropFloorPx)
                t = min(max(t + dy, minY), b - minCropFloorPx)
            }
            CropDragMode.BOTTOM_LEFT -> {
                l = min(max(l + dx, minX), r - minCropFloorPx)
                b = max(min(b + dy, maxY), t + minCropFloorPx)
            }
            CropDragMode.BOTTOM_RIGHT -> {
                r = max(min(r + dx, maxX), l + minCropFloorPx)
                b = max(min(b + dy, maxY), t + minCropFloorPx)
            }
            CropDragMode.PAN -> Unit
        }

        // Rapport imposé : la hauteur suit la largeur
        val ratio = aspectRatio.value
        // MOVE keeps the size, so it is skipped here. Otherwise the height follows the width, and
        // the edge opposite the dragged corner stays fixed. maxH is the room between that fixed
        // edge and the bound.
        if (ratio != null && ratio > 0f && mode != CropDragMode.MOVE) {
            val topCorner = mode == CropDragMode.TOP_LEFT || mode == CropDragMode.TOP_RIGHT
            val maxH = if (topCorner) b - minY else maxY - t
            var h = (r - l) / ratio
            if (h > maxH) {
                // Not enough room for the height: the width shrinks to keep the ratio.
                h = maxH
                // Example: ratio 1.5 with l=100, r=400 gives h=200. If maxH is 150, then h becomes
                // 150 and the width becomes 225, so BOTTOM_RIGHT sets r=325. Left corners move l
                // instead, which keeps the right edge fixed.
                if (mode == CropDragMode.TOP_LEFT || mode == CropDragMode.BOTTOM_LEFT) l = r - h * ratio else r = l + h * ratio
            }
            when (mode) {
                CropDragMode.TOP_LEFT, CropDragMode.TOP_RIGHT -> t = b - h
                else -> b = t + h
            }
        }

        // All four edges are written back even when a clamp left them unchanged.
        cropL.floatValue = l
        cropT.floatValue = t
        cropR.floatValue = r
        cropB.floatValue = b
    }
}
