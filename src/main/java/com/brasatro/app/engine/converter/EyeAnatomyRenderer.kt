/*
 * Stamps eye detail into a grid of palette codes, where codes, argb and mask share one row-major
 * layout indexed as y * width + x. stampCrispSparklingEyes is the entry point: it derives the
 * largest eye radius, a midline and the distance between the eyes, then sends each GridEye to one
 * of four stampers based on its kind, its radii and frontalFace. Every stamper writes only to
 * cells whose mask is true, inside a box clamped to the grid. The writes are either the fixed
 * codes H7 and H1 or nearest-colour picks from pickNearestCode. The compact stampers call
 * clearStrayPupilBlack before writing the pupil, so the pupil cells themselves are never
 * re-picked.
 */
package com.brasatro.app.engine.converter

import com.brasatro.app.data.PaletteRepository
import com.brasatro.app.model.PaletteColor
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sqrt

/**
 * Holds no state; every grid, palette and repository is passed in per call, and eyes are stamped
 * in list order, so a later eye can overwrite cells of an earlier one where their boxes overlap.
 */
object EyeAnatomyRenderer {

    /**
     * Three codes for shading an iris, filled by pickIrisRamp from grey targets 108, 80 and 48.
     */
    data class IrisRamp(
        val brightCode: String,
        val midCode: String,
        val shadowCode: String,
    )

    /**
     * Returns the palette codes closest to three tinted grey levels, taken from a pool limited by
     * the iris saturation; a null or short argb falls back to 88, 92, 82 per missing channel.
     */
    private fun pickIrisRamp(argb: IntArray?, palette: List<PaletteColor>): IrisRamp {
        // 按瞳色各通道相对亮度的偏差平移三档目标亮度，只在饱和度不高于瞳色的色里挑。
        val r = argb?.getOrNull(0)?.toDouble() ?: 88.0
        val g = argb?.getOrNull(1)?.toDouble() ?: 92.0
        val b = argb?.getOrNull(2)?.toDouble() ?: 82.0
        val lum = max(1.0, 0.299 * r + 0.587 * g + 0.114 * b)
        val maxC = max(r, max(g, b))
        val minC = min(r, min(g, b))
        val sat = maxC - minC
        /**
         * The chroma limit is the iris saturation plus 18, kept within 18..48, so even a grey iris
         * still admits codes with chroma up to 18.
         */
        val maxChroma = (sat + 18.0).coerceIn(18.0, 48.0)
        /**
         * Each shift is that channel's offset from luminance, scaled and clamped, so the ramp
         * keeps the iris tint without drifting far from grey.
         */
        val coolShift = ((b - lum) * 0.45).coerceIn(-12.0, 10.0)
        val warmShift = ((r - lum) * 0.45).coerceIn(-10.0, 10.0)
        val neutralShift = ((g - lum) * 0.5).coerceIn(-8.0, 10.0)

        val nearSat = palette.filter {
            val s = max(it.r, max(it.g, it.b)) - min(it.r, min(it.g, it.b))
            s <= maxChroma
        }
        /**
         * Falls back to the whole palette when no colour passes the chroma limit.
         */
        val satPool = if (nearSat.isNotEmpty()) nearSat else palette

        /**
         * Adds the same three shifts to every grey target, clamping red and green to 32..215 and
         * blue to 28..210.
         */
        fun pick(target: Double): String {
            val tr = target + warmShift
            val tg = target + neutralShift
            val tb = target + coolShift
            return pickNearestCode(
                tr.roundToInt().coerceIn(32, 215),
                tg.roundToInt().coerceIn(32, 215),
                tb.roundToInt().coerceIn(28, 210),
                satPool,
                emptySet(),
            )
        }

        /**
         * For iris (120,100,80): lum is 103.7, so the shifts are warm +7.3, neutral -1.85 and cool
         * -10.7. The bright target 108 therefore becomes (115,106,97).
         */
        return IrisRamp(pick(108.0), pick(80.0), pick(48.0))
    }

