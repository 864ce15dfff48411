/*
 * Shows a full-screen dialog where the user rotates, zooms, pans and crops a bitmap, then hands
 * the cropped result to onApply. All geometry is kept in view pixels: zoom and pan place the
 * rotated working bitmap inside the view, and cropL, cropT, cropR and cropB hold the crop
 * rectangle in the same coordinates. Gestures and buttons change this shared state through local
 * helpers. These helpers keep the crop on the visible image and keep the image covering the crop.
 * A LaunchedEffect fits the first crop once per bitmap and view size, and applyCrop maps the
 * rectangle back to source pixels by its fractional position within the drawn image.
 */
package com.brasatro.app.ui

import android.graphics.Bitmap
import android.graphics.Matrix
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculateCentroid
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.brasatro.app.ui.theme.SageCompletion
import com.brasatro.app.ui.theme.TerracottaAccent
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * A small tappable label used for every control in the bottom panel; when selected it switches to
 * the accent fill and border, white text and a semibold weight.
 */
@Composable
private fun CropControlPill(label: String, selected: Boolean = false, onClick: () -> Unit) {
  Surface(
    onClick = onClick,
    shape = RoundedCornerShape(8.dp),
    color = if (selected) TerracottaAccent else Color(0xFF2D2A26),
    border = BorderStroke(1.dp, if (selected) TerracottaAccent else Color(0xFF44403B)),
  ) {
    Text(
      text = label,
      modifier = Modifier.padding(horizontal = 10.dp, vertical = 5.dp),
      color = if (selected) Color.White else Color(0xFFE6DFD8),
      fontSize = 11.5.sp,
      fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Medium,
    )
  }
}

/**
 * The passed bitmap is only read: rotation and cropping each produce a new bitmap through
 * createBitmap. The close icon and outside dismissal go to onDismissRequest, the cancel button
 * goes to onCancel, and confirming goes to onApply.
 */
