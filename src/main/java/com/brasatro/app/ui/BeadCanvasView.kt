/*
 * Shows a bead pattern on a canvas that can be panned and pinch-zoomed, either as an editable grid
 * of beads or as a pre-rendered baked bitmap. The composable keeps scale and pan in Compose state.
 * resetFit and the pinch handler write that state, mapOffsetToCell reads it to turn touches into
 * pattern cells, and drawBeadCanvas reads it on every draw. In baked mode a LaunchedEffect renders
 * the bitmap off the main thread, and a spinner covers the canvas until the bitmap arrives.
 * Mirroring happens only at display time: drawing, hit-testing and column labels translate screen
 * column c into source column width - 1 - c, so callbacks and marked cells use unmirrored
 * coordinates.
 */
package com.brasatro.app.ui

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculatePan
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color as ComposeColor
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brasatro.app.data.PaletteRepository
import com.brasatro.app.model.BeadBrand
import com.brasatro.app.model.BeadPattern
import com.brasatro.app.model.ViewMode
import com.brasatro.app.ui.theme.LinenTray
import com.brasatro.app.ui.theme.TerracottaAccent
import com.brasatro.app.engine.BakedPhysicsRenderer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.min
import kotlin.math.roundToInt

@Composable
fun BeadCanvasView(
    pattern: BeadPattern,
    paletteRepo: PaletteRepository,
    brand: BeadBrand,
    viewMode: ViewMode,
    selectedCode: String?,
    showLabels: Boolean,
    showGrid: Boolean,
    fitRequest: Int,
    roundBeads: Boolean = true,
    boardSize: Int = 52,
    ironingHeat: Float = 0.72f,
    mirrored: Boolean = false,
    focusedRow: Int? = null,
    markedCells: Set<Int> = emptySet(),
    continuousDraw: Boolean = false,
    onCellTap: (row: Int, col: Int) -> Unit,
    onStrokeCell: (row: Int, col: Int, begin: Boolean) -> Unit = { row, col, _ -> onCellTap(row, col) },
    modifier: Modifier = Modifier,
) {
    // Starts at IntSize.Zero, and onSizeChanged relies on that zero to detect the first layout.
    var boxSizePx by remember { mutableStateOf(IntSize.Zero) }
    // The on-screen cell edge is baseCellPx times scale, and panX/panY give the screen pixel
    // position of the grid's top-left corner; resetFit and the pinch handler write these, while
    // hit-testing and drawing read them.
    var scale by remember { mutableFloatStateOf(1f) }
    var panX by remember { mutableFloatStateOf(0f) }
    var panY by remember { mutableFloatStateOf(0f) }

    // Cell edge in pixels at scale 1; the fit, hit-testing, grid drawing and the baked-image
    // sizing all derive from it.
    val baseCellPx = 24f

    // Re-bake whenever the heat level (rounded to 1/20) or the mirroring changes.
    val bakeKey = "${(20 * ironingHeat).roundToInt()}_$mirrored"

    // During a re-bake the previous bitmap stays visible, because the value is replaced only after
    // the new render returns; it is null only before the first bake finishes or outside baked
    // mode.
    val bakedBitmap = remember { mutableStateOf<Bitmap?>(null) }

    // Keyed on bakeKey rather than the raw heat: 0.71 and 0.72 both round to 14 and share a bake,
    // while 0.73 rounds to 15 and triggers one. A key change cancels the running effect, and
    // withContext then throws on return, so a superseded bake never assigns its bitmap.
    LaunchedEffect(viewMode, pattern, bakeKey) {
        if (viewMode == ViewMode.BAKED) {
            bakedBitmap.value = withContext(Dispatchers.Default) {
                // Mirroring is built into the source pattern by reading each row right to left;
                // with width 4, output column 0 takes source column 3.
                val source = if (mirrored) {
                    pattern.withUpdatedCells(
                        List(pattern.width * pattern.height) { index ->
                            val row = index / pattern.width
                            val col = index % pattern.width
                            pattern.get(row, pattern.width - 1 - col)
                        }
                    )
                } else {
                    pattern
                }
                // The render runs on Dispatchers.Default, off the main thread, and its result is
                // assigned back in the effect's own context.
                BakedPhysicsRenderer.render(source, paletteRepo, 680, ironingHeat)
            }
        } else {
            // Leaving baked mode drops the bitmap reference, so the next entry into baked mode
            // starts with the spinner.
            bakedBitmap.value = null
        }
    }

    // Picks the scale at which the whole pattern fits inside the box minus a 28 px margin per
    // side, then centres the grid. For a 1080x1920 box and a 52x52 pattern, availW is 1024 and
    // availH is 1864, so fitScale is min(19.69, 35.85) / 24 ≈ 0.82, panX is (1080 - 1024) / 2 = 28
    // and panY is 448.
    fun resetFit(size: IntSize) {
        val widthPx = size.width.toFloat()
        val heightPx = size.height.toFloat()
        // Returns early on a zero-size layout or an empty pattern, which would otherwise divide by
        // zero or fit to nothing.
        if (widthPx <= 0f || heightPx <= 0f || pattern.width <= 0 || pattern.height <= 0) return
        val availW = (widthPx - 56f).coerceAtLeast(100f)
        val availH = (heightPx - 56f).coerceAtLeast(100f)
        val fitScale = min(availW / pattern.width, availH / pattern.height) / baseCellPx
        // Clamped to 0.22..4.5, so a very large pattern can still overflow the box and a tiny one
        // stops growing at 4.5.
        scale = fitScale.clampTo(0.22f, 4.5f)
        val gridWidth = pattern.width * baseCellPx * scale
        val gridHeight = pattern.height * baseCellPx * scale
        // Centring also works when the clamped grid is wider than the box: pan then goes negative
        // and the grid overhangs both sides equally.
        panX = (widthPx - gridWidth) / 2f
        panY = (heightPx - gridHeight) / 2f
    }

    // Inverts the draw transform. At scale 1 with pan (28, 448), a touch at (100, 500) gives drawX
    // 72/24 = 3 and drawY 52/24 ≈ 2.17, so the cell is row 2, column 3. floor rather than
    // truncation keeps touches just left of or above the grid from rounding to 0.
    fun mapOffsetToCell(x: Float, y: Float): Pair<Int, Int>? {
        val cellPx = baseCellPx * scale
        val drawX = (x - panX) / cellPx
        val drawY = (y - panY) / cellPx
        val col = floor(drawX).toInt()
        val row = floor(drawY).toInt()
        // Touches in the margin return null, so they neither tap nor paint.
        if (row !in 0 until pattern.height || col !in 0 until pattern.width) return null
        // On a mirrored 52-wide pattern, screen column 3 maps to source column 48, the same column
        // the draw code rendered there.
        val actualCol = if (mirrored) pattern.width - 1 - col else col
        return row to actualCol
    }

    // Re-fits when the pattern's name or size changes, when the caller increments fitRequest, or
    // when the box is resized; edits that keep the name and dimensions leave the view where it is.
    LaunchedEffect(pattern.name, pattern.width, pattern.height, fitRequest, boxSizePx) {
        if (boxSizePx.width > 0 && boxSizePx.height > 0) {
            resetFit(boxSizePx)
        }
    }

    // Remembered so the same Paint is reused on every frame; drawBeadCanvas sets its colour and
    // text size per cell before each drawText.
    val codeTextPaint = remember {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            textAlign = Paint.Align.CENTER
            typeface = Typeface.MONOSPACE
            isFakeBoldText = true
        }
    }
    // Its textSize and alignment are overwritten in the label pass before any text is drawn, so
    // the values set here serve only as defaults.
    val borderPaint = remember {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = 22f
            typeface = Typeface.MONOSPACE
            textAlign = Paint.Align.CENTER
        }
    }

    // Handles one gesture per awaitEachGesture pass. That gesture becomes a continuous-draw
    // stroke, a pinch/pan that edits scale and pan, or a tap, which is judged after every finger
    // lifts.
    val pointerInputHandler: suspend PointerInputScope.() -> Unit = {
        awaitEachGesture {
            // requireUnconsumed = false lets the gesture start even if another handler already
            // consumed the down event.
            val down = awaitFirstDown(requireUnconsumed = false)
            val downTime = System.currentTimeMillis()
            val downPosition = down.position
            var totalMotion = 0f
            var stroking = false
            var lastCell: Pair<Int, Int>? = null
            // In continuous-draw grid mode the first cell is painted immediately with begin =
            // true, marking a stroke start. A down outside the grid leaves stroking false, but
            // later moves onto the grid still paint with begin = false.
            if (continuousDraw && viewMode == ViewMode.GRID) {
                val cell = mapOffsetToCell(downPosition.x, downPosition.y)
                if (cell != null) {
                    onStrokeCell(cell.first, cell.second, true)
                    down.consume()
                    stroking = true
                    lastCell = cell
                }
            }
            // Runs until no pointer is pressed, so every move of this gesture is handled here.
            while (true) {
                val event = awaitPointerEvent()
                val pressed = event.changes.filter { it.pressed }
                if (pressed.isEmpty()) break
                // One finger while stroking, or in continuous-draw grid mode, paints. A second
                // finger sends the event to the pinch branch instead, which also ends stroking.
                if (pressed.size < 2 && (stroking || continuousDraw && viewMode == ViewMode.GRID)) {
                    // Single finger while drawing: paint every newly entered cell.
                    val change = pressed.first()
                    val cell = mapOffsetToCell(change.position.x, change.position.y)
                    // Comparing with lastCell means moving inside one cell fires nothing, while
                    // leaving a cell and re-entering it fires again.
                    if (cell != null && cell != lastCell) {
                        onStrokeCell(cell.first, cell.second, false)
                        lastCell = cell
                    }
                    change.consume()
                } else {
                    val zoom = event.calculateZoom()
                    val pan = event.calculatePan()
                    var positionSum = Offset.Zero
                    event.changes.forEach { positionSum += it.position }
                    // The centroid is the mean position of every pointer in the event and is the
                    // point the zoom anchors to.
                    val centroid = positionSum / event.changes.size.toFloat()
                    val panDistance = pan.getDistance()
                    if (zoom != 1f || panDistance > 0.5f) {
                        // Accumulates a rough motion score: a 0.05 zoom drift adds 5, and a 10 px
                        // pan adds 10.
                        totalMotion += abs(zoom - 1f) * 100f + panDistance
                        val oldScale = scale
                        // The pinch range is 0.22 to 5; its lower bound matches the 0.22 floor that
                        // resetFit applies, so a fitted view stays reachable.
                        val newScale = (zoom * oldScale).coerceIn(0.22f, 5f)
                        val ratio = newScale / oldScale
                        // Zoom around the gesture centroid, then apply the pan.
                        panX = pan.x + (centroid.x - (centroid.x - panX) * ratio)
                        panY = pan.y + (centroid.y - (centroid.y - panY) * ratio)
                        scale = newScale
                        // Changes are consumed only when zoom or pan actually moved, so
                        // sub-half-pixel jitter stays unconsumed.
                        event.changes.forEach { it.consume() }
                    }
                    // After any multi-finger event, a return to one finger paints again only in
                    // continuous-draw grid mode; lastCell is kept, so the cell under the finger
                    // fires only if it differs.
                    stroking = false
                }
            }
            // A short, nearly motionless touch counts as a tap.
            if (!stroking && !continuousDraw && viewMode == ViewMode.GRID) {
                // Example: a 300 ms touch that drifted 10 px and zoomed by 0.05 scores 15, which
                // is not below 14, so no tap fires.
                val elapsed = System.currentTimeMillis() - downTime
                if (totalMotion < 14f && elapsed < 400L) {
                    // Uses the down position, not the lift position, so a small drift cannot move
                    // the tap into a neighbouring cell.
                    val cell = mapOffsetToCell(downPosition.x, downPosition.y)
                    if (cell != null) {
                        onCellTap(cell.first, cell.second)
                    }
                }
            }
        }
    }

    Box(
        modifier = modifier
            .background(if (viewMode == ViewMode.BAKED) ComposeColor(0xFFE5DDD0) else LinenTray)
            .onSizeChanged {
                // On the first non-zero size the fit runs immediately, so the first frame is
                // already centred rather than drawn at scale 1 with zero pan.
                val firstLayout = boxSizePx == IntSize.Zero
                boxSizePx = it
                if (firstLayout) resetFit(it)
            }
            .pointerInput(pattern.width, pattern.height, viewMode, mirrored, continuousDraw) { pointerInputHandler() }
    ) {
        // Scale, pan and the bitmap state are read while drawing, so any change to them redraws
        // the canvas.
        Canvas(modifier = Modifier.fillMaxSize()) {
            drawBeadCanvas(
                mode = viewMode,
                pattern = pattern,
                baseCellPx = baseCellPx,
                roundBeads = roundBeads,
                showLabels = showLabels,
                selectedCode = selectedCode,
                brand = brand,
                paletteRepo = paletteRepo,
                focusedRow = focusedRow,
                mirrored = mirrored,
                markedCells = markedCells,
                codeTextPaint = codeTextPaint,
                showGrid = showGrid,
                boardSize = boardSize,
                borderPaint = borderPaint,
                bakedBitmap = bakedBitmap,
                scale = scale,
                panX = panX,
                panY = panY,
                drawScope = this,
            )
        }
        // The spinner overlays the canvas only in baked mode before any bitmap exists; during a
        // re-bake the old bitmap stays visible instead.
        if (viewMode == ViewMode.BAKED && bakedBitmap.value == null) {
            Column(
                modifier = Modifier.align(Alignment.Center),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                CircularProgressIndicator(
                    modifier = Modifier.size(28.dp),
                    color = TerracottaAccent,
                    strokeWidth = 2.5.dp,
                )
                Spacer(Modifier.height(8.dp))
                Text("正在渲染实物物理光影…", color = ComposeColor(0xFF6B625B), fontSize = 12.sp)
            }
        }
    }
}