    /** 近景大圆眼：瞳孔填 H7，外圈暗像素压暗成虹膜色，左上点 H1 高光。 */
    private fun stampCloseupRoundEye(
        codes: Array<String?>,
        argb: IntArray,
        mask: BooleanArray,
        width: Int,
        height: Int,
        eye: GridEye,
        palette: List<PaletteColor>,
        paletteNoBlack: List<PaletteColor>,
    ) {
        // The ellipse uses the eye centre with radii shrunk to 84% and 80% and capped at 2.85 and
        // 2.65, so large detections still give a small pupil.
        val cy = eye.gy
        val cx = eye.gx
        val rx = min(2.85, eye.rx * 0.84)
        val ry = min(2.65, eye.ry * 0.80)
        // The scan box extends one cell past the ellipse on every side and is clamped to the grid.
        val y0 = max(0, floor(cy - ry - 1.0).toInt())
        val y1 = min(height - 1, ceil(cy + ry + 1.0).toInt())
        val x0 = max(0, floor(cx - rx - 1.0).toInt())
        val x1 = min(width - 1, ceil(cx + rx + 1.0).toInt())
        val pupilCells = HashSet<Pair<Int, Int>>()
        for (y in y0..y1) {
            for (x in x0..x1) {
                val i = y * width + x
                if (!mask[i]) continue
                val px = argb[i]
                val red = argbRed(px)
                val green = argbGreen(px)
                val blue = argbBlue(px)
                val lum = 0.299 * red + 0.587 * green + 0.114 * blue
                // Dividing by at least 1.0 makes a radius below one cell behave like a radius of
                // one.
                val dy = (y - cy) / max(1.0, ry)
                val dx = (x - cx) / max(1.0, rx)
                val d = sqrt(dx.pow(2) + dy.pow(2))
                // 内圈（或稍外但足够暗的像素）填瞳孔 H7，再往外的暗像素压暗成虹膜色。
                when {
                    // With d = 0.7, a pixel of luma 70 becomes pupil, while a pixel of luma 100
                    // falls through to the iris branch because d <= 1.12 and luma < 128. Brighter
                    // or farther pixels keep their code.
                    d <= 0.66 || (d <= 0.88 && lum <= 76.0) -> {
                        codes[i] = "H7"
                        pupilCells.add(y to x)
                    }
                    d <= 1.12 && lum < 128.0 -> {
                        // The iris colour is the source pixel darkened per channel, with lower
                        // bounds of 36, 30 and 26 so that very dark pixels do not collapse
                        // further.
                        val iris = pickNearestCode(
                            (red * 0.88).roundToInt().coerceIn(36, 255),
                            (green * 0.85).roundToInt().coerceIn(30, 255),
                            (blue * 0.82).roundToInt().coerceIn(26, 255),
                            palette,
                            emptySet(),
                        )
                        codes[i] = iris
                    }
                }
            }
        }
        // Highlights need at least four pupil cells.
        if (pupilCells.size < 4) return
        // Example: with cy = cx = 10, ry = 2.65 and rx = 2.85, the highlight lands at (9, 9). If
        // that cell is not pupil, the pupil cell with the smallest Manhattan distance to (cy -
        // 0.35ry, cx - 0.25rx) takes H1 instead.
        val hi1y = (cy - max(0.85, ry * 0.42)).roundToInt()
        val hi1x = (cx - max(0.75, rx * 0.25)).roundToInt()
        if ((hi1y to hi1x) in pupilCells) {
            codes[hi1y * width + hi1x] = "H1"
        } else {
            val targetY = cy - ry * 0.35
            val targetX = cx - rx * 0.25
            val fallback = pupilCells.minByOrNull { abs(it.first - targetY) + abs(it.second - targetX) }
            fallback?.let { codes[it.first * width + it.second] = "H1" }
        }
        // The lower-right accent needs at least ten pupil cells. It is applied only if that cell
        // still holds H7, so it never replaces the H1 highlight.
        if (pupilCells.size >= 10) {
            val hi2y = (cy + ry * 0.46).roundToInt()
            val hi2x = (cx + rx * 0.42).roundToInt()
            if ((hi2y to hi2x) in pupilCells) {
                val i2 = hi2y * width + hi2x
                if (codes[i2] == "H7") {
                    codes[i2] = pickNearestCode(
                        red = 56,
                        green = 44,
                        blue = 40,
                        palette = paletteNoBlack,
                        usedCodes = emptySet(),
                    )
                }
            }
        }
    }

