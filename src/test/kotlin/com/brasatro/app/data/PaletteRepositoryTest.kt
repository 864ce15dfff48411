/*
 * Checks PaletteRepository against a small palette built from JSON strings in the test rather than
 * a bundled one. The tests cover MARD code normalisation and lookup, bill-of-materials merging per
 * brand, substitute ranking and brand-filtered palettes. Every expected value follows from the RGB
 * triples and Perler codes handed to entry, so changing a triple or a shared code changes the
 * outcomes.
 */
package com.brasatro.app.data

import com.brasatro.app.model.BeadBrand
import com.brasatro.app.model.BeadDiameter
import com.brasatro.app.model.BeadPattern
import org.junit.Assert.assertEquals
import org.junit.Test

class PaletteRepositoryTest {
    /**
     * Builds one palette object as JSON text; hex is left empty and series is the code's first
     * letter, so only the id, code, r, g, b and Perler code differ between entries.
     */
    private fun entry(id: Int, code: String, r: Int, g: Int, b: Int, perler: String) =
        """{"id":$id,"code":"$code","hex":"","r":$r,"g":$g,"b":$b,"series":"${code.take(1)}","brands":{"MARD":"$code","PERLER":"$perler"}}"""

    // A2 and A3 share one Perler code; G15 is a green-cast trap code.
    private val repo = PaletteRepository.fromJson(
        listOf(
            entry(1, "A01", 200, 0, 0, "P1"), entry(2, "A2", 190, 12, 10, "P2"), entry(3, "A3", 120, 0, 0, "P2"),
            entry(4, "G15", 199, 1, 1, "P4"), entry(5, "H7", 10, 10, 10, "P5"),
        ).joinToString(",", "[", "]"),
    )

    @Test
    fun normalizeMardCodeDropsZeroPadding() {
        // Case and surrounding spaces are ignored and leading zeros of the number are dropped,
        // while a lone zero as in B0 is kept; the lookup below relies on the same rule, so a001
        // finds the colour stored as A01.
        assertEquals(listOf("A1", "A10", "H7", "B0"), listOf(" a01", "A10", "H007", "B0").map { PaletteRepository.normalizeMardCode(it) })
        assertEquals("A1", repo.findByMardCode("a001")?.code)
    }

    @Test
    fun computeBomMergesCodesABrandShowsUnderOneLabel() {
        // One row of 53 cells: 30 of A3, then 20 of A2, then 2 of A1 and one empty cell, so 52
        // beads.
        val pattern = BeadPattern("p", 53, 1, List(53) { i -> if (i < 30) "A3" else if (i < 50) "A2" else if (i < 52) "A1" else null })
        val bom = repo.computeBom(pattern, BeadBrand.PERLER, BeadDiameter.MM_26)
        // Under Perler, A3 and A2 both show as P2 and merge into one line of 30 + 20 = 50, listed
        // before P1 with 2; the empty cell adds nothing.
        assertEquals(listOf("P2", "P1"), bom.items.map { it.displayCode })
        assertEquals(listOf("A3", "A2"), bom.items[0].mergedMardCodes)
        assertEquals(listOf(50, 2), bom.items.map { it.count })
        assertEquals(listOf(5, 2), bom.items.map { it.spareCount })
        assertEquals(Triple(52, 7, 2), Triple(bom.totalBeads, bom.totalSpareBeads, bom.colorCount))
        assertEquals(2, bom.physical.totalBoards)
        // A domestic brand keeps every MARD code on its own line.
        assertEquals(3, repo.computeBom(pattern, BeadBrand.COCO, BeadDiameter.MM_26).colorCount)
    }

    @Test
    fun findTopSubstitutesOrdersByDistanceAndSkipsTraps() {
        // G15 at (199,1,1) is nearer to A1 at (200,0,0) than any other colour, yet it is skipped
        // while traps are avoided, so A2 and A3 fill the two places.
        assertEquals(listOf("A2", "A3"), repo.findTopSubstitutes("A1", 2).map { it.first.code })
        assertEquals(listOf("G15", "A2"), repo.findTopSubstitutes("A1", 2, avoidGreenTraps = false).map { it.first.code })
    }

    @Test
    fun filteredPaletteKeepsOneColourPerOverseasCode() {
        // With the flag on, the Perler view keeps A2 and drops A3, which shares P2 with it, and
        // G15 is left out too; with the flag off all five stay.
        assertEquals(listOf("A1", "A2", "H7"), repo.filteredPalette(true, BeadBrand.PERLER).map { it.code })
        assertEquals(listOf("A1", "A2", "A3", "G15", "H7"), repo.filteredPalette(false, BeadBrand.MANMAN).map { it.code })
    }
}
