/*
 * Converts a photo into a grid of per-cell colours. The whole-image path (sampleCoverPhoto →
 * sampleCoverPixels) resizes the source to a working size, then corrects white balance and
 * exposure, detects eyes and enhances the image. It then sums every working pixel in each cell.
 * The cutout path (sampleCutoutSubject) first segments the foreground, then fits the subject's
 * bounding box into the grid inside a border inset. It samples only cells with enough subject
 * coverage. Both paths map eyes into grid coordinates and finish each cell through
 * resolveSocketCell, after which style-specific passes may overwrite the output arrays. All
 * results go into caller-supplied arrays indexed row * gridW + col, and the one-element arrays act
 * as output slots.
 */
package com.brasatro.app.engine.converter

import android.graphics.Bitmap
import com.brasatro.app.data.PaletteRepository
import com.brasatro.app.model.ConvertStyle
import com.brasatro.app.model.PaletteColor
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.roundToInt
import kotlin.math.sqrt

/**
 * 像素网格采样工具：封面照片与上传照片两种采样共用同一份单元格解析核心。
 */
object BeadGridSampler {

    /**
     * Classifies one cell against every eye ellipse, then writes its eye flag, raw average and
     * resolved colour at idx. The cell centre is (cc + 0.5, rr + 0.5) in grid units, so gridEyes
     * must already be in grid coordinates. For example, an eye at gx = 10.5, gy = 5.5 with rx = ry
     * = 1 puts cell (5, 11) at distance 1.0: inside the eye but not the pupil. Cell (5, 10) has
     * distance 0 and counts as pupil. The flags are ORed over all eyes, and an empty list leaves
     * both false.
     */
    internal fun resolveSocketCell(
        cellAcc: CellAccumulator,
        rr: Int,
        cc: Int,
        idx: Int,
        gridEyes: List<GridEye>,
        cellPerCanvasPx: Double,
        hasDarkMaskEye: Boolean,
        eyeMaskOut: BooleanArray,
        outRgb: IntArray,
        outAvg: IntArray,
    ) {
        val gy = rr + 0.5
        val gx = cc + 0.5
        var inAnyEye = false
        var inUnifiedPupil = false

        // 以归一化椭圆距离判断格子是否落在眼区 / 瞳孔内
        for (ge in gridEyes) {
            // Radii are floored at 0.85 cells, so a tiny eye still covers the cell its centre
            // falls in.
            val rinEy = maxOf(0.85, ge.ry)
            val rinEx = maxOf(0.85, ge.rx)
            val ne = ((gy - ge.gy) / rinEy) * ((gy - ge.gy) / rinEy) + ((gx - ge.gx) / rinEx) * ((gx - ge.gx) / rinEx)
            // 2.60 bounds the whole eye region and 0.72 the shared pupil core, both in squared
            // normalised distance.
            if (ne <= 2.60) {
                inAnyEye = true
                if (ne <= 0.72) {
                    inUnifiedPupil = true
                }
            }
        }

        eyeMaskOut[idx] = inAnyEye
        outAvg[idx] = cellAcc.resolveRawAvgRgb()
        // resolveRgb receives the eye and pupil flags computed above, along with the dark-mask
        // flag and the pixel-per-cell density.
        outRgb[idx] = cellAcc.resolveRgb(inAnyEye, inUnifiedPupil, hasDarkMaskEye, cellPerCanvasPx)
    }

    /**
     * 封面专用：把 [bitmap] 压成 [gridW]×[gridH] 个纯色格，逐格 RGB 存入 out*；不画格线、不分配网格 Bitmap。
     */
    fun sampleCoverPhoto(
        bitmap: Bitmap,
        gridW: Int,
        gridH: Int,
        strictPortraitEnhance: Boolean,
        convertStyle: ConvertStyle = ConvertStyle.PHOTO_REFINED,
        beadPalette: List<PaletteColor> = emptyList(),
        clusterCount: Int = 14,
        outRgb: IntArray,
        outAvg: IntArray,
        outFilled: BooleanArray,
        gridEyes: MutableList<GridEye>,
        eyeMaskOut: BooleanArray,
        cellPerCanvasPixelOut: DoubleArray,
        hasAppliedFrontalFaceWarp: BooleanArray,
        preBgMaskOut: BooleanArray? = null,
    ) {
        val width = bitmap.width.coerceAtLeast(1)
        val height = bitmap.height.coerceAtLeast(1)
        val pixels = IntArray(width * height)
        // Reads the whole bitmap row-major with stride width, which is the layout
        // sampleCoverPixels indexes as y * srcW + x.
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        sampleCoverPixels(
            pixels, width, height, gridW, gridH, strictPortraitEnhance, convertStyle, beadPalette,
            clusterCount, outRgb, outAvg, outFilled, gridEyes, eyeMaskOut,
            cellPerCanvasPixelOut, hasAppliedFrontalFaceWarp, preBgMaskOut = preBgMaskOut
        )
    }

