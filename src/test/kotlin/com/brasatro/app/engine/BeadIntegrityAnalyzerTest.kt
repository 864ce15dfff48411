/*
 * Checks BeadIntegrityAnalyzer on one 4×4 pattern, where cells are row-major indices (row × 4 +
 * column). The tests cover finding beads that meet only at a corner, filling the gaps with a
 * reinforcement code until no risk remains, and building a row's run-length prompt in a chosen
 * brand's codes, read in either direction.
 */
package com.brasatro.app.engine

import com.brasatro.app.data.PaletteRepository
import com.brasatro.app.model.BeadBrand
import com.brasatro.app.model.BeadPattern
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BeadIntegrityAnalyzerTest {
    // A 2×2 block with one bead (index 10) touching it only at the corner of index 5.
    private val pattern = BeadPattern(
        "角", 4, 4,
        listOf(
            "F5", "F5", null, null,
            "F5", "F5", null, null,
            null, null, "A6", null,
            null, null, null, null,
        )
    )

    @Test
    fun findsTheCornerBeadAndReinforcementClearsIt() {
        val report = BeadIntegrityAnalyzer.analyze(pattern)
        // Index 5 is row 1, column 1 and index 10 is row 2, column 2; both ends of the corner
        // contact are flagged, but only 10 has no bead beside it on any side.
        assertEquals(setOf(5, 10), report.diagonalCells)
        assertEquals(setOf(10), report.weakBeadCells)
        assertEquals(2, report.riskCount)

        val (reinforced, changed) = BeadIntegrityAnalyzer.reinforce(pattern, "H2")
        assertEquals(2, changed)
        // The two empty cells beside both ends, 6 (row 1, column 2) and 9 (row 2, column 1),
        // receive H2, which turns the corner contact into side contacts.
        assertEquals(listOf(6, 9), reinforced.cells.indices.filter { reinforced.cells[it] == "H2" })
        assertEquals(0, BeadIntegrityAnalyzer.analyze(reinforced).riskCount)
    }

    @Test
    fun rowPromptRunsInBrandCodesAndMirrors() {
        val palette = PaletteRepository(RuntimeEnvironment.getApplication())
        // Row 2 is empty, empty, A6, empty; runs are read left to right, and mirrored reading
        // reverses their order.
        assertEquals("空×2 · A6×1 · 空×1", BeadIntegrityAnalyzer.buildRowRlePrompt(pattern, 2, BeadBrand.MARD, palette, false))
        assertEquals("空×1 · A6×1 · 空×2", BeadIntegrityAnalyzer.buildRowRlePrompt(pattern, 2, BeadBrand.MARD, palette, true))
        // The COCO code is looked up from the palette, so the expectation follows whatever the
        // palette maps F5 to.
        val coco = palette.findByMardCode("F5")!!.codeFor(BeadBrand.COCO)
        assertEquals("$coco×2 · 空×2", BeadIntegrityAnalyzer.buildRowRlePrompt(pattern, 0, BeadBrand.COCO, palette, false))
    }
}
