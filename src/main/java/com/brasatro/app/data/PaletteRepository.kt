/*
 * Loads bead colors from a JSON array, turns each into a PaletteColor with a normalised code, a
 * packed ARGB value and precomputed CIE Lab values, and indexes them by code. Every lookup runs
 * its input through normalizeMardCode first, so differently padded or cased codes reach the same
 * entry. computeBom counts pattern cells per code, merges codes that share a brand label, and adds
 * spare beads; findTopSubstitutes ranks other colors by ΔE2000 from the Lab values. The
 * constructor is private, so instances come only from an asset Context, fromEntries or fromJson.
 */
package com.brasatro.app.data

import android.content.Context
import com.brasatro.app.model.BeadBrand
import com.brasatro.app.model.BeadDiameter
import com.brasatro.app.model.BeadPattern
import com.brasatro.app.model.BomItem
import com.brasatro.app.model.BomSummary
import com.brasatro.app.model.PaletteColor
import com.brasatro.app.model.calcPhysicalSpec
import org.json.JSONArray
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.exp
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Loads the MARD palette from the bundled asset, indexes it by code, and computes the BOM.
 */
class PaletteRepository private constructor(val palette: List<PaletteColor>) {

    /**
     * Keys are the codes as stored in the list; associateBy keeps the last color for a duplicate
     * code.
     */
    private val codeMap: Map<String, PaletteColor> = palette.associateBy { it.code }

    /**
     * Reads the whole asset as one string; malformed JSON or a missing required field makes
     * org.json throw here.
     */
    constructor(context: Context) : this(
        context.assets.open("domestic_standard_palette.json")
            .bufferedReader().use { it.readText() }
            .let { parsePaletteJson(it) }
    )

    /**
     * Return the display code of the given MARD code for a brand; unknown codes
     * come back normalised.
     */
    fun translateCode(mardCode: String?, brand: BeadBrand): String {
        // A null code becomes empty, and a code not in the palette is returned normalised but
        // untranslated, e.g. "a01" becomes "A1".
        val normalised = normalizeMardCode(mardCode ?: "")
        val color = codeMap[normalised] ?: return normalised
        return color.codeFor(brand)
    }

    fun findByMardCode(code: String?): PaletteColor? {
        // Blank input returns null before normalising.
        if (code.isNullOrBlank()) return null
        return codeMap[normalizeMardCode(code)]
    }

    fun findTopSubstitutes(targetMardCode: String, topN: Int = 3, avoidGreenTraps: Boolean = true): List<Pair<PaletteColor, Double>> {
        val target = findByMardCode(targetMardCode) ?: return emptyList()
        // The trap filter uses the default MARD brand, so no per-brand deduplication is applied to
        // the pool.
        val palettePool = if (avoidGreenTraps) filteredPalette(true) else palette

        // The target is found in the full palette even if it is a trap code; it is excluded from
        // its own results. A topN larger than the pool returns the whole pool, and a negative topN
        // makes take throw.
        return palettePool
            .asSequence()
            .filter { it.code != target.code }
            .map { candidate ->
                val distance = ciede2000(
                    target.labL, target.labA, target.labB,
                    candidate.labL, candidate.labA, candidate.labB,
                )
                candidate to distance
            }
            .sortedBy { it.second }
            .take(topN)
            .toList()
    }

    /**
     * Optionally drop the green-cast trap colors; for overseas brands keep only
     * one color per brand code.
     */
    fun filteredPalette(avoidGreenTraps: Boolean, brand: BeadBrand = BeadBrand.MARD): List<PaletteColor> {
        val base = if (avoidGreenTraps) {
            palette.filter { it.code !in GREEN_CAST_TRAP_CODES }
        } else {
            palette
        }
        if (!brand.isOverseas) return base
        // HashSet.add returns false for a brand code already seen, so the first color in palette
        // order wins each overseas label.
        val seen = HashSet<String>(base.size)
        return base.filter { seen.add(it.codeFor(brand)) }
    }

