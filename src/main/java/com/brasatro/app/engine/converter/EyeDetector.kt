/*
 * Finds a pair of eyes in a small ARGB image and returns them as candidates whose positions and
 * radii are in the caller's source pixel units. detectHighResEyePair drives the search. It
 * rebuilds ARGB from the RGB planes and upscales so the short side is about 360. It then computes
 * luma and channel spread, flood-fills dark blobs clearly darker than their surroundings, scores
 * each one and pairs them by geometry. If no pair passes, it hands the upscaled buffers and the
 * upscale ratio to detectDarkMaskEyePair, then tries one strict single candidate. Separately,
 * unifyFrontalEyePair mutates a two-eye GridEye list so both eyes share radii and, when level, a
 * row.
 */
package com.brasatro.app.engine.converter

import android.graphics.Bitmap
import kotlin.math.abs
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sqrt

object EyeDetector {

    // 用 Bitmap 缩放 ARGB 像素数组
    private fun scaleBitmapArgb(px: IntArray, srcW: Int, srcH: Int, dstW: Int, dstH: Int): IntArray {
        val src = Bitmap.createBitmap(srcW, srcH, Bitmap.Config.ARGB_8888)
        src.setPixels(px, 0, srcW, 0, 0, srcW, srcH)
        val dst = Bitmap.createScaledBitmap(src, dstW, dstH, true)
        val out = IntArray(dstW * dstH)
        dst.getPixels(out, 0, dstW, 0, 0, dstW, dstH)
        src.recycle(); dst.recycle()
        return out
    }