    /**
     * 深色面罩眼：瞳孔填 H7，其余虹膜按明暗分三档，瞳孔左上点 1 格高光。
     * [mirror] 为真时水平镜像明暗方向。
     */
    private fun stampDarkMaskShadedEye(
        codes: Array<String?>,
        argb: IntArray,
        mask: BooleanArray,
        width: Int,
        height: Int,
        eye: GridEye,
        mirror: Boolean,
        palette: List<PaletteColor>,
        repository: PaletteRepository,
    ) {
        // The centre is raised by 0.30 cell and the radii are clamped, so even a tiny detection
        // yields an ellipse at least 2.45 by 1.95.
        val cy = eye.gy - 0.30
        val cx = eye.gx
        val rx = eye.rx.coerceIn(2.45, 3.25)
        val ry = eye.ry.coerceIn(1.95, 2.55)
        val ramp = pickIrisRamp(eye.irisRgb, palette)
        val catchlightCode = pickNearestCode(188, 192, 190, palette, emptySet())

        // The pupil centre may move only a little from the eye centre, which keeps the pupil
        // ellipse (radii at least 1.45 and 1.40) inside the eye.
        val pupilGy = (eye.pGy - 0.30).coerceIn(cy - 0.25, cy + 0.15)
        val pupilGx = eye.pGx.coerceIn(cx - rx * 0.20, cx + rx * 0.20)
        val arX = max(1.45, rx * 0.58)
        val arY = max(1.40, ry * 0.62)

        val y0 = max(0, floor(cy - ry - 1.0).toInt())
        val y1 = min(height - 1, ceil(cy + ry + 1.0).toInt())
        val x0 = max(0, floor(cx - rx - 1.0).toInt())
        val x1 = min(width - 1, ceil(cx + rx + 1.0).toInt())

        val caught = HashSet<Pair<Int, Int>>()
        val inside = HashSet<Pair<Int, Int>>()
        for (y in y0..y1) {
            for (x in x0..x1) {
                val i = y * width + x
                if (!mask[i]) continue
                // Distances here are measured from cell centres, unlike the closeup stamper, which
                // uses cell corners.
                val fy = y + 0.5
                val fx = x + 0.5
                val dy = fy - cy
                val dx = fx - cx
                // 越往两侧，纵向半径收得越窄（眼形两端变尖）。
                val t = abs(dx) / rx
                // At dx = rx the vertical radius is multiplied by 0.82, tapering both ends of the
                // eye.
                val dist = hypot(dy / max(1.0, (1.0 - t * 0.18 * t) * ry), dx / rx)
                if (dist > 0.90) continue
                val px = argb[i]
                val red = argbRed(px)
                val green = argbGreen(px)
                val blue = argbBlue(px)
                val lum = 0.299 * red + 0.587 * green + 0.114 * blue
                // White or rose pixels are skipped and keep their code; rose counts only in the
                // upper part (dy < -0.40ry) or the outer ring (dist > 0.65).
                val isWhite = lum >= 184.0 && abs(red - blue) < 26
                val isRose = (red - blue >= 34 && lum >= 102.0) &&
                    (dy < -ry * 0.40 || dist > 0.65)
                if (isWhite || isRose) continue
                val ex = (fx - pupilGx) / arX
                val ey = (fy - pupilGy) / arY
                // Cells within 0.95 of the pupil ellipse become pupil, and the rest become iris;
                // the two sets never share a cell.
                if (hypot(ey, ex) <= 0.95) caught.add(y to x) else inside.add(y to x)
            }
        }

        // The shading score mixes vertical position (0.55), horizontal position (0.25, negated
        // when mirror is set) and source brightness (0.25). Example: ny = 0.2, nx = 0.3 and luma
        // 110 give shade 0.5 and a score of 0.31, which picks the bright code. Cells in the top
        // band (ny < -0.45) are always shadowed.
        for ((y, x) in inside) {
            val i = y * width + x
            val fy = y + 0.5
            val fx = x + 0.5
            val ny = (fy - cy) / ry
            val nxRaw = (fx - cx) / rx
            val nx = if (mirror) -nxRaw else nxRaw
            val px = argb[i]
            val lum = 0.299 * argbRed(px) + 0.587 * argbGreen(px) + 0.114 * argbBlue(px)
            val shade = ((lum - 70.0) / 80.0).coerceIn(-0.6, 0.8)
            val sphere = 0.55 * ny + 0.25 * nx + 0.25 * shade
            val inShadow = (ny < -0.45) || (sphere < -0.18)
            codes[i] = when {
                inShadow -> ramp.shadowCode
                sphere >= 0.18 -> ramp.brightCode
                else -> ramp.midCode
            }
        }

        for ((y, x) in caught) {
            codes[y * width + x] = "H7"
        }
        // The anchor is the pupil cell nearest the upper-left point of the pupil ellipse. It gets
        // H1 when there are at least six pupil cells and the catchlight code otherwise. Eyes with
        // rx >= 3.1 also light the iris cell directly below the anchor.
        if (caught.size >= 4) {
            val gStart = pupilGy - arY * 0.42
            val gxStart = pupilGx - arX * 0.40
            val anchor = caught.minByOrNull {
                hypot(it.first + 0.5 - gStart, it.second + 0.5 - gxStart)
            }
            if (anchor != null) {
                val ai = anchor.first * width + anchor.second
                codes[ai] = if (caught.size >= 6) "H1" else catchlightCode
                if (rx >= 3.1 && (anchor.first + 1) to anchor.second in inside) {
                    codes[(anchor.first + 1) * width + anchor.second] = catchlightCode
                }
            }
        }
        // 眼块上缘外一排：选中件偏暗且原图不偏红时改成 H7。
        val margin = caught + inside
        for (p in margin) {
            val aboveY = p.first - 1
            if (aboveY < 0 || aboveY >= height) continue
            if ((aboveY to p.second) in margin) continue
            val aboveIdx = aboveY * width + p.second
            if (!mask[aboveIdx]) continue
            val px = argb[aboveIdx]
            val nr = argbRed(px)
            val nb = argbBlue(px)
            val selLum = repository.findByMardCode(codes[aboveIdx])?.luminance ?: 160.0
            if ((nr - nb >= 28 && selLum >= 90.0) || !(selLum < 115.0)) continue
            codes[aboveIdx] = "H7"
        }
    }

