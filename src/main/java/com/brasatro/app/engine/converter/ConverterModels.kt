package com.brasatro.app.engine.converter

import com.brasatro.app.data.PaletteRepository
import com.brasatro.app.model.PaletteColor
import kotlin.math.max
import kotlin.math.pow
import kotlin.math.roundToInt

// sRGB byte value to linear light, using a plain 2.2 gamma
// Entry i holds (i/255)^2.2, so index 128 gives about 0.2195 and index 255 gives 1.0.
val srgbToLin: DoubleArray = DoubleArray(256) { i -> (i / 255.0).pow(2.2) }

fun argbAlpha(argb: Int): Int = (argb ushr 24) and 255

fun argbRed(argb: Int): Int = (argb ushr 16) and 255

fun argbGreen(argb: Int): Int = (argb ushr 8) and 255

fun argbBlue(argb: Int): Int = argb and 255

// Masking each channel makes a value above 255 wrap instead of spilling into the next channel.
fun packArgb(alpha: Int, red: Int, green: Int, blue: Int): Int =
    ((alpha and 255) shl 24) or ((red and 255) shl 16) or ((green and 255) shl 8) or (blue and 255)

fun packRgb(red: Int, green: Int, blue: Int): Int = packArgb(255, red, green, blue)

// Averages summed linear channels over count and converts back with gamma 1/2.2
fun linearAvgToRgb(sumR: Double, sumG: Double, sumB: Double, count: Int): Int {
    // A count of zero or less counts as one, so an empty sum gives black instead of dividing by zero.
    val scale = 1.0 / max(1, count)
    // Means are clamped to 0..1 before the 1/2.2 power, so a linear mean of 0.2195 returns to 128.
    return packRgb(
        ((sumR * scale).coerceIn(0.0, 1.0).pow(0.45454545454545453) * 255.0).roundToInt().coerceIn(0, 255),
        ((sumG * scale).coerceIn(0.0, 1.0).pow(0.45454545454545453) * 255.0).roundToInt().coerceIn(0, 255),
        ((scale * sumB).coerceIn(0.0, 1.0).pow(0.45454545454545453) * 255.0).roundToInt().coerceIn(0, 255),
    )
}

fun percentileDouble(values: DoubleArray, fraction: Double): Double {
    if (values.isEmpty()) return 0.0
    // Sorting a copy leaves the caller's array unchanged.
    val sorted = values.copyOf()
    sorted.sort()
    // The index is (n-1)*fraction, rounded and clamped, so with five values a fraction of 0.5 picks the third.
    return sorted[((sorted.size - 1) * fraction).roundToInt().coerceIn(0, sorted.size - 1)]
}

fun percentileFloat(values: FloatArray, fraction: Float): Float {
    if (values.isEmpty()) return 0.0f
    val sorted = values.copyOf()
    sorted.sort()
    return sorted[((sorted.size - 1) * fraction).roundToInt().coerceIn(0, sorted.size - 1)]
}

fun pickNearestCode(red: Int, green: Int, blue: Int, palette: List<PaletteColor>, usedCodes: Set<String>): String {
    val lab = PaletteRepository.rgbToLab(red, green, blue)
    // The palette must be non-empty, because its first code is the fallback.
    var code = palette[0].code
    var bestDist = Double.MAX_VALUE
    for (color in palette) {
        var labDist = PaletteRepository.labDist(lab[0], lab[1], lab[2], color.labL, color.labA, color.labB)
        // Codes already in use are favoured by a fixed distance bonus
        if (color.code in usedCodes) labDist -= 2.4
        // Strict comparison keeps the earlier entry on ties, and a used code loses only to one more than 2.4 closer.
        if (labDist < bestDist) {
            code = color.code
            bestDist = labDist
        }
    }
    return code
}