    // 暗遮罩模式：在画面中部寻找暗色连通块作为眼睛候选，再挑出最合适的一对。
    fun detectDarkMaskEyePair(
        pixels: IntArray,
        lum: FloatArray,
        spread: FloatArray,
        w: Int,
        h: Int,
        scale: Double,
        validMask: BooleanArray,
    ) : List<RawEyeCand> {
        val n = w * h
        val fw = w.toDouble()
        val fh = h.toDouble()
        val fn = n.toDouble()
        // Only use this path when the middle band holds enough very dark pixels.
        var validCount = 0
        var veryDark = 0
        val y0s = (fh * 0.35).toInt()
        val y1s = (fh * 0.68).toInt()
        for (y in y0s until y1s) for (x in 0 until w) {
            val idx = y * w + x
            if (!validMask[idx]) continue
            validCount++
            if (lum[idx] < 48f) veryDark++
        }
        // The gate band covers rows 35% to 68% of the height, and at least 12% of its valid pixels
        // must have luma below 48. For example, 150 of 1000 passes and 100 of 1000 returns empty.
        // A band with no valid pixels also returns empty.
        if (validCount == 0 || veryDark.toFloat() / validCount < 0.12f) return emptyList()

        // Neighbourhood sizes follow the short side but have floors. For a 400 by 600 image the
        // values passed are 18 for the local mean and 12 for the sliding minimum. On small images
        // the floors of 6 and 3 apply.
        val local = max(6, (min(h, w) * 0.045f).toInt())
        val localMean = ColorPhotoEnhancer.computeLocalMeanMask(lum, validMask, w, h, local)
        val slideR = max(3, (min(h, w) * 0.032f).toInt())
        val slideMin = ColorPhotoEnhancer.computeSlidingMinMask(lum, validMask, w, h, slideR)

        val candMask = BooleanArray(n)
        // Candidates come only from rows 42% to 66%. Each must be moderately dark (luma 22 to 120)
        // and nearly grey (spread at most 38), in a dark neighbourhood (local mean at most 54,
        // sliding minimum at most 22). It must also sit at least 7 above that minimum, so pixels
        // near the local minimum are excluded and their slightly lighter surround is kept.
        val ylo = (fh * 0.42).toInt()
        val yhi = min(h - 1, (fh * 0.66).toInt())
        for (y in ylo..yhi) for (x in 0 until w) {
            val idx = y * w + x
            if (!validMask[idx]) continue
            val lv = lum[idx]
            if (lv !in 22f..120f || spread[idx] > 38f) continue
            if (localMean[idx] > 54f) continue
            if (slideMin[idx] > 22f) continue
            if (lv - slideMin[idx] < 7f) continue
            candMask[idx] = true
        }

        // queue is a flat BFS buffer reused for each component: head reads and tail appends. Once
        // a fill ends, queue[0 until tail] lists exactly that component's pixels, which the later
        // loops rely on. visited is shared across starts, so each pixel joins at most one
        // component.
        val visited = BooleanArray(n)
        val queue = IntArray(n)
        // Size limits scale with the pixel count. For 400 by 400 (160000 pixels), minPx is 40 and
        // maxPx is 8800; below 80000 pixels the floor of 20 applies.
        val minPx = max(20, (fn * 0.00025).toInt())
        val maxPx = (fn * 0.055).toInt()
        val candidates = ArrayList<RawEyeCand>()

        for (start in 0 until n) {
            if (!candMask[start] || visited[start]) continue
            visited[start] = true
            queue[0] = start
            var head = 0
            var tail = 1
            while (head < tail) {
                val cur = queue[head++]
                val cy = cur / w
                val cx = cur % w
                // All eight surrounding pixels are neighbours, so diagonally touching pixels join
                // one component.
                for (dy in -1..1) {
                    val y = cy + dy
                    if (y !in 0 until h) continue
                    for (dx in -1..1) {
                        if (dy == 0 && dx == 0) continue
                        val x = cx + dx
                        if (x !in 0 until w) continue
                        val ni = y * w + x
                        if (!candMask[ni] || visited[ni]) continue
                        visited[ni] = true
                        queue[tail++] = ni
                    }
                }
            }
            if (tail !in minPx..maxPx) continue

            var minX = w
            var maxX = -1
            val compLums = FloatArray(tail)
            for (i in 0 until tail) {
                val idx = queue[i]
                val col = idx % w
                if (col < minX) minX = col
                if (col > maxX) maxX = col
                compLums[i] = lum[idx]
            }
            // Components reaching into the left 14% or the right 12% of the width are dropped.
            if (minX <= fw * 0.14 || maxX >= fw * 0.88) continue

            // The 40th percentile splits the component. Only pixels at or above it define the
            // centroid, bounding box, spread sum and colour samples, while sl still sums every
            // pixel for the mean used in contrast. selN counts the kept pixels and indexes the
            // colour arrays.
            val thr = percentileFloat(compLums, 0.40f)
            val selR = FloatArray(tail); val selG = FloatArray(tail); val selB = FloatArray(tail)
            var minY = h; var maxY = -1
            // 只统计亮度不低于阈值的像素的边界框
            minX = w; maxX = -1
            var sx = 0.0; var sy = 0.0; var sl = 0.0; var ss = 0.0; var selN = 0
            for (i in 0 until tail) {
                val idx = queue[i]
                val lv = lum[idx]
                sl += lv
                if (lv < thr) continue
                val col = idx % w
                val row = idx / w
                sx += col; sy += row; ss += spread[idx]; selN++
                if (row < minY) minY = row
                if (row > maxY) maxY = row
                if (col < minX) minX = col
                if (col > maxX) maxX = col
                val c = pixels[idx]
                selR[selN - 1] = argbRed(c).toFloat(); selG[selN - 1] = argbGreen(c).toFloat(); selB[selN - 1] = argbBlue(c).toFloat()
            }
            if (selN < 10) continue
            val bw = maxX - minX + 1
            val bh = maxY - minY + 1
            val mx = sx / selN; val my = sy / selN
            // cnxRow sits 55% of the way toward the top of the kept box; for example, rows
            // 100..120 give 109.
            val cnxRow = maxY * 0.45 + minY * 0.55

            // Each channel's 60th percentile is taken independently over the kept pixels, so the
            // triple need not be any one pixel's colour. irisLum is its Rec. 601 luma.
            val med = intArrayOf(
                percentileFloat(selR.copyOf(selN), 0.60f).roundToInt(),
                percentileFloat(selG.copyOf(selN), 0.60f).roundToInt(),
                percentileFloat(selB.copyOf(selN), 0.60f).roundToInt(),
            )
            val irisLum = med[0] * 0.299 + med[1] * 0.587 + med[2] * 0.114

            // The search window reaches modelHalfW around the centroid but is clipped to rows ylo
            // through 64% and columns 20% through 84%. A centroid outside those bounds leaves an
            // empty window, and the component is skipped.
            val modelHalfW = max(14, (min(h, w) * 0.095).toInt())
            val yTop = max(ylo, my.toInt() - modelHalfW)
            val yBot = min((fh * 0.64).toInt(), my.toInt() + modelHalfW)
            val xLeft = max((fw * 0.2).toInt(), mx.toInt() - modelHalfW)
            val xRight = min((fw * 0.84).toInt(), mx.toInt() + modelHalfW)
            if (yBot <= yTop || xRight <= xLeft) continue

            // One pass over the window tracks its overall luma range, over all pixels whether
            // valid or not. It also builds a weighted centre of near-black, near-grey pixels (luma
            // at most 22, spread at most 20) within 1.15 times the longer box side. Distance is
            // measured from cnxRow and mx, with the vertical part stretched 1.35 times.
            var ringMinLum = 255.0; var ringMaxLum = 0.0
            var rgSx = 0.0; var rgSy = 0.0; var rgSw = 0.0
            var ringN = 0
            var rminX = w; var rmaxX = -1; var rminY = h; var rmaxY = -1
            for (ry in yTop..yBot) for (rx in xLeft..xRight) {
                val idx = ry * w + rx
                val lv = lum[idx]
                if (lv < ringMinLum) ringMinLum = lv.toDouble()
                if (lv > ringMaxLum) ringMaxLum = lv.toDouble()
                if (lv > 22f || spread[idx] > 20f) continue
                val d = hypot(1.35 * (ry.toDouble() - cnxRow), (rx.toDouble() - mx))
                if (d > maxOf(bw, bh) * 1.15) continue
                ringN++
                val w = (26.0 - lv) / (d + 5.0)
                rgSw += w
                rgSx += rx * w
                rgSy += ry * w
                if (rx < rminX) rminX = rx
                if (rx > rmaxX) rmaxX = rx
                if (ry < rminY) rminY = ry
                if (ry > rmaxY) rmaxY = ry
            }
            // At least 12 such pixels and a positive weight total are required before dividing.
            if (ringN < 12 || rgSw <= 1e-6) continue
            // 计算「水平中心（列）」和「垂直中心（行）」
            val refX = rgSx / rgSw  // 水平中心（列）
            val refY = rgSy / rgSw  // 垂直中心（行）
            // The final centre blends the component's estimate with the weighted dark centre: 45%
            // cnxRow plus 55% refY for the row, and 48% mx plus 52% refX for the column. refBw and
            // refBh widen the box to its union with the dark pixels' box when any were found.
            val refRow = cnxRow * 0.45 + refY * 0.55
            val refCol = mx * 0.48 + refX * 0.52
            val refBw = maxOf(bw, if (rmaxX >= rminX) maxOf(maxX, rmaxX) - minOf(minX, rminX) + 1 else bw)
            val refBh = maxOf(bh, if (rmaxY >= rminY) maxOf(maxY, rmaxY) - minOf(minY, rminY) + 1 else bh)
            // 垂直半径
            val radiusY = max(minOf(0.078 * fh, maxOf(refBh * 0.46, 5.4)), 5.0)
            // 水平半径
            val radiusX = max(minOf(0.082 * fw, maxOf(refBw * 0.48, 6.2)), 5.6)
            // contrast is the component's mean luma minus the darkest luma in the window, and it
            // must reach 10.
            val contrast = sl / tail - ringMinLum
            if (contrast < 10.0) continue

            // innerRadius is the radius of a disc with the component's area, clamped to between 5
            // and 7.5% of the short side. score multiplies capped contrast by capped area:
            // contrast 30 and 500 pixels out of 160000 give min(55, 40) * min(500, 1440) = 20000.
            val area = sqrt(tail.toDouble() / Math.PI)
            val innerRadius = max(5.0, minOf(minOf(w, h) * 0.075, area))
            val densityW = minOf(tail.toDouble(), 0.009 * fn)
            val score = minOf(55.0, contrast + 10.0) * densityW

            // Every position and radius passed on is divided by scale, and gridX and gridY use the
            // weighted dark centre alone. The literal arguments are the same for every candidate
            // from this path.
            val nyy = refRow / scale
            val nx = refCol / scale
            val ry = radiusY / scale  // 垂直半径
            val rx = radiusX / scale // 水平半径
            val rPx = innerRadius / scale            // 内半径
            // localAtIris samples localMean at the blended centre, clamped into the image.
            val localAtIris = localMean[
                refRow.toInt().coerceIn(0, h - 1) * w + refCol.toInt().coerceIn(0, w - 1)
            ].toDouble()
            val spreadAvg = ss / selN
            val gridX = refX / scale
            val gridY = refY / scale
            val ringRange = ringMaxLum - ringMinLum
            candidates.add(
                RawEyeCand(
                    nyy,
                    nx,
                    rx,
                    ry,
                    rPx,
                    0.72,
                    ringMinLum,
                    localAtIris,
                    contrast,
                    spreadAvg,
                    -0.4,
                    -0.35,
                    score,
                    "dark_mask",
                    gridY,
                    gridX,
                    ringRange >= 35.0,
                    max(0.0, ringRange),
                    irisRgb = med,
                    irisLum = irisLum,
                    irisCoverage = 0.55,
                )
            )
        }
        if (candidates.size < 2) return emptyList()
        // Pairing works in scale-divided units, with w2 as the width in those units. A pair needs
        // a horizontal gap of 25% to 72% of that width and a vertical offset at most 20% of the
        // horizontal one. The leftmost eye must be at or before 45% and the rightmost at or after
        // 55%, and the rPx ratio must be at least 0.35.
        val w2 = w / scale
        var best: Pair<RawEyeCand, RawEyeCand>? = null
        var bestS = -1.0
        for (i in candidates.indices) for (j in i + 1 until candidates.size) {
            val a = candidates[i]; val b = candidates[j]
            val dx = abs(a.cx - b.cx)
            val dy = abs(a.cy - b.cy)
            if (dx < 0.25 * w2 || dx > 0.72 * w2 || dy > dx * 0.20) continue
            if (minOf(a.cx, b.cx) > w2 * 0.45 || maxOf(a.cx, b.cx) < w2 * 0.55) continue
            if (minOf(a.rPx, b.rPx) / maxOf(a.rPx, b.rPx) < 0.35) continue
            // The summed scores are reduced by half the slope: dx 100 and dy 10 give a factor of
            // 0.95. On equal scores the first pair found is kept.
            val s = (a.score + b.score) * (1.0 - dy * 0.5 / maxOf(1.0, dx))
            if (s > bestS) { bestS = s; best = Pair(a, b) }
        }
        return best?.let { listOf(it.first, it.second) } ?: emptyList()
    }

