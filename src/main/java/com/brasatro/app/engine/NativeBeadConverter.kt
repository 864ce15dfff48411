/*
 * Turns a bitmap or a raw ARGB pixel array into a bead pattern: a width-by-height grid of palette
 * codes, with null for empty cells. Both entry points clamp the size and colour cap, have
 * BeadGridSampler fill per-cell arrays, then pass those arrays to quantizeSampledGrid. That
 * function maps cells to Lab, scores each cell's confidence, picks the first palette indices, caps
 * and refines the colours, smooths the labels, and builds the code grid. Speckle cleanup, eye
 * stamping and gap filling then edit that grid in place. The steps share and overwrite the same
 * arrays (selected, occupied, cellArgb), so their order decides what each later step sees.
 */
package com.brasatro.app.engine

import android.graphics.Bitmap
import com.brasatro.app.data.PaletteRepository
import com.brasatro.app.engine.converter.BeadGridRefiner
import com.brasatro.app.engine.converter.BeadGridSampler
import com.brasatro.app.engine.converter.ColorPhotoEnhancer
import com.brasatro.app.engine.converter.EyeAnatomyRenderer
import com.brasatro.app.engine.converter.ForegroundSegmenter
import com.brasatro.app.engine.converter.GridEye
import com.brasatro.app.engine.converter.OklabQuantizer
import com.brasatro.app.engine.converter.argbBlue
import com.brasatro.app.engine.converter.argbGreen
import com.brasatro.app.engine.converter.argbRed
import com.brasatro.app.engine.converter.percentileDouble
import com.brasatro.app.engine.converter.pickNearestCode
import com.brasatro.app.model.BeadBrand
import com.brasatro.app.model.BeadPattern
import com.brasatro.app.model.ConvertMode
import com.brasatro.app.model.ConvertStyle
import com.brasatro.app.model.PaletteColor
import kotlin.math.max
import subject.SubjectKind

/**
 * Native bead pattern generator.
 *
 * Pipeline: grid sampling -> Oklab palette quantization -> ICM
 * refinement -> island cleanup -> optional eye enhancement.
 */
