/*
 * Converts a picture of a red half and a blue half with NativeBeadConverter in PHOTO_FUSION mode.
 * It checks the grid size asked for, that every cell holds a palette code, and that the two halves
 * still differ after quantisation.
 */
package com.brasatro.app.engine

import android.graphics.Bitmap
import android.graphics.Color
import androidx.test.core.app.ApplicationProvider
import com.brasatro.app.data.PaletteRepository
import com.brasatro.app.model.ConvertMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class NativeBeadConverterTest {
    /** A photo of a red and a blue half becomes a pattern of the asked size, in palette codes, halves apart. */
    @Test
    fun convertsTwoHalvesIntoPaletteCodes() {
        val repo = PaletteRepository(ApplicationProvider.getApplicationContext())
        val bmp = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888)
        // The split is at x = 60 of 120 px, so on the 24-column grid it falls between columns 11
        // and 12.
        for (y in 0 until 80) for (x in 0 until 120) bmp.setPixel(x, y, if (x < 60) Color.rgb(210, 40, 40) else Color.rgb(40, 70, 200))
        val pattern = NativeBeadConverter.convert(
            bmp, repo, "halves", ConvertMode.PHOTO_FUSION, 24, 16, maxColors = 8, includeExtended = true, fillGaps = false,
        )
        assertEquals(24 to 16, pattern.width to pattern.height)
        assertEquals(24 * 16, pattern.cells.size)
        val codes = repo.palette.map { it.code }.toSet()
        // The cell list is the failure message; a null cell also fails, since null is not among
        // the codes.
        assertTrue(pattern.cells.toString(), pattern.cells.all { it in codes })
        // Columns 4 and 19 sit well inside each half, and rows 2 to 13 keep two rows clear of the
        // top and bottom edges.
        for (y in 2 until 14) assertNotEquals(pattern[y, 4], pattern[y, 19])
    }
}