    // 高精度模式下的眼睛检测：放大图像后寻找四周明显更亮的暗核并配成双眼；
    // 配不成对时退回暗遮罩检测，最后尝试单个高置信候选。
    fun detectHighResEyePair(
        planes: RgbPlanes,
        pixels: IntArray,
        w: Int,
        h: Int,
        validMask: BooleanArray?,
        scaleBmpFn: (IntArray, Int, Int, Int, Int) -> IntArray = ::scaleBitmapArgb,
    ) : List<RawEyeCand> {
        // pixels, the planes and validMask are read at y * w + x, and every returned candidate is
        // divided by ratio to return to those units. pixelBuf rebuilds pixels with alpha 128 or
        // more from the planes, rounded and clamped to 0..255, and keeps the original pixel
        // otherwise.
        val nPx = w * h
        var pixelBuf = IntArray(nPx) { i ->
            val alpha = argbAlpha(pixels[i])
            if (alpha < 128) pixels[i]
            else packArgb(
                alpha,
                planes.r[i].roundToInt().coerceIn(0, 255),
                planes.g[i].roundToInt().coerceIn(0, 255),
                planes.b[i].roundToInt().coerceIn(0, 255))
        }
        // 1. 放大图像到目标分辨率
        val factor = maxOf(1f, 360f / minOf(w, h))
        val upW = maxOf(w, (w * factor).roundToInt())
        val upH = maxOf(h, (h * factor).roundToInt())
        val ratio = upW.toDouble() / w.toDouble()
        val pixelBufMasked: BooleanArray?
        if (upW != w || upH != h) {
            pixelBuf = scaleBmpFn(pixelBuf, w, h, upW, upH)
            // The mask is resampled by nearest neighbour: each upscaled pixel reads the source
            // mask at its position divided by ratio, rounded and clamped.
            pixelBufMasked = validMask?.let { m ->
                val mapped = BooleanArray(upW * upH)
                for (i in mapped.indices) {
                    val x = i % upW; val y = i / upW
                    val sx = (x / ratio).roundToInt().coerceIn(0, w - 1)
                    val sy = (y / ratio).roundToInt().coerceIn(0, h - 1)
                    mapped[i] = m[sy * w + sx]
                }
                mapped
            }
        } else {
            pixelBufMasked = validMask
        }
        val w2 = upW; val h2 = upH; val n = w2 * h2
        val fw = w2.toDouble(); val fh = h2.toDouble()

        // 2. 计算亮度和色差
        val lum = FloatArray(n)
        val spread = FloatArray(n)
        // A pixel is valid only if the mask allows it and its alpha after scaling is at least 128.
        // The loop also records the bounding box of the valid pixels.
        val valid = BooleanArray(n) { bi -> (pixelBufMasked == null || pixelBufMasked[bi]) && argbAlpha(pixelBuf[bi]) >= 128 }
        var vc = 0; var minx = w2; var miny = h2; var maxx = -1; var maxy = -1
        for (y in 0 until h2) for (x in 0 until w2) {
            val bi = y * w2 + x
            val c = pixelBuf[bi]
            val r = argbRed(c).toFloat(); val g = argbGreen(c).toFloat(); val b = argbBlue(c).toFloat()
            lum[bi] = r * 0.299f + g * 0.587f + b * 0.114f
            spread[bi] = maxOf(r, g, b) - minOf(r, g, b)
            if (valid[bi]) { vc++; if (x < minx) minx = x; if (x > maxx) maxx = x; if (y < miny) miny = y; if (y > maxy) maxy = y }
        }
        // At least 64 valid pixels spanning more than one row are needed. vh, the height of the
        // valid box, is used later to place blobs vertically.
        if (vc < 64 || maxy <= miny) return emptyList()
        val vh = maxOf(1.0, (maxy - miny + 1).toDouble())

        // 3. 计算局部亮度均值
        val minSide = minOf(h2, w2)
        // A pixel is compared against the brighter of two neighbourhood means, so a blob must be
        // dark relative to both a near and a wider surround. For a 360-pixel short side the values
        // passed are 21 and 46. A dark pixel needs luma under 78, spread under 46, and must sit at
        // least 34 below that brighter mean.
        val smallLoc = ColorPhotoEnhancer.computeLocalMeanMask(lum, valid, w2, h2, maxOf(9, (minSide * 0.06f).toInt()))
        val largeLoc = ColorPhotoEnhancer.computeLocalMeanMask(lum, valid, w2, h2, maxOf(18, (minSide * 0.13f).toInt()))

        // 4. 初步筛出暗核候选像素
        val dark = BooleanArray(n)
        for (bi in 0 until n) {
            if (!valid[bi]) continue
            if (lum[bi] >= 78f || spread[bi] >= 46f) continue
            val localMean = maxOf(smallLoc[bi], largeLoc[bi])
            if (localMean - lum[bi] < 34f) continue
            dark[bi] = true
        }

        // 5. BFS 洪水填充，找暗连通区域
        val visited = BooleanArray(n)
        // astack is used as a FIFO queue, not a stack: hd reads and tl appends, and after the fill
        // astack[0 until area] holds the component. visited stops any pixel from seeding or
        // joining a second component.
        val astack = IntArray(n)
        val highResCandidates = mutableListOf<RawEyeCand>()
        // For a 360 by 540 buffer the area limits are 19 to 8748 pixels.
        val minAreaPx = maxOf(14, (fw * fh * 0.0001).toInt())
        val maxAreaPx = (fw * fh * 0.045).toInt()

        var start = 0
        while (start < n) {
            if (!dark[start] || visited[start]) { start++; continue }; visited[start] = true; astack[0] = start
            var hd = 0; var tl = 1
            while (hd < tl) { val cur = astack[hd++]; val cx = cur % w2; val cy = cur / w2
                for (dy in -1..1) { val ny = cy + dy; if (ny !in 0 until h2) continue
                    for (dx in -1..1) { if (dy == 0 && dx == 0) continue; val nx = cx + dx; if (nx !in 0 until w2) continue
                        val ni = ny * w2 + nx; if (dark[ni] && !visited[ni]) { visited[ni] = true; astack[tl++] = ni } } } }
            val area = tl; start++
            if (area < minAreaPx || area > maxAreaPx) continue

            // 6. 计算暗连通区的边界框
            var bx0 = w2; var by0 = h2; var bx1 = -1; var by1 = -1
            var coreMinLum = 255.0
            var sx = 0.0; var sy = 0.0; var sl = 0.0; var ss = 0.0
            for (i in 0 until area) {
                val idx = astack[i]; val x = idx % w2; val y = idx / w2
                if (x < bx0) bx0 = x; if (x > bx1) bx1 = x; if (y < by0) by0 = y; if (y > by1) by1 = y
                sx += x; sy += y; val l = lum[idx]; sl += l; if (l < coreMinLum) coreMinLum = l.toDouble(); ss += spread[idx]
            }
            // Blobs whose box comes within 4% of any image edge are dropped. So are boxes more
            // than 2.35 times longer in one direction than the other, and blobs filling under 43%
            // of their box.
            if (by0 <= (fh * 0.04).toInt() || by1 >= (fh * 0.96).toInt() || bx0 <= (fw * 0.04).toInt() || bx1 >= (fw * 0.96).toInt()) continue
            val bhPx = by1 - by0 + 1; val bwPx = bx1 - bx0 + 1
            if (maxOf(bhPx, bwPx).toDouble() / maxOf(1, minOf(bhPx, bwPx)) > 2.35) continue
            val areaD = area.toDouble(); val fillRatio = areaD / maxOf(1, bhPx * bwPx)
            if (fillRatio < 0.43) continue
            val cnx = sx / areaD; val cyy = sy / areaD
            // The centroid must lie in the upper 72% of the valid region, measured from its top
            // row miny. The blob's mean luma, darkest pixel and mean spread must stay at or below
            // 68, 46 and 40.
            if ((cyy - miny) / vh > 0.72) continue
            val avgDark = sl / areaD; val avgSpread = ss / areaD
            if (avgDark > 68.0 || coreMinLum > 46.0 || avgSpread > 40.0) continue

            // 7. 检查暗块上下左右四侧是否明显更亮
            var pad = maxOf(5, (maxOf(bhPx, bwPx) * 0.9).toInt())
            val py0 = maxOf(0, by0 - pad); val py1 = minOf(h2 - 1, by1 + pad)
            val px0 = maxOf(0, bx0 - pad); val px1 = minOf(w2 - 1,  bx1 + pad)
            fun wingBright(y0: Int, y1: Int, x0: Int, x1: Int): Boolean {
                var sum = 0.0
                var cnt = 0
                for (yy in y0..y1) for (xx in x0..x1) {
                    val idx = yy * w2 + xx
                    if (valid[idx]) { sum += lum[idx]; cnt++ }
                }
                return cnt > 0 && sum / cnt >= avgDark + 32.0
            }
            var brightSides = 0
            if (by0 > py0 && wingBright(py0, by0 - 1, bx0, bx1)) brightSides++
            if (py1 > by1 && wingBright(by1 + 1, py1, bx0, bx1)) brightSides++
            if (bx0 > px0 && wingBright(by0, by1, px0, bx0 - 1)) brightSides++
            if (px1 > bx1 && wingBright(by0, by1, bx1 + 1, px1)) brightSides++
            if (brightSides < 3) continue

            // 8. 计算外围环带亮度与对比度
            val ringN = (py1 - py0 + 1) * (px1 - px0 + 1); val rlums = FloatArray(ringN); var ringCount = 0.0; var ringLumSum = 0.0; var blueSum = 0.0; var redSum = 0.0
            for (yy in py0..py1) for (xx in px0..px1) {
                if (yy in by0..by1 && xx in bx0..bx1) continue
                val bi2 = yy * w2 + xx; if (!valid[bi2]) continue
                // ringCount counts the ring pixels stored so far, so it doubles as the next free
                // slot in rlums. That count never exceeds the window size ringN.
                val l = lum[bi2]; ringLumSum += l; rlums[ringCount.toInt()] = l
                val c = pixelBuf[bi2]
                redSum += argbRed(c); blueSum += argbBlue(c); ringCount++
            }
            if (ringCount < 16) continue
            val mean = ringLumSum / ringCount; val ringP80 = percentileFloat(rlums.copyOf(ringCount.toInt()), 0.80f)
            val contrast = maxOf(mean - avgDark, (ringP80 - avgDark) * 0.85)
            if (mean < 78.0 || contrast < 44.0) continue
            val blueRatio = blueSum / maxOf(1.0, redSum)
            if (mean < 118.0 && blueRatio < 0.5) continue

            // 9. 计算形状方向与暗块内的高光峰值
            val rx = (bx1 - bx0 + 1) * 0.5; val ry = (by1 - by0 + 1) * 0.5
            var srx = 0.0; var sry = 0.0; var sxy = 0.0
            for (i in 0 until area) { val idx = astack[i]; val dx = (idx % w2) - cnx; val dy = (idx / w2) - cyy; srx += dx * dx; sry += dy * dy; sxy += dx * dy }
            val corr = ((sxy * 2.0) / (maxOf(0.001, srx + sry))).coerceIn(-1.0, 1.0)
            // Within normalised elliptical distance 0.72 of the centroid, the brightest pixel
            // becomes the peak and the darkest sets irisMinLum.
            var peakX = bx0; var peakY = by0; var eyeLumMax = -1.0; var irisMinLum = 255.0
            for (yy in by0..by1) for (xx in bx0..bx1) {
                val d = hypot((yy - cyy) / maxOf(1.0, ry), (xx - cnx) / maxOf(1.0, rx))
                if (d <= 0.72) {
                    val l = lum[yy * w2 + xx].toDouble()
                    if (l > eyeLumMax) { eyeLumMax = l; peakX = xx; peakY = yy }
                    if (l < irisMinLum) irisMinLum = l
                }
            }
            if (eyeLumMax < 0.0) {
                for (yy in by0..by1) for (xx in bx0..bx1) { val l = lum[yy * w2 + xx].toDouble(); if (l > eyeLumMax) { eyeLumMax = l; peakX = xx; peakY = yy }; if (l < irisMinLum) irisMinLum = l }
            }
            val pickContrast = maxOf(0.0, eyeLumMax - irisMinLum)
            // strongIris needs a luma gap of at least 28 and a peak of at least 46 and at least
            // 2.1 times the minimum. A minimum of 20 with a peak of 50 passes; a minimum of 30
            // with a peak of 60 fails, since 2.1 * 30 = 63. pGx and pGy give the peak's offset in
            // radius units.
            val strongIris = pickContrast >= 28.0 && eyeLumMax >= maxOf(46.0, irisMinLum * 2.1)
            val pGx = (peakX - cnx) / maxOf(1.0, rx); val pGy = (peakY - cyy) / maxOf(1.0, ry)

            // 10. 计算虹膜内区 / 外区颜色
            val innerR = FloatArray(ringN); val innerG = FloatArray(ringN); val innerB = FloatArray(ringN)
            val outerR = FloatArray(ringN);  val outerG = FloatArray(ringN);   val outerB = FloatArray(ringN)
            var innerIn = 0; var innerTot = 0; var outerIn = 0; var outerTot = 0
            for (yy in py0..py1) for (xx in px0..px1) {
                val bi2 = yy * w2 + xx; if (!valid[bi2]) continue
                val d = hypot((yy - cyy) / maxOf(1.0, ry), (xx - cnx) / maxOf(1.0, rx))
                val c = pixelBuf[bi2]; val r = argbRed(c); val g = argbGreen(c); val b = argbBlue(c)
                if (d in 0.72..1.30) { innerTot++
                    if (lum[bi2] in 48f..176f && spread[bi2] <= 55f) { innerR[innerIn] = r.toFloat(); innerG[innerIn] = g.toFloat(); innerB[innerIn] = b.toFloat(); innerIn++ }
                }
                if (d in 0.88..1.65) { outerTot++
                    if (lum[bi2] < 165f && r - b >= 10) { outerR[outerIn] = r.toFloat(); outerG[outerIn] = g.toFloat(); outerB[outerIn] = b.toFloat(); outerIn++ }
                }
            }
            // Each band gives the fraction of its pixels that passed and a per-channel median. The
            // outer median needs one sample and the inner median at least 4; otherwise the colour
            // is null and irisLum is 0.
            val outerMaskFrac = if (outerTot > 0) outerIn.toDouble() / outerTot else 0.0
            val lidRgbArr = if (outerIn > 0) intArrayOf(percentileFloat(outerR.copyOf(outerIn), 0.50f).roundToInt(), percentileFloat(outerG.copyOf(outerIn), 0.50f).roundToInt(), percentileFloat(outerB.copyOf(outerIn), 0.50f).roundToInt()) else null
            val innerMaskFrac = if (innerTot > 0) innerIn.toDouble() / innerTot else 0.0
            val innerRgbArr = if (innerIn >= 4) intArrayOf(percentileFloat(innerR.copyOf(innerIn), 0.50f).roundToInt(), percentileFloat(innerG.copyOf(innerIn), 0.50f).roundToInt(), percentileFloat(innerB.copyOf(innerIn), 0.50f).roundToInt()) else null
            val lumIris = if (innerRgbArr == null) 0.0 else innerRgbArr[0] * 0.299 + innerRgbArr[1] * 0.587 + innerRgbArr[2] * 0.114

            // 11. 计算综合评分，保存候选
            val eyeScore = (1.0 - avgSpread / 70.0) * (sqrt(sqrt(areaD)) * contrast) * (if (strongIris) 1.28 else 1.0)
            highResCandidates.add(
                RawEyeCand(
                    cyy / ratio, cnx / ratio, rx / ratio, ry / ratio,
                    sqrt(areaD / Math.PI) / ratio,
                    fillRatio, coreMinLum, mean, contrast,
                    avgSpread, pGy, pGx, eyeScore,
                    "bright_ring",
                    hasInnerGlint = strongIris, glintStrength = pickContrast, aspectTilt = corr,
                    brownFrac = outerMaskFrac, warmLidRgb = lidRgbArr, irisRgb = innerRgbArr,
                    irisLum = lumIris, irisCoverage = innerMaskFrac
                )
            )
        }

        // 12. 从候选中选出最佳双眼对
        val srcW = w.toDouble(); val srcH = h.toDouble()
        var bestPair: Pair<RawEyeCand, RawEyeCand>? = null; var bestPairScore = -1.0
        for (i in highResCandidates.indices) for (j in i + 1 until highResCandidates.size) { val a = highResCandidates[i]; val b = highResCandidates[j]
            val dx = kotlin.math.abs(a.cx - b.cx); val dy = kotlin.math.abs(a.cy - b.cy); val dist = hypot(dx, dy); val avgR = (a.rPx + b.rPx) * 0.5
            if (dx < maxOf(avgR * 1.4, srcW * 0.04)) continue; if (dy > srcH * 0.25) continue; if (dx >= srcW * 0.20 && dy > 0.65 * dx) continue; if (dy > dx * 1.65) continue; if (dist < 2.2 * avgR) continue; if (dist > minOf(srcW * 0.72, 26.0 * avgR)) continue; val radiusRatio = minOf(a.rPx, b.rPx) / maxOf(a.rPx, b.rPx); if (radiusRatio < 0.45) continue; if (kotlin.math.abs(a.ringLum - b.ringLum) > 85.0) continue
            // For example, summed scores of 380 with dx 80, dy 8 and a radius ratio of 0.8 give
            // 380 * 0.965 * 0.9 = 330.03.
            val slopePenalty = 1.0 - dy / maxOf(1.0, dx) * 0.35; val pairScore = (a.score + b.score) * slopePenalty * (0.5 + 0.5 * radiusRatio)
            if (pairScore > bestPairScore) { bestPairScore = pairScore; bestPair = Pair(a, b) }
        }
        if (bestPair != null) return listOf(bestPair.first, bestPair.second)

        // 13. 无最佳对，尝试备用检测（暗遮罩/最优单目）
        val darkPair = detectDarkMaskEyePair(pixelBuf, lum, spread, w2, h2, ratio, valid)
        if (darkPair.isNotEmpty()) return darkPair
        if (highResCandidates.isNotEmpty()) {
            // Only the top-scoring candidate is considered, and it must pass every test. Its
            // centre must be at or below 24% of the height, with ringLum at least 150, contrast at
            // least 90, fill at least 0.58 and chroma at most 18; otherwise nothing is returned.
            val bestSingle = highResCandidates.maxByOrNull { it.score } ?: return emptyList()
            return if (bestSingle.cy / srcH >= 0.24 && bestSingle.ringLum >= 150.0 && bestSingle.contrast >= 90.0 && bestSingle.fill >= 0.58 && bestSingle.chroma <= 18.0) listOf(bestSingle) else emptyList()
        }
        return emptyList()
    }

