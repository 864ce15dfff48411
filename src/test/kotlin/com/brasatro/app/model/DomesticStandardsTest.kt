/*
 * Checks calcPhysicalSpec's rounding of sizes and boards, and one English diameter label.
 */
package com.brasatro.app.model

import org.junit.Assert.assertEquals
import org.junit.Test

class DomesticStandardsTest {
    /** 53×52 beads of 2.6 mm: 13.8 × 13.5 cm, two 52-bead boards across, one down. */
    @Test
    fun calcPhysicalSpecRoundsSizesAndCountsBoardsUp() {
        val spec = calcPhysicalSpec(53, 52, BeadDiameter.MM_26)
        // 53 × 2.6 mm = 137.8 mm, which is 13.78 cm and rounds to 13.8; 52 × 2.6 = 135.2 mm rounds
        // to 13.5 cm; 137.8 / 25.4 = 5.425 in, which rounds to 5.43.
        assertEquals(listOf(13.8, 13.5, 5.43), listOf(spec.widthCm, spec.heightCm, spec.widthIn))
        assertEquals(listOf(2, 1, 2), listOf(spec.boardsX, spec.boardsY, spec.totalBoards))
        assertEquals("5.0mm Midi", BeadDiameter.MM_50.localizedLabel(true))
    }
}