/**
 * Behaves like coerceIn for the constant bounds used here; when min exceeds max it returns min
 * instead of throwing.
 */
private fun Float.clampTo(min: Float, max: Float): Float = when {
    this < min -> min
    this > max -> max
    else -> this
}

/**
 * Draws one frame. In baked mode it scales and positions the bitmap; otherwise it draws the
 * visible cells, highlights, marks and codes, then the focused-row outline, grid lines and edge
 * labels, each later layer over the earlier ones.
 */
private fun drawBeadCanvas(
    mode: ViewMode,
    pattern: BeadPattern,
    baseCellPx: Float,
    roundBeads: Boolean,
    showLabels: Boolean,
    selectedCode: String?,
    brand: BeadBrand,
    paletteRepo: PaletteRepository,
    focusedRow: Int?,
    mirrored: Boolean,
    markedCells: Set<Int>,
    codeTextPaint: Paint,
    showGrid: Boolean,
    boardSize: Int,
    borderPaint: Paint,
    bakedBitmap: State<Bitmap?>,
    scale: Float,
    panX: Float,
    panY: Float,
    drawScope: DrawScope,
) {
    drawScope.apply {
        if (mode == ViewMode.BAKED) {
            // With no bitmap yet nothing is drawn, leaving the background and the spinner overlay.
            val bmp = bakedBitmap.value ?: return@apply
            val image = bmp.asImageBitmap()
            // The largest scale at which the bitmap fills at most 94% of the canvas in both
            // directions.
            val fit = min(size.width * 0.94f / bmp.width, size.height * 0.94f / bmp.height)
            // Scale relative to the grid's fit scale so zooming behaves like in grid mode.
            val gridFitScale = min(
                (size.width - 56f) / pattern.width,
                (size.height - 56f) / pattern.height,
            ) / baseCellPx
            // zoom is the user's scale relative to the grid's own fit scale, times fit. With scale
            // equal to gridFitScale the bitmap is drawn at fit; pinching to twice that scale
            // doubles it. The 0.1 floor keeps the divisor positive on a canvas narrower than 56
            // px.
            val zoom = scale / gridFitScale.coerceAtLeast(0.1f) * fit
            val width = (bmp.width * zoom).roundToInt().coerceAtLeast(1)
            val height = (bmp.height * zoom).roundToInt().coerceAtLeast(1)
            // Centres the bitmap on where the grid's centre would be (pan plus half the scaled
            // grid), so panning moves it the same way as the grid.
            val left = (pattern.width * baseCellPx * scale / 2f + panX - width / 2f).roundToInt()
            val top = (pattern.height * baseCellPx * scale / 2f + panY - height / 2f).roundToInt()
            drawImage(
                image = image,
                dstOffset = IntOffset(left, top),
                dstSize = IntSize(width, height),
            )
            return@apply
        }

        val cellPx = scale * baseCellPx
        val offsetX = panX
        val offsetY = panY
        val gridWidth = pattern.width * cellPx
        val gridHeight = pattern.height * cellPx
        // Bead circles are used only when roundBeads is set and a cell is at least 9 px; at scale
        // 0.3 a cell is 7.2 px, so plain squares are drawn.
        val beadStyle = roundBeads && cellPx >= 9f

        drawRect(
            color = if (beadStyle) ComposeColor(0xFFF3ECE0) else ComposeColor(0xFFFFFDF9),
            topLeft = Offset(offsetX, offsetY),
            size = Size(gridWidth, gridHeight),
        )

        // Codes appear only from 24 px cells, that is, at scale 1 or more.
        val showCodes = showLabels && cellPx >= 24f
        val shadowColor = ComposeColor(0xFF211B17)
        val holeColor = ComposeColor(0xFFEAE2D4)
        val holeRimColor = ComposeColor(0xFF28221E)

        // For overseas brands, cells sharing the selected colour's brand code are highlighted too.
        var highlightCode: String? = null
        // selectedCode is looked up as a Mard code and converted to the overseas brand's code.
        // Every cell showing that brand code then highlights, even when its Mard code differs.
        if (selectedCode != null && brand.isOverseas) {
            val selectedColor = paletteRepo.findByMardCode(selectedCode)
            if (selectedColor != null) {
                highlightCode = selectedColor.codeFor(brand)
            }
        }

        for (r in 0 until pattern.height) {
            val y = r * cellPx + offsetY
            // Skips rows lying fully above or below the canvas; columns are culled the same way
            // below, so work grows with the visible area.
            if (y + cellPx < 0f || y > size.height) continue
            // With a focused row set, every other row is faded.
            val dimmed = focusedRow != null && focusedRow != r
            for (c in 0 until pattern.width) {
                val x = c * cellPx + offsetX
                if (x + cellPx < 0f || x > size.width) continue
                val sourceCol = if (mirrored) pattern.width - 1 - c else c
                // Row-major index in source coordinates, so marks stay on the same bead when the
                // view is mirrored.
                val cellIndex = pattern.width * r + sourceCol
                val cell = pattern.get(r, sourceCol)
                // Empty cells get a two-tone checkerboard by (r + c) parity. The extra 0.5 px
                // makes neighbouring squares overlap slightly.
                if (cell == null) {
                    drawRect(
                        color = ComposeColor(if ((r + c) % 2 == 0) 0xFFFAF7F1 else 0xFFF0EAE0),
                        topLeft = Offset(x, y),
                        size = Size(cellPx + 0.5f, cellPx + 0.5f),
                    )
                    continue
                }
                // A code missing from the palette draws nothing, leaving the background rect
                // visible.
                val paletteColor = paletteRepo.findByMardCode(cell) ?: continue
                val shownCode = paletteColor.codeFor(brand)
                // A cell highlights if its Mard code equals the selection or, for overseas brands,
                // if its shown code matches highlightCode.
                val isHighlighted = selectedCode != null &&
                    (selectedCode == paletteColor.code || highlightCode != null && shownCode == highlightCode)
                // The stronger fade wins: a non-selected cell in a dimmed row gets min(0.14, 0.24)
                // = 0.14.
                val alpha = min(
                    if (selectedCode != null && !isHighlighted) 0.14f else 1f,
                    if (dimmed) 0.24f else 1f,
                )
                val beadColor = ComposeColor(paletteColor.argb).copy(alpha = alpha)

                // The bead is layered as offset shadow, body, outline, top-left glint, centre hole
                // and offset hole rim, each scaled from cellPx so it looks the same at every zoom.
                if (beadStyle) {
                    val half = cellPx * 0.5f
                    val center = Offset(x + half, y + half)
                    val radius = cellPx * 0.455f
                    val shadowShift = 0.04f * cellPx
                    drawCircle(
                        color = shadowColor.copy(alpha = alpha * 0.14f),
                        radius = radius,
                        center = Offset(center.x + shadowShift, center.y + shadowShift),
                    )
                    drawCircle(color = beadColor, radius = radius, center = center)
                    drawCircle(
                        color = shadowColor.copy(alpha = (if (paletteColor.wcagLuminance > 0.72) 0.2f else 0.13f) * alpha),
                        radius = radius,
                        center = center,
                        style = Stroke(width = (0.032f * cellPx).coerceAtLeast(0.75f)),
                    )
                    val glintShift = 0.165f * cellPx
                    drawCircle(
                        color = ComposeColor.White.copy(alpha = (if (paletteColor.wcagLuminance > 0.78) 0.34f else 0.22f) * alpha),
                        radius = cellPx * 0.135f,
                        center = Offset(center.x - glintShift, center.y - glintShift),
                    )
                    val holeRadius = cellPx * 0.145f
                    // The hole fades from 0.76 to 0.16 alpha when codes are drawn over it.
                    val holeAlpha = (if (showCodes) 0.16f else 0.76f) * alpha
                    drawCircle(color = holeColor.copy(alpha = holeAlpha), radius = holeRadius, center = center)
                    val rimShift = 0.012f * cellPx
                    drawCircle(
                        color = holeRimColor.copy(alpha = holeAlpha * 0.52f),
                        radius = holeRadius,
                        center = Offset(center.x - rimShift, center.y - rimShift),
                        style = Stroke(width = (0.028f * cellPx).coerceAtLeast(0.6f)),
                    )
                } else {
                    drawRect(
                        color = beadColor,
                        topLeft = Offset(x, y),
                        size = Size(cellPx + 0.5f, cellPx + 0.5f),
                    )
                }

                // The highlight frame is inset 1 px and at least 2 px wide so it stays visible on
                // small cells.
                if (isHighlighted) {
                    drawRect(
                        color = TerracottaAccent,
                        topLeft = Offset(x + 1f, y + 1f),
                        size = Size(cellPx - 2f, cellPx - 2f),
                        style = Stroke(width = (cellPx * 0.1f).coerceAtLeast(2f)),
                    )
                }
                // Marked cells get a red frame inset 1.5 px, drawn after the highlight so it lies
                // on top.
                if (markedCells.contains(cellIndex)) {
                    drawRect(
                        color = ComposeColor(0xFFE53935),
                        topLeft = Offset(x + 1.5f, 1.5f + y),
                        size = Size(cellPx - 3f, cellPx - 3f),
                        style = Stroke(width = (0.12f * cellPx).coerceAtLeast(2.2f)),
                    )
                }
                if (showCodes) {
                    // Text colour follows the palette's dark-text preference and inherits the
                    // cell's fade alpha.
                    codeTextPaint.color = if (paletteColor.prefersDarkText) {
                        Color.argb((255 * alpha).toInt(), 25, 22, 20)
                    } else {
                        Color.argb((255 * alpha).toInt(), 255, 255, 255)
                    }
                    // Longer codes shrink to fit: at 24 px a 3-character code gets 0.34 * 24 =
                    // 8.16 px, while a 5-character code would get 4.32 px and is raised to the 8
                    // px minimum.
                    val codeScale = when {
                        shownCode.length >= 5 -> 0.18f
                        shownCode.length == 4 -> 0.23f
                        else -> 0.34f
                    }
                    codeTextPaint.textSize = (codeScale * cellPx).coerceAtLeast(8f)
                    val metrics = codeTextPaint.fontMetrics
                    val halfCell = cellPx / 2f
                    // ascent is negative and descent positive, so subtracting their mean centres
                    // the glyphs vertically on the cell.
                    val baseline = y + halfCell - (metrics.ascent + metrics.descent) / 2f
                    drawContext.canvas.nativeCanvas.drawText(shownCode, x + halfCell, baseline, codeTextPaint)
                }
            }
        }

        // A focused row outside 0 until height draws no outline, though rows are still dimmed.
        if (focusedRow != null && focusedRow >= 0 && focusedRow < pattern.height) {
            drawRect(
                color = TerracottaAccent,
                topLeft = Offset(offsetX, focusedRow * cellPx + offsetY),
                size = Size(gridWidth, cellPx),
                style = Stroke(width = 3f),
            )
        }

        if (showGrid) {
            // Board boundaries fall every boardSize cells; a value of 0 or less is treated as 1.
            val majorStep = boardSize.coerceAtLeast(1)
            val lineAlpha = if (beadStyle) 0.72f else 1f
            val boardLight = ComposeColor(0xFFFFFDF9).copy(alpha = 0.85f)
            val boardDark = ComposeColor(0xFF9C3E24).copy(alpha = 0.92f)
            val lineInk = ComposeColor(0xFF231F1D)

            // Runs 0..width inclusive, giving width + 1 lines with both outer edges included.
            for (c in 0..pattern.width) {
                val x = c * cellPx + offsetX
                if (x < -4f || x > size.width + 4f) continue
                val start = Offset(x, offsetY)
                val end = Offset(x, offsetY + gridHeight)
                // Outer edges never get the board style. With width 104 and boardSize 52, column
                // 52 gets the board line, while the edges 0 and 104 use the decade style.
                if (c > 0 && c < pattern.width && c % majorStep == 0) {
                    // Board boundary: light halo under a dark line.
                    drawLine(color = boardLight, start = start, end = end, strokeWidth = 3.8f)
                    drawLine(color = boardDark, start = start, end = end, strokeWidth = 2f)
                } else {
                    // Every 10th line is darkest and thickest, every 5th is medium, and the rest
                    // are faint; in bead style all are scaled by 0.72.
                    val (lineColor, lineWidth) = when {
                        c % 10 == 0 -> lineInk.copy(alpha = lineAlpha * 0.56f) to 2.1f
                        c % 5 == 0 -> lineInk.copy(alpha = lineAlpha * 0.3f) to 1.3f
                        else -> lineInk.copy(alpha = lineAlpha * 0.11f) to 0.75f
                    }
                    drawLine(color = lineColor, start = start, end = end, strokeWidth = lineWidth)
                }
            }

            // Horizontal lines follow the same board, 10 and 5 rules as the vertical ones.
            for (r in 0..pattern.height) {
                val y = r * cellPx + offsetY
                if (y < -4f || y > size.height + 4f) continue
                val start = Offset(offsetX, y)
                val end = Offset(offsetX + gridWidth, y)
                if (r > 0 && r < pattern.height && r % majorStep == 0) {
                    drawLine(color = boardLight, start = start, end = end, strokeWidth = 3.8f)
                    drawLine(color = boardDark, start = start, end = end, strokeWidth = 2f)
                } else {
                    val (lineColor, lineWidth) = when {
                        r % 10 == 0 -> lineInk.copy(alpha = lineAlpha * 0.56f) to 2.1f
                        r % 5 == 0 -> lineInk.copy(alpha = lineAlpha * 0.3f) to 1.3f
                        else -> lineInk.copy(alpha = lineAlpha * 0.11f) to 0.75f
                    }
                    drawLine(color = lineColor, start = start, end = end, strokeWidth = lineWidth)
                }
            }
        }

        // Row and column numbers; pinned to the edges when the grid is scrolled past them.
        if (cellPx >= 12f) {
            // Label size follows the cell size but stays within 13..22 px.
            borderPaint.textSize = (cellPx * 0.34f).coerceIn(13f, 22f)
            // Below 24 px cells, only the first label and every fifth one are drawn.
            val labelStep = if (cellPx >= 24f) 1 else 5
            // When the grid's top or left edge scrolls under the label gutter, labels move into an
            // opaque band at the canvas edge so they stay visible.
            val pinTop = offsetY < 26f
            val pinLeft = offsetX < 32f
            val columnLabelY = if (pinTop) 20f else offsetY - 8f
            val rowLabelX = if (pinLeft) 28f else offsetX - 8f
            if (pinTop) {
                drawRect(
                    color = ComposeColor(0xFFF6F1E7).copy(alpha = 0.9f),
                    topLeft = Offset(0f, 0f),
                    size = Size(size.width, 26f),
                )
            }
            if (pinLeft) {
                drawRect(
                    color = ComposeColor(0xFFF6F1E7).copy(alpha = 0.9f),
                    topLeft = Offset(0f, if (pinTop) 26f else 0f),
                    size = Size(32f, size.height),
                )
            }
            borderPaint.textAlign = Paint.Align.CENTER
            borderPaint.color = Color.rgb(92, 83, 75)
            for (c in 0 until pattern.width) {
                // Mirrored labels count down from the width, so each column shows its source
                // column number.
                val number = if (mirrored) pattern.width - c else c + 1
                if (labelStep <= 1 || number % 5 == 0 || c == 0) {
                    val x = (c + 0.5f) * cellPx + offsetX
                    val minX = if (pinLeft) 34f else 0f
                    // Column labels under the left band (x < 34) or past the right edge are
                    // skipped.
                    if (!(x < minX) && !(x > size.width)) {
                        drawContext.canvas.nativeCanvas.drawText(number.toString(), x, columnLabelY, borderPaint)
                    }
                }
            }
            borderPaint.textAlign = Paint.Align.RIGHT
            for (r in 0 until pattern.height) {
                // Rows are never mirrored, so row labels always read top to bottom from 1.
                if (labelStep <= 1 || (r + 1) % 5 == 0 || r == 0) {
                    // The 0.62 factor puts the text baseline just below the row's centre so the
                    // digits sit about mid-row.
                    val y = (r + 0.62f) * cellPx + offsetY
                    val minY = if (pinTop) 34f else 0f
                    if (!(y < minY) && !(y > size.height)) {
                        drawContext.canvas.nativeCanvas.drawText((r + 1).toString(), rowLabelX, y, borderPaint)
                    }
                }
            }
        }
    }
}