    /**
     * 统一双眼的半径；两眼高度接近时再统一网格 Y 坐标，
     * 两眼都是暗遮罩时还统一瞳孔偏移与虹膜颜色。
     * 两眼近似水平时返回 true。
     */
    fun unifyFrontalEyePair(list: List<GridEye>): Boolean {
        // Works in place on the two GridEye objects, and any other list size returns false with
        // nothing changed. Eyes more than 1 apart horizontally with a slope under 0.22 all get the
        // mean rx, ry and rGrid. A vertical gap of 1.35 or more stops there but still returns
        // true; otherwise gy is averaged as well.
        val n = list.size
        if (n != 2) return false
        val a = list[0]; val b = list[1]
        val dx = kotlin.math.abs(a.gx - b.gx); val dy = kotlin.math.abs(a.gy - b.gy)
        if (dx <= 1.0 || dy / dx >= 0.22) return false
        val frontRx = (a.rx + b.rx) * 0.5; val frontRy = (a.ry + b.ry) * 0.5; val frontR = (a.rGrid + b.rGrid) * 0.5
        a.rx = frontRx; b.rx = frontRx; a.ry = frontRy; b.ry = frontRy; a.rGrid = frontR; b.rGrid = frontR
        if (dy >= 1.35) return true
        val avgGy = (a.gy + b.gy) * 0.5
        a.gy = avgGy; b.gy = avgGy
        // For two dark-mask eyes, the pupil row offset is averaged and both take one iris colour:
        // a's if its irisLum is at least b's and it has a colour, else b's. If that colour is
        // null, nothing changes. pGx is then set as a grid column shifted 7% of the shared rx
        // toward the other eye, so rx 10 puts the left pupil at gx + 0.7 and the right at gx -
        // 0.7.
        if (a.kind == "dark_mask" && b.kind == "dark_mask") {
            val avgPgy = (a.pGy + b.pGy) * 0.5
            a.pGy = avgPgy; b.pGy = avgPgy
            val useIris = if (a.irisLum >= b.irisLum && a.irisRgb != null) a.irisRgb else b.irisRgb
            if (useIris != null) { a.irisRgb = useIris; b.irisRgb = useIris }
            val left = if (a.gx <= b.gx) a else b
            val right = if (a.gx <= b.gx) b else a
            val pg = frontRx * 0.14
            left.pGx = (left.gx + 0.5 * pg).coerceIn(left.gx - pg, left.gx + pg)
            right.pGx = (right.gx - 0.5 * pg).coerceIn(right.gx - pg, right.gx + pg)
        }
        return true
    }
}
