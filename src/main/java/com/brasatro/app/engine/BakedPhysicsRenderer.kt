/*
 * Turns a grid of palette codes into a bitmap of beads on a board, in four stages. First, each
 * recognised cell is drawn into per-pixel colour, shade, rim and gloss buffers. Then a vignetted
 * board is generated, and the bead coverage mask is blurred into surface and shadow fields. A last
 * pass composites shadow, gap bands and slope lighting into ARGB pixels. Every buffer is a flat
 * row-major array of width*height indexed y*width+x, and noise comes from hashUnit seeded by cell
 * or pixel coordinates, so jitter and grain repeat for the same pattern and settings.
 */
package com.brasatro.app.engine

import android.graphics.Bitmap
import android.graphics.Color
import com.brasatro.app.data.PaletteRepository
import com.brasatro.app.model.BeadPattern
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Renders a bead pattern as a baked image of fused beads on a board, with per-bead
 * shape, colour jitter, gloss, rim darkening, drop shadows and board lighting.
 */
object BakedPhysicsRenderer {

    /**
     * Output size is derived, not fixed: size only picks the cell pitch, and the margin is added
     * around it, so the bitmap can be larger or smaller than size.
     */
    fun render(
        pattern: BeadPattern,
        repository: PaletteRepository,
        size: Int = 680,
        strength: Float = 0.72f
    ): Bitmap {
        val sheetStrength = strength.coerceIn(0f, 1f)
        val logicalWidth = pattern.width.coerceAtLeast(1)
        val logicalHeight = pattern.height.coerceAtLeast(1)
        // Pitch examples: size 680 on a 29-cell side gives 23; a 10-cell side gives 68, clamped to
        // 24; a 200-cell side gives 3, raised to 6.
        val pitch = (size / max(logicalWidth, logicalHeight)).coerceIn(6, 24)
        // For a 29x29 grid at pitch 23 the margin is round(29*23*0.14) = 93, so the bitmap is
        // 29*23+186 = 853 pixels square.
        val sheetMargin = max(32, (min(logicalWidth, logicalHeight) * pitch * 0.14f).roundToInt())
        val width = logicalWidth * pitch + sheetMargin * 2
        val height = logicalHeight * pitch + sheetMargin * 2
        val pixelCount = width * height

        val mask = BooleanArray(pixelCount)
        val r = FloatArray(pixelCount)
        val g = FloatArray(pixelCount)
        val b = FloatArray(pixelCount)
        val shadeMap = FloatArray(pixelCount)
        val rimMap = FloatArray(pixelCount)
        val glossMap = FloatArray(pixelCount)

        // Codes the repository cannot resolve become null, so they draw as bare board and do not
        // count as neighbours below.
        val beadCodes = Array(logicalWidth * logicalHeight) { index ->
            val row = index / logicalWidth
            val col = index % logicalWidth
            val code = pattern.get(row, col)
            if (repository.findByMardCode(code) == null) null else code
        }

        // Per-bead coverage, colour and shading
        for (row in 0 until logicalHeight) {
            for (col in 0 until logicalWidth) {
                val code = beadCodes[row * logicalWidth + col] ?: continue
                val color = repository.findByMardCode(code) ?: continue
                val north = if (row > 0) beadCodes[(row - 1) * logicalWidth + col] else null
                val south = if (row + 1 < logicalHeight) beadCodes[(row + 1) * logicalWidth + col] else null
                val west = if (col > 0) beadCodes[row * logicalWidth + col - 1] else null
                val east = if (col + 1 < logicalWidth) beadCodes[row * logicalWidth + col + 1] else null
                // Counts occupied sides regardless of colour; this count picks the outline shape
                // further down.
                val neighborCount = listOfNotNull(north, south, west, east).size
                val inverseStrength = 1f - sheetStrength
                val wobbleAmount = 0.05f * sheetStrength
                // Rim weight toward same-colour neighbours; a missing or different neighbour gets a full rim
                val flatRim = inverseStrength * 0.72f + wobbleAmount
                val nG = if (north != null && north != code) 1f else flatRim
                val sG = if (south != null && south != code) 1f else flatRim
                val wG = if (west != null && west != code) 1f else flatRim
                val eG = if (east != null && east != code) 1f else flatRim

                // Seeding from the cell position keeps each bead's jitter, tint and gloss the same
                // between renders.
                val seed = row * 73856093 xor col * 19349663 xor 0x5f3759df
                // The centre offset spans ±0.5*(0.85*strength+0.25) pixels, about ±0.43 at the
                // default strength.
                val jitterX = (hashUnit(seed, 1) - 0.5f) * (sheetStrength * 0.85f + 0.25f)
                val jitterY = (hashUnit(seed, 2) - 0.5f) * (sheetStrength * 0.85f + 0.25f)
                // Each channel is nudged by at most ±1.9 and clamped to 0..255.
                val centralRed = ((hashUnit(seed, 3) - 0.5f) * 3.8f + color.r.toFloat()).coerceIn(0f, 255f)
                val centralGreen = ((hashUnit(seed, 4) - 0.5f) * 3.8f + color.g.toFloat()).coerceIn(0f, 255f)
                val centralBlue = ((hashUnit(seed, 5) - 0.5f) * 3.8f + color.b.toFloat()).coerceIn(0f, 255f)
                val grain = 0.28f * (sin(col * 0.27f + row * 0.34f) * 0.5f + 0.5f) + 0.72f * hashUnit(seed, 6)
                // Below strength 0.22 every bead gets gloss. Above it, only beads whose grain
                // exceeds 0.28+0.62*strength (0.7264 at the default) get gloss, and radius 0
                // disables it.
                val glossRadius = when {
                    sheetStrength < 0.22f -> 0.33f - 0.25f * sheetStrength
                    grain > 0.28f + 0.62f * sheetStrength -> (0.1f + hashUnit(seed, 7) * 0.14f) * (1.15f - 0.75f * sheetStrength)
                    else -> 0f
                }

                val x0 = col * pitch + sheetMargin
                val y0 = row * pitch + sheetMargin
                // The scan box reaches one pixel past the cell so a jittered or wobbly edge can
                // spill onto neighbouring cells.
                val left = max(0, x0 - 1)
                val top = max(0, y0 - 1)
                val right = min(width, x0 + pitch + 1)
                val bottom = min(height, y0 + pitch + 1)
                val halfPitch = pitch * 0.5f
                val cx = x0 + halfPitch + jitterX
                val cy = y0 + halfPitch + jitterY

                for (y in top until bottom) {
                    val ny = (y - cy) / halfPitch
                    val base = y * width
                    for (x in left until right) {
                        val nx = (x - cx) / halfPitch
                        // The sine wobble bends the outline per pixel row, and its amplitude grows
                        // with strength.
                        val wobble = (wobbleAmount + 0.015f) * sin(y * 0.22f + 3.1f * nx)
                        val lx = nx + wobble
                        val absX = abs(lx)
                        val ly = ny - wobble * 0.85f
                        val absY = abs(ly)
                        val chebyshevNorm = max(absX, absY)
                        // The cube root of the summed cubes is a squarer outline than a circle.
                        // Strength weights it against the Euclidean distance in linear.
                        val squircle = cbrtOrZero(absY * absY * absY + absX * absX * absX)
                        var linear = sqrt(ly * ly + lx * lx) * inverseStrength + squircle * sheetStrength
                        // Beads surrounded on more sides are pushed toward a squarer outline
                        val isBead = if (neighborCount == 4) {
                            // At strength 0.72 the blend toward the square norm is 0.6336 and the
                            // cut-off is 1.0492, so fully surrounded beads reach slightly past
                            // their cell edge and fuse.
                            val blend = 0.88f * sheetStrength
                            linear = (1f - blend) * linear + blend * chebyshevNorm
                            linear <= 0.11f * sheetStrength + 0.97f
                        } else if (neighborCount >= 2) {
                            val blend = sheetStrength * 0.5f
                            linear = (1f - blend) * linear + blend * chebyshevNorm
                            linear <= 0.08f * sheetStrength + 0.95f
                        } else {
                            // Beads with fewer than two neighbours keep the rounder outline, with
                            // cut-off 0.986 at the default strength.
                            linear <= wobbleAmount + 0.95f
                        }
                        if (!isBead) continue
                        val index = base + x
                        // Cells are visited row by row. A pixel already covered keeps the earlier
                        // bead when it lies only in this bead's outer band; inner pixels overwrite
                        // it.
                        if (mask[index] && linear >= 0.95f) continue

                        // The dominant axis picks the side. Negative ly is the north side because
                        // bitmap y grows downward.
                        val rim = when {
                            absY >= absX -> if (ly < 0f) nG else sG
                            lx < 0f -> wG
                            else -> eG
                        }
                        val radial = sqrt(ny * ny + nx * nx)
                        val linearSquared = linear * linear
                        // Darkening grows with the fourth power of the distance: at linear 1 with
                        // rim 1, shade is 1-0.1 = 0.9, and at the centre it stays near 1.
                        var shade = (1f - (0.65f * rim + 0.35f) * (linearSquared * linearSquared * 0.1f))
                            .coerceIn(0.48f, 1f)
                        // Within 1.5 gloss radii, shade drops by up to 22% (fade squared). Within
                        // one radius, a gloss value rising to 0.2 at the centre is stored; later
                        // it scales the colour down through occlusion.
                        val gloss = if (glossRadius > 0f) {
                            val glare = 1.5f * glossRadius
                            if (radial < glare) {
                                val fade = (1f - radial / glare).coerceIn(0f, 1f)
                                shade *= 1f - fade * 0.22f * fade
                                if (radial < glossRadius) (1f - radial / glossRadius).coerceIn(0f, 1f) * 0.2f else 0f
                            } else {
                                0f
                            }
                        } else {
                            0f
                        }
                        // The ring ramps from 0 at linear 0.84 to full at 1.06 and is weighted by
                        // rim. Rim and gloss keep the maximum over overlapping beads.
                        val ringFade = ((linear - 0.84f) / 0.22f).coerceIn(0f, 1f) * rim

                        mask[index] = true
                        r[index] = centralRed
                        g[index] = centralGreen
                        b[index] = centralBlue
                        shadeMap[index] = shade
                        rimMap[index] = max(rimMap[index], ringFade)
                        glossMap[index] = max(glossMap[index], gloss)
                    }
                }
            }
        }

        // Board background with vignette and grain
        val panelRed = FloatArray(pixelCount)
        val panelGreen = FloatArray(pixelCount)
        val panelBlue = FloatArray(pixelCount)
        val centerX = width.toFloat() * 0.5f
        val centerY = height.toFloat() * 0.5f
        for (y in 0 until height) {
            val dy = (y - centerY) / centerY
            val base = y * width
            for (x in 0 until width) {
                val dx = (x - centerX) / centerX
                // The vignette is 1 at the board centre and falls to 0 at the edge midpoints and
                // beyond, including the corners.
                val vignette = (1f - (dy * dy + dx * dx)).coerceIn(0f, 1f)
                // Board grain spans ±1.9 scaled by the vignette, so the outer board is smooth.
                val floorGrain = (hashUnit((y * 4999) xor (x * 7919), 11) - 0.5f) * 3.8f * vignette
                val index = base + x
                panelRed[index] = (229f + vignette * 8f + floorGrain).coerceIn(0f, 255f)
                panelGreen[index] = (221f + vignette * 8f + floorGrain * 0.96f).coerceIn(0f, 255f)
                panelBlue[index] = (208f + vignette * 8f + floorGrain * 0.92f).coerceIn(0f, 255f)
            }
        }

        // Coverage is turned into floats so it can be blurred into soft surface and shadow fields.
        val surfaceMask = FloatArray(pixelCount) { if (mask[it]) 1f else 0f }
        val surface = boxBlurSeparable(surfaceMask, width, height, radius = 1)
        // The shadow radius at pitch 23 is round(6.9) = 7, with a floor of 3.
        val shadow = boxBlurSeparable(surface, width, height, radius = max(3, (pitch * 0.3f).roundToInt()))
        val diffuseShade = boxBlurSeparable(shadeMap, width, height, radius = 1)
        // Only covered pixels are averaged, so board colour never bleeds into beads. Uncovered
        // pixels stay 0 in these buffers.
        val softRed = boxBlurMasked(r, mask, width, height, radius = 2)
        val softGreen = boxBlurMasked(g, mask, width, height, radius = 2)
        val softBlue = boxBlurMasked(b, mask, width, height, radius = 2)
        val output = IntArray(pixelCount)
        // At pitch 23 the shadow offset is 6 by 6 and the gap band is round(2.99) = 3 pixels.
        val shadowDx = max(3, (pitch * 0.24f).roundToInt())
        val shadowDy = max(3, (pitch * 0.28f).roundToInt())
        val gapWidth = max(1, (pitch * 0.13f).roundToInt())

        // Composite drop shadow, gaps between rows and the lit bead surface
        for (y in 0 until height) {
            val base = y * width
            val previousY = max(0, y - 1)
            val nextY = min(height - 1, y + 1)
            for (x in 0 until width) {
                val index = base + x
                // Blurred coverage is remapped so that 0.14 or less counts as board and 0.84 or
                // more as solid bead.
                val beadSurface = ((surface[index] - 0.14f) / 0.7f).coerceIn(0f, 1f)
                // Sampling up and to the left casts each shadow down and to the right. Samples
                // outside the bitmap contribute none.
                val shadowSample = if (x - shadowDx in 0 until width && y - shadowDy in 0 until height) {
                    shadow[(y - shadowDy) * width + x - shadowDx]
                } else {
                    0f
                }
                // Shadow is capped at 50% and darkens only the board share of the pixel.
                val shadowAmount = (0.16f * shadow[index] + shadowSample * 0.38f).coerceIn(0f, 0.5f)
                val shadowedAmbient = 1f - shadowAmount * (1f - beadSurface)
                val ambientRed = panelRed[index] * shadowedAmbient
                val ambientGreen = panelGreen[index] * shadowedAmbient
                val ambientBlue = panelBlue[index] * shadowedAmbient
                val repeatedGapY = y - gapWidth
                // A mostly uncovered pixel whose point gapWidth rows above is covered takes that
                // bead's raw colour at 68%. This paints a dark band under each bead's lower edge,
                // and it is checked before the plain board case.
                val isRepeatedGap =
                    beadSurface < 0.45f && repeatedGapY in 0 until height && mask[repeatedGapY * width + x]
                if (isRepeatedGap) {
                    val darkIndex = repeatedGapY * width + x
                    output[index] = Color.rgb(
                        (r[darkIndex] * 0.68f).roundToInt().coerceIn(0, 255),
                        (g[darkIndex] * 0.68f).roundToInt().coerceIn(0, 255),
                        (b[darkIndex] * 0.68f).roundToInt().coerceIn(0, 255)
                    )
                    continue
                }
                // Pixels with almost no coverage get the shadowed board colour alone.
                if (beadSurface <= 0.005f) {
                    output[index] = Color.rgb(ambientRed.roundToInt(), ambientGreen.roundToInt(), ambientBlue.roundToInt())
                    continue
                }

                val leftX = max(0, x - 1)
                val rightX = min(width - 1, x + 1)
                // Slopes are central differences of the blurred shade, with edge pixels reusing
                // themselves.
                val slopeX = (diffuseShade[base + rightX] - diffuseShade[base + leftX]) * 0.78f
                val slopeY = (diffuseShade[nextY * width + x] - diffuseShade[previousY * width + x]) * 0.78f
                // On a flat patch both slopes are 0, so dot is about 0.1848/0.28 = 0.66, giving
                // brightness 0.66*0.13+0.94 ≈ 1.026.
                val dot = (-(slopeX * -0.45f + slopeY * -0.58f) + 0.18480001f) /
                        (sqrt(slopeY * slopeY + slopeX * slopeX + 0.0784f) + 0.00001f)
                val brightness = dot.coerceIn(-0.5f, 1f) * 0.13f + 0.94f
                // A diagonal sheen of up to 8 peaks where y/height + x/width equals 0.65.
                val panelSheen = (1f - abs(y / height.toFloat() - 0.3f + (x / width.toFloat() - 0.35f)) * 2.2f)
                    .coerceIn(0f, 1f) * 8f
                // The edge highlight appears only when dot exceeds 0.96 and reaches its full 14 at
                // dot ≈ 1.18.
                val edge = ((dot - 0.96f) * 4.5f).coerceIn(0f, 1f) * 14f + panelSheen
                val grain = (hashUnit((y * 2311) xor (x * 4721), 17) - 0.5f) * 2.4f

                // Mixing 42% of the neighbourhood average with 58% of the pixel's own colour
                // softens seams inside same-colour areas.
                val mixedRed = softRed[index] * 0.42f + r[index] * 0.58f
                val mixedGreen = softGreen[index] * 0.42f + g[index] * 0.58f
                val mixedBlue = softBlue[index] * 0.42f + b[index] * 0.58f
                // The rim can darken by up to 5.5% and gloss by up to 20%. They multiply together.
                val rimDamping = 1f - rimMap[index] * 0.055f
                val occlusion = (1f - glossMap[index]) * rimDamping
                // Each channel blends board and lit bead by coverage, then rounds and clamps to
                // 0..255.
                output[index] = Color.rgb(
                    (ambientRed * (1f - beadSurface) + (mixedRed * brightness + edge + grain) * occlusion * beadSurface)
                        .roundToInt()
                        .coerceIn(0, 255),
                    (ambientGreen * (1f - beadSurface) + (mixedGreen * brightness + edge + grain) * occlusion * beadSurface)
                        .roundToInt()
                        .coerceIn(0, 255),
                    (ambientBlue * (1f - beadSurface) + (mixedBlue * brightness + edge + grain) * occlusion * beadSurface)
                        .roundToInt()
                        .coerceIn(0, 255)
                )
            }
        }

        // Color.rgb yields opaque pixels, and the buffer stride equals the bitmap width.
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply {
            setPixels(output, 0, width, 0, 0, width, height)
        }
    }