    /** 正面小眼：2×2 或单行瞳孔，左上角换深灰件。 */
    private fun stampFrontalCompactEye(
        codes: Array<String?>,
        argb: IntArray,
        mask: BooleanArray,
        width: Int,
        height: Int,
        eye: GridEye,
        interEyeDist: Double,
        palette: List<PaletteColor>,
        paletteNoBlack: List<PaletteColor>,
        repository: PaletteRepository,
    ) {
        // Without exactly two eyes, interEyeDist is 99.0, so only the radius test decides whether
        // a 2x2 pupil is used.
        val cy = eye.gy
        val cx = eye.gx
        val use2x2 = interEyeDist >= 3.2 && max(eye.rx, eye.ry) >= 0.50
        // Rounding cy - 0.5 gives the top row of a 2x2 block around cy; for example, cy = 5.4
        // gives rows 5 and 6.
        val py0 = (cy - 0.5).roundToInt()
        val px0 = (cx - 0.5).roundToInt()
        val pupil = HashSet<Pair<Int, Int>>()
        if (use2x2) {
            for (dy in 0 until 2) {
                for (dx in 0 until 2) {
                    val y = py0 + dy
                    val x = px0 + dx
                    if (y !in 0 until height || x !in 0 until width) continue
                    if (!mask[y * width + x]) continue
                    pupil.add(y to x)
                }
            }
        } else {
            // 窄眼：只铺一行，宽 1 或 2 格。
            val w = if (eye.rx >= 0.52) 2 else 1
            // Example: cx = 7.3 with w = 2 gives columns 6 and 7.
            val cx0 = (cx - w * 0.5).roundToInt()
            for (dx in 0 until w) {
                val x = cx0 + dx
                if (py0 !in 0 until height || x !in 0 until width) continue
                if (!mask[py0 * width + x]) continue
                pupil.add(py0 to x)
            }
        }
        // The radius is at least 1.85, and the threshold of 96 also treats mid-dark codes as
        // stray.
        clearStrayPupilBlack(codes, argb, mask, width, height, cy, cx, pupil, max(1.85, max(eye.rx, eye.ry) + 1.0), palette, repository, lumaThreshold = 96.0)
        // 眼环较亮时，把瞳孔周围被选得过暗的亮像素提亮回去。
        if (pupil.isNotEmpty()) {
            val minY = pupil.minOf { it.first }
            val maxY = pupil.maxOf { it.first }
            val minX = pupil.minOf { it.second }
            val maxX = pupil.maxOf { it.second }
            for (y in max(0, minY - 1)..min(height - 1, maxY + 2)) {
                for (x in max(0, minX - 2)..min(width - 1, maxX + 2)) {
                    if ((y to x) in pupil) continue
                    val i = y * width + x
                    if (!mask[i]) continue
                    val px = argb[i]
                    val lum = 0.299 * argbRed(px) + 0.587 * argbGreen(px) + 0.114 * argbBlue(px)
                    // A code missing from the repository counts as 240, so it never qualifies.
                    // Example: a source pixel (200,180,160) with luma 183.7 is re-picked toward
                    // (194,181,168), which is 65% of the colour plus 35% of its luma.
                    val selLum = repository.findByMardCode(codes[i])?.luminance ?: 240.0
                    if (eye.ringLum >= 165.0 && lum >= 145.0 && selLum < lum - 22.0) {
                        val gray = lum * 0.35
                        codes[i] = pickNearestCode(
                            (argbRed(px) * 0.65 + gray).roundToInt().coerceIn(0, 255),
                            (argbGreen(px) * 0.65 + gray).roundToInt().coerceIn(0, 255),
                            (argbBlue(px) * 0.65 + gray).roundToInt().coerceIn(0, 255),
                            palette,
                            emptySet(),
                        )
                    }
                }
            }
        }
        // The pupil is written last, so neither clearing nor relighting can overwrite it.
        for ((y, x) in pupil) codes[y * width + x] = "H7"
        // Only a full 2x2 pupil gets the accent: top-left, or top-right when an inner glint has
        // hlDx > 0.25.
        if (pupil.size == 4) {
            val topY = pupil.minOf { it.first }
            val leftX = pupil.minOf { it.second }
            val catchX = leftX + if (eye.hasInnerGlint && eye.hlDx > 0.25) 1 else 0
            codes[topY * width + catchX] = pickNearestCode(84, 82, 86, paletteNoBlack, emptySet())
        }
    }