object NativeBeadConverter {
    /**
     * Clamps each grid side to 12..128 and the colour cap to 4..32, so a 200x10 request becomes
     * 128x12. Cutout mode samples only the subject and then prunes small foreground islands. Every
     * other mode samples the whole photo and passes the palette and cap to the sampler.
     */
    fun convert(
        bitmap: Bitmap,
        repository: PaletteRepository,
        patternName: String,
        convertMode: ConvertMode,
        targetWidth: Int,
        targetHeight: Int,
        maxColors: Int,
        includeExtended: Boolean,
        enhanceEyes: Boolean = true,
        fillGaps: Boolean,
        cutoutTrimCanvas: Boolean = false,
        convertStyle: ConvertStyle = ConvertStyle.PHOTO_REFINED,
        cartoonDitherMode: Boolean = false,
        brand: BeadBrand = BeadBrand.MARD
    ): BeadPattern {
        val width = targetWidth.coerceIn(12, 128)
        val height = targetHeight.coerceIn(12, 128)
        val paletteCap = maxColors.coerceIn(4, 32)
        // includeExtended filters the palette here and is also passed to the samplers as
        // strictPortraitEnhance.
        val palette = repository.filteredPalette(includeExtended, brand)
        val sampleSize = width * height

        val cellArgb = IntArray(sampleSize)
        val cellSourceArgb = IntArray(sampleSize)
        val occupied = BooleanArray(sampleSize)
        val detailMask = BooleanArray(sampleSize)
        val subjectProtectMask = BooleanArray(sampleSize)
        val gridEyes = ArrayList<GridEye>()
        // These one-element arrays serve as out-parameters that the sampler may write. Pixels per
        // cell start at 6.0 and the human flag starts at false.
        val pixelsPerCell = DoubleArray(1) { 6.0 }
        val hasHumanSubject = BooleanArray(1)

        if (convertMode == ConvertMode.CUTOUT_OUTLINE) {
            BeadGridSampler.sampleCutoutSubject(
                bitmap = bitmap,
                gridW = width,
                gridH = height,
                coverBorderInset = if (fillGaps) 1 else 0,
                strictPortraitEnhance = includeExtended,
                fineCutoutSegment = cutoutTrimCanvas,
                convertStyle = convertStyle,
                outRgb = cellArgb,
                outAvg = cellSourceArgb,
                outFilled = occupied,
                gridEyes = gridEyes,
                eyeMaskOut = detailMask,
                cellPerCanvasPixelOut = pixelsPerCell,
                hasAppliedFrontalFaceWarp = hasHumanSubject,
                preBgMaskOut = subjectProtectMask
            )
            // The island threshold grows with grid size. A 64x64 grid gives 4096/70 = 58 cells,
            // while a 12x12 grid gives 144/70 = 2, so the floor of 8 applies there.
            val minIsland = maxOf(8, sampleSize / 70)
            ForegroundSegmenter.cleanupIsolatedForeground(occupied, width, height, minIsland)
        } else {
            BeadGridSampler.sampleCoverPhoto(
                bitmap = bitmap,
                gridW = width,
                gridH = height,
                strictPortraitEnhance = includeExtended,
                convertStyle = convertStyle,
                beadPalette = palette,
                clusterCount = paletteCap,
                outRgb = cellArgb,
                outAvg = cellSourceArgb,
                outFilled = occupied,
                gridEyes = gridEyes,
                eyeMaskOut = detailMask,
                cellPerCanvasPixelOut = pixelsPerCell,
                hasAppliedFrontalFaceWarp = hasHumanSubject,
                preBgMaskOut = subjectProtectMask
            )
        }

        // The one-element arrays are read only after sampling. If the sampler left them untouched,
        // the defaults of 6.0 pixels per cell and no human subject go into quantization.
        return quantizeSampledGrid(
            cellArgb = cellArgb,
            cellSourceArgb = cellSourceArgb,
            occupied = occupied,
            detailMask = detailMask,
            gridEyes = gridEyes,
            pixelsPerCell = pixelsPerCell[0],
            hasHumanSubject = hasHumanSubject[0],
            width = width,
            height = height,
            maxColors = paletteCap,
            palette = palette,
            repository = repository,
            patternName = patternName,
            enhanceEyes = enhanceEyes,
            fillGaps = fillGaps,
            convertStyle = convertStyle,
            cartoonDitherMode = cartoonDitherMode,
            subjectProtectMask = subjectProtectMask
        )
    }

    /**
     * Runs the cover path of convert on a pixel array of sourceWidth x sourceHeight, with the same
     * clamping. The palette is filtered only by includeExtended, with no brand argument.
     */
    internal fun convertPhotoPixels(
        pixels: IntArray,
        sourceWidth: Int,
        sourceHeight: Int,
        repository: PaletteRepository,
        patternName: String,
        targetWidth: Int,
        targetHeight: Int,
        maxColors: Int,
        includeExtended: Boolean,
        enhanceEyes: Boolean = true,
        fillGaps: Boolean = false,
        convertStyle: ConvertStyle = ConvertStyle.PHOTO_REFINED,
        cartoonDitherMode: Boolean = false,
        subjectKind: SubjectKind,
        outEyes: MutableList<GridEye>? = null
    ): BeadPattern {
        val width = targetWidth.coerceIn(12, 128)
        val height = targetHeight.coerceIn(12, 128)
        val paletteCap = maxColors.coerceIn(4, 32)
        val palette = repository.filteredPalette(includeExtended)
        val sampleSize = width * height

        val cellArgb = IntArray(sampleSize)
        val cellSourceArgb = IntArray(sampleSize)
        val occupied = BooleanArray(sampleSize)
        val detailMask = BooleanArray(sampleSize)
        val subjectProtectMask = BooleanArray(sampleSize)
        val gridEyes = ArrayList<GridEye>()
        val pixelsPerCell = DoubleArray(1) { 6.0 }
        val hasHumanSubject = BooleanArray(1)

        BeadGridSampler.sampleCoverPixels(
            src = pixels,
            srcW = sourceWidth,
            srcH = sourceHeight,
            gridW = width,
            gridH = height,
            strictPortraitEnhance = includeExtended,
            convertStyle = convertStyle,
            beadPalette = palette,
            clusterCount = paletteCap,
            outRgb = cellArgb,
            outAvg = cellSourceArgb,
            outFilled = occupied,
            gridEyes = gridEyes,
            eyeMaskOut = detailMask,
            cellPerCanvasPixelOut = pixelsPerCell,
            hasAppliedFrontalFaceWarp = hasHumanSubject,
            preBgMaskOut = subjectProtectMask
        )
        // Copies the sampled eyes to the caller's list before quantization. Nothing after this
        // point changes gridEyes, so the caller sees the same eyes that quantization uses.
        outEyes?.addAll(gridEyes)

        return quantizeSampledGrid(
            cellArgb = cellArgb,
            cellSourceArgb = cellSourceArgb,
            occupied = occupied,
            detailMask = detailMask,
            gridEyes = gridEyes,
            pixelsPerCell = pixelsPerCell[0],
            hasHumanSubject = hasHumanSubject[0],
            width = width,
            height = height,
            maxColors = paletteCap,
            palette = palette,
            repository = repository,
            patternName = patternName,
            enhanceEyes = enhanceEyes,
            fillGaps = fillGaps,
            convertStyle = convertStyle,
            cartoonDitherMode = cartoonDitherMode,
            subjectProtectMask = subjectProtectMask
        )
    }