    /**
     * Averages over a (2*radius+1) square using a horizontal running-sum pass and then a vertical
     * one, with edge samples repeated beyond the borders.
     */
    private fun boxBlurSeparable(
        values: FloatArray,
        width: Int,
        height: Int,
        radius: Int
    ): FloatArray {
        // A non-positive radius returns the input array itself, not a copy.
        if (radius <= 0) return values
        val horizontal = FloatArray(width * height)
        val result = FloatArray(width * height)
        val denominator = (radius * 2 + 1).toFloat()
        for (y in 0 until height) {
            val base = y * width
            var sum = 0f
            // The first window sums clamped indices: with radius 1 at x=0 it adds values[0] twice
            // plus values[1], then divides by 3.
            for (x in -radius..radius) sum += values[x.clampInt(0, width - 1) + base]
            horizontal[base] = sum / denominator
            for (x in 1 until width) {
                // Sliding the window adds the entering sample and drops the leaving one, so each
                // row costs O(width) whatever the radius.
                sum += values[(x + radius).clampInt(0, width - 1) + base]
                sum -= values[(x - radius - 1).clampInt(0, width - 1) + base]
                horizontal[base + x] = sum / denominator
            }
        }
        // The vertical pass reads the horizontal result column by column in the same way.
        for (x in 0 until width) {
            var sum = 0f
            for (y in -radius..radius) sum += horizontal[y.clampInt(0, height - 1) * width + x]
            result[x] = sum / denominator
            for (y in 1 until height) {
                sum += horizontal[(y + radius).clampInt(0, height - 1) * width + x]
                sum -= horizontal[(y - radius - 1).clampInt(0, height - 1) * width + x]
                result[y * width + x] = sum / denominator
            }
        }
        return result
    }