    /** 侧脸小眼：瞳孔收成 2 格或 2×2，可选 H1 高光与暖灰描边。 */
    private fun stampProfileCompactEye(
        codes: Array<String?>,
        argb: IntArray,
        mask: BooleanArray,
        width: Int,
        height: Int,
        eye: GridEye,
        characterSpan: Double,
        detectedEyeCount: Int,
        palette: List<PaletteColor>,
        paletteNoBlack: List<PaletteColor>,
        repository: PaletteRepository,
    ) {
        val cy = eye.gy
        val cx = eye.gx
        // Compact mode needs exactly two eyes and a radius below both 0.88 and 88% of span.
        // Because span is the largest radius, the eye that sets span cannot qualify.
        val compact = detectedEyeCount == 2 && max(eye.rx, eye.ry) < characterSpan * 0.88 &&
            max(eye.rx, eye.ry) < 0.88
        val py0 = (cy - 0.5).roundToInt()
        val px0 = (cx - 0.5).roundToInt()
        val pupil = HashSet<Pair<Int, Int>>()
        if (compact) {
            // The flooring is offset by 0.45, so cy = 5.3 gives rows 4 and 5.
            val rowTop = floor(cy - 0.45).toInt()
            val colLeft = floor(cx - 0.45).toInt()
            // 2×2 候选按离中心距离与亮度排序，取前两格做瞳孔。
            val core = buildList {
                for (dy in 0 until 2) {
                    for (dx in 0 until 2) {
                        val y = rowTop + dy
                        val x = colLeft + dx
                        if (y !in 0 until height || x !in 0 until width) continue
                        val i = y * width + x
                        if (!mask[i]) continue
                        val px = argb[i]
                        val lum = 0.299 * argbRed(px) + 0.587 * argbGreen(px) + 0.114 * argbBlue(px)
                        val d = hypot(y + 0.5 - cy, x + 0.5 - cx)
                        // A lower score ranks first. Distance 0.5 with luma 50 scores 1.175, while
                        // distance 0.7 with luma 20 scores 1.045, so darkness can outweigh
                        // distance.
                        add((y to x) to (d * 1.15 + lum * 0.012))
                    }
                }
            }.sortedBy { it.second }
            // At most two cells become pupil; there are fewer when cells are out of bounds or
            // masked out.
            for (k in 0 until minOf(2, core.size)) pupil.add(core[k].first)
            clearStrayPupilBlack(
                codes,
                argb,
                mask,
                width,
                height,
                cy,
                cx,
                pupil,
                radius = 1.55,
                palette,
                repository,
            )
            for ((y, x) in pupil) codes[y * width + x] = "H7"
            // 第 3 格若原图不够亮，改成中灰。
            if (core.size > 2) {
                // The third-ranked candidate stays outside the pupil; if its source is darker than
                // 185, it is recoloured toward (136,130,126).
                val dk = core[2].first
                val di = dk.first * width + dk.second
                val px = argb[di]
                val dkLum = 0.299 * argbRed(px) + 0.587 * argbGreen(px) + 0.114 * argbBlue(px)
                if (dkLum < 185.0) {
                    codes[di] = pickNearestCode(136, 130, 126, palette, emptySet())
                }
            }
        } else {
            // This branch mirrors the frontal 2x2 placement around the rounded centre.
            for (dy in 0 until 2) {
                for (dx in 0 until 2) {
                    val y = py0 + dy
                    val x = px0 + dx
                    if (y !in 0 until height || x !in 0 until width) continue
                    if (!mask[y * width + x]) continue
                    pupil.add(y to x)
                }
            }
            clearStrayPupilBlack(
                codes,
                argb,
                mask,
                width,
                height,
                cy,
                cx,
                pupil,
                radius = 1.75,
                palette,
                repository,
            )
            for ((y, x) in pupil) codes[y * width + x] = "H7"
            // Without an inner glint, or without a strong glint on a bright ring, the eye is just
            // the pupil.
            val wantInner = eye.hasInnerGlint || (eye.glintStrength >= 15.0 && eye.ringLum >= 165.0)
            if (!wantInner) return
            // The highlight goes top-left, or top-right when hlDx > 0.15. Two outline cells are
            // considered: the one above the highlight and the one beside it on its outer side.
            // They are recoloured only when their current code is light (luminance > 175, or
            // missing from the repository).
            if (pupil.size == 4) {
                val topY = pupil.minOf { it.first }
                val leftX = pupil.minOf { it.second }
                val hx = leftX + if (eye.hlDx > 0.15) 1 else 0
                codes[topY * width + hx] = "H1"
                val edge = pickNearestCode(red = 148, green = 128, blue = 118, palette = paletteNoBlack, usedCodes = emptySet())
                val edgePoints = listOf(
                    (topY - 1) to hx,
                    topY to (if (hx == leftX) leftX - 1 else leftX + 2),
                )
                for ((ey, ex) in edgePoints) {
                    if (ey !in 0 until height || ex !in 0 until width) continue
                    if ((ey to ex) in pupil) continue
                    val ei = ey * width + ex
                    if (!mask[ei]) continue
                    val mard = repository.findByMardCode(codes[ei])
                    val lum = mard?.luminance ?: 240.0
                    if (lum > 175.0) codes[ei] = edge
                }
            }
        }
    }