    /**
     * MARD-locked bead calculation. Count is always MARD-based; only the display code changes.
     *
     * Deduplication: if a brand maps two different MARD codes to the same label,
     * the counts are merged under that label.
     * [BomItem.mergedMardCodes] records all original MARD codes.
     */
    fun computeBom(
        pattern: BeadPattern,
        brand: BeadBrand,
        diameter: BeadDiameter,
    ): BomSummary {
        // mards collects every MARD code merged under one label; primaryMard is the first added,
        // which is the most frequent.
        data class Acc(
            val primaryMard: String,
            val color: PaletteColor,
            var count: Int,
            val mards: MutableList<String>,
        )

        val counter = HashMap<String, Int>()
        for (code in pattern.cells) {
            /**
             * Null or blank cells are treated as empty and are not counted.
             */
            if (code.isNullOrBlank()) continue
            val normalized = normalizeMardCode(code)
            counter[normalized] = (counter[normalized] ?: 0) + 1
        }

        val isOverseas = brand.isOverseas
        // label → Acc(primaryMard, color, count, mards)
        val labelMap = LinkedHashMap<String, Acc>()

        // Iterating by descending count makes the first MARD code stored for a label its most used
        // one; equal counts keep HashMap iteration order.
        for ((mardCode, count) in counter.entries.sortedByDescending { it.value }) {
            // Codes missing from the palette are dropped here, so they count neither in the totals
            // nor in colorCount.
            val color = codeMap[mardCode] ?: continue
            // Domestic brands label by MARD code, so nothing merges; overseas brands label by
            // brand code, so two MARD codes with the same brand code share one row.
            val label = if (isOverseas) color.codeFor(brand) else mardCode
            val existing = labelMap[label]
            if (existing == null) {
                labelMap[label] = Acc(mardCode, color, count, mutableListOf(mardCode))
            } else {
                existing.count += count
                existing.mards.add(mardCode)
            }
        }

        var totalBeads = 0
        var totalWithLoss = 0
        val items = labelMap.map { (label, acc) ->
            val displayCode = if (isOverseas) label else acc.color.codeFor(brand)
            // Spares are 10% rounded up with a floor of two: a count of 45 gives 5 spares, a count
            // of 3 gives 2.
            val loss = maxOf(2, ceil(acc.count * 0.1).toInt())
            val lossCount = acc.count + loss
            // Totals are summed inside the map lambda, so they cover exactly the rows that become
            // items.
            totalBeads += acc.count
            totalWithLoss += lossCount
            BomItem(
                mardCode = acc.primaryMard,
                displayCode = displayCode,
                color = acc.color,
                count = acc.count,
                spareCount = loss,
                mergedMardCodes = acc.mards.toList(),
            )
        }.sortedByDescending { it.count }

        // colorCount counts merged labels, so it can be smaller than the number of distinct MARD
        // codes.
        return BomSummary(
            brand = brand,
            totalBeads = totalBeads,
            totalSpareBeads = totalWithLoss - totalBeads,
            colorCount = items.size,
            items = items,
            physical = calcPhysicalSpec(pattern.width, pattern.height, diameter),
        )
    }

