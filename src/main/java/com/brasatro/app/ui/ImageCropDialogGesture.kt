/*
 * Handles one touch gesture over a crop overlay, from the first press until every pointer has
 * lifted. On the press it hit-tests the crop rectangle's corners, then its edges, then its
 * interior, to choose what the drag will change. After that it loops over pointer events.
 * Two-finger events pinch-zoom and pan through applyZoomAnchored, which then shrinks the crop to
 * fit and re-clamps the pan. One-finger moves resize the crop, move it or pan the image, held
 * inside the part of the padded view that the image covers. All state lives in the passed Compose
 * holders: crop edges in view pixels, a zoom multiplier over the fit scale from baseScaleOf, and
 * pan offsets from the centred position that imageBounds turns into the drawn rectangle.
 */
package com.brasatro.app.ui

import android.graphics.Bitmap
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.unit.IntSize
import kotlin.math.abs
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min

/**
 * Suspends until the gesture ends and changes the passed states in place, so it returns nothing.
 * The two-finger path reads workingBmp and aspectRatio, while the one-finger path reads currentBmp
 * and currentRatio.
 */
suspend fun AwaitPointerEventScope.cropGesture(
    hitRadiusPx: Float, padPx: Float, minCropFloorPx: Float,
    cropL: MutableFloatState, cropT: MutableFloatState,
    cropR: MutableFloatState, cropB: MutableFloatState,
    zoom: MutableFloatState, panX: MutableFloatState,
    panY: MutableFloatState,
    workingBmp: Bitmap, viewSize: MutableState<IntSize>,
    aspectRatio: MutableState<Float?>,
    currentBmp: State<Bitmap>,
    currentRatio: State<Float?>,
) {
        // With requireUnconsumed = false, a press that another handler has already consumed still
        // starts this gesture.
        val down = awaitFirstDown(requireUnconsumed = false)
        val downPos = down.position
        val downX = downPos.x; val downY = downPos.y
        val distTL = hypot(downX - cropL.floatValue, downY - cropT.floatValue)
        val distTR = hypot(downX - cropR.floatValue, downY - cropT.floatValue)
        val distBL = hypot(downX - cropL.floatValue, downY - cropB.floatValue)
        val distBR = hypot(downX - cropR.floatValue, downY - cropB.floatValue)
        val minDist = min(min(distTL, distTR), min(distBL, distBR))
        // Corners win over edges; a touch inside the box pans the image when zoomed in, else moves the box.
        var target = if (minDist <= hitRadiusPx) {
            // The when compares by equality, so a tie between corners goes to the first one
            // listed: top-left, then top-right, then bottom-left.
            when (minDist) {
                distTL -> CropDragTarget.TOP_LEFT
                distTR -> CropDragTarget.TOP_RIGHT
                distBL -> CropDragTarget.BOTTOM_LEFT
                else -> CropDragTarget.BOTTOM_RIGHT
            }
        } else {
            // Each edge band reaches hitRadiusPx either side of the edge line and runs hitRadiusPx
            // past both corners. Left is tested before right and top before bottom, so in a very
            // thin box the left or top edge wins.
            val onLeft = abs(downX - cropL.floatValue) <= hitRadiusPx &&
                downY >= cropT.floatValue - hitRadiusPx && downY <= cropB.floatValue + hitRadiusPx
            val onRight = abs(downX - cropR.floatValue) <= hitRadiusPx &&
                downY >= cropT.floatValue - hitRadiusPx && downY <= cropB.floatValue + hitRadiusPx
            val onTop = abs(downY - cropT.floatValue) <= hitRadiusPx &&
                downX >= cropL.floatValue - hitRadiusPx && downX <= cropR.floatValue + hitRadiusPx
            val onBottom = abs(downY - cropB.floatValue) <= hitRadiusPx &&
                downX >= cropL.floatValue - hitRadiusPx && downX <= cropR.floatValue + hitRadiusPx
            when {
                onLeft -> CropDragTarget.LEFT
                onRight -> CropDragTarget.RIGHT
                onTop -> CropDragTarget.TOP
                onBottom -> CropDragTarget.BOTTOM
                // Inside the box, a zoom above 1.03 pans the image instead of moving the box, so a
                // zoom just above 1 still counts as unzoomed. A touch outside the box and outside
                // every band always pans.
                downX >= cropL.floatValue && downX <= cropR.floatValue &&
                downY >= cropT.floatValue && downY <= cropB.floatValue
                    -> if (zoom.floatValue > 1.03f) CropDragTarget.PAN_IMAGE else CropDragTarget.MOVE_BOX
                else             -> CropDragTarget.PAN_IMAGE
            }
        }
        // The loop ends only when an event arrives with no pressed pointers left.
        do {
            val ev = awaitPointerEvent()
            val ptrs = ev.changes.filter { it.pressed }
            if (ptrs.isEmpty()) break
            // Only the first two pressed pointers shape the pinch, and any further fingers are
            // ignored.
            if (ptrs.size >= 2) {
                val pointer0 = ptrs[0]; val pointer1 = ptrs[1]
                val pp0 = pointer0.previousPosition; val cp0 = pointer0.position
                val pp1 = pointer1.previousPosition; val cp1 = pointer1.position
                val oldDist = hypot(pp0.x - pp1.x, pp0.y - pp1.y)
                val newDist = hypot(cp0.x - cp1.x, cp0.y - cp1.y)
                val oldMidX = (pp0.x + pp1.x) * 0.5f
                val oldMidY = (pp0.y + pp1.y) * 0.5f
                val newMidX = (cp0.x + cp1.x) * 0.5f
                val newMidY = (cp0.y + cp1.y) * 0.5f
                // When the fingers were 6 px apart or less, the ratio stays 1 so that dividing by
                // a tiny distance cannot make a huge jump. For example, oldDist 100 and newDist
                // 110 give a pinch of 1.1, so a zoom of 2 asks for 2.2.
                val pinch = if (oldDist > 6f) newDist / oldDist else 1f
                // The pan first follows the midpoint's movement, and then the zoom is anchored on
                // the new midpoint.
                panX.floatValue += newMidX - oldMidX
                panY.floatValue += newMidY - oldMidY
                applyZoomAnchored(workingBmp, padPx, viewSize, zoom, panX, panY, cropR, cropL, cropB, cropT, aspectRatio,
                    zoom.floatValue * pinch, newMidX, newMidY)
                // Only changes that actually moved are consumed.
                for (change in ptrs) {
                    if (change.positionChange() != Offset.Zero) change.consume()
                }
                // After any pinch the target stays PAN_IMAGE, so when one finger lifts, the
                // remaining finger pans instead of resuming a resize.
                target = CropDragTarget.PAN_IMAGE
                continue
            }
            val first = ptrs.first()
            val cp = first.position; val pp = first.previousPosition
            val dx = cp.x - pp.x; val dy = cp.y - pp.y
            // Moves of 0.01 px or less on both axes are ignored and are not consumed.
            if (abs(dx) > 0.01f || abs(dy) > 0.01f) {
                val bitmap = currentBmp.value
                val bounds = imageBounds(padPx, bitmap, viewSize.value, zoom.floatValue, panX.floatValue, panY.floatValue)
                // The fit rectangle is the overlap of the padded view and the drawn image, and
                // each branch below keeps the crop edges inside it.
                val fitLeft = max(padPx, bounds[0]); val fitTop = max(padPx, bounds[1])
                val fitRight = min(viewSize.value.width - padPx, bounds[2]); val fitBottom = min(viewSize.value.height - padPx, bounds[3])
                // The minimum crop side is the smaller of the floor and half the fit's shorter
                // side, so a small visible image can still be cropped. For example, a floor of 96
                // and a fit of 120x300 give min(96, 60) = 60.
                val effMinCrop = min(minCropFloorPx, min(fitRight - fitLeft, fitBottom - fitTop) * 0.5f)
                val lockedRatio = currentRatio.value
                when (target) {
                    CropDragTarget.MOVE_BOX -> {
                        val bw = cropR.floatValue - cropL.floatValue; val bh = cropB.floatValue - cropT.floatValue
                        // The box keeps its size. The max() keeps the coerceIn range valid when
                        // the box is wider than the fit, since coerceIn throws when its minimum is
                        // above its maximum.
                        val nl = (cropL.floatValue + dx).coerceIn(fitLeft, max(fitLeft, fitRight - bw))
                        val nt = (cropT.floatValue + dy).coerceIn(fitTop, max(fitTop, fitBottom - bh))
                        cropL.floatValue = nl; cropT.floatValue = nt; cropR.floatValue = nl + bw; cropB.floatValue = nt + bh
                    }
                    CropDragTarget.PAN_IMAGE -> {
                        panX.floatValue += dx; panY.floatValue += dy
                        // Panning is applied first, and the clamp then pulls it back so the image
                        // still covers the crop.
                        clampPanToCrop(cropR, cropL, cropB, cropT, padPx, panX, panY, bitmap, viewSize.value, zoom.floatValue)
                    }
                    CropDragTarget.TOP_LEFT -> {
                        // Each moving edge is clamped to the fit and kept effMinCrop away from the
                        // opposite edge, which stays fixed.
                        var nl = (cropL.floatValue + dx).coerceIn(fitLeft, cropR.floatValue - effMinCrop)
                        var nt = (cropT.floatValue + dy).coerceIn(fitTop, cropB.floatValue - effMinCrop)
                        // With a locked ratio, the new width decides the height and the vertical
                        // drag nt is discarded. For example, ratio 1.5, cropR 400 and nl 100 give
                        // a width of 300 and a height of 200, so top = cropB - 200. If that top
                        // would pass fitTop, it is pinned and the width is recomputed from the
                        // height available. If either side would fall below the minimum, the whole
                        // corner keeps its previous position for this event.
                        if (lockedRatio != null) {
                            val hFromW = (cropR.floatValue - nl) / lockedRatio
                            var top = cropB.floatValue - hFromW
                            if (top < fitTop) { top = fitTop; nl = cropR.floatValue - lockedRatio * (cropB.floatValue - fitTop) }
                            if (cropB.floatValue - top < effMinCrop || cropR.floatValue - nl < effMinCrop) { nl = cropL.floatValue; nt = cropT.floatValue } else nt = top
                        }
                        cropL.floatValue = nl; cropT.floatValue = nt
                    }
                    CropDragTarget.TOP_RIGHT -> {
                        // Mirrors the top-left case with the bottom-left corner fixed, so the new
                        // right edge decides the height.
                        var nr = (cropR.floatValue + dx).coerceIn(cropL.floatValue + effMinCrop, fitRight)
                        var nt = (cropT.floatValue + dy).coerceIn(fitTop, cropB.floatValue - effMinCrop)
                        if (lockedRatio != null) {
                            val hFromW = (nr - cropL.floatValue) / lockedRatio
                            var top = cropB.floatValue - hFromW
                            if (top < fitTop) { top = fitTop; nr = cropL.floatValue + lockedRatio * (cropB.floatValue - fitTop) }
                            if (cropB.floatValue - top < effMinCrop || nr - cropL.floatValue < effMinCrop) { nr = cropR.floatValue; nt = cropT.floatValue } else nt = top
                        }
                        cropR.floatValue = nr; cropT.floatValue = nt
                    }
                    CropDragTarget.BOTTOM_LEFT -> {
                        // Mirrors the top-left case with the top-right corner fixed, so the bottom
                        // is derived from the new width and pinned at fitBottom.
                        var nl = (cropL.floatValue + dx).coerceIn(fitLeft, cropR.floatValue - effMinCrop)
                        var nb = (cropB.floatValue + dy).coerceIn(cropT.floatValue + effMinCrop, fitBottom)
                        if (lockedRatio != null) {
                            val hFromW = (cropR.floatValue - nl) / lockedRatio
                            var bottom = cropT.floatValue + hFromW
                            if (bottom > fitBottom) { bottom = fitBottom; nl = cropR.floatValue - lockedRatio * (fitBottom - cropT.floatValue) }
                            if (bottom - cropT.floatValue < effMinCrop || cropR.floatValue - nl < effMinCrop) { nl = cropL.floatValue; nb = cropB.floatValue } else nb = bottom
                        }
                        cropL.floatValue = nl; cropB.floatValue = nb
                    }
                    CropDragTarget.BOTTOM_RIGHT -> {
                        // Mirrors the top-left case with the top-left corner fixed, so both the
                        // right and bottom edges grow from it.
                        var nr = (cropR.floatValue + dx).coerceIn(cropL.floatValue + effMinCrop, fitRight)
                        var nb = (cropB.floatValue + dy).coerceIn(cropT.floatValue + effMinCrop, fitBottom)
                        if (lockedRatio != null) {
                            val hFromW = (nr - cropL.floatValue) / lockedRatio
                            var bottom = cropT.floatValue + hFromW
                            if (bottom > fitBottom) { bottom = fitBottom; nr = cropL.floatValue + lockedRatio * (fitBottom - cropT.floatValue) }
                            if (bottom - cropT.floatValue < effMinCrop || nr - cropL.floatValue < effMinCrop) { nr = cropR.floatValue; nb = cropB.floatValue } else nb = bottom
                        }
                        cropR.floatValue = nr; cropB.floatValue = nb
                    }
                    CropDragTarget.LEFT -> {
                        // With a locked ratio, the height is recomputed from the new width and
                        // centred on the current vertical centre. For example, ratio 2 and width
                        // 300 give a height of 150, which spans 175 to 325 around a centre of 250.
                        // The change applies only if it fits vertically and meets the minimum;
                        // otherwise this event leaves the box unchanged.
                        val nl = (cropL.floatValue + dx).coerceIn(fitLeft, cropR.floatValue - effMinCrop)
                        val ar = lockedRatio
                        if (ar == null) cropL.floatValue = nl
                        else {
                            val w = cropR.floatValue - nl; val h = w / ar; val cy = (cropT.floatValue + cropB.floatValue) * 0.5f
                            val nt = cy - h * 0.5f; val nb = cy + h * 0.5f
                            if (nt >= fitTop && nb <= fitBottom && h >= effMinCrop) { cropL.floatValue = nl; cropT.floatValue = nt; cropB.floatValue = nb }
                        }
                    }
                    CropDragTarget.RIGHT -> {
                        // Same rule as the left edge, with the left edge fixed.
                        val nr = (cropR.floatValue + dx).coerceIn(cropL.floatValue + effMinCrop, fitRight)
                        val ar = lockedRatio
                        if (ar == null) cropR.floatValue = nr
                        else {
                            val w = nr - cropL.floatValue; val h = w / ar; val cy = (cropT.floatValue + cropB.floatValue) * 0.5f
                            val nt = cy - h * 0.5f; val nb = cy + h * 0.5f
                            if (nt >= fitTop && nb <= fitBottom && h >= effMinCrop) { cropR.floatValue = nr; cropT.floatValue = nt; cropB.floatValue = nb }
                        }
                    }
                    CropDragTarget.TOP -> {
                        // With a locked ratio, the width follows the new height and is centred
                        // horizontally. The change is dropped if it would leave the fit or fall
                        // below the minimum width.
                        val nt = (cropT.floatValue + dy).coerceIn(fitTop, cropB.floatValue - effMinCrop)
                        val ar = lockedRatio
                        if (ar == null) cropT.floatValue = nt
                        else {
                            val h = cropB.floatValue - nt; val w = h * ar; val cx = (cropL.floatValue + cropR.floatValue) * 0.5f
                            val nl = cx - w * 0.5f; val nr = cx + w * 0.5f
                            if (nl >= fitLeft && nr <= fitRight && w >= effMinCrop) { cropT.floatValue = nt; cropL.floatValue = nl; cropR.floatValue = nr }
                        }
                    }
                    CropDragTarget.BOTTOM -> {
                        // Same rule as the top edge, with the top edge fixed.
                        val nb = (cropB.floatValue + dy).coerceIn(cropT.floatValue + effMinCrop, fitBottom)
                        val ar = lockedRatio
                        if (ar == null) cropB.floatValue = nb
                        else {
                            val h = nb - cropT.floatValue; val w = h * ar; val cx = (cropL.floatValue + cropR.floatValue) * 0.5f
                            val nl = cx - w * 0.5f; val nr = cx + w * 0.5f
                            if (nl >= fitLeft && nr <= fitRight && w >= effMinCrop) { cropB.floatValue = nb; cropL.floatValue = nl; cropR.floatValue = nr }
                        }
                    }
                    // NONE changes nothing, but the move is still consumed below.
                    CropDragTarget.NONE -> Unit
                }
                // Only the first pointer's change is consumed.
                first.consume()
            }
        } while (true)
}

