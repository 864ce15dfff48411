/*
 * Tests the converter's grid sampler and two colour helpers with a three-colour palette built in
 * place, with Lab values from PaletteRepository.rgbToLab, instead of the bundled palette. The
 * sampler test runs every ConvertStyle over one two-colour source and reads back only the sampled
 * colours.
 */
package com.brasatro.app.engine.converter

import com.brasatro.app.data.PaletteRepository
import com.brasatro.app.model.ConvertStyle
import com.brasatro.app.model.PaletteColor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ConverterTest {
    /**
     * Builds a PaletteColor whose packed RGB and Lab fields agree with r, g and b; the name-like
     * fields are left empty and the brand map is empty.
     */
    private fun color(id: Int, code: String, r: Int, g: Int, b: Int): PaletteColor {
        val lab = PaletteRepository.rgbToLab(r, g, b)
        return PaletteColor(id, code, "", r, g, b, packRgb(r, g, b), "", code, emptyMap(), lab[0], lab[1], lab[2])
    }

    /** Every style keeps a red left half red and a blue right half blue, cell by cell. */
    @Test
    fun everyStyleKeepsTheTwoHalvesApart() {
        // A 64×32 source sampled to a 16×8 grid, so each cell covers 4×4 source pixels.
        val (w, h, gw, gh) = listOf(64, 32, 16, 8)
        val src = IntArray(w * h) { if (it % w < w / 2) packRgb(200, 60, 50) else packRgb(50, 80, 200) }
        val palette = listOf(color(1, "R", 200, 60, 50), color(2, "B", 50, 80, 200), color(3, "W", 250, 250, 250))
        for (style in ConvertStyle.entries) {
            val outRgb = IntArray(gw * gh)
            // Every array and list after the palette and 0 is sized for the grid or given length
            // one; only outRgb is read afterwards.
            BeadGridSampler.sampleCoverPixels(
                src, w, h, gw, gh, false, style, palette, 0, outRgb, IntArray(gw * gh), BooleanArray(gw * gh),
                mutableListOf(), BooleanArray(gw * gh), DoubleArray(1), BooleanArray(1),
            )
            // Columns 1, 2, 13 and 14 lie several cells from the split between columns 7 and 8, so
            // no cell checked straddles the boundary.
            for (y in 0 until gh) for (x in listOf(1, 2, 13, 14)) {
                val c = outRgb[y * gw + x]
                val redSide = argbRed(c) > argbBlue(c)
                // A cell counts as red when its red channel exceeds its blue, and it must be so
                // exactly for the left half.
                assertTrue("$style cell ($x,$y) = ${Integer.toHexString(c)}", redSide == (x < gw / 2))
            }
        }
    }

    /** A code already in use wins over a closer one only while it is less than 2.4 further away. */
    @Test
    fun pickNearestCodeFavoursUsedCodesWithinTheBonus() {
        val palette = listOf(color(1, "NEAR", 101, 100, 100), color(2, "EXACT", 104, 100, 100), color(3, "FAR", 140, 100, 100))
        assertEquals("EXACT", pickNearestCode(104, 100, 100, palette, emptySet()))
        // NEAR is 3 RGB units from the target and EXACT is 0; having NEAR in the used set makes it
        // win, so the bonus covers that gap, while FAR, 36 units away, stays behind EXACT even
        // when used.
        assertEquals("NEAR", pickNearestCode(104, 100, 100, palette, setOf("NEAR")))
        assertEquals("EXACT", pickNearestCode(104, 100, 100, palette, setOf("FAR")))
        // Linear-light averaging: two greys of 128 average back to 128, black and white to 186.
        assertEquals(packRgb(128, 128, 128), linearAvgToRgb(srgbToLin[128] * 2, srgbToLin[128] * 2, srgbToLin[128] * 2, 2))
        // linearAvgToRgb takes channel sums in linear light and a count; white plus black sums to
        // 1.0, so the average is 0.5 linear before it is encoded back.
        assertEquals(packRgb(186, 186, 186), linearAvgToRgb(1.0, 1.0, 1.0, 2))
    }
}