    companion object {
        /**
         * Strips leading zeros after the letter prefix but keeps at least one digit: "A01" becomes
         * "A1", "A00" becomes "A0", and "A10" is unchanged because the zeros must follow the
         * letters directly.
         */
        private val MARD_PAD_REGEX = Regex("^([A-Z]+)0+(\\d)")

        /**
         * These are compared against stored palette codes, so they are written in normalised form.
         */
        val GREEN_CAST_TRAP_CODES: Set<String> = setOf(
            "G15", "H18", "H21", "M1", "M2", "M3", "M4", "M5", "M6", "M7",
        )

        /** Reconstruct from a pre-parsed list. */
        fun fromEntries(entries: List<PaletteColor>): PaletteRepository = PaletteRepository(entries)

        fun fromJson(json: String): PaletteRepository = PaletteRepository(parsePaletteJson(json))

        /** Parse MARD palette JSON into PaletteColor list (includes sRGB + LAB pre-computation). */
        private fun parsePaletteJson(json: String): List<PaletteColor> {
            val arr = JSONArray(json)
            val result = ArrayList<PaletteColor>(arr.length())
            for (i in 0 until arr.length()) {
                val obj = arr.getJSONObject(i)
                val r = obj.getInt("r"); val g = obj.getInt("g"); val b = obj.getInt("b")
                val brandsJson = obj.getJSONObject("brands")
                // Every brand key is filled; a brand missing from the JSON falls back to the raw
                // "code" string as written, not its normalised form.
                val brands = HashMap<String, String>(BeadBrand.entries.size)
                for (brand in BeadBrand.entries) {
                    brands[brand.key] = brandsJson.optString(brand.key, obj.getString("code"))
                }
                val lab = rgbToLab(r, g, b)
                // Alpha is fixed at 0xFF, and each channel is masked to its low 8 bits: r=255,
                // g=128, b=0 gives 0xFFFF8000.
                val argbInt = (0xFF shl 24) or ((r and 0xFF) shl 16) or ((g and 0xFF) shl 8) or (b and 0xFF)
                result.add(PaletteColor(
                    id = obj.getInt("id"),
                    code = normalizeMardCode(obj.getString("code")),
                    hex = obj.getString("hex"),
                    r = r, g = g, b = b,
                    argb = argbInt,
                    series = obj.optString("series", "A"),
                    nameZh = obj.optString("name_zh", ""),
                    nameEn = obj.optString("name_en", ""),
                    brands = brands,
                    labL = lab[0], labA = lab[1], labB = lab[2],
                ))
            }
            return result
        }

        /**
         * Trims and uppercases before the regex, so " a01 " also becomes "A1".
         */
        fun normalizeMardCode(code: String): String =
            MARD_PAD_REGEX.toPattern().matcher(code.trim().uppercase()).replaceAll("\$1\$2")

        /**
         * Converts sRGB to linear light, then to XYZ with the D65 matrix divided by the D65 white,
         * then to Lab. White 255,255,255 gives XYZ of 1,1,1 and so L=100, a≈0, b≈0.
         */
        fun rgbToLab(r: Int, g: Int, b: Int): DoubleArray {
            fun lin(c: Int): Double {
                val n = c / 255.0
                // The sRGB transfer curve is linear below 0.04045 and a 2.4 power above it.
                return if (n <= 0.04045) n / 12.92 else ((n + 0.055) / 1.055).pow(2.4)
            }
            // Above 0.008856 this is a cube root; below it a straight line stands in, so the slope
            // stays finite near zero.
            fun f(t: Double): Double =
                if (t > 0.008856) t.pow(1.0 / 3.0) else 7.787 * t + 16.0 / 116.0

            val lr = lin(r); val lg = lin(g); val lb = lin(b)
            val x = (0.4124564 * lr + 0.3575761 * lg + 0.1804375 * lb) / 0.95047
            val y = (0.2126729 * lr + 0.7151522 * lg + 0.0721750 * lb) / 1.00000
            val z = (0.0193339 * lr + 0.1191920 * lg + 0.9503041 * lb) / 1.08883
            val fy = f(y)
            return doubleArrayOf(
                116.0 * fy - 16.0,
                500.0 * (f(x) - fy),
                200.0 * (fy - f(z)),
            )
        }

        /**
         * CIE ΔE2000 color difference (lightness = 1, chroma = 1, hue = 1).
         */
        fun ciede2000(l1: Double, a1: Double, b1: Double, l2: Double, a2: Double, b2: Double): Double {
            // Returns the hue in degrees within 0 to 360; a color with no chroma gets hue 0.
            fun hueDeg(b: Double, ap: Double): Double {
                if (ap == 0.0 && b == 0.0) return 0.0
                val degrees = atan2(b, ap) * (180.0 / PI)
                return if (degrees < 0.0) degrees + 360.0 else degrees
            }

            val cab1 = sqrt(a1 * a1 + b1 * b1)
            val cab2 = sqrt(a2 * a2 + b2 * b2)
            val cabBar = (cab1 + cab2) / 2.0
            val cabBar7 = cabBar.pow(7)
            // G stretches a* for low mean chroma and falls toward zero as chroma grows.
            val g = 0.5 * (1.0 - sqrt(cabBar7 / (cabBar7 + 6103515625.0)))  // 25^7

            val ap1 = (1.0 + g) * a1
            val ap2 = (1.0 + g) * a2
            val cp1 = sqrt(ap1 * ap1 + b1 * b1)
            val cp2 = sqrt(ap2 * ap2 + b2 * b2)
            val hp1 = hueDeg(b1, ap1)
            val hp2 = hueDeg(b2, ap2)

            val dL = l2 - l1
            val dC = cp2 - cp1
            var dhp = 0.0
            // Hue difference stays zero when either color has no chroma; otherwise it is wrapped
            // into ±180: 350° and 10° give -340, corrected to 20.
            if (cp1 * cp2 != 0.0) {
                dhp = hp2 - hp1
                if (abs(dhp) > 180.0) dhp += if (dhp > 180.0) -360.0 else 360.0
            }
            val dH = 2.0 * sqrt(cp1 * cp2) * sin((dhp / 2.0) * (PI / 180.0))

            val lBarP = (l1 + l2) / 2.0
            val cpBar = (cp1 + cp2) / 2.0
            val hpBar: Double
            // With one chroma zero its hue is 0, so the sum is the other hue. Otherwise the mean
            // goes the short way round the circle: 350° and 10° differ by 340 and sum to 360, so
            // the mean is (360-360)/2 = 0.
            if (cp1 * cp2 == 0.0) {
                hpBar = hp1 + hp2
            } else if (abs(hp1 - hp2) <= 180.0) {
                hpBar = (hp1 + hp2) / 2.0
            } else if (hp1 + hp2 < 360.0) {
                hpBar = (hp1 + hp2 + 360.0) / 2.0
            } else {
                hpBar = (hp1 + hp2 - 360.0) / 2.0
            }

            val t = 1.0 -
                0.17 * cos((hpBar - 30.0) * (PI / 180.0)) +
                0.24 * cos((2.0 * hpBar) * (PI / 180.0)) +
                0.32 * cos((3.0 * hpBar + 6.0) * (PI / 180.0)) -
                0.20 * cos((4.0 * hpBar - 63.0) * (PI / 180.0))
            // The rotation term peaks at 30 when hpBar is 275° and fades with a Gaussian width of
            // 25°.
            val dTheta = 30.0 * exp(-(((hpBar - 275.0) / 25.0).pow(2)))
            val cpBar7 = cpBar.pow(7)
            val rC = 2.0 * sqrt(cpBar7 / (cpBar7 + 6103515625.0)) // 25^7
            val lm50 = (lBarP - 50.0).pow(2)
            val sL = 1.0 + 0.015 * lm50 / sqrt(20.0 + lm50)
            val sC = 1.0 + 0.045 * cpBar
            val sH = 1.0 + 0.015 * cpBar * t
            // rT is negative in that hue region and couples the chroma and hue terms in the final
            // sum.
            val rT = -sin((2.0 * dTheta) * (PI / 180.0)) * rC

            return sqrt(
                (dL / sL).pow(2) +
                (dC / sC).pow(2) +
                (dH / sH).pow(2) +
                rT * (dC / sC) * (dH / sH),
            )
        }

        /**
         * Plain Euclidean distance in Lab, without ΔE2000's weighting or rotation terms.
         */
        fun labDist(L1: Double, a1: Double, b1: Double, L2: Double, a2: Double, b2: Double): Double =
            sqrt((L1 - L2).pow(2) + (a1 - a2).pow(2) + (b1 - b2).pow(2))
    }
}