    /**
     * Expects every per-cell array to hold width*height entries in row-major order (index =
     * y*width + x). The selected labels live only inside this call. cellArgb, detailMask and
     * occupied come from the caller and are passed on to refiners and renderers.
     */
    internal fun quantizeSampledGrid(
        cellArgb: IntArray,
        cellSourceArgb: IntArray,
        occupied: BooleanArray,
        detailMask: BooleanArray,
        gridEyes: List<GridEye>,
        pixelsPerCell: Double,
        hasHumanSubject: Boolean,
        width: Int,
        height: Int,
        maxColors: Int,
        palette: List<PaletteColor>,
        repository: PaletteRepository,
        patternName: String,
        enhanceEyes: Boolean,
        fillGaps: Boolean,
        convertStyle: ConvertStyle = ConvertStyle.PHOTO_REFINED,
        cartoonDitherMode: Boolean = false,
        subjectProtectMask: BooleanArray? = null
    ): BeadPattern {
        val sampleSize = width * height
        // n sets the size of the palette-pair matrix (n*n) and of the per-cell cost table
        // (sampleSize*n).
        val n = palette.size
        val labL = DoubleArray(sampleSize)
        val labA = DoubleArray(sampleSize)
        val labB = DoubleArray(sampleSize)
        val luma = DoubleArray(sampleSize)

        // Only occupied cells get Lab and luma values. The rest stay 0, and every later loop that
        // reads these arrays tests occupied first.
        for (i in 0 until sampleSize) {
            if (!occupied[i]) continue
            val p = cellArgb[i]
            val r = argbRed(p)
            val g = argbGreen(p)
            val b = argbBlue(p)
            val v = PaletteRepository.rgbToLab(r, g, b)
            labL[i] = v[0]
            labA[i] = v[1]
            labB[i] = v[2]
            // Rec. 709 luma weights on 0..255 channels; they sum to 1.0, so white gives 255.
            luma[i] = r * 0.2126 + g * 0.7152 + b * 0.0722
        }

        // Per cell: the largest Lab distance to any occupied 4-neighbour.
        val edgeStrength = DoubleArray(sampleSize)
        // Occupied cells' edge values are packed at the front of this array, and edgeCount tracks
        // how many there are. copyOf(edgeCount) then drops the unused tail.
        val edgeSamples = DoubleArray(sampleSize)
        var edgeCount = 0
        for (y in 0 until height) {
            for (x in 0 until width) {
                val index = y * width + x
                if (!occupied[index]) continue
                val l = labL[index]
                val a = labA[index]
                val b = labB[index]
                var local = 0.0
                if (x + 1 < width && occupied[index + 1]) {
                    local = max(local, PaletteRepository.labDist(l, a, b, labL[index + 1], labA[index + 1], labB[index + 1]))
                }
                if (x > 0 && occupied[index - 1]) {
                    local = max(local, PaletteRepository.labDist(l, a, b, labL[index - 1], labA[index - 1], labB[index - 1]))
                }
                if (y + 1 < height && occupied[index + width]) {
                    local = max(
                        local,
                        PaletteRepository.labDist(l, a, b, labL[index + width], labA[index + width], labB[index + width])
                    )
                }
                if (y > 0 && occupied[index - width]) {
                    local = max(
                        local,
                        PaletteRepository.labDist(l, a, b, labL[index - width], labA[index - width], labB[index - width])
                    )
                }
                edgeStrength[index] = local
                edgeSamples[edgeCount++] = local
            }
        }

        // Dividing by the 92nd-percentile edge strength makes only about the strongest 8% of edges
        // reach full contrast of 1.0. The 1e-6 floor prevents division by zero when every occupied
        // cell matches its neighbours.
        val edgeScale = max(1e-6, percentileDouble(edgeSamples.copyOf(edgeCount), 0.92))
        val localConfidence = DoubleArray(sampleSize)
        for (y in 0 until height) {
            for (x in 0 until width) {
                val index = y * width + x
                if (!occupied[index]) continue
                val contrast = (edgeStrength[index] / edgeScale).coerceIn(0.0, 1.0)
                // This term gives 0.82 only to very dark cells (luma <= 76) or very bright cells
                // (luma >= 240).
                val extremeLuma = if (luma[index] <= 76.0 || luma[index] >= 240.0) 0.82 else 0.0
                // The centre window spans rows 20%..88% and columns 12%..88%. For a height of 64
                // that is y from 12.8 to 56.32, so rows 13..56.
                val centerBoost = (y >= height * 0.20 && y <= height * 0.88 && x >= width * 0.12 && x <= width * 0.88)
                // Each rule can only raise confidence, because every step takes a max. A mid-tone
                // centre cell with contrast 0.5 scores max(0.425, 0) = 0.425, which the centre
                // floor lifts to 0.45. A cell in the detail mask ends at least at 0.96.
                var confidence = max(contrast * 0.85, extremeLuma)
                if (centerBoost) confidence = max(confidence, 0.45)
                if (detailMask[index]) confidence = max(confidence, 0.96)
                if (subjectProtectMask?.get(index) == true) {
                    confidence = max(confidence, 0.92)
                }
                localConfidence[index] = confidence.coerceIn(0.0, 1.0)
            }
        }

        // A symmetric CIEDE2000 distance matrix between palette entries. Only the upper triangle
        // is computed and then mirrored, so the diagonal stays 0.
        val pairDistance = DoubleArray(n * n)
        for (i in 0 until n) {
            for (j in i + 1 until n) {
                val distance = PaletteRepository.ciede2000(
                    palette[i].labL, palette[i].labA, palette[i].labB,
                    palette[j].labL, palette[j].labA, palette[j].labB
                )
                pairDistance[i * n + j] = distance
                pairDistance[j * n + i] = distance
            }
        }

        val lookup = OklabQuantizer.PaletteLookupTable(palette)
        // quantizeInitialGrid fills this cell-by-colour cost table and the first label for each
        // cell. Later refiners reuse both as unary costs.
        val cellColorCost = DoubleArray(sampleSize * n)
        val selected = IntArray(sampleSize)
        OklabQuantizer.quantizeInitialGrid(
            sourceL = labL,
            sourceA = labA,
            sourceB = labB,
            argb = cellArgb,
            active = occupied,
            table = lookup,
            bestCost = cellColorCost,
            bestIndex = selected
        )

        // Eye-colour protection only happens when at least one eye has kind "dark_mask".
        val hasDetailedEyes = gridEyes.any { it.kind == "dark_mask" }
        val protected = HashSet<String>()

        // Counts come from the initial quantization, before any cap or smoothing, so protection
        // depends on the first pass.
        val codeCount = HashMap<String, Int>()
        var coloredCount = 0
        for (index in 0 until sampleSize) {
            if (occupied[index]) {
                coloredCount++
                val code = palette[selected[index]].code
                codeCount[code] = (codeCount[code] ?: 0) + 1
            }
        }

        // Keep these codes through the color cap once they cover enough cells.
        if ((codeCount["H7"] ?: 0) > 0) protected.add("H7")
        // With 2000 coloured cells, H1 needs max(4, 30) = 30 cells, and H5 and H16 each need
        // max(6, 60) = 60. H7 is kept if even one cell uses it.
        if ((codeCount["H1"] ?: 0) >= max(4, (coloredCount * 0.015).toInt())) protected.add("H1")
        if ((codeCount["H5"] ?: 0) >= max(6, (coloredCount * 0.03).toInt())) protected.add("H5")
        if ((codeCount["H16"] ?: 0) >= max(6, (coloredCount * 0.03).toInt())) protected.add("H16")
        if (hasDetailedEyes) {
            // The iris colour comes from the first eye that has one. If none has an iris colour, a
            // fixed RGB triple is used instead.
            val dominant = gridEyes.firstOrNull { it.irisRgb != null }?.irisRgb
            // Protect the palette code nearest to the iris color (or a default iris tone).
            val irisCode = if (dominant != null) {
                // An empty exclusion set means any palette code may be chosen.
                pickNearestCode(dominant[0], dominant[1], dominant[2], palette, emptySet())
            } else {
                pickNearestCode(132, 136, 122, palette, emptySet())
            }
            protected.add(irisCode)
        }

        // Add specular protection
        for (y in 1 until height - 1) {
            for (x in 1 until width - 1) {
                val index = y * width + x
                if (!occupied[index]) continue

                val color = palette[selected[index]]
                if (color.luminance < 95.0) { // Dark cell
                    // Count neighbors with high luminance
                    var specularNeighbors = 0
                    for (ny in -1..1) {
                        for (nx in -1..1) {
                            if (nx == 0 && ny == 0) continue
                            val nIndex = (y + ny) * width + (x + nx)
                            if (occupied[nIndex]) {
                                val nColor = palette[selected[nIndex]]
                                if (nColor.luminance >= 145.0) {
                                    specularNeighbors++
                                }
                            }
                        }
                    }

                    // A dark cell surrounded by many bright cells keeps its code
                    if (specularNeighbors >= 4) {
                        protected.add(color.code)
                    }
                }
            }
        }

        // Both steps rewrite selected in place and get the same protected codes. The cap step uses
        // palette-to-palette distances, and the k-medoid pass uses per-cell costs.
        BeadGridRefiner.reduceToColorCap(
            labels = selected,
            mask = occupied,
            colors = palette,
            maxColors = maxColors,
            protectedCodes = protected,
            strength = localConfidence,
            cost = pairDistance
        )
        BeadGridRefiner.refinePaletteKMedoids(
            labels = selected,
            mask = occupied,
            colors = palette,
            protectedCodes = protected,
            strength = localConfidence,
            cost = cellColorCost,
            iterations = 3
        )

        val smoothHeavy = convertStyle == ConvertStyle.CARTOON_MODE || cartoonDitherMode
        val isPixelArt = convertStyle == ConvertStyle.PIXEL_ART_CEL
        // Cartoon or dither runs 0 ICM iterations; pixel art and SLIC run 2; fine grids under 3.8
        // pixels per cell run 1; everything else runs 3. PHOTO_REFINED at the default 6.0 pixels
        // per cell therefore gets 3 iterations with weight 0.06.
        val icmIters = when {
            smoothHeavy -> 0
            isPixelArt || convertStyle == ConvertStyle.SLIC_ABSTRACTION -> 2
            pixelsPerCell < 3.8 -> 1
            else -> 3
        }
        // The pair weight is heaviest for pixel art (0.08) and lightest for fine grids or SLIC
        // (0.03).
        val smoothLambda = when {
            isPixelArt -> 0.08
            pixelsPerCell < 3.8 || convertStyle == ConvertStyle.SLIC_ABSTRACTION -> 0.03
            else -> 0.06
        }
        BeadGridRefiner.icmSmoothGrid(
            labels = selected,
            mask = occupied,
            strength = localConfidence,
            unaryCost = cellColorCost,
            pairCost = pairDistance,
            colorCount = n,
            width = width,
            height = height,
            iterations = icmIters,
            pairWeight = smoothLambda
        )

        // Island merging only runs at 4.2 or more pixels per cell or on pixel art, and it still
        // never runs when smoothHeavy is set.
        if (pixelsPerCell >= 4.2 || isPixelArt) {
            // Pixel art merges larger, stronger islands at a higher colour cost than the other
            // styles do.
            val maxIslandSize = if (isPixelArt) 4 else 3
            val maxIslandStrength = if (isPixelArt) 0.58 else 0.48
            val maxMergeCost = if (isPixelArt) 11.5 else 6.8
            if (!smoothHeavy) {
                BeadGridRefiner.mergeMicroIslands(
                    labels = selected,
                    mask = occupied,
                    strength = localConfidence,
                    cost = pairDistance,
                    colorCount = n,
                    width = width,
                    height = height,
                    maxSize = maxIslandSize,
                    maxStrength = maxIslandStrength,
                    maxMergeCost = maxMergeCost
                )
            }
        }

        // The used set is taken after all relabelling, so it lists only the colours that survived.
        // Its order comes from a HashSet, not from frequency.
        val used = HashSet<Int>()
        for (index in 0 until sampleSize) if (occupied[index]) used.add(selected[index])
        val orderedPaletteIds = used.toList()

        // Dithering needs at least two surviving colours. It picks only among those indices, may
        // overwrite selected, and gets detailMask as its done mask.
        if (cartoonDitherMode && orderedPaletteIds.size >= 2) {
            OklabQuantizer.applySerpentineOklabAtkinson(
                argb = cellArgb,
                active = occupied,
                done = detailMask,
                width = width,
                height = height,
                paletteIndices = orderedPaletteIds,
                table = lookup,
                bestIndex = selected
            )
        }

        // If no cell is occupied, the full palette becomes the output palette.
        val outputPalette = if (orderedPaletteIds.isEmpty()) palette else orderedPaletteIds.map { palette[it] }
        // The code grid is built after dithering, so it reflects the dithered labels.
        val codes = Array(sampleSize) { index ->
            if (occupied[index]) palette[selected[index]].code else null
        }

        // Final scrub of isolated single-cell speckles.
        if (pixelsPerCell >= 4.2 && !cartoonDitherMode && convertStyle != ConvertStyle.PIXEL_ART_CEL) {
            // Speckle cleanup is skipped on fine grids, for dithering and for pixel art.
            ColorPhotoEnhancer.cleanupIsolatedSpeckles(codes, occupied, detailMask, width, height, repository)
        }

        if (enhanceEyes && gridEyes.isNotEmpty()) {
            // Eye stamping gets the sampler's average colours as well as the processed colours,
            // and both the used-colour palette and the full palette.
            EyeAnatomyRenderer.stampCrispSparklingEyes(
                codes = codes,
                argb = cellSourceArgb,
                argbNoBlack = cellArgb,
                mask = occupied,
                width = width,
                height = height,
                eyes = gridEyes,
                frontalFace = hasHumanSubject,
                palette = outputPalette,
                paletteNoBlack = palette,
                repository = repository
            )
        }

        // Coverage counts occupied cells, not non-null codes, so eye stamping does not affect it.
        // For example, 120 of 144 cells is 83%, which is under 90%, so filling runs.
        val coveredCells = occupied.count { it }
        if (fillGaps && coveredCells.toDouble() / sampleSize < 0.90) {
            // All candidates are collected before any are written. That fills a single ring of
            // empty cells touching coded cells, and filled cells do not spread further in this
            // pass.
            val fillList = ArrayList<Int>()
            for (y in 0 until height) {
                for (x in 0 until width) {
                    val index = y * width + x
                    if (codes[index] != null) continue
                    val hasNeighbor = listOf(
                        Pair(y - 1, x),
                        Pair(y + 1, x),
                        Pair(y, x - 1),
                        Pair(y, x + 1)
                    ).any { it.first in 0 until height && it.second in 0 until width && codes[it.first * width + it.second] != null }
                    if (hasNeighbor) fillList.add(index)
                }
            }
            // The filled cells get code "H5" whether or not that code is in the output palette.
            for (index in fillList) codes[index] = "H5"
        }

        // Codes are row-major, with null for every cell left empty.
        return BeadPattern(patternName, width, height, codes.asList())
    }
}
