package com.brasatro.app.ui.jobs

import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.TouchInjectionScope
import androidx.compose.ui.test.click
import androidx.compose.ui.test.swipe
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.lifecycle.ViewModelProvider
import com.brasatro.app.MainActivity
import com.brasatro.app.model.DrawTool
import com.brasatro.app.model.ViewMode
import com.brasatro.app.ui.PindouViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import kotlin.math.min

/**
 * Canvas editing and the bill of materials, driven on MainActivity. The start shows the bundled
 * 12×11 heart (F5 with two H1 highlights at R3 C4 and R4 C3, rows 1 and 11 empty).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
class CanvasBomJobsTest {
    @get:Rule(order = 0)
    val fresh = FreshViewModels()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    private val vm get() = ViewModelProvider(rule.activity)[PindouViewModel::class.java]
    private val state get() = vm.uiState.value

    /** The bead canvas: the one pointer-input box that carries no semantics of its own. */
    private val beadCanvas = SemanticsMatcher("bead canvas") { node ->
        node.config.toList().isEmpty() &&
            node.layoutInfo.getModifierInfo().any { it.modifier.javaClass.simpleName == "SuspendPointerInputElement" }
    }

    private fun canvas() = rule.onNode(beadCanvas, useUnmergedTree = true)

    /** Centre of a cell as laid out by the canvas' fit (28 px margin, 24 px base cell, centred). */
    private fun TouchInjectionScope.cell(row: Int, col: Int): Offset {
        val p = state.pattern
        val cellPx = min((width - 56f).coerceAtLeast(100f) / p.width, (height - 56f).coerceAtLeast(100f) / p.height)
            .coerceIn(0.22f * 24f, 4.5f * 24f)
        return Offset((width - p.width * cellPx) / 2f + (col + 0.5f) * cellPx, (height - p.height * cellPx) / 2f + (row + 0.5f) * cellPx)
    }

    private fun tap(row: Int, col: Int) {
        canvas().performTouchInput { click(cell(row, col)) }
        rule.waitForIdle()
    }

    /** Waits out the snackbar (it covers the bottom toolbar while shown). */
    private fun toastGone() {
        rule.mainClock.advanceTimeBy(6_000)
        rule.waitUntil(5_000) { state.toastMessage == null }
        rule.waitForIdle()
    }

    private fun waitText(text: String) =
        rule.waitUntil(5_000) { rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    /** Pixels of the canvas area as drawn on screen. */
    private fun canvasPixels(): IntArray {
        rule.waitForIdle()
        val r = canvas().fetchSemanticsNode().boundsInWindow
        val root = rule.activity.window.decorView
        val bmp = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bmp))
        val w = r.width.toInt()
        val h = r.height.toInt()
        return IntArray(w * h).also { bmp.getPixels(it, 0, w, r.left.toInt(), r.top.toInt(), w, h) }
    }

    @Test
    fun paletteSheetBrushEraserEyedropperFillDragUndoRedo() {
        rule.skipOnboarding()
        // The brush chip (right of the bottom toolbar) opens the palette sheet; search narrows it.
        rule.click("H1")
        waitText("选择画笔色号")
        rule.onNode(hasText("A1") and !hasSetTextAction()).assertExists()
        rule.onNode(hasSetTextAction()).performTextInput("ZZ9")
        waitText("没有匹配的色号")
        rule.onNode(hasSetTextAction()).performTextReplacement("E3")
        rule.waitUntil(5_000) { rule.onAllNodesWithText("A1").fetchSemanticsNodes().isEmpty() }
        rule.onNode(hasText("E3") and !hasSetTextAction()).performClick()
        rule.waitUntil(5_000) { rule.onAllNodesWithText("选择画笔色号").fetchSemanticsNodes().isEmpty() }
        assertEquals("E3", state.brushCode)

        tap(0, 0)
        waitText("R1 C1 · 空孔位")
        assertEquals("E3", state.pattern[0, 0])
        rule.click("橡皮")
        tap(0, 0)
        waitText("R1 C1 · MARD E3")
        assertNull(state.pattern[0, 0])
        rule.click("撤销")
        assertEquals("E3", state.pattern[0, 0])
        rule.click("重做")
        assertNull(state.pattern[0, 0])

        // Eyedropper picks F5 from the heart and goes back to the brush.
        rule.click("吸管")
        tap(4, 4)
        waitText("已吸取 MARD F5")
        toastGone()
        assertEquals("F5", state.brushCode)
        assertEquals(DrawTool.BRUSH, state.drawTool)
        // Fill floods the empty outside of the heart (every empty peg is joined to it) with F5.
        rule.click("填充")
        tap(0, 0)
        assertTrue(state.pattern.cells.none { it == null })
        rule.click("撤销")
        assertNull(state.pattern[0, 0])

        // Continuous draw on: one drag paints every cell it crosses, and one undo takes it back.
        rule.click("画笔")
        rule.click("连涂")
        waitText("连涂:开")
        toastGone()
        canvas().performTouchInput { swipe(cell(0, 0), cell(0, 5), 300) }
        rule.waitForIdle()
        assertEquals(List(6) { "F5" }, (0..5).map { state.pattern[0, it] })
        waitText("R1 C6 · 连涂 MARD F5")
        rule.click("撤销")
        assertTrue((0..5).all { state.pattern[0, it] == null })
        // Off again: the same drag pans the view and paints nothing.
        rule.click("连涂:开")
        toastGone()
        canvas().performTouchInput { swipe(cell(0, 0), cell(0, 5), 300) }
        rule.waitForIdle()
        assertTrue((0..5).all { state.pattern[0, it] == null })
        assertFalse(state.continuousDraw)
    }

    @Test
    fun viewsFitMirrorGuidedRowsAndBakedHeat() {
        rule.skipOnboarding()
        // Codes and round beads change what the grid draws.
        val plain = canvasPixels()
        rule.click("隐号")
        waitText("显号")
        assertFalse(state.showCodes)
        val noCodes = canvasPixels()
        assertFalse(plain.contentEquals(noCodes))
        rule.click("色块图")
        waitText("立体豆")
        assertTrue(state.cylindricalBeads)
        assertFalse(noCodes.contentEquals(canvasPixels()))

        // Fit view: a one-finger drag pans 3 cells; 居中 brings the fitted layout back.
        rule.click("吸管")
        canvas().performTouchInput { swipe(cell(5, 3), cell(5, 6), 300) }
        tap(0, 3)
        waitText("R1 C1 · 空孔位")
        rule.click("居中")
        tap(0, 3)
        waitText("R1 C4 · 空孔位")

        // Guided mode: the run-length prompt follows the row.
        rule.click("跟拼")
        waitText("R1/11")
        waitText("空×12")
        rule.click("下行")
        waitText("R2/11")
        waitText("空×2 · F5×3 · 空×2 · F5×3 · 空×2")
        rule.click("下行")
        waitText("空×1 · F5×2 · H1×1 · F5×7 · 空×1")
        // Mirror reads the row right to left and maps screen column 1 to pattern column 12.
        rule.click("镜像")
        waitText("镜像:已开")
        waitText("空×1 · F5×7 · H1×1 · F5×2 · 空×1")
        toastGone()
        tap(0, 0)
        waitText("R1 C12 · 空孔位")
        rule.click("上行")
        waitText("R2/11")
        assertEquals(1, state.guidedRow)

        // Baked preview with the ironing-heat slider: a new heat gives a new bake.
        rule.click("成品预览")
        waitText("72%")
        rule.waitUntil(10_000) { rule.onAllNodesWithText("正在渲染实物物理光影…").fetchSemanticsNodes().isEmpty() }
        val baked = canvasPixels()
        assertFalse(baked.contentEquals(noCodes))
        rule.onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress)).performSemanticsAction(SemanticsActions.SetProgress) { it(0.2f) }
        waitText("20%")
        assertEquals(0.2f, state.ironingHeat, 0.01f)
        rule.waitUntil(10_000) { !canvasPixels().contentEquals(baked) }
        rule.click("色号图")
        assertEquals(ViewMode.GRID, state.viewMode)
    }

    @Test
    fun weakJointCheckReinforceAndSingleColourHighlight() {
        rule.skipOnboarding()
        rule.click("体检:稳固✓")
        waitText("当前图纸结构稳固，无易断风险点")
        rule.click("体检:稳固✓")
        toastGone()
        // A bead at R1 C2 touches the heart only at a corner: two weak cells.
        tap(0, 1)
        waitText("体检:易断2处")
        rule.click("体检:易断2处")
        waitText("已标红 2 处易断连接点")
        assertTrue(state.highlightRisks)
        toastGone()
        rule.click("加固(H2)")
        waitText("体检:稳固✓")
        assertEquals("H2", state.pattern[1, 1])
        assertEquals("H2", state.pattern[0, 2])
        rule.onNodeWithText("加固(H2)").assertDoesNotExist()

        // Tapping a colour in the BOM highlights it alone on the canvas; 取消高亮 clears it.
        rule.click("用豆清单")
        rule.click("中红")
        waitText("正在单独高亮：MARD F5")
        assertEquals("F5", state.highlightCode)
        // Locating the colour that is already marked keeps it marked.
        rule.click("用豆清单")
        rule.click("中红")
        waitText("正在单独高亮：MARD F5")
        assertEquals("F5", state.highlightCode)
        val highlighted = canvasPixels()
        rule.click("取消高亮")
        rule.onNodeWithText("正在单独高亮", substring = true).assertDoesNotExist()
        assertNull(state.highlightCode)
        assertFalse(highlighted.contentEquals(canvasPixels()))
    }

    @Test
    fun bomForChosenBrandCopyAndGlobalSubstitute() {
        rule.skipOnboarding()
        rule.click("MARD ▾")
        rule.click("漫漫")
        rule.click("用豆清单")
        waitText("漫漫 · 2.6mm")
        waitText("12×11 格 · 3.1×2.9 cm")
        waitText("共 66 颗（含备豆 9 颗）· 1 块 52 拼板")
        waitText("MM65")
        waitText("MARD F5")
        waitText("64 颗")
        waitText("备 7")

        rule.click("复制清单")
        val clip = rule.activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val copied = clip.primaryClip!!.getItemAt(0).text.toString()
        assertTrue(copied, copied.contains("主选品牌：漫漫"))
        assertTrue(copied, copied.contains("MM65 (中红) ×64 [+7] | MARD:F5"))

        // 平替 on the F5 card (the largest count comes first), then the closest candidate.
        toastGone()
        rule.onAllNodesWithText("平替")[0].performClick()
        waitText("原色：漫漫 MM65")
        val to = state.substituteCandidates.first().first.code
        rule.click("MARD $to · 感知色差")
        rule.waitUntil(5_000) { rule.onAllNodesWithText("替换色号").fetchSemanticsNodes().isEmpty() }
        assertEquals(64, state.pattern.cells.count { it == to })
        assertTrue(state.pattern.cells.none { it == "F5" })
        assertEquals(to, state.bom.items.first().mardCode)
        waitText(vm.paletteRepo.translateCode(to, state.brand))
        rule.onNodeWithText("MM65").assertDoesNotExist()
    }
}