    /** 封面采样核心：输入原图 ARGB 像素 [src]，[scaler] 负责把像素数组缩放到目标尺寸。 */
    internal fun sampleCoverPixels(
        src: IntArray,
        srcW: Int,
        srcH: Int,
        gridW: Int,
        gridH: Int,
        strictPortraitEnhance: Boolean,
        convertStyle: ConvertStyle = ConvertStyle.PHOTO_REFINED,
        beadPalette: List<PaletteColor> = emptyList(),
        clusterCount: Int = 14,
        outRgb: IntArray,
        outAvg: IntArray,
        outFilled: BooleanArray,
        gridEyes: MutableList<GridEye>,
        eyeMaskOut: BooleanArray,
        cellPerCanvasPixelOut: DoubleArray,
        hasAppliedFrontalFaceWarp: BooleanArray,
        scaler: (IntArray, Int, Int, Int, Int) -> IntArray = ::scaleBitmapArgb,
        preBgMaskOut: BooleanArray? = null,
    ) {
        // 按风格限定预处理工作图的最长边
        val targetCapDim = when (convertStyle) {
            ConvertStyle.SLIC_ABSTRACTION -> 300f
            ConvertStyle.PIXEL_ART_CEL -> 360f
            else -> 512f
        }
        // Only shrinks, never enlarges. For example, a 2000×1500 source with the 512 cap gives a
        // scale of 0.256 and a 512×384 prep image.
        val prepOriginalScale = minOf(1f, targetCapDim / maxOf(srcW, srcH))
        // Each side is at least twice the grid size and at least 32 px. These floors can enlarge a
        // small source beyond its original size.
        val prepWidth = maxOf(gridW * 2, (srcW * prepOriginalScale).roundToInt().coerceAtLeast(32))
        val prepHeight = maxOf(gridH * 2, (srcH * prepOriginalScale).roundToInt().coerceAtLeast(32))
        val prepSrc = if (prepWidth == srcW && prepHeight == srcH) {
            src.copyOf()
        } else {
            scaler(src, srcW, srcH, prepWidth, prepHeight)
        }
        // The white-balanced image and the untouched prep pixels are both passed to eye detection.
        // The eyes come back in prep-size coordinates.
        val pre = ColorPhotoEnhancer.autoWbAndExposure(prepSrc, prepWidth, prepHeight, null)
        val rawEyes = EyeDetector.detectHighResEyePair(pre, prepSrc, prepWidth, prepHeight, null, scaler)
        // Prep pixels per cell along the tighter axis. For example, 512×384 on a 60×40 grid gives
        // min(8.53, 9.6) = 8.53. This value is stored before any change of working size, so it
        // always describes the prep resolution.
        val roughSca = (prepWidth.toDouble() / gridW.toDouble()).coerceAtMost(prepHeight.toDouble() / gridH.toDouble())
        cellPerCanvasPixelOut[0] = roughSca

        // 每格像素不足 4.2 且非 SLIC / 像素风时，改用 4 倍网格尺寸的工作图并轻度锐化
        val useCleanProcessing = roughSca < 4.2 && convertStyle != ConvertStyle.SLIC_ABSTRACTION && convertStyle != ConvertStyle.PIXEL_ART_CEL
        var workW = prepWidth
        var workH = prepHeight
        var preEnhanced: IntArray
        var rebuiltEyes: List<RawEyeCand>

        // Resamples from the original src, not from prepSrc, to exactly 4× the grid. WB/exposure
        // is then redone at that size and the eyes are rescaled from prep to work coordinates
        // before enhancing and sharpening.
        if (useCleanProcessing) {
            val refineFactor = 4
            workW = gridW * refineFactor
            workH = gridH * refineFactor
            val refinedSrc = if (workW == srcW && workH == srcH) {
                src.copyOf()
            } else {
                scaler(src, srcW, srcH, workW, workH)
            }
            val prepProc = ColorPhotoEnhancer.autoWbAndExposure(refinedSrc, workW, workH, null)
            rebuiltEyes = ColorPhotoEnhancer.rescaleRawEyes(rawEyes, prepWidth, prepHeight, workW, workH)
            preEnhanced = ColorPhotoEnhancer.finishStudioEnhance(
                prepProc, refinedSrc, workW, workH, null, rebuiltEyes, strictPortraitEnhance
            )
            preEnhanced = ColorPhotoEnhancer.unsharpMaskRgb(preEnhanced, workW, workH, 0.52f, rebuiltEyes)
        } else {
            // 沿用预处理尺寸；像素风且精度不足时放大到 4 倍网格尺寸
            if (convertStyle == ConvertStyle.PIXEL_ART_CEL && roughSca < 4.0) {
                workW = maxOf(gridW * 4, workW)
                workH = maxOf(gridH * 4, workH)
            }
            // When the size is unchanged, the prep-size image, its WB result and its eyes are
            // reused. Otherwise all three are rebuilt from src at the new size.
            val workSrc = if (workW == prepWidth && workH == prepHeight) prepSrc else {
                scaler(src, srcW, srcH, workW, workH)
            }
            val prepWork = if (workW == prepWidth && workH == prepHeight) {
                pre
            } else {
                ColorPhotoEnhancer.autoWbAndExposure(workSrc, workW, workH, null)
            }
            rebuiltEyes = if (workW == prepWidth && workH == prepHeight) {
                rawEyes
            } else {
                ColorPhotoEnhancer.rescaleRawEyes(rawEyes, prepWidth, prepHeight, workW, workH)
            }
            preEnhanced = ColorPhotoEnhancer.finishStudioEnhance(
                prepWork, workSrc, workW, workH, null, rebuiltEyes, strictPortraitEnhance
            )
            // This expression lists every ConvertStyle case, so a new style must be added here to
            // compile. SLIC and pixel-art skip filtering because their own passes run later.
            preEnhanced = when (convertStyle) {
                ConvertStyle.CARTOON_MODE -> ColorPhotoEnhancer.unsharpMaskRgb(preEnhanced, workW, workH, 0.42f, rebuiltEyes)
                ConvertStyle.PHOTO_REFINED -> {
                    ColorPhotoEnhancer.oklabBilateralFilterRgb(preEnhanced, workW, workH, rebuiltEyes)
                }
                ConvertStyle.SLIC_ABSTRACTION, ConvertStyle.PIXEL_ART_CEL -> preEnhanced
            }
        }
        // 眼睛坐标基于预处理尺寸检测，按预处理尺寸换算到网格
        val csx = gridW.toDouble() / prepWidth.toDouble()
        val csy = gridH.toDouble() / prepHeight.toDouble()
        val finalScale = minOf(csx, csy)
        
        // Eyes are appended to the caller's list without clearing it. unifyFrontalEyePair may
        // adjust the pair, and its boolean result is reported through the one-element array.
        for (raw in rawEyes) gridEyes.add(raw.toGridEye(csx, csy, finalScale))
        hasAppliedFrontalFaceWarp[0] = EyeDetector.unifyFrontalEyePair(gridEyes)
        val darkMask = gridEyes.any { it.kind == "dark_mask" }

        for (rr in 0 until gridH) {
            // y0 rounds down and y1 rounds up, so neighbouring cells can share a boundary row. For
            // example, workH = 100 and gridH = 30 give row 0 pixels 0–3 and row 1 pixels 3–6. The
            // coerceIn calls guarantee at least one pixel per cell.
            val y0 = ((rr.toDouble() * workH) / gridH).toInt().coerceIn(0, workH - 1)
            val y1 = (((rr + 1) * workH + gridH - 1) / gridH).coerceIn(y0 + 1, workH)
            for (cc in 0 until gridW) {
                val x0 = ((cc.toDouble() * workW) / gridW).toInt().coerceIn(0, workW - 1)
                val x1 = (((cc + 1) * workW + gridW - 1) / gridW).coerceIn(x0 + 1, workW)
                val cellAll = CellAccumulator()
                for (py in y0 until y1) {
                    val rowOff = py * workW
                    for (px in x0 until x1) {
                        cellAll.add(preEnhanced[rowOff + px])
                    }
                }
                val idx = rr * gridW + cc
                // The cover path marks every cell as filled, with no coverage test.
                outFilled[idx] = true
                resolveSocketCell(
                    cellAll, rr, cc, idx, gridEyes,
                    roughSca, darkMask, eyeMaskOut, outRgb, outAvg
                )
            }
        }

        // The cel pass recomputes outRgb/outAvg from the work image using the same cell boxes. Its
        // per-cell validity goes to preBgMaskOut when given, or otherwise to a discarded array.
        // Sharpening is enabled when the source's shorter side is under three times the grid's
        // longer side.
        if (convertStyle == ConvertStyle.PIXEL_ART_CEL) {
            val collectMask = preBgMaskOut ?: BooleanArray(gridW * gridH)
            PixelArtCelSampler.applyCelPipelineToSampledGrid(
                preEnhanced,
                workW,
                workH,
                foreground = null,
                gridCols = gridW,
                gridRows = gridH,
                cellNeeded = outFilled,
                eyeMask = eyeMaskOut,
                autoEye = rebuiltEyes,
                celTonePriority = strictPortraitEnhance,
                sharpen = minOf(srcW, srcH) < maxOf(gridW, gridH) * 3,
                outFlat = outRgb,
                outSampled = outAvg,
                cellValid = collectMask,
                cellBoxTransform = PixelArtCelSampler.makeCoverCellBoxTransform(workW, workH, gridW, gridH)
            )
            return
        }

        // With an empty palette, SLIC style skips this pass and keeps the per-cell colours from
        // resolveSocketCell.
        if (convertStyle == ConvertStyle.SLIC_ABSTRACTION && beadPalette.isNotEmpty()) {
            SlicAbstractionSampler.applyCoupledSlicAbstraction(
                preEnhanced, workW, workH, mask = null,
                gridW, gridH, outFilled, eyeMaskOut, beadPalette, 
                clusterCount, outRgb, outAvg
            )
            return
        }

        // Cartoon style replaces the per-cell colours with a salience-based sampling.
        // PHOTO_REFINED keeps the resolveSocketCell results unchanged.
        if (convertStyle == ConvertStyle.CARTOON_MODE) {
            SlicAbstractionSampler.sampleCartoonSalienceGrid(
                preEnhanced, workW, workH, mask = null,
                gridW, gridH, outFilled, eyeMaskOut, 
                outRgb, outAvg
            )
        }
    }