// Scale that fits the bitmap into the view, leaving padPx on each side.
private fun baseScaleOf(padPx: Float, bmp: Bitmap, size: IntSize): Float {
    // A view that has not been measured yet gets a scale of 1.
    if (size.width <= 0 || size.height <= 0) return 1f
    // The available area never falls below 16 px, even when the padding is larger than the view.
    val availableWidth = max(16f, size.width - padPx * 2f)
    val availableHeight = max(16f, size.height - padPx * 2f)
    // The smaller ratio wins, so the whole bitmap fits. For example, a 1080x1920 view with 24 px
    // padding leaves 1032x1872, and a 4000x3000 bitmap then gives min(0.258, 0.624) = 0.258.
    return min(availableWidth / bmp.width.coerceAtLeast(1), availableHeight / bmp.height.coerceAtLeast(1))
}

/** Returns left, top, right, bottom of the drawn image and the display scale. */
private fun imageBounds(padPx: Float, bmp: Bitmap, size: IntSize, atZoom: Float, atPanX: Float, atPanY: Float): FloatArray {
    val scale = baseScaleOf(padPx, bmp, size) * atZoom
    val drawWidth = bmp.width * scale
    val drawHeight = bmp.height * scale
    // The image is centred in the view and then shifted by the pan.
    val baseLeft = (size.width - drawWidth) * 0.5f + atPanX
    val baseTop = (size.height - drawHeight) * 0.5f + atPanY
    return floatArrayOf(baseLeft, baseTop, baseLeft + drawWidth, baseTop + drawHeight, scale)
}