    /** 瞳孔周围半径内、不属于瞳孔的过暗件：原图够亮则按原色重选，否则换成中灰。 */
    fun clearStrayPupilBlack(
        codes: Array<String?>,
        argb: IntArray,
        mask: BooleanArray,
        width: Int,
        height: Int,
        cy: Double,
        cx: Double,
        pupil: Set<Pair<Int, Int>>,
        radius: Double,
        palette: List<PaletteColor>,
        repository: PaletteRepository,
        lumaThreshold: Double = 62.0,
    ) {
        // Scans the clamped box around the centre, skipping pupil cells, unmasked cells and null
        // codes; a code missing from the repository counts as 200 and is never replaced. A dark
        // code whose source luma is 78 or more is re-picked from the source colour, and otherwise
        // it is set near (125,118,112).
        val y0 = max(0, floor(cy - radius).toInt())
        val y1 = min(height - 1, ceil(cy + radius).toInt())
        val x0 = max(0, floor(cx - radius).toInt())
        val x1 = min(width - 1, ceil(cx + radius).toInt())
        for (y in y0..y1) {
            for (x in x0..x1) {
                if ((y to x) in pupil) continue
                val i = y * width + x
                if (!mask[i]) continue
                val code = codes[i] ?: continue
                val mard = repository.findByMardCode(code)
                val lum = mard?.luminance ?: 200.0
                if (lum < lumaThreshold) {
                    val px = argb[i]
                    val red = argbRed(px)
                    val green = argbGreen(px)
                    val blue = argbBlue(px)
                    if (0.299 * red + 0.587 * green + 0.114 * blue >= 78.0) {
                        codes[i] = pickNearestCode(red, green, blue, palette, emptySet())
                    } else {
                        codes[i] = pickNearestCode(125, 118, 112, palette, emptySet())
                    }
                }
            }
        }
    }