    /** 上传照片：按前景分割结果裁出主体并做网格采样。 */
    fun sampleCutoutSubject(
        bitmap: Bitmap,
        gridW: Int,
        gridH: Int,
        coverBorderInset: Int,
        strictPortraitEnhance: Boolean,
        fineCutoutSegment: Boolean,
        convertStyle: ConvertStyle = ConvertStyle.PHOTO_REFINED,
        outRgb: IntArray,
        outAvg: IntArray,
        outFilled: BooleanArray,
        gridEyes: MutableList<GridEye>,
        eyeMaskOut: BooleanArray,
        cellPerCanvasPixelOut: DoubleArray,
        hasAppliedFrontalFaceWarp: BooleanArray,
        preBgMaskOut: BooleanArray? = null,
    ) {
        // Segmentation runs on a copy at most 220 px on the long side and at least 16 px per side.
        // For example, 1000×800 becomes 220×176.
        val segWork = 220
        val segScale = minOf(1f, segWork.toFloat() / maxOf(bitmap.width, bitmap.height))
        val sw = (bitmap.width * segScale).roundToInt().coerceAtLeast(16)
        val sh = (bitmap.height * segScale).roundToInt().coerceAtLeast(16)

        val small = Bitmap.createScaledBitmap(bitmap, sw, sh, true)
        val smallPx = IntArray(sw * sh)
        small.getPixels(smallPx, 0, sw, 0, 0, sw, sh)
        // Recycles only a newly created scaled copy, never the caller's bitmap.
        if (small !== bitmap) small.recycle()

        val seg = ForegroundSegmenter.segmentCutoutForeground(smallPx, sw, sh, fineCutoutSegment)

        val workMax = 512
        val workScale = minOf(1f, workMax.toFloat() / maxOf(bitmap.width, bitmap.height))
        // The work image is at most 512 px on the long side unless the floors apply. It is never
        // smaller than the segmentation image or twice the grid.
        val w = maxOf(gridW * 2, (bitmap.width * workScale).roundToInt().coerceAtLeast(sw))
        val h = maxOf(gridH * 2, (bitmap.height * workScale).roundToInt().coerceAtLeast(sh))

        val src = Bitmap.createScaledBitmap(bitmap, w, h, true)
        val px = IntArray(w * h)
        src.getPixels(px, 0, w, 0, 0, w, h)
        if (src !== bitmap) src.recycle()

        // 把低分辨率前景掩码双线性放大到工作尺寸
        val fgMask = BooleanArray(w * h)
        for (py in 0 until h) {
            val sy = ((py + 0.5f) * sh / h - 0.5f).coerceIn(0f, (sh - 1).toFloat())
            val sy0 = floor(sy).toInt()
            val sy1 = minOf(sh - 1, sy0 + 1)
            val ty = sy - sy0
            val rowIndex = py * w
            for (pxx in 0 until w) {
                val sx = ((pxx + 0.5f) * sw / w - 0.5f).coerceIn(0f, (sw - 1).toFloat())
                val sx0 = floor(sx).toInt()
                val sx1 = minOf(sw - 1, sx0 + 1)
                val tx = sx - sx0
                val a = if (seg.fg[sy0 * sw + sx0]) 1f else 0f
                val b = if (seg.fg[sy0 * sw + sx1]) 1f else 0f
                val c = if (seg.fg[sy1 * sw + sx0]) 1f else 0f
                val d = if (seg.fg[sy1 * sw + sx1]) 1f else 0f
                val top = a * (1f - tx) + b * tx
                val bot = c * (1f - tx) + d * tx
                fgMask[rowIndex + pxx] = (top * (1f - ty) + bot * ty) >= 0.5f
            }
        }

        // The foreground mask is passed to WB/exposure and to eye detection.
        var prep = ColorPhotoEnhancer.autoWbAndExposure(px, w, h, fgMask)
        var rawEyes = EyeDetector.detectHighResEyePair(prep, px, w, h, fgMask)

        val preEnhanced = ColorPhotoEnhancer.finishStudioEnhance(
            prep, px, w, h, fgMask, rawEyes, strictPortraitEnhance
        )

        // Bounding box of the foreground in work pixels. It starts inverted, so right < left
        // afterwards means no foreground pixel exists.
        var left = w
        var top = h
        var right = 0
        var bottom = 0
        for (py in 0 until h) {
            val rowIndex = py * w
            for (pxx in 0 until w) {
                if (fgMask[rowIndex + pxx]) {
                    if (pxx < left) left = pxx
                    if (pxx > right) right = pxx
                    if (py < top) top = py
                    if (py > bottom) bottom = py
                }
            }
        }
        // 没有前景时退回整图封面采样
        if (right < left) {
            // The fallback passes no palette, cluster count or preBgMaskOut, so their defaults
            // apply. In particular, SLIC style gets an empty palette and skips its SLIC pass.
            sampleCoverPhoto(bitmap, gridW, gridH, strictPortraitEnhance, convertStyle = convertStyle, outRgb = outRgb, outAvg = outAvg, outFilled = outFilled, gridEyes = gridEyes, eyeMaskOut = eyeMaskOut, cellPerCanvasPixelOut = cellPerCanvasPixelOut, hasAppliedFrontalFaceWarp = hasAppliedFrontalFaceWarp)
            return
        }

        val subW = (right - left + 1).toFloat()
        val subH = (bottom - top + 1).toFloat()
        // Fits the subject box, aspect preserved, into the grid minus the inset on each side, then
        // centres it in the full grid. For example, a 50×50 grid with inset 2 and a 200×400 px
        // subject gives sca = min(46/200, 46/400) = 0.115, offX = (50 − 23) / 2 = 13.5 and offY =
        // 2.
        val paddedGridW = maxOf(1, gridW - coverBorderInset * 2)
        val paddedGridH = maxOf(1, gridH - coverBorderInset * 2)
        val sca = minOf(paddedGridW / subW, paddedGridH / subH)
        val offX = (gridW - subW * sca) / 2f
        val offY = (gridH - subH * sca) / 2f

        // Work pixels per cell. The 0.115 example gives about 8.7. The 1e-4 floor keeps the
        // division finite.
        val cellPerCanvasPx = 1.0 / maxOf(1e-4, sca.toDouble())
        cellPerCanvasPixelOut[0] = cellPerCanvasPx

        // Branches are tested in order, so cartoon style with fewer than 4.2 pixels per cell gets
        // strength 0.48, not 0.42.
        val enhancedRgb = when {
            cellPerCanvasPx < 4.2 && convertStyle != ConvertStyle.PIXEL_ART_CEL -> ColorPhotoEnhancer.unsharpMaskRgb(preEnhanced, w, h, 0.48f, rawEyes)
            convertStyle == ConvertStyle.PIXEL_ART_CEL -> preEnhanced
            convertStyle == ConvertStyle.CARTOON_MODE -> ColorPhotoEnhancer.unsharpMaskRgb(preEnhanced, w, h, 0.42f, rawEyes)
            else -> ColorPhotoEnhancer.oklabBilateralFilterRgb(preEnhanced, w, h, rawEyes)
        }

        // 前景边缘上与主要背景色簇过近的像素不计入主体颜色
        val surfaceMask = fgMask.copyOf(fgMask.size)
        if (seg.domBgClusters.isNotEmpty()) {
            val eroded = ForegroundSegmenter.morphErode8(fgMask, w, h, 3)
            for (i in fgMask.indices) {
                if (!fgMask[i] || eroded[i]) continue
                val cp = enhancedRgb[i]
                val lab = PaletteRepository.rgbToLab(argbRed(cp), argbGreen(cp), argbBlue(cp))
                var dMin = Float.MAX_VALUE
                for (c in seg.domBgClusters) {
                    val dl = lab[0].toFloat() - c[0]
                    val da = (lab[1].toFloat() - c[1]) * 1.35f
                    val db = (lab[2].toFloat() - c[2]) * 1.35f
                    val d2 = dl * dl + da * da + db * db
                    if (d2 < dMin) dMin = d2
                }
                if (sqrt(dMin) <= 22f) {
                    surfaceMask[i] = false
                }
            }
        }

        // Eyes use one uniform scale plus the subject box origin and the centring offsets,
        // matching the pixel-to-cell mapping used below.
        for (raw in rawEyes) {
            gridEyes.add(raw.toGridEye(sca.toDouble(), sca.toDouble(), sca.toDouble(), xShift = offX.toDouble(), yShift = offY.toDouble(), originX = left.toDouble(), originY = top.toDouble()))
        }
        hasAppliedFrontalFaceWarp[0] = EyeDetector.unifyFrontalEyePair(gridEyes)
        val darkMaskFound = gridEyes.any { it.kind == "dark_mask" }

        val cellCoverage = FloatArray(gridW * gridH)

        // Only cells inside the inset are visited. Cells in the border are never written here, so
        // they keep whatever the caller's arrays held.
        for (gy in coverBorderInset until gridH - coverBorderInset) {
            for (gx in coverBorderInset until gridW - coverBorderInset) {
                // Inverse of the fit: grid edges are converted to work pixels by undoing the
                // centring offset and scale, then adding the box origin. floor/ceil make the box
                // cover every touched pixel.
                val sx0 = floor(((gx - offX) / sca) + left).toInt().coerceIn(0, w - 1)
                val sx1 = ceil(((gx + 1 - offX) / sca) + left).toInt().coerceIn(sx0 + 1, w)
                val sy0 = floor(((gy - offY) / sca) + top).toInt().coerceIn(0, h - 1)
                val sy1 = ceil(((gy + 1 - offY) / sca) + top).toInt().coerceIn(sy0 + 1, h)

                val accSurface = CellAccumulator()
                val accAll = CellAccumulator()
                var seen = 0
                for (py in sy0 until sy1) {
                    val rowIndex = py * w
                    for (pxx in sx0 until sx1) {
                        seen++
                        val ix = rowIndex + pxx
                        if (fgMask[ix]) {
                            val sp = enhancedRgb[ix]
                            accAll.add(sp)
                            if (surfaceMask[ix]) {
                                accSurface.add(sp)
                            }
                        }
                    }
                }
                if (seen <= 0) continue
                val ratio = accAll.cnt.toFloat() / seen.toFloat()
                // Cells with under 45% foreground stay empty. A cell with no surface pixels also
                // needs at least 78% coverage, since its colour would come entirely from edge
                // pixels that were dropped as background-like.
                if (ratio < 0.45f) continue
                if (accSurface.cnt == 0 && ratio < 0.78f) continue

                // Surface pixels are used when they number at least max(2, 25% of the foreground
                // count). For example, 40 foreground pixels need 10 surface pixels; otherwise all
                // foreground pixels are used.
                val cellAcc = if (accSurface.cnt >= maxOf(2, (accAll.cnt * 0.25f).toInt())) accSurface else accAll
                val idx = gy * gridW + gx
                outFilled[idx] = true
                // Coverage is kept only for the stray-cell cleanup at the end.
                cellCoverage[idx] = ratio
                resolveSocketCell(
                    cellAcc, gy, gx, idx, gridEyes,
                    cellPerCanvasPx, darkMaskFound, eyeMaskOut, outRgb, outAvg
                )
            }
        }

        // Uses surfaceMask as the foreground, and its cell boxes repeat the sampling mapping
        // above. Unlike the cover path, there is no return here, so the cleanup below still runs
        // afterwards.
        if (convertStyle == ConvertStyle.PIXEL_ART_CEL) {
            val collectMask = preBgMaskOut ?: BooleanArray(gridW * gridH)
            PixelArtCelSampler.applyCelPipelineToSampledGrid(
                preEnhanced,
                w,
                h,
                surfaceMask,
                gridW,
                gridH,
                outFilled,
                eyeMaskOut,
                rawEyes,
                strictPortraitEnhance,
                sharpen = minOf(bitmap.width, bitmap.height) < maxOf(gridW, gridH) * 3,
                outFlat = outRgb,
                outSampled = outAvg,
                cellValid = collectMask,
                cellBoxTransform = { gy, gx ->
                    val sx0 = floor(((gx - offX) / sca) + left).toInt().coerceIn(0, w - 1)
                    val sx1 = ceil(((gx + 1 - offX) / sca) + left).toInt().coerceIn(sx0 + 1, w)
                    val sy0 = floor(((gy - offY) / sca) + top).toInt().coerceIn(0, h - 1)
                    val sy1 = ceil(((gy + 1 - offY) / sca) + top).toInt().coerceIn(sy0 + 1, h)
                    intArrayOf(sx0, sy0, sx1, sy1)
                }
            )
        }

        // 下部覆盖率低且几乎孤立的格子视为背景残留，清除
        val bgStartY = maxOf(coverBorderInset, (gridH * 0.25f).toInt())
        for (gy in bgStartY until gridH - coverBorderInset) {
            for (gx in coverBorderInset until gridW - coverBorderInset) {
                val idx = gy * gridW + gx
                if (!outFilled[idx]) continue
                if (cellCoverage[idx] >= 0.62f) continue
                var n = 0
                if (gy > 0 && outFilled[idx - gridW]) n++
                if (gy + 1 < gridH && outFilled[idx + gridW]) n++
                if (gx > 0 && outFilled[idx - 1]) n++
                if (gx + 1 < gridW && outFilled[idx + 1]) n++
                if (n <= 1) {
                    outFilled[idx] = false
                }
            }
        }
    }

    /**
     * Wraps the array in a temporary ARGB_8888 bitmap, scales it with filtering and reads it back
     * row-major. Both bitmaps are recycled, guarding against the scaled result being the same
     * instance.
     */
    private fun scaleBitmapArgb(src: IntArray, srcW: Int, srcH: Int, dstW: Int, dstH: Int): IntArray {
        val bmp = Bitmap.createBitmap(srcW, srcH, Bitmap.Config.ARGB_8888)
        bmp.setPixels(src, 0, srcW, 0, 0, srcW, srcH)
        val scaledBmp = Bitmap.createScaledBitmap(bmp, dstW, dstH, true)
        val out = IntArray(dstW * dstH)
        scaledBmp.getPixels(out, 0, dstW, 0, 0, dstW, dstH)
        bmp.recycle()
        if (scaledBmp !== bmp) scaledBmp.recycle()
        return out
    }
}