@Composable
fun ImageCropDialog(
  bitmap: Bitmap,
  title: String = "\u653e\u5927\u6846\u9009\u533a\u57df",
  onApply: (Bitmap) -> Unit,
  onCancel: () -> Unit,
  onDismissRequest: () -> Unit,
) {
  // Keyed on bitmap, so passing a different source bitmap resets the rotation and aspect ratio.
  var rotationDeg by remember(bitmap) { mutableIntStateOf(0) }
  var aspectRatio by remember(bitmap) { mutableStateOf(CropAspectRatio.FREE) }

  // The rotation is applied to the untouched source each time rather than accumulated, so the
  // working bitmap is always the source turned by the current total angle. At 90 or 270 degrees
  // its width and height swap.
  val workingBmp = remember(bitmap, rotationDeg) {
    if (rotationDeg != 0) {
      // The final true argument of createBitmap asks for filtered sampling while rotating.
      val matrix = Matrix().apply { postRotate(rotationDeg.toFloat()) }
      Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    } else {
      bitmap
    }
  }
  // The Compose wrapper is cached per working bitmap so the Canvas does not wrap it again on every
  // frame.
  val imageBitmap = remember(workingBmp) { workingBmp.asImageBitmap() }

  val density = LocalDensity.current
  // padPx is the margin the crop keeps from the view edges, handleTouchPx is how far from an edge
  // a touch still grabs it, and minCropPx is the smallest side an edge drag may leave.
  val padPx = with(density) { 20.dp.toPx() }
  val handleTouchPx = with(density) { 32.dp.toPx() }
  val minCropPx = with(density) { 64.dp.toPx() }

  // viewSize is not keyed, so it survives rotation. The zoom, pan and crop values below are keyed
  // on workingBmp, so a rotation resets them to 1 and zeros until the LaunchedEffect refits the
  // crop.
  var viewSize by remember { mutableStateOf(IntSize.Zero) }
  var zoom by remember(workingBmp) { mutableFloatStateOf(1f) }
  var panX by remember(workingBmp) { mutableFloatStateOf(0f) }
  var panY by remember(workingBmp) { mutableFloatStateOf(0f) }
  var cropL by remember(workingBmp) { mutableFloatStateOf(0f) }
  var cropT by remember(workingBmp) { mutableFloatStateOf(0f) }
  var cropR by remember(workingBmp) { mutableFloatStateOf(0f) }
  var cropB by remember(workingBmp) { mutableFloatStateOf(0f) }
  // Holds the bitmap and view size for which the crop was last fitted, so the effect fits once per
  // pair and does not overwrite the user's crop.
  var initializedForKey by remember { mutableStateOf<Pair<Bitmap, IntSize>?>(null) }

  // Scale that fits the bitmap into the view, leaving padPx on each side.
  fun baseScaleOf(bmp: Bitmap, size: IntSize): Float {
    // Worked example: a 1080×1920 view with padPx 55 leaves 970×1810. For a 4000×3000 bitmap that
    // gives min(970/4000, 1810/3000) = min(0.2425, 0.603) = 0.2425. Before layout the size is zero
    // and the scale falls back to 1.
    if (size.width > 0 && size.height > 0) {
      val padding = padPx * 2f
      val availableWidth = max(16f, size.width - padding)
      val availableHeight = max(16f, size.height - padding)
      return min(availableWidth / bmp.width.coerceAtLeast(1), availableHeight / bmp.height.coerceAtLeast(1))
    }
    return 1f
  }

  // The on-screen pixels per source pixel. zoom stays between 1 and 6 whenever it is changed
  // through applyZoomAnchored.
  fun dispScaleOf(bmp: Bitmap, size: IntSize, atZoom: Float): Float = baseScaleOf(bmp, size) * atZoom

  /** Returns left, top, right, bottom of the drawn image and the display scale. */
  fun imageBounds(bmp: Bitmap, size: IntSize, atZoom: Float, atPanX: Float, atPanY: Float): FloatArray {
    // The image is centred in the view and then shifted by pan. Continuing the example at zoom 1
    // with no pan, it is drawn at 970×727.5 with left (1080 − 970)/2 = 55 and top (1920 − 727.5)/2
    // = 596.25; index 4 carries the scale.
    val scale = dispScaleOf(bmp, size, atZoom)
    val drawWidth = bmp.width * scale
    val drawHeight = bmp.height * scale
    val baseLeft = (size.width - drawWidth) * 0.5f + atPanX
    val baseTop = (size.height - drawHeight) * 0.5f + atPanY
    return floatArrayOf(baseLeft, baseTop, drawWidth + baseLeft, drawHeight + baseTop, scale)
  }

  // Centres a new crop on the overlap of the drawn image and the padded view. A free crop takes
  // 86% of each side. A fixed ratio takes the largest rectangle of that ratio inside 88% of the
  // overlap. Example: an overlap of 970×727.5 with ratio 1 gives a box of 853.6×640.2, whose own
  // ratio 1.33 exceeds 1, so the crop becomes 640.2×640.2.
  fun fitInitialCrop(bmp: Bitmap, size: IntSize, atZoom: Float, atPanX: Float, atPanY: Float, targetRatio: Float?) {
    // With no layout yet the crop stays at zeros, which the Canvas and applyCrop treat as "no
    // crop".
    if (size.width <= 0 || size.height <= 0) return
    val bounds = imageBounds(bmp, size, atZoom, atPanX, atPanY)
    val fitLeft = max(padPx, bounds[0])
    val fitTop = max(padPx, bounds[1])
    val fitRight = min(size.width - padPx, bounds[2])
    val fitBottom = min(size.height - padPx, bounds[3])
    // The 32 px floor keeps a usable rectangle even when the image barely overlaps the padded
    // view.
    val fitWidth = max(32f, fitRight - fitLeft)
    val fitHeight = max(32f, fitBottom - fitTop)
    val centerX = (fitLeft + fitRight) * 0.5f
    val centerY = (fitTop + fitBottom) * 0.5f
    val (width, height) = if (targetRatio != null) {
      val baseWidth = fitWidth * 0.88f
      val baseHeight = fitHeight * 0.88f
      val ratio = baseWidth / baseHeight
      if (ratio > targetRatio) {
        targetRatio * baseHeight to baseHeight
      } else {
        baseWidth to baseWidth / targetRatio
      }
    } else {
      fitWidth * 0.86f to fitHeight * 0.86f
    }
    val halfWidth = width * 0.5f
    cropL = centerX - halfWidth
    val halfHeight = height * 0.5f
    cropT = centerY - halfHeight
    cropR = centerX + halfWidth
    cropB = centerY + halfHeight
  }

  // Keeps the image covering the crop rectangle; centres it when it is smaller than the crop.
  fun clampPanToCrop(bmp: Bitmap, size: IntSize, atZoom: Float) {
    val vw = size.width
    val vh = size.height
    if (vw <= 0 || vh <= 0) return
    // An empty crop leaves the pan untouched.
    if (cropR <= cropL || cropB <= cropT) return
    val scale = dispScaleOf(bmp, size, atZoom)
    val drawWidth = bmp.width * scale
    val drawHeight = bmp.height * scale
    val baseLeft = (vw - drawWidth) * 0.5f
    val baseTop = (vh - drawHeight) * 0.5f
    // The image's left edge, baseLeft + pan, must not pass cropL, so pan ≤ cropL − baseLeft. Its
    // right edge, baseLeft + pan + drawWidth, must reach cropR, so pan ≥ cropR − baseLeft −
    // drawWidth. The same holds vertically.
    val minPanX = cropR - baseLeft - drawWidth
    val maxPanX = cropL - baseLeft
    val minPanY = cropB - baseTop - drawHeight
    val maxPanY = cropT - baseTop
    // When the image is narrower than the crop the range is empty (min > max). The midpoint then
    // centres the image on the crop.
    panX = if (minPanX <= maxPanX) panX.coerceIn(minPanX, maxPanX) else (minPanX + maxPanX) * 0.5f
    panY = if (minPanY <= maxPanY) panY.coerceIn(minPanY, maxPanY) else (minPanY + maxPanY) * 0.5f
  }

  // Zooms around the anchor point, then shrinks the crop to fit the visible image.
  fun applyZoomAnchored(targetZoom: Float, anchorX: Float, anchorY: Float) {
    // Does nothing before layout because the scales depend on the view size.
    val size = viewSize
    if (size.width <= 0 || size.height <= 0) return
    val base = baseScaleOf(workingBmp, size)
    // Every zoom path goes through here, so the 1 to 6 range holds for pinch, the step buttons and
    // the presets alike.
    val nextZoom = targetZoom.coerceIn(1f, 6f)
    val previousScale = zoom * base
    val nextScale = base * nextZoom
    val previousLeft = (size.width - workingBmp.width * previousScale) * 0.5f + panX
    val previousTop = (size.height - workingBmp.height * previousScale) * 0.5f + panY
    zoom = nextZoom
    // This keeps the bitmap point under the anchor fixed. (anchor − previousLeft)/previousScale is
    // that point's source x, and multiplying by nextScale gives its new offset. Example: anchor
    // 540, previousLeft 55 and scale 0.2425 give source x 2000. At zoom 2 the scale is 0.485, so
    // the new left is 540 − 970 = −430, which equals the centred left, and the pan stays 0.
    panX = anchorX - (anchorX - previousLeft) / previousScale * nextScale - (size.width - workingBmp.width * nextScale) * 0.5f
    panY = anchorY - (anchorY - previousTop) / previousScale * nextScale - (size.height - workingBmp.height * nextScale) * 0.5f
    // After the zoom the visible image may be smaller than the crop (mostly when zooming out), so
    // the crop is shrunk to the new overlap of image and padded view.
    val bounds = imageBounds(workingBmp, size, zoom, panX, panY)
    val fitLeft = max(padPx, bounds[0])
    val fitTop = max(padPx, bounds[1])
    val fitRight = min(size.width - padPx, bounds[2])
    val fitBottom = min(size.height - padPx, bounds[3])
    val maxWidth = max(32f, fitRight - fitLeft)
    val maxHeight = max(32f, fitBottom - fitTop)
    if (cropR > cropL && cropB > cropT) {
      var width = cropR - cropL
      if (width > maxWidth) width = maxWidth
      var height = cropB - cropT
      if (height > maxHeight) height = maxHeight
      val ratio = aspectRatio.ratio
      if (ratio != null) {
        // The crop is first brought back to the ratio by trimming its longer side. The two checks
        // that follow cap whichever side still overflows and derive the other from it, so the
        // ratio survives the clamp.
        if (width / height > ratio) {
          width = ratio * height
        } else {
          height = width / ratio
        }
        if (width > maxWidth) {
          width = maxWidth
          height = maxWidth / ratio
        }
        if (height > maxHeight) {
          height = maxHeight
          width = ratio * maxHeight
        }
      }
      // The crop keeps its new size and is only slid inside the fit box. The max() keeps the
      // coerceIn range valid when the width exceeds the box, as it can under the 32 px floor.
      val left = cropL.coerceIn(fitLeft, max(fitLeft, fitRight - width))
      val top = cropT.coerceIn(fitTop, max(fitTop, fitBottom - height))
      cropL = left
      cropT = top
      cropR = left + width
      cropB = top + height
    }
    // The pan is clamped last, because it depends on the final crop rectangle.
    clampPanToCrop(workingBmp, size, zoom)
  }

  // Runs on every layout-size or working-bitmap change. The key check skips repeats for the same
  // pair. Fitting starts from zoom 1 and no pan, using the aspect ratio current at launch.
  LaunchedEffect(workingBmp, viewSize) {
    val key = workingBmp to viewSize
    if (viewSize.width > 0 && viewSize.height > 0 && initializedForKey != key) {
      zoom = 1f
      panX = 0f
      panY = 0f
      fitInitialCrop(workingBmp, viewSize, 1f, 0f, 0f, aspectRatio.ratio)
      initializedForKey = key
    }
  }

  // The gesture coroutine outlives single compositions. These holders let it read the current
  // ratio and bitmap rather than the values captured when it started.
  val latestRatio by rememberUpdatedState(aspectRatio.ratio)
  val latestBmp by rememberUpdatedState(workingBmp)

  // Moves the grabbed crop edges, keeping them on the visible image and honouring the aspect ratio.
  fun moveCropEdges(left: Boolean, top: Boolean, right: Boolean, bottom: Boolean, delta: Offset) {
    // The limits are the overlap of the drawn image and the padded view. maxX and maxY are kept at
    // or above minX and minY so the clamp ranges below stay non-empty.
    val bounds = imageBounds(latestBmp, viewSize, zoom, panX, panY)
    val minX = max(padPx, bounds[0])
    val minY = max(padPx, bounds[1])
    val maxX = max(minX, min(viewSize.width - padPx, bounds[2]))
    val maxY = max(minY, min(viewSize.height - padPx, bounds[3]))
    // Each moved edge keeps at least minCropPx from its opposite edge and stays within the limits.
    // When the room is smaller than minCropPx, the max/min wrappers let the limit win over the
    // minimum size.
    if (left) cropL = (cropL + delta.x).coerceIn(minX, max(minX, cropR - minCropPx))
    if (right) cropR = (cropR + delta.x).coerceIn(min(maxX, cropL + minCropPx), maxX)
    if (top) cropT = (cropT + delta.y).coerceIn(minY, max(minY, cropB - minCropPx))
    if (bottom) cropB = (cropB + delta.y).coerceIn(min(maxY, cropT + minCropPx), maxY)
    // With no fixed ratio the clamped edges are final.
    val ratio = latestRatio ?: return
    // After a horizontal or corner drag, width drives height: the top edge moves if it was
    // grabbed, otherwise the bottom. After a drag of the top or bottom edge alone, height drives
    // width and the right edge moves. Where the visible image has no room for the derived side,
    // both sides shrink so the ratio holds.
    if (left || right) {
      // Example with ratio 1.5: a width of 300 asks for a height of 200. If only 150 px remain
      // below cropT, the height becomes 150 and the width is recomputed to 225 from the grabbed
      // side.
      val height = min((cropR - cropL) / ratio, if (top) cropB - minY else maxY - cropT)
      if (top) cropT = cropB - height else cropB = cropT + height
      if (left) cropL = cropR - height * ratio else cropR = cropL + height * ratio
    } else {
      // The width is capped by the room to the right of cropL, because only the right edge is
      // moved here.
      val width = min((cropB - cropT) * ratio, maxX - cropL)
      cropR = cropL + width
      if (top) cropT = cropB - width / ratio else cropB = cropT + width / ratio
    }
  }

  // The floor prevents a division by zero. The crop size is then shown in source pixels: for
  // example, 640.2 view px at scale 0.2425 is 2640 px. An empty crop reports the full bitmap size.
  val dispScale = imageBounds(workingBmp, viewSize, zoom, panX, panY)[4].coerceAtLeast(0.0001f)
  val cropPxW = if (cropR > cropL) ((cropR - cropL) / dispScale).roundToInt().coerceIn(1, workingBmp.width) else workingBmp.width
  val cropPxH = if (cropB > cropT) ((cropB - cropT) / dispScale).roundToInt().coerceIn(1, workingBmp.height) else workingBmp.height

  // The crop is fitted against bitmap rather than workingBmp, because once the rotation is back at
  // zero the working bitmap is the source again. The fit is free, matching the reset ratio.
  fun resetState() {
    rotationDeg = 0
    aspectRatio = CropAspectRatio.FREE
    zoom = 1f
    panX = 0f
    panY = 0f
    fitInitialCrop(bitmap, viewSize, 1f, 0f, 0f, null)
  }

  // With no layout or no crop, the working bitmap is returned whole, with any rotation still
  // applied.
  fun applyCrop() {
    val size = viewSize
    if (size.width <= 0 || size.height <= 0 || cropR <= cropL || cropB <= cropT) {
      onApply(workingBmp)
      return
    }
    val bounds = imageBounds(workingBmp, size, zoom, panX, panY)
    val boundsWidth = max(1f, bounds[2] - bounds[0])
    val boundsHeight = max(1f, bounds[3] - bounds[1])
    // The crop is expressed as fractions of the drawn image. Each fraction is clamped to 0..1 so a
    // crop hanging over the image is trimmed, and right and bottom are kept no smaller than left
    // and top.
    val fracLeft = ((cropL - bounds[0]) / boundsWidth).coerceIn(0f, 1f)
    val fracTop = ((cropT - bounds[1]) / boundsHeight).coerceIn(0f, 1f)
    val fracRight = ((cropR - bounds[0]) / boundsWidth).coerceIn(fracLeft, 1f)
    val fracBottom = ((cropB - bounds[1]) / boundsHeight).coerceIn(fracTop, 1f)

    // Fractions become source pixels: for example, 0.25 of 4000 is 1000. The width and height are
    // kept at least 1 and within the bitmap, as createBitmap requires of its rectangle.
    val sourceLeft = (workingBmp.width * fracLeft).roundToInt().coerceIn(0, workingBmp.width - 1)
    val sourceTop = (workingBmp.height * fracTop).roundToInt().coerceIn(0, workingBmp.height - 1)
    val sourceWidth = ((fracRight - fracLeft) * workingBmp.width).roundToInt().coerceIn(1, workingBmp.width - sourceLeft)
    val sourceHeight = ((fracBottom - fracTop) * workingBmp.height).roundToInt().coerceIn(1, workingBmp.height - sourceTop)

    onApply(Bitmap.createBitmap(workingBmp, sourceLeft, sourceTop, sourceWidth, sourceHeight))
  }

  // ── Dialog content ────────────────────────────────────────────
  Dialog(onDismissRequest = onDismissRequest, properties = DialogProperties(usePlatformDefaultWidth = false)) {
    // The Surface fills the whole screen because the dialog opts out of the platform default
    // width.
    Surface(modifier = Modifier.fillMaxSize(), color = Color(0xFF141312)) {
      Column(modifier = Modifier.fillMaxSize()) {
        Row(
          modifier = Modifier
            .fillMaxWidth()
            .background(Color(0xFF1F1D1B))
            .padding(horizontal = 10.dp, vertical = 8.dp),
          horizontalArrangement = Arrangement.SpaceBetween,
          verticalAlignment = Alignment.CenterVertically,
        ) {
          // The close icon goes to onDismissRequest, not onCancel.
          IconButton(onClick = onDismissRequest) {
            Icon(Icons.Default.Close, contentDescription = null)
          }
          Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text(text = title, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
            // The ratio is computed from the source-pixel size: for example, 2640×1980 shows 1.33.
            // The floor on the height avoids dividing by zero.
            val ratioText = "%.2f".format(cropPxW.toFloat() / cropPxH.coerceAtLeast(1))
            val zoomText = "%.1f".format(zoom)
            Text(
              text = "\u6846\u9009 ${cropPxW}\u00d7${cropPxH} px (${ratioText}:1) \u00b7 ${zoomText}\u00d7",
              color = Color(0xFFE0B49F),
              fontSize = 11.sp,
              fontFamily = FontFamily.Monospace,
            )
          }
          // Reset restores the rotation, aspect ratio, zoom, pan and crop together.
          IconButton(onClick = { resetState() }) {
            Icon(Icons.Default.Refresh, contentDescription = null)
          }
        }

        // The box takes all height left between the header and the panel. Its measured size feeds
        // viewSize, which drives every geometry helper and the fitting effect. The pointerInput
        // keys restart gesture handling when the bitmap or ratio changes.
        Box(
          modifier = Modifier
            .weight(1f)
            .fillMaxWidth()
            .onSizeChanged { viewSize = it }
            .pointerInput(workingBmp, aspectRatio) {
              // Which edges a gesture moves is decided once, from the first touch, and holds until
              // every finger lifts.
              awaitEachGesture {
                val down = awaitFirstDown(requireUnconsumed = false)
                val start = down.position
                // A touch counts only if it lies within handleTouchPx of the crop rectangle grown
                // on all sides.
                val nearCrop = start.x >= cropL - handleTouchPx && start.x <= cropR + handleTouchPx &&
                  start.y >= cropT - handleTouchPx && start.y <= cropB + handleTouchPx
                // When a narrow crop puts both edges within reach, left wins over right and top
                // over bottom. A corner touch sets one horizontal and one vertical flag; a touch
                // deep inside the crop sets none.
                val grabLeft = nearCrop && abs(start.x - cropL) <= handleTouchPx
                val grabRight = nearCrop && !grabLeft && abs(start.x - cropR) <= handleTouchPx
                val grabTop = nearCrop && abs(start.y - cropT) <= handleTouchPx
                val grabBottom = nearCrop && !grabTop && abs(start.y - cropB) <= handleTouchPx
                val draggingEdges = grabLeft || grabRight || grabTop || grabBottom
                do {
                  val event = awaitPointerEvent()
                  val pressed = event.changes.filter { it.pressed }
                  // Two or more fingers pinch-zoom around their centroid and consume every change.
                  // Once the extra fingers lift, a single finger resumes whatever the first touch
                  // chose.
                  if (pressed.size >= 2) {
                    // Two-finger pinch zooms around the centroid.
                    val zoomChange = event.calculateZoom()
                    if (zoomChange != 1f) {
                      val centroid = event.calculateCentroid()
                      applyZoomAnchored(zoom * zoomChange, centroid.x, centroid.y)
                    }
                    event.changes.forEach { it.consume() }
                  } else if (pressed.size == 1) {
                    val change = pressed[0]
                    val delta = change.positionChange()
                    if (delta != Offset.Zero) {
                      if (draggingEdges) {
                        moveCropEdges(grabLeft, grabTop, grabRight, grabBottom, delta)
                      } else if (zoom > 1f) {
                        panX += delta.x
                        panY += delta.y
                        clampPanToCrop(latestBmp, viewSize, zoom)
                      }
                      change.consume()
                    }
                  }
                } while (pressed.isNotEmpty())
              }
            },
        ) {
          // The Canvas reads the state variables, so any change to zoom, pan or crop redraws it.
          // Nothing is drawn until a crop has been fitted.
          Canvas(modifier = Modifier.fillMaxSize()) {
            val vs = viewSize
            if (vs.width <= 0 || vs.height <= 0 || cropR <= cropL || cropB <= cropT) return@Canvas
            val bounds = imageBounds(workingBmp, vs, zoom, panX, panY)
            val left = bounds[0]
            val top = bounds[1]
            // The image is drawn at whole-pixel offsets and sizes taken from the same imageBounds
            // the geometry uses, so the crop overlay lines up with it.
            val dstWidth = (bounds[2] - left).roundToInt().coerceAtLeast(1)
            val dstHeight = (bounds[3] - bounds[1]).roundToInt().coerceAtLeast(1)
            drawImage(
              image = imageBitmap,
              dstOffset = IntOffset(left.roundToInt(), top.roundToInt()),
              dstSize = IntSize(dstWidth, dstHeight),
            )

            // Dim everything outside the crop rectangle.
            val scrim = Color.Black.copy(alpha = 0.62f)
            // Four rectangles cover the view: full-width bands above and below the crop, then left
            // and right strips as tall as the crop. Each size is floored at zero.
            drawRect(scrim, size = Size(size.width, cropT.coerceAtLeast(0f)))
            drawRect(scrim, topLeft = Offset(0f, cropB), size = Size(size.width, (size.height - cropB).coerceAtLeast(0f)))
            drawRect(scrim, topLeft = Offset(0f, cropT), size = Size(cropL.coerceAtLeast(0f), (cropB - cropT).coerceAtLeast(0f)))
            drawRect(
              scrim,
              topLeft = Offset(cropR, cropT),
              size = Size((size.width - cropR).coerceAtLeast(0f), (cropB - cropT).coerceAtLeast(0f)),
            )

            val cropWidth = cropR - cropL
            val cropHeight = cropB - cropT

            // Rule-of-thirds grid.
            val gridStroke = 1.dp.toPx()
            val gridColor = Color.White.copy(alpha = 0.34f)
            // i takes 1 and 2, which draws two vertical and two horizontal lines at the thirds of
            // the crop.
            for (i in 1 until 3) {
              val x = cropWidth * i / 3f + cropL
              val y = i * cropHeight / 3f + cropT
              drawLine(gridColor, Offset(x, cropT), Offset(x, cropB), gridStroke)
              drawLine(gridColor, Offset(cropL, y), Offset(cropR, y), gridStroke)
            }

            drawRect(
              Color.White,
              topLeft = Offset(cropL, cropT),
              size = Size(cropWidth, cropHeight),
              style = Stroke(width = 1.5.dp.toPx()),
            )

            // Corner handles.
            val cornerLength = min(22.dp.toPx(), min(cropWidth, cropHeight) * 0.32f)
            // Each corner arm is capped at 32% of the shorter crop side. Two arms along one side
            // then cover at most 64% of it and never meet.
            val cornerStroke = 3.8.dp.toPx()
            drawLine(TerracottaAccent, Offset(cropL, cropT), Offset(cropL + cornerLength, cropT), cornerStroke, StrokeCap.Round)
            drawLine(TerracottaAccent, Offset(cropL, cropT), Offset(cropL, cropT + cornerLength), cornerStroke, StrokeCap.Round)
            drawLine(TerracottaAccent, Offset(cropR, cropT), Offset(cropR - cornerLength, cropT), cornerStroke, StrokeCap.Round)
            drawLine(TerracottaAccent, Offset(cropR, cropT), Offset(cropR, cropT + cornerLength), cornerStroke, StrokeCap.Round)
            drawLine(TerracottaAccent, Offset(cropL, cropB), Offset(cropL + cornerLength, cropB), cornerStroke, StrokeCap.Round)
            drawLine(TerracottaAccent, Offset(cropL, cropB), Offset(cropL, cropB - cornerLength), cornerStroke, StrokeCap.Round)
            drawLine(TerracottaAccent, Offset(cropR, cropB), Offset(cropR - cornerLength, cropB), cornerStroke, StrokeCap.Round)
            drawLine(TerracottaAccent, Offset(cropR, cropB), Offset(cropR, cropB - cornerLength), cornerStroke, StrokeCap.Round)

            // Edge handles: a dark shadow line under a white one.
            val edgeLength = min(15.dp.toPx(), min(cropWidth, cropHeight) * 0.24f)
            // The dark line is 2 dp wider than the white one, so the white handle gets a visible
            // outline on light images. Each handle extends up to 15 dp, or 24% of the shorter
            // side, either way from the edge midpoint.
            val edgeShadowStroke = 6.dp.toPx()
            val edgeStroke = 4.dp.toPx()
            val midX = (cropL + cropR) * 0.5f
            val midY = (cropT + cropB) * 0.5f
            val edgeShadow = Color(0x99141312)
            drawLine(edgeShadow, Offset(midX - edgeLength, cropT), Offset(midX + edgeLength, cropT), edgeShadowStroke, StrokeCap.Round)
            drawLine(edgeShadow, Offset(midX - edgeLength, cropB), Offset(midX + edgeLength, cropB), edgeShadowStroke, StrokeCap.Round)
            drawLine(edgeShadow, Offset(cropL, midY - edgeLength), Offset(cropL, midY + edgeLength), edgeShadowStroke, StrokeCap.Round)
            drawLine(edgeShadow, Offset(cropR, midY - edgeLength), Offset(cropR, midY + edgeLength), edgeShadowStroke, StrokeCap.Round)
            drawLine(Color.White, Offset(midX - edgeLength, cropT), Offset(midX + edgeLength, cropT), edgeStroke, StrokeCap.Round)
            drawLine(Color.White, Offset(midX - edgeLength, cropB), Offset(midX + edgeLength, cropB), edgeStroke, StrokeCap.Round)
            drawLine(Color.White, Offset(cropL, midY - edgeLength), Offset(cropL, midY + edgeLength), edgeStroke, StrokeCap.Round)
            drawLine(Color.White, Offset(cropR, midY - edgeLength), Offset(cropR, midY + edgeLength), edgeStroke, StrokeCap.Round)
          }
        }

        // The bottom panel holds the zoom, rotate and ratio controls and the cancel and confirm
        // buttons.
        Column(
          modifier = Modifier
            .fillMaxWidth()
            .background(Color(0xFF1F1D1B))
            .padding(horizontal = 12.dp, vertical = 10.dp),
          verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
          Row(
            modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
          ) {
            // Zoom buttons anchor on the crop centre, or the view centre when there is no crop yet.
            val anchorX = (if (cropR > cropL) cropL + cropR else viewSize.width.toFloat()) * 0.5f
            val anchorY = (if (cropB > cropT) cropT + cropB else viewSize.height.toFloat()) * 0.5f
            // The step buttons divide or multiply the zoom by 1.35, and applyZoomAnchored keeps
            // the result within 1 to 6.
            CropControlPill("\u7f29\u5c0f -", onClick = { applyZoomAnchored(zoom / 1.35f, anchorX, anchorY) })
            for ((value, label) in listOf(1f to "1\u00d7", 2f to "2\u00d7", 3f to "3\u00d7", 4f to "4\u00d7")) {
              // A preset is highlighted when the zoom is within 0.15 of it: for example, 2.1
              // highlights the second pill.
              CropControlPill(label, abs(zoom - value) < 0.15f, onClick = { applyZoomAnchored(value, anchorX, anchorY) })
            }
            CropControlPill("\u653e\u5927 +", onClick = { applyZoomAnchored(zoom * 1.35f, anchorX, anchorY) })
            // The angle cycles 0, 90, 180, 270. Each change rebuilds workingBmp, which resets
            // zoom, pan and crop through their keys, and the effect then refits the crop.
            CropControlPill("\u65cb\u8f6c90\u00b0", onClick = { rotationDeg = (rotationDeg + 90) % 360 })
          }
          Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Row(
              modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
              horizontalArrangement = Arrangement.spacedBy(6.dp),
              verticalAlignment = Alignment.CenterVertically,
            ) {
              // Picking a ratio refits the crop at the current zoom and pan. The new ratio is
              // passed directly, because the aspectRatio state read elsewhere still holds the old
              // value until recomposition.
              for (ratio in CropAspectRatio.entries) {
                CropControlPill(ratio.label, aspectRatio == ratio, onClick = {
                  aspectRatio = ratio
                  fitInitialCrop(workingBmp, viewSize, zoom, panX, panY, ratio.ratio)
                })
              }
            }
            Text(
              text = "\u62d6\u56db\u8fb9/\u56db\u89d2\u81ea\u7531\u62c9\u4f38\u957f\u5bbd \u00b7 \u53cc\u6307\u634f\u5408\u653e\u5927 \u00b7 \u653e\u5927\u540e\u53ef\u62d6\u52a8\u5e95\u56fe",
              color = Color(0xFFB5ACA4),
              fontSize = 10.5.sp,
            )
          }
          Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
          ) {
            // Cancel invokes onCancel only, separately from the onDismissRequest used by the close
            // icon.
            OutlinedButton(
              onClick = onCancel,
              modifier = Modifier.weight(1f),
              border = BorderStroke(1.dp, Color(0xFF5A544E)),
              contentPadding = PaddingValues(vertical = 10.dp),
            ) {
              Text("\u53d6\u6d88")
            }
            // Confirming runs applyCrop. The label shows the crop size in source pixels, which is
            // the size of the bitmap that applyCrop cuts.
            Button(
              onClick = { applyCrop() },
              modifier = Modifier.weight(1.3f),
              colors = ButtonDefaults.buttonColors(containerColor = SageCompletion),
              contentPadding = PaddingValues(vertical = 10.dp),
            ) {
              Spacer(Modifier.width(2.dp))
              Text("\u786e\u8ba4\u6846\u9009 (${cropPxW}\u00d7${cropPxH})", fontWeight = FontWeight.SemiBold)
            }
          }
        }
      }
    }
  }
}