// Keeps the image covering the crop rectangle; centres it when it is smaller than the crop.
private fun clampPanToCrop(
    cropR: MutableFloatState, cropL: MutableFloatState, cropB: MutableFloatState, cropT: MutableFloatState,
    padPx: Float, panX: MutableFloatState, panY: MutableFloatState, bmp: Bitmap, size: IntSize, atZoom: Float,
) {
    if (size.width <= 0 || size.height <= 0) return
    // A degenerate crop gives no valid pan range, so the pan is left unchanged.
    if (cropR.floatValue <= cropL.floatValue || cropB.floatValue <= cropT.floatValue) return
    // The bounds are taken at zero pan, so the limits below are pan values. For example, an image
    // spanning 0 to 1000 and a crop spanning 200 to 600 allow a pan from -400 to 200.
    val bounds = imageBounds(padPx, bmp, size, atZoom, 0f, 0f)
    val minPanX = cropR.floatValue - bounds[2]
    val maxPanX = cropL.floatValue - bounds[0]
    val minPanY = cropB.floatValue - bounds[3]
    val maxPanY = cropT.floatValue - bounds[1]
    // When the image is narrower than the crop, minPanX exceeds maxPanX and the pan is set to
    // their midpoint, which centres the image on the crop.
    panX.floatValue = if (minPanX <= maxPanX) panX.floatValue.coerceIn(minPanX, maxPanX) else (minPanX + maxPanX) * 0.5f
    panY.floatValue = if (minPanY <= maxPanY) panY.floatValue.coerceIn(minPanY, maxPanY) else (minPanY + maxPanY) * 0.5f
}