    /** 按眼型分派：深色面罩眼、小眼（正面/侧面）、近景大圆眼。 */
    fun stampCrispSparklingEyes(
        codes: Array<String?>,
        argb: IntArray,
        argbNoBlack: IntArray,
        mask: BooleanArray,
        width: Int,
        height: Int,
        eyes: List<GridEye>,
        frontalFace: Boolean,
        palette: List<PaletteColor>,
        paletteNoBlack: List<PaletteColor>,
        repository: PaletteRepository,
    ) {
        // Span is the largest radius among all eyes. The midline is halfway between two eyes, or
        // half the grid width otherwise, and 99.0 stands in for the distance when the eye count
        // differs from two.
        val span = if (eyes.isEmpty()) 0.0 else eyes.maxOf { max(it.rx, it.ry) }
        val mid = if (eyes.size == 2) (eyes[1].gx + eyes[0].gx) * 0.5 else width * 0.5
        val interEyeDist = if (eyes.size == 2) abs(eyes[0].gx - eyes[1].gx) else 99.0
        for (eye in eyes) {
            // Eyes on or left of the midline receive mirror = true, which flips the horizontal
            // shading term.
            val imageLeftish = eye.gx <= mid
            // Dark-mask eyes use argbNoBlack and paletteNoBlack for all of their picks.
            if (eye.kind == "dark_mask") {
                stampDarkMaskShadedEye(
                    codes, argbNoBlack, mask, width, height, eye, imageLeftish, paletteNoBlack, repository,
                )
                continue
            }
            // Only eyes with both radii below 1.22 take the compact path; every other
            // non-dark-mask eye is stamped as a closeup, using argbNoBlack with the full palette.
            val compactFill = eye.rx < 1.22 && eye.ry < 1.22
            if (compactFill) {
                if (frontalFace) {
                    stampFrontalCompactEye(codes, argb, mask, width, height, eye, interEyeDist, palette, paletteNoBlack, repository)
                } else {
                    stampProfileCompactEye(
                        codes, argb, mask, width, height, eye, span, eyes.size, palette, paletteNoBlack, repository,
                    )
                }
            } else {
                stampCloseupRoundEye(codes, argbNoBlack, mask, width, height, eye, palette, paletteNoBlack)
            }
        }
    }
}