    /**
     * Averages only covered pixels in the square window. Uncovered output stays 0, and a covered
     * centre always counts itself, so total is at least 1.
     */
    private fun boxBlurMasked(
        values: FloatArray,
        mask: BooleanArray,
        width: Int,
        height: Int,
        radius: Int = 1
    ): FloatArray {
        val result = FloatArray(width * height)
        for (y in 0 until height) {
            val base = y * width
            for (x in 0 until width) {
                val index = base + x
                if (!mask[index]) continue
                var sum = 0f
                var total = 0
                for (yy in -radius..radius) {
                    val ny = y + yy
                    if (ny !in 0 until height) continue
                    val sampleBase = ny * width
                    for (xx in -radius..radius) {
                        val nx = x + xx
                        if (nx !in 0 until width) continue
                        val sample = sampleBase + nx
                        if (mask[sample]) {
                            sum += values[sample]
                            total++
                        }
                    }
                }
                result[index] = if (total > 0) sum / total else values[index]
            }
        }
        return result
    }

    /**
     * Non-positive input returns 0; it is only called with sums of non-negative cubes.
     */
    private fun cbrtOrZero(value: Float): Float = if (value <= 0f) 0f else Math.cbrt(value.toDouble()).toFloat()

    /**
     * Mixes value and salt with xor-shifts and multiplications, then keeps 16 bits above the
     * lowest and divides by 65535, giving a deterministic value in 0..1 inclusive.
     */
    private fun hashUnit(value: Int, salt: Int): Float {
        var x = value xor (salt * 0x27d4eb2d)
        x = (x xor (x ushr 15)) * -0x7a143595
        x = (x xor (x ushr 13)) * -0x3d4d51cb
        x = x xor (x ushr 16)
        return ((x ushr 1) and 0xffff).toFloat() / 65535f
    }

    /**
     * Clamps with coerceIn; used for the blur edge indices.
     */
    private fun Int.clampInt(min: Int, max: Int): Int = this.coerceIn(min, max)
}