// Zooms around the anchor point, then shrinks the crop to fit the visible image.
private fun applyZoomAnchored(
    workingBmp: Bitmap, padPx: Float, viewSize: MutableState<IntSize>,
    zoom: MutableFloatState, panX: MutableFloatState, panY: MutableFloatState,
    cropR: MutableFloatState, cropL: MutableFloatState, cropB: MutableFloatState, cropT: MutableFloatState,
    aspectRatio: MutableState<Float?>, targetZoom: Float, anchorX: Float, anchorY: Float,
) {
    val size = viewSize.value
    if (size.width <= 0 || size.height <= 0) return
    val base = baseScaleOf(padPx, workingBmp, size)
    // The zoom is always clamped to the range 1 to 6.
    val nextZoom = targetZoom.coerceIn(1f, 6f)
    val previousScale = zoom.floatValue * base
    val nextScale = base * nextZoom
    // These are the image's top-left corner before the zoom changes, needed to find which bitmap
    // point lies under the anchor.
    val previousLeft = (size.width - workingBmp.width * previousScale) * 0.5f + panX.floatValue
    val previousTop = (size.height - workingBmp.height * previousScale) * 0.5f + panY.floatValue
    zoom.floatValue = nextZoom
    // Keeps the image point under the anchor fixed on screen.
    panX.floatValue = anchorX - (anchorX - previousLeft) / previousScale * nextScale - (size.width - workingBmp.width * nextScale) * 0.5f
    panY.floatValue = anchorY - (anchorY - previousTop) / previousScale * nextScale - (size.height - workingBmp.height * nextScale) * 0.5f
    val bounds = imageBounds(padPx, workingBmp, size, nextZoom, panX.floatValue, panY.floatValue)
    val fitLeft = max(padPx, bounds[0])
    val fitTop = max(padPx, bounds[1])
    val fitRight = min(size.width - padPx, bounds[2])
    val fitBottom = min(size.height - padPx, bounds[3])
    // The width and height limits never drop below 32 px, even when little of the image is
    // visible.
    val maxWidth = max(32f, fitRight - fitLeft)
    val maxHeight = max(32f, fitBottom - fitTop)
    // A degenerate crop is not resized, but the pan is still clamped below.
    if (cropR.floatValue > cropL.floatValue && cropB.floatValue > cropT.floatValue) {
        var width = min(cropR.floatValue - cropL.floatValue, maxWidth)
        var height = min(cropB.floatValue - cropT.floatValue, maxHeight)
        val ratio = aspectRatio.value
        if (ratio != null) {
            // The ratio is enforced by shrinking the longer side. For example, ratio 1 turns
            // 300x200 into 200x200.
            if (width / height > ratio) width = ratio * height else height = width / ratio
            // If the width limit was exceeded, it caps the width and the height is recomputed from
            // it.
            if (width > maxWidth) { width = maxWidth; height = maxWidth / ratio }
            if (height > maxHeight) { height = maxHeight; width = ratio * maxHeight }
        }
        // The crop keeps its top-left where possible and is pushed inside the fit if the zoom
        // moved the image away.
        val left = cropL.floatValue.coerceIn(fitLeft, max(fitLeft, fitRight - width))
        val top = cropT.floatValue.coerceIn(fitTop, max(fitTop, fitBottom - height))
        cropL.floatValue = left; cropT.floatValue = top; cropR.floatValue = left + width; cropB.floatValue = top + height
    }
    // This runs last because the crop may have just changed, and the pan must then keep the image
    // covering the new crop.
    clampPanToCrop(cropR, cropL, cropB, cropT, padPx, panX, panY, workingBmp, size, nextZoom)
}
