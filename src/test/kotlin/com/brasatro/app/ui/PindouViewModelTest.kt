/*
 * Drives PindouViewModel directly on the Robolectric application, with no UI. Each test builds a
 * fresh view model and reads results from uiState, or from aiState for the pipeline route. Actions
 * that update state at once are checked right after the call. Photo loading and conversion land
 * later and are awaited with settle, which runs the main looper until a predicate holds. The drawn
 * helper gives the board tests a known 12×12 pattern.
 */
package com.brasatro.app.ui

import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import com.brasatro.app.engine.ai.ConvertPipelineRoute
import com.brasatro.app.model.AppLanguage
import com.brasatro.app.model.BeadBrand
import com.brasatro.app.model.BeadDiameter
import com.brasatro.app.model.MainTab
import com.brasatro.app.model.PaperFormat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PindouViewModelTest {

    private val app = RuntimeEnvironment.getApplication()

    /** Runs the main looper until the view model's launched work has landed in the state. */
    private fun PindouViewModel.settle(done: (PindouUiState) -> Boolean) {
        // Up to 400 rounds of idling the main looper and sleeping 25 ms, about 10 s in all,
        // because background work can finish between idles and then post its result to the looper.
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done(uiState.value)) return
            Thread.sleep(25)
        }
        // Reached only when the predicate never held, so a stalled job fails the test instead of
        // hanging it.
        fail("view model did not settle")
    }

    /** A blank 12×12 board with H1 beads at the given (row, col) cells. */
    private fun PindouViewModel.drawn(vararg cells: Pair<Int, Int>): PindouViewModel = apply {
        // A blank board first, so the tapped cells are the only beads and the expected indices and
        // prompts follow from them alone.
        createBlankPattern(12, 12)
        selectBrushCode("H1")
        // Each pair is (row, column), tapped once with the H1 brush.
        cells.forEach { (r, c) -> onCellTap(r, c) }
    }

    @Test
    fun startsOnFirstSampleWithItsBom() {
        // A new view model already holds the first sample and its bill of materials, with no call
        // needed.
        val s = PindouViewModel(app).uiState.value
        assertEquals("像素爱心", s.pattern.name)
        assertEquals(12 to 11, s.pattern.width to s.pattern.height)
        // The bill's bead total equals the number of non-empty cells.
        assertEquals(s.pattern.cells.count { it != null }, s.bom.totalBeads)
        assertEquals(setOf("F5", "H1"), s.bom.items.map { it.mardCode }.toSet())
        assertEquals(MainTab.CANVAS, s.activeTab)
    }

    @Test
    fun drawUndoRedo() {
        val vm = PindouViewModel(app)
        val before = vm.uiState.value.pattern.cells
        vm.selectBrushCode("A6")
        vm.onCellTap(0, 0)
        assertEquals("A6", vm.uiState.value.pattern[0, 0])
        // The tapped position is shown 1-based, so cell (0, 0) reads as R1 C1.
        assertTrue(vm.uiState.value.lastTappedCoord.startsWith("R1 C1"))
        assertTrue(vm.uiState.value.bom.items.any { it.mardCode == "A6" })
        vm.undo()
        assertEquals(before, vm.uiState.value.pattern.cells)
        // Undo restores the previous cells and makes redo available.
        assertTrue(vm.uiState.value.canRedo)
        vm.redo()
        assertEquals("A6", vm.uiState.value.pattern[0, 0])
        // Redoing the only undone step leaves nothing more to redo.
        assertFalse(vm.uiState.value.canRedo)
    }

    @Test
    fun guidedRowPromptFollowsRowAndMirror() {
        val vm = PindouViewModel(app).drawn(1 to 0, 1 to 1)
        // The prompt uses codes translated to the current brand, MARD here, so the expectation is
        // built the same way.
        val h1 = vm.paletteRepo.translateCode("H1", BeadBrand.MARD)
        vm.toggleGuidedMode()
        assertTrue(vm.uiState.value.showGuidedMode)
        // Guided mode starts at row 0, which has no beads, giving one run of 12 empty cells.
        assertEquals("空×12", vm.uiState.value.guidedRlePrompt)
        // Steps are relative: +1 moves from row 0 to row 1, where columns 0 and 1 hold H1.
        vm.stepGuidedRow(1)
        assertEquals("$h1×2 · 空×10", vm.uiState.value.guidedRlePrompt)
        vm.toggleMirrored()
        assertEquals("空×10 · $h1×2", vm.uiState.value.guidedRlePrompt)
        // Stepping 5 rows back from row 1 stops at row 0 rather than going negative.
        vm.stepGuidedRow(-5)
        assertEquals(0, vm.uiState.value.guidedRow)
    }

    @Test
    fun weakJointCheckAndReinforce() {
        // A 2×2 block and a bead touching it only at the corner (row 2, col 2).
        val vm = PindouViewModel(app).drawn(0 to 0, 0 to 1, 1 to 0, 1 to 1, 2 to 2)
        vm.toggleHighlightRisks()
        val report = vm.uiState.value.integrityReport
        assertTrue(vm.uiState.value.highlightRisks)
        // Indices are row × 12 + column: (1, 1) is 13 and (2, 2) is 26, the two ends of the corner
        // contact.
        assertEquals(setOf(1 * 12 + 1, 2 * 12 + 2), report.diagonalCells)
        vm.reinforceWeakBeads()
        val s = vm.uiState.value
        assertEquals(0, s.integrityReport.riskCount)
        // Reinforcing clears every risk, turns highlighting off, places two H2 beads and leaves an
        // undo step.
        assertFalse(s.highlightRisks)
        assertEquals(2, s.pattern.cells.count { it == "H2" })
        assertTrue(s.canUndo)
    }

    @Test
    fun brandSwitchChangesBomCodes() {
        val vm = PindouViewModel(app)
        val mard = vm.uiState.value.bom.items.map { it.displayCode }
        vm.selectBrand(BeadBrand.PERLER)
        val bom = vm.uiState.value.bom
        assertEquals(BeadBrand.PERLER, bom.brand)
        // Each line's displayed code is that colour's Perler code, which differs from the MARD
        // codes shown before the switch.
        assertEquals(bom.items.map { it.color.codeFor(BeadBrand.PERLER) }, bom.items.map { it.displayCode })
        assertNotEquals(mard, bom.items.map { it.displayCode })
    }

    @Test
    fun colourSubstituteAndGlobalReplace() {
        val vm = PindouViewModel(app)
        val f5 = vm.uiState.value.pattern.cells.count { it == "F5" }
        vm.openColorSubstituteDialog("F5")
        val candidates = vm.uiState.value.substituteCandidates
        assertEquals("F5", vm.uiState.value.replaceTargetCode)
        // The dialog for F5 offers four candidates, nearest first, and remembers F5 as the code to
        // replace.
        assertEquals(4, candidates.size)
        val to = candidates.first().first.code
        val had = vm.uiState.value.pattern.cells.count { it == to }
        vm.replaceColorGlobally("F5", to)
        val s = vm.uiState.value
        assertEquals(0, s.pattern.cells.count { it == "F5" })
        // Every F5 cell takes the chosen code, so its count grows by exactly the former F5 count;
        // the dialog state is cleared afterwards.
        assertEquals(had + f5, s.pattern.cells.count { it == to })
        assertEquals(null, s.replaceTargetCode)
        assertTrue(s.substituteCandidates.isEmpty())
    }

    @Test
    fun offlineConversionOfPickedImage() {
        // A 150×100 white picture with a 70×50 block, red on its left half and blue on its right.
        val bmp = Bitmap.createBitmap(150, 100, Bitmap.Config.ARGB_8888).apply {
            eraseColor(Color.WHITE)
            for (y in 25 until 75) for (x in 40 until 110) setPixel(x, y, if (x < 75) Color.RED else Color.BLUE)
        }
        val file = File(app.cacheDir, "pick.png")
        file.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val vm = PindouViewModel(app)
        vm.setConvertSourceUri(Uri.fromFile(file))
        // Picking a source decodes a preview in the background; its width of 150 shows the picked
        // file arrived, and the crop dialog opens with it.
        vm.settle { it.convertPreviewBmp?.width == 150 }
        assertTrue(vm.uiState.value.showConvertCropDialog)
        // With the aspect lock off, 30 and 20 are taken as given.
        vm.updateConvertSettings(width = 30, height = 20, lockAspect = false)
        vm.runOfflineConversion()
        // isConverting is already false before the job starts, so the wait also needs the name the
        // result carries, which includes its 30x20 size.
        vm.settle { !it.isConverting && it.pattern.name == "我的拼豆画_30x20" }
        val s = vm.uiState.value
        assertEquals(30 to 20, s.pattern.width to s.pattern.height)
        assertTrue(s.bom.items.map { it.mardCode }.size >= 2)
        // The converted pattern replaces the board without an undo step.
        assertFalse(s.canUndo)
    }

    @Test
    fun settingsPersistAcrossNewViewModel() {
        val vm = PindouViewModel(app)
        vm.selectBrand(BeadBrand.HAMA)
        vm.selectDiameter(BeadDiameter.MM_50)
        vm.toggleLanguage()
        vm.togglePaperFormat()
        vm.setPreferredRoute(ConvertPipelineRoute.PIXEL_ALIGN)
        // A second view model on the same application reads back every setting saved by the first.
        val again = PindouViewModel(app)
        val s = again.uiState.value
        assertEquals(BeadBrand.HAMA, s.brand)
        assertEquals(BeadDiameter.MM_50, s.diameter)
        assertEquals(AppLanguage.EN, s.language)
        assertEquals(PaperFormat.LETTER, s.paperFormat)
        // The bill of materials is built for the restored brand, not only the brand field.
        assertEquals(BeadBrand.HAMA, s.bom.brand)
        assertEquals(ConvertPipelineRoute.PIXEL_ALIGN, again.aiState.value.route)
    }
}
