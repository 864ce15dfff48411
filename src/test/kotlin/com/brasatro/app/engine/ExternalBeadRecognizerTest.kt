/*
 * Draws a bead chart in code, with a white margin, dark grid lines at a fixed pitch and a palette
 * colour inside each cell. It then checks that ExternalBeadRecognizer, left on AUTO, classifies
 * the image as an external chart and recovers the grid size and every cell code.
 */
package com.brasatro.app.engine

import android.graphics.Bitmap
import com.brasatro.app.data.PaletteRepository
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ExternalBeadRecognizerTest {

    @Test
    fun autoRecognizesADrawnChartWithItsGridAndColours() {
        val palette = PaletteRepository(RuntimeEnvironment.getApplication())
        val cols = 20
        val rows = 16
        val pitch = 16
        val margin = 24
        val inks = listOf("F5", "C6", "A6", "B5")
        // A fixed arithmetic spread of the four inks over column and row, so the chart has no
        // randomness and neighbouring cells vary.
        val codes = List(cols * rows) { i -> inks[((i % cols) * 7 + (i / cols) * 3) / 5 % inks.size] }
        // 20 columns of 16 px plus two 24 px margins gives 368 px across; the rows give 16 × 16 +
        // 48 = 304 px down.
        val w = cols * pitch + margin * 2
        val h = rows * pitch + margin * 2
        val px = IntArray(w * h) { i ->
            val x = i % w - margin
            val y = i / w - margin
            when {
                // Outside the grid is white; the test uses > rather than >=, so the closing line
                // at x or y = cols × pitch or rows × pitch is still drawn.
                x < 0 || y < 0 || x > cols * pitch || y > rows * pitch -> 0xFFFFFFFF.toInt()
                // Lines fall on every multiple of the pitch, both outer edges included, and each
                // cell's inside is 15 × 15 px of its ink.
                x % pitch == 0 || y % pitch == 0 -> 0xFF555555.toInt()
                else -> palette.findByMardCode(codes[(y / pitch) * cols + x / pitch])!!.argb
            }
        }
        val chart = Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888)

        val result = ExternalBeadRecognizer.recognize(chart, palette, "图纸", ExternalImportHint.AUTO, null, null, 14)

        assertEquals(DetectedSourceType.EXTERNAL_CHART, result.detectedType)
        assertEquals(cols to rows, result.pattern.width to result.pattern.height)
        assertEquals(codes, result.pattern.cells)
    }
}
