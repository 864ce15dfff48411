/*
 * Reduces an image to one colour per cell of a coarse row-major grid, using either of two
 * independent methods that both write gridColors and outColors in place and never touch cells
 * outside gridMask. The coupled SLIC method converts pixels and the seed grid colours to Lab and
 * seeds up to k colour centres by weighted farthest-point sampling. It then runs seven rounds of
 * the same steps: cells go to centres, pixels go to cells inside search windows, cells are
 * re-averaged, positions are smoothed, cell colours get a bilateral blur, and centres are
 * recomputed, snapping to the palette in the last two rounds. The salience method instead picks
 * each free cell's colour from a score-weighted histogram of its pixel block, favouring dark
 * outline ink and saturated colour.
 */
package com.brasatro.app.engine.converter

import com.brasatro.app.data.PaletteRepository
import com.brasatro.app.model.PaletteColor
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.exp
import kotlin.math.floor
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sqrt

/**
 * Holds no fields: every working array is allocated per call or passed in, so calls share no
 * state.
 */
object SlicAbstractionSampler {
    /**
     * pixels is row-major width*height; gridColors supplies the seed colour of each masked cell
     * and receives the result, while outColors is written only for masked cells that are not
     * fixed.
     */
    fun applyCoupledSlicAbstraction(
        pixels: IntArray,
        width: Int,
        height: Int,
        mask: BooleanArray?,
        gridWidth: Int,
        gridHeight: Int,
        gridMask: BooleanArray,
        gridFixed: BooleanArray,
        palette: List<PaletteColor>,
        clusterCount: Int,
        gridColors: IntArray,
        outColors: IntArray
    ) {
        val totalPixels = width * height
        val pixL = FloatArray(totalPixels)
        val pixA = FloatArray(totalPixels)
        val pixB = FloatArray(totalPixels)
        val pixValid = BooleanArray(totalPixels)
        for (i in 0 until totalPixels) {
            val c = pixels[i]
            // Pixels failing the mask or with alpha below 128 are still converted, but they are
            // never assigned to a cell.
            pixValid[i] = (mask == null || mask[i]) && argbAlpha(c) >= 128
            val lab = PaletteRepository.rgbToLab(argbRed(c), argbGreen(c), argbBlue(c))
            pixL[i] = lab[0].toFloat()
            pixA[i] = lab[1].toFloat()
            pixB[i] = lab[2].toFloat()
        }
        // Per-pixel Lab gradient magnitude; chroma channels count half
        val edge = FloatArray(totalPixels)
        // Starting at 1 keeps the later division safe and stops a nearly flat image from having
        // its tiny gradients scaled up to full edge weight.
        var maxEdge = 1f
        for (y in 1 until height - 1) {
            val row = y * width
            for (x in 1 until width - 1) {
                val idx = row + x
                if (!pixValid[idx]) continue
                val gradL = abs(pixL[idx + 1] - pixL[idx - 1]) + abs(pixL[idx + width] - pixL[idx - width])
                val gradA = abs(pixA[idx + 1] - pixA[idx - 1]) + abs(pixA[idx + width] - pixA[idx - width])
                val gradB = abs(pixB[idx + 1] - pixB[idx - 1]) + abs(pixB[idx + width] - pixB[idx - width])
                // Example: gradL 10, gradA 4, gradB 2 gives sqrt((4 + 16) * 0.5 + 100) =
                // sqrt(110), about 10.5; border pixels are skipped and keep edge 0.
                val gradient = sqrt((gradB * gradB + gradA * gradA) * 0.5f + gradL * gradL)
                edge[idx] = gradient
                if (gradient > maxEdge) maxEdge = gradient
            }
        }
        val gridTotal = gridWidth * gridHeight
        val sx = FloatArray(gridTotal)
        val sy = FloatArray(gridTotal)
        val sl = FloatArray(gridTotal)
        val sa = FloatArray(gridTotal)
        val sb = FloatArray(gridTotal)
        val sweight = DoubleArray(gridTotal)
        val xScale = width.toFloat() / gridWidth.toFloat()
        val yScale = height.toFloat() / gridHeight.toFloat()
        // Example: a 400 px wide image on a 100-cell grid gives xScale 4; the 2.2 floor keeps very
        // fine grids from shrinking windows and compactness terms further.
        val cellSizePx = max(2.2f, min(xScale, yScale))
        for (y in 0 until gridHeight) {
            for (x in 0 until gridWidth) {
                val idx = y * gridWidth + x
                // Seeds start at cell centres in pixel coordinates, matching the +0.5 pixel-centre
                // convention used when positions are re-averaged.
                sx[idx] = (x + 0.5f) * xScale
                sy[idx] = (y + 0.5f) * yScale
                if (gridMask[idx]) {
                    val c = gridColors[idx]
                    val lab = PaletteRepository.rgbToLab(argbRed(c), argbGreen(c), argbBlue(c))
                    sl[idx] = lab[0].toFloat()
                    sa[idx] = lab[1].toFloat()
                    sb[idx] = lab[2].toFloat()
                    val px = sx[idx].toInt().coerceIn(0, width - 1)
                    val py = sy[idx].toInt().coerceIn(0, height - 1)
                    // Edge strength is read only at the single pixel under the seed, normalised to
                    // 0..1.
                    val edgeWeight = (edge[py * width + px] / maxEdge).coerceIn(0f, 1f)
                    val darkWeight = if (sl[idx] < 35f) 0.75 else 0.0
                    val fixedWeight = if (gridFixed[idx]) 2.0 else 0.0
                    // Example: edgeWeight 0.5, L below 35 and fixed gives 1 + 0.75 + 0.75 + 2 =
                    // 4.5; this weight biases both seeding and centre averaging.
                    sweight[idx] = 1.0 + edgeWeight * 1.5 + darkWeight + fixedWeight
                }
            }
        }
        val paletteCount = palette.size
        // Requests outside 4..24 are clamped; fewer centres may still be used if seeding stops
        // early.
        val k = clusterCount.coerceIn(4, 24)
        val cl = FloatArray(k)
        val ca = FloatArray(k)
        val cb = FloatArray(k)
        val activeCells = ArrayList<Int>()
        for (i in 0 until gridTotal) if (gridMask[i]) activeCells.add(i)
        // With no masked cell nothing is written at all.
        if (activeCells.isEmpty()) return
        // Seed with the darkest, most salient cell, then farthest-point sampling
        val first = activeCells.maxByOrNull { idx -> (100f - sl[idx]) * sweight[idx] } ?: activeCells[0]
        cl[0] = sl[first]
        ca[0] = sa[first]
        cb[0] = sb[first]
        // Holds each cell's squared Lab distance to its nearest chosen centre; each round only the
        // newest centre c - 1 needs comparing, because earlier ones are already folded in.
        val minDistance = DoubleArray(gridTotal) { Double.MAX_VALUE }
        var centerCount = k
        for (c in 1 until k) {
            var bestIdx = -1
            var bestScore = -1.0
            for (idx in activeCells) {
                val dl = sl[idx] - cl[c - 1]
                val da = sa[idx] - ca[c - 1]
                val db = sb[idx] - cb[c - 1]
                val dist = (dl * dl + da * da + db * db).toDouble()
                if (dist < minDistance[idx]) minDistance[idx] = dist
                // A cell already picked has distance 0, so it cannot be picked again while any
                // other cell scores above it.
                val score = minDistance[idx] * sweight[idx]
                if (score > bestScore) {
                    bestScore = score
                    bestIdx = idx
                }
            }
            // When every remaining cell sits on a chosen colour (for example, all cells
            // identical), centerCount drops to c and only those centres are used from here on.
            if (bestIdx < 0 || bestScore <= 0.001) {
                centerCount = c
                break
            }
            cl[c] = sl[bestIdx]
            ca[c] = sa[bestIdx]
            cb[c] = sb[bestIdx]
        }
        val assignment = IntArray(gridTotal)
        val nearest = FloatArray(totalPixels)
        val nearestAssignment = IntArray(totalPixels)
        val sumX = DoubleArray(gridTotal)
        val sumY = DoubleArray(gridTotal)
        val sumL = DoubleArray(gridTotal)
        val sumA = DoubleArray(gridTotal)
        val sumB = DoubleArray(gridTotal)
        val count = IntArray(gridTotal)
        val blurL = FloatArray(gridTotal)
        val blurA = FloatArray(gridTotal)
        val blurB = FloatArray(gridTotal)
        val newSx = FloatArray(gridTotal)
        val newSy = FloatArray(gridTotal)
        // Example: cellSizePx 4 gives 38 / 4 = 9.5 per pixel of distance, so coarser cells get a
        // weaker spatial penalty per pixel.
        val effectiveCompactness = 38f / cellSizePx
        val paintWeight = 1.85f
        for (iter in 0 until 7) {
            // Assign each cell to its nearest colour centre (chroma weighted)
            for (idx in activeCells) {
                var best = 0
                var bestDist = Float.MAX_VALUE
                for (c in 0 until centerCount) {
                    val dl = sl[idx] - cl[c]
                    val da = sa[idx] - ca[c]
                    val db = sb[idx] - cb[c]
                    // Chroma differences count 1.85 times as much as lightness differences when a
                    // cell chooses its centre.
                    val dist = (db * db + da * da) * paintWeight + dl * dl
                    if (dist < bestDist) {
                        bestDist = dist
                        best = c
                    }
                }
                assignment[idx] = best
            }
            // Pixel ownership is rebuilt from scratch each round; pixels outside every window stay
            // at -1 and are ignored when averaging.
            nearest.fill(Float.MAX_VALUE)
            nearestAssignment.fill(-1)
            // SLIC-style pixel assignment inside each cell's search window
            for (idx in activeCells) {
                val cxPos = sx[idx]
                val cyPos = sy[idx]
                val cluster = assignment[idx]
                val centerL = cl[cluster]
                val centerA = ca[cluster]
                val centerB = cb[cluster]
                // Fixed cells pay four times the spatial cost, so they claim only pixels close to
                // their unmoving position.
                val compactnessScale = if (gridFixed[idx]) effectiveCompactness * 4f else effectiveCompactness
                // A radius of 1.15 cells makes neighbouring windows overlap, so adjacent cells
                // compete for the pixels between them.
                val searchRadius = 1.15f * cellSizePx
                val minY = max(0, floor(cyPos - searchRadius).toInt())
                val maxY = min(height - 1, ceil(cyPos + searchRadius).toInt())
                val minX = max(0, floor(cxPos - searchRadius).toInt())
                val maxX = min(width - 1, ceil(cxPos + searchRadius).toInt())
                for (py in minY..maxY) {
                    val dy = py + 0.5f - cyPos
                    val base = py * width
                    for (px in minX..maxX) {
                        val p = base + px
                        if (!pixValid[p]) continue
                        val dl = pixL[p] - centerL
                        val da = pixA[p] - centerA
                        val db = pixB[p] - centerB
                        val colorDist = sqrt(dl * dl + da * da + db * db)
                        val dx = px + 0.5f - cxPos
                        // Colour is compared with the cell's centre colour, not its own colour, so
                        // cells sharing a centre split pixels by the spatial term alone.
                        val distance = hypot(dx, dy) * compactnessScale + colorDist
                        if (distance < nearest[p]) {
                            nearest[p] = distance
                            nearestAssignment[p] = idx
                        }
                    }
                }
            }
            sumX.fill(0.0)
            sumY.fill(0.0)
            sumL.fill(0.0)
            sumA.fill(0.0)
            sumB.fill(0.0)
            count.fill(0)
            for (p in 0 until totalPixels) {
                val idx = nearestAssignment[p]
                if (idx < 0) continue
                sumX[idx] += (p % width) + 0.5
                sumY[idx] += (p / width) + 0.5
                sumL[idx] += pixL[p].toDouble()
                sumA[idx] += pixA[p].toDouble()
                sumB[idx] += pixB[p].toDouble()
                count[idx] += 1
            }
            for (idx in activeCells) {
                val n = count[idx]
                // A cell that won no pixels keeps its previous position and colour for this round.
                if (n <= 0) continue
                // Fixed cells keep their position but still take the mean colour of the pixels
                // they won.
                if (!gridFixed[idx]) {
                    sx[idx] = (sumX[idx] / n).toFloat()
                    sy[idx] = (sumY[idx] / n).toFloat()
                }
                sl[idx] = (sumL[idx] / n).toFloat()
                sa[idx] = (sumA[idx] / n).toFloat()
                sb[idx] = (sumB[idx] / n).toFloat()
            }
            // Pull cell positions towards their 4-neighbourhood mean
            for (y in 0 until gridHeight) {
                for (x in 0 until gridWidth) {
                    val idx = y * gridWidth + x
                    if (!gridMask[idx] || gridFixed[idx]) {
                        newSx[idx] = sx[idx]
                        newSy[idx] = sy[idx]
                        continue
                    }
                    var accSx = 0f
                    var accSy = 0f
                    var neighborhood = 0
                    // Only masked neighbours contribute, so edges of the mask are pulled only
                    // inward.
                    fun addNbr(neighborIdx: Int) {
                        if (gridMask[neighborIdx]) {
                            accSx += sx[neighborIdx]
                            accSy += sy[neighborIdx]
                            neighborhood += 1
                        }
                    }
                    if (y > 0) addNbr(idx - gridWidth)
                    if (y + 1 < gridHeight) addNbr(idx + gridWidth)
                    if (x > 0) addNbr(idx - 1)
                    if (x + 1 < gridWidth) addNbr(idx + 1)
                    if (neighborhood > 0) {
                        // Example: own x 10 and neighbour mean 12 gives 10 * 0.62 + 12 * 0.38 =
                        // 10.76.
                        newSx[idx] = sx[idx] * 0.62f + accSx / neighborhood * 0.38f
                        newSy[idx] = sy[idx] * 0.62f + accSy / neighborhood * 0.38f
                    } else {
                        newSx[idx] = sx[idx]
                        newSy[idx] = sy[idx]
                    }
                }
            }
            // Positions are copied back only after every new position is computed, so the
            // smoothing reads the old positions and does not depend on scan order.
            for (idx in activeCells) {
                sx[idx] = newSx[idx]
                sy[idx] = newSy[idx]
            }
            // Bilateral 3x3 blur of cell colours
            for (y in 0 until gridHeight) {
                for (x in 0 until gridWidth) {
                    val idx = y * gridWidth + x
                    // Fixed and unmasked cells pass through unblurred.
                    if (!gridMask[idx] || gridFixed[idx]) {
                        blurL[idx] = sl[idx]
                        blurA[idx] = sa[idx]
                        blurB[idx] = sb[idx]
                        continue
                    }
                    val cl0 = sl[idx]
                    val ca0 = sa[idx]
                    val cb0 = sb[idx]
                    var wl = 0f
                    var wa = 0f
                    var wb = 0f
                    var ww = 0f
                    for (dy in -1..1) {
                        val yy = y + dy
                        if (yy !in 0 until gridHeight) continue
                        for (dx in -1..1) {
                            val xx = x + dx
                            if (xx !in 0 until gridWidth) continue
                            val ni = yy * gridWidth + xx
                            if (!gridMask[ni]) continue
                            // Spatial weights are 1 for the cell itself, 0.52 for edge neighbours
                            // and 0.27 for diagonals.
                            val spatial = if (dx == 0 && dy == 0) 1f else if (dx == 0 || dy == 0) 0.52f else 0.27f
                            val dl = sl[ni] - cl0
                            val da = sa[ni] - ca0
                            val db = sb[ni] - cb0
                            // Range weight falls with squared Lab difference; a difference of 12
                            // gives exp(-144 / 288), about 0.61, so sharp colour boundaries are
                            // preserved.
                            val range = exp(-(dl * dl + da * da + db * db) / 288f)
                            val weight = spatial * range
                            ww += weight
                            wl += sl[ni] * weight
                            wa += sa[ni] * weight
                            wb += sb[ni] * weight
                        }
                    }
                    if (ww > 0.000001f) {
                        blurL[idx] = wl / ww
                        blurA[idx] = wa / ww
                        blurB[idx] = wb / ww
                    } else {
                        blurL[idx] = cl0
                        blurA[idx] = ca0
                        blurB[idx] = cb0
                    }
                }
            }
            for (idx in activeCells) {
                sl[idx] = blurL[idx]
                sa[idx] = blurA[idx]
                sb[idx] = blurB[idx]
            }
            // Centres become the sweight-weighted mean of the blurred colours of the cells
            // assigned at the start of this round.
            val centerWeight = DoubleArray(centerCount)
            val newCl = DoubleArray(centerCount)
            val newCa = DoubleArray(centerCount)
            val newCb = DoubleArray(centerCount)
            for (idx in activeCells) {
                val c = assignment[idx]
                val weight = sweight[idx]
                centerWeight[c] += weight
                newCl[c] += sl[idx] * weight
                newCa[c] += sa[idx] * weight
                newCb[c] += sb[idx] * weight
            }
            for (c in 0 until centerCount) {
                val weight = centerWeight[c]
                // A centre with no assigned cells keeps its previous value.
                if (weight <= 0.0) continue
                var l = newCl[c] / weight
                var a = newCa[c] / weight
                var b = newCb[c] / weight
                // In the last iterations snap centres to the nearest palette colour
                if (iter >= 5) {
                    // Chroma is boosted by 7 percent unless a is below -1 and b is above -8.
                    if (a >= -1.0 || b <= -8.0) {
                        a *= 1.07
                        b *= 1.07
                    }
                    var bestPaint = 0
                    var bestPaintDist = Double.MAX_VALUE
                    for (i in 0 until paletteCount) {
                        val p = palette[i]
                        // Ties keep the earliest palette index, since only a strictly smaller
                        // distance replaces the best.
                        val dist = PaletteRepository.labDist(l, a, b, p.labL, p.labA, p.labB)
                        if (dist < bestPaintDist) {
                            bestPaintDist = dist
                            bestPaint = i
                        }
                    }
                    val paint = palette[bestPaint]
                    l = paint.labL
                    a = paint.labA
                    b = paint.labB
                }
                cl[c] = l.toFloat()
                ca[c] = a.toFloat()
                cb[c] = b.toFloat()
            }
        }
        // Converts each active cell's own smoothed Lab colour back to packed RGB.
        for (idx in activeCells) {
            val l0 = sl[idx].toDouble()
            val a0 = sa[idx].toDouble()
            val b0 = sb[idx].toDouble()
            val saturation = hypot(a0, b0)
            // Example: a 10, b 12 on a free cell with L below 86 has saturation about 15.6, so it
            // becomes a 10.7, b 12.84.
            val expandedA = if (!gridFixed[idx] && saturation >= 14.0 && l0 < 86.0 && (a0 >= -0.5 || b0 <= -8.0)) {
                a0 * 1.07
            } else a0
            val expandedB = if (!gridFixed[idx] && saturation >= 14.0 && l0 < 86.0 && (a0 >= -0.5 || b0 <= -8.0)) {
                b0 * 1.07
            } else b0
            val sampled = labToSrgb(l0, expandedA, expandedB)
            // Fixed cells blend 72 percent original with 28 percent sampled, e.g. red 200 and 100
            // gives 172, and their outColors entries are not written.
            if (gridFixed[idx]) {
                // Fixed cells keep most of their original colour
                val original = gridColors[idx]
                gridColors[idx] = packRgb(
                    (argbRed(original) * 0.72 + argbRed(sampled) * 0.28).roundToInt().coerceIn(0, 255),
                    (argbGreen(original) * 0.72 + argbGreen(sampled) * 0.28).roundToInt().coerceIn(0, 255),
                    (argbBlue(original) * 0.72 + argbBlue(sampled) * 0.28).roundToInt().coerceIn(0, 255)
                )
            } else {
                gridColors[idx] = sampled
                outColors[idx] = sampled
            }
        }
    }
    /**
     * Inverts the Lab companding function, scales by the reference white, applies the
     * XYZ-to-linear-sRGB matrix with clamping to 0..1, then the sRGB transfer curve, rounding to
     * 0..255.
     */
    private fun labToSrgb(l: Double, a: Double, b: Double): Int {
        fun invF(t: Double): Double {
            val t3 = t * t * t
            // Below the cube threshold, the linear segment of the Lab function is inverted instead
            // of the cube.
            return if (t3 > 0.008856) t3 else (t - 16.0 / 116.0) / 7.787
        }
        fun gamma(v: Double): Int = ((if (v <= 0.0031308) 12.92 * v else 1.055 * v.pow(1.0 / 2.4) - 0.055) * 255.0).roundToInt().coerceIn(0, 255)
        val fy = (l + 16.0) / 116.0
        val fx = fy + a / 500.0
        val fz = fy - b / 200.0
        val x = 0.95047 * invF(fx)
        val y = 1.00000 * invF(fy)
        val z = 1.08883 * invF(fz)
        val r = (3.2404542 * x - 1.5371385 * y - 0.4985314 * z).coerceIn(0.0, 1.0)
        val g = (-0.9692660 * x + 1.8760108 * y + 0.0415560 * z).coerceIn(0.0, 1.0)
        val bl = (0.0556434 * x - 0.2040259 * y + 1.0572252 * z).coerceIn(0.0, 1.0)
        return packRgb(gamma(r), gamma(g), gamma(bl))
    }
    /**
     * Only masked, non-fixed cells are sampled; each one reads the pixel block its grid cell
     * covers.
     */
    fun sampleCartoonSalienceGrid(
        pixels: IntArray,
        width: Int,
        height: Int,
        mask: BooleanArray?,
        gridWidth: Int,
        gridHeight: Int,
        gridMask: BooleanArray,
        gridFixed: BooleanArray,
        gridColors: IntArray,
        outColors: IntArray
    ) {
        val totalPixels = width * height
        val lum = FloatArray(totalPixels)
        val sat = FloatArray(totalPixels)
        val valid = BooleanArray(totalPixels)
        for (i in 0 until totalPixels) {
            val c = pixels[i]
            valid[i] = (mask == null || mask[i]) && argbAlpha(c) >= 128
            val r = argbRed(c).toFloat()
            val g = argbGreen(c).toFloat()
            val b = argbBlue(c).toFloat()
            val maxV = max(r, max(g, b))
            val minV = min(r, min(g, b))
            // Luminance is taken on the encoded 0..255 channels, so lum also ranges 0..255.
            lum[i] = 0.2126f * r + 0.7152f * g + 0.0722f * b
            // Saturation is (max - min) / max, forced to 0 for near-black pixels to avoid dividing
            // by almost nothing.
            sat[i] = if (maxV > 1f) (maxV - minV) / maxV else 0f
        }
        val edge = FloatArray(totalPixels)
        for (y in 1 until height - 1) {
            val row = y * width
            for (x in 1 until width - 1) {
                val i = row + x
                if (!valid[i]) continue
                // Example: horizontal neighbours differing by 51 and vertical ones equal gives 51
                // * 0.5 / 255 = 0.1.
                edge[i] = (abs(lum[i + 1] - lum[i - 1]) + abs(lum[i + width] - lum[i - width])) * 0.5f / 255f
            }
        }
        // Weighted histograms keyed by 4-bit-per-channel quantised colour
        val scoreByColor = HashMap<Int, Double>(32)
        val rSum = HashMap<Int, Double>(32)
        val gSum = HashMap<Int, Double>(32)
        val bSum = HashMap<Int, Double>(32)
        val wSum = HashMap<Int, Double>(32)
        for (y in 0 until gridHeight) {
            val y0 = floor(y * height.toDouble() / gridHeight).toInt().coerceIn(0, height - 1)
            // Example: height 10 over 3 rows gives row 0 the pixel rows 0..3 and row 1 the rows
            // 3..6, so adjacent blocks can share a line; the coercion guarantees at least one row.
            val y1 = ceil((y + 1) * height.toDouble() / gridHeight).toInt().coerceIn(y0 + 1, height)
            for (x in 0 until gridWidth) {
                val idx = y * gridWidth + x
                if (!gridMask[idx] || gridFixed[idx]) continue
                val x0 = floor(x * width.toDouble() / gridWidth).toInt().coerceIn(0, width - 1)
                val x1 = ceil((x + 1) * width.toDouble() / gridWidth).toInt().coerceIn(x0 + 1, width)
                scoreByColor.clear(); rSum.clear(); gSum.clear(); bSum.clear(); wSum.clear()
                var validCount = 0
                var coreHits = 0
                // Record which rows and columns of the block contain ink pixels, to tell lines
                // spanning the cell from isolated dark patches.
                val rowSeen = BooleanArray(y1 - y0)
                val colSeen = BooleanArray(x1 - x0)
                for (py in y0 until y1) {
                    val row = py * width
                    for (px in x0 until x1) {
                        val p = row + px
                        if (!valid[p]) continue
                        validCount += 1
                        val c = pixels[p]
                        val r = argbRed(c)
                        val g = argbGreen(c)
                        val b = argbBlue(c)
                        val L = lum[p]
                        val s = sat[p]
                        val e = edge[p]
                        // Dark, unsaturated edge pixels are treated as outline ink
                        val core = L <= 68f && s < 0.25f && e >= 0.06f
                        if (core) { coreHits += 1; rowSeen[py - y0] = true; colSeen[px - x0] = true }
                        // Example: an ink pixel with edge 0.3 scores 1.65 + min(1.15, 0.66) =
                        // 2.31, while a near-white pixel scores only 0.92.
                        val score = when {
                            core -> 1.65 + min(1.15, e * 2.2)
                            s >= 0.25f -> 1.4 + s * 1.1 + min(0.6, e * 1.4)
                            L >= 225f -> 0.92
                            else -> 1.0 + min(0.8, e * 1.2)
                        }
                        // Keeps the top four bits of each channel; r 200, g 100, b 50 gives 12 *
                        // 256 + 6 * 16 + 3 = 3171.
                        val key = ((r shr 4) shl 8) or ((g shr 4) shl 4) or (b shr 4)
                        scoreByColor[key] = (scoreByColor[key] ?: 0.0) + score
                        rSum[key] = (rSum[key] ?: 0.0) + r * score
                        gSum[key] = (gSum[key] ?: 0.0) + g * score
                        bSum[key] = (bSum[key] ?: 0.0) + b * score
                        wSum[key] = (wSum[key] ?: 0.0) + score
                    }
                }
                // A block with no valid pixels leaves the cell's colour unchanged.
                if (validCount == 0 || scoreByColor.isEmpty()) continue
                val rowCoverage = rowSeen.count { it }.toDouble() / maxOf(1, rowSeen.size)
                val colCoverage = colSeen.count { it }.toDouble() / maxOf(1, colSeen.size)
                val coreRatio = coreHits.toDouble() / validCount
                val sorted = scoreByColor.entries.sortedByDescending { it.value }
                var key = sorted[0].key
                // The representative colour is the score-weighted mean of the pixels in the
                // winning bin, not the bin's quantised value.
                val dominantR = ((rSum[key] ?: 0.0) / (wSum[key] ?: 1.0)).roundToInt()
                val dominantG = ((gSum[key] ?: 0.0) / (wSum[key] ?: 1.0)).roundToInt()
                val dominantB = ((bSum[key] ?: 0.0) / (wSum[key] ?: 1.0)).roundToInt()
                val dominantL = dominantR * 0.2126 + dominantG * 0.7152 + dominantB * 0.0722
                // A dark dominant colour that is not a thin outline falls back to the runner-up
                if (dominantL <= 76.0 && coreRatio < 0.45 && maxOf(rowCoverage, colCoverage) < 0.78 && sorted.size > 1) key = sorted[1].key
                // The guard keeps the division finite even if the bin's weight is tiny.
                val denom = maxOf(0.000001, wSum[key] ?: 1.0)
                val sampled = packRgb(
                    ((rSum[key] ?: 0.0) / denom).roundToInt().coerceIn(0, 255),
                    ((gSum[key] ?: 0.0) / denom).roundToInt().coerceIn(0, 255),
                    ((bSum[key] ?: 0.0) / denom).roundToInt().coerceIn(0, 255)
                )
                gridColors[idx] = sampled
                outColors[idx] = sampled
            }
        }
    }
}
