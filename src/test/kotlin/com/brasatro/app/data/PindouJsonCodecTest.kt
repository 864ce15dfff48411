/*
 * Round-trips a pattern through PindouJsonCodec and checks that every entry of the samples index
 * loads into a well-formed pattern. Both tests use the Robolectric application as their context
 * for the codec and for PaletteRepository.
 */
package com.brasatro.app.data

import com.brasatro.app.model.BeadPattern
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PindouJsonCodecTest {
    private val ctx = RuntimeEnvironment.getApplication()

    @Test
    fun encodeThenDecodeGivesThePatternBack() {
        // A 3×2 pattern with empty cells, a repeated code and a zero-padded code, so one round
        // trip covers nulls and code normalisation.
        val pattern = BeadPattern("心", 3, 2, listOf("H1", null, "F5", "A06", "F5", null))
        val back = PindouJsonCodec.decode(PindouJsonCodec.encode(pattern, PaletteRepository(ctx)))
        // Codes come back normalised: A06 reads as A6.
        assertEquals(BeadPattern("心", 3, 2, listOf("H1", null, "F5", "A6", "F5", null)), back)
    }

    @Test
    fun samplesIndexListsLoadablePatterns() {
        val samples = PindouJsonCodec.loadSamplesIndex(ctx)
        // Exactly two samples are expected, so adding or removing a sample means changing this
        // count.
        assertEquals(2, samples.size)
        val palette = PaletteRepository(ctx)
        for (entry in samples) {
            val p = PindouJsonCodec.loadFromAsset(ctx, entry.file)
            assertEquals(p.width * p.height, p.cells.size)
            // Each sample needs at least one bead, and every code it uses must resolve in the
            // palette.
            assertTrue(p.cells.filterNotNull().isNotEmpty() && p.cells.filterNotNull().all { palette.findByMardCode(it) != null })
        }
    }
}
