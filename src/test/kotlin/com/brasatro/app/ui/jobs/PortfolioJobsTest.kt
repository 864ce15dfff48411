/*
 * Drives the portfolio screens of MainActivity end to end and reads results straight from
 * PindouViewModel's uiState. Each test skips onboarding and then saves the current canvas, either
 * from the export menu or through saveFromArchiveTab. It then checks the dashboard counters, the
 * photo slots, the completion toggle, rename, load and delete. The helpers wait on view-model
 * state instead of fixed delays: scrollClick waits for toastMessage to clear before scrolling, and
 * waitShown needs the ARCHIVE tab active and the text reachable by scrolling. The work getter
 * reads the first saved work, so tests that keep one work see it after every change.
 */
package com.brasatro.app.ui.jobs

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.lifecycle.ViewModelProvider
import com.brasatro.app.MainActivity
import com.brasatro.app.data.PortfolioWork
import com.brasatro.app.model.MainTab
import com.brasatro.app.model.PhotoSlot
import com.brasatro.app.ui.PindouViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PortfolioJobsTest {
    @get:Rule(order = 0)
    val fresh = FreshViewModels()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Looked up from the activity on every access, so it is the activity-scoped view model the
     * screen itself uses.
     */
    private val vm get() = ViewModelProvider(rule.activity)[PindouViewModel::class.java]
    /**
     * first() throws when nothing has been saved, so callers wait on portfolioWorks before reading
     * this.
     */
    private val work: PortfolioWork get() = vm.uiState.value.portfolioWorks.first()

    private fun waitText(text: String) =
        rule.waitUntil(5_000) { rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    /** Scrolls the archive list until [text] is composed. */
    private fun scrollTo(text: String, substring: Boolean = true) =
        rule.onNode(hasScrollAction()).performScrollToNode(hasText(text, substring = substring))

    /** Waits out any snackbar (it would cover the list's bottom edge), then scrolls to and clicks [text]. */
    private fun scrollClick(text: String, substring: Boolean = true) {
        // If the toast never clears, the 10 s limit fails the test here and not at a covered tap.
        rule.waitUntil(10_000) { vm.uiState.value.toastMessage == null }
        scrollTo(text, substring)
        rule.click(text, substring)
    }

    /** Waits until the archive list shows [text], scrolling to it. */
    private fun waitShown(text: String) = rule.waitUntil(5_000) {
        // runCatching turns a failed scroll (text not yet composed) into false, so waitUntil
        // retries instead of throwing.
        vm.uiState.value.activeTab == MainTab.ARCHIVE && runCatching { scrollTo(text) }.isSuccess
    }

    /** The bead canvas: the one pointer-input box that carries no semantics of its own. */
    private val beadCanvas = SemanticsMatcher("bead canvas") { node ->
        node.config.toList().isEmpty() &&
            node.layoutInfo.getModifierInfo().any { it.modifier.javaClass.simpleName == "SuspendPointerInputElement" }
    }

    /**
     * Picks the archive tab by exact text and taps "+ 收录". It only waits until a work is stored,
     * not for the list to redraw, so callers follow it with waitShown.
     */
    private fun saveFromArchiveTab() {
        rule.click("作品馆", substring = false)
        scrollClick("+ 收录")
        rule.waitUntil(5_000) { vm.uiState.value.portfolioWorks.isNotEmpty() }
    }

    @Test
    fun saveFromMenuThenSecondWorkChangesDashboard() {
        rule.skipOnboarding()
        rule.click("导出", substring = false)
        rule.click("收录到作品馆")
        // The counter reads saved / completed works. The second figure stays 0 here because
        // nothing is marked completed; the toggle test sees 1 / 1 after completing.
        waitShown("1 / 0 件")
        val first = vm.uiState.value.portfolioStats
        rule.onNodeWithText("${first.totalBeads} / 0 颗").assertExists()
        rule.onNodeWithText("${first.uniqueColorsUsed} 色 · 1 张").assertExists()
        rule.onNodeWithText("★ ${first.rankTitle}").assertExists()
        // One of six badges is lit after the first save.
        rule.onNodeWithText("已点亮 1 / 6").assertExists()
        first.seriesStats.forEach { rule.onNodeWithText(it.label).assertExists() }

        rule.click("作品库")
        rule.click("笑脸")
        saveFromArchiveTab()
        waitShown("2 / 0 件")
        val second = vm.uiState.value.portfolioStats
        // The smiley sample adds beads and at least one colour the first work lacked, so both
        // totals must grow.
        assertTrue(second.totalBeads > first.totalBeads && second.uniqueColorsUsed > first.uniqueColorsUsed)
        rule.onNodeWithText("${second.totalBeads} / 0 颗").assertExists()
        rule.onNodeWithText("${second.uniqueColorsUsed} 色 · 2 张").assertExists()
        // This time each series is matched by its count followed by ")" as a substring, not by its
        // full label.
        second.seriesStats.forEach { rule.onNodeWithText("${it.count})", substring = true).assertExists() }

        // A third, large work (a blank 52×52 board flooded with the fill tool) lifts the rank and
        // unlocks the 1,000-bead badge.
        rule.click("作品库")
        rule.click("新建 52×52")
        // Waits for the toast from creating the board to clear before tapping the fill tool.
        rule.waitUntil(10_000) { vm.uiState.value.toastMessage == null }
        rule.click("填充")
        // The matcher inspects each node's own config, so it searches the unmerged tree. One tap
        // at the centre floods the blank board.
        rule.onNode(beadCanvas, useUnmergedTree = true).performTouchInput { click(center) }
        // The flood counts as done only when no cell is null, i.e. all 52×52 = 2,704 cells are
        // filled.
        rule.waitUntil(5_000) { vm.uiState.value.pattern.cells.none { it == null } }
        saveFromArchiveTab()
        waitShown("3 / 0 件")
        val third = vm.uiState.value.portfolioStats
        assertNotEquals(second.rankTitle, third.rankTitle)
        rule.onNodeWithText("★ ${third.rankTitle}").assertExists()
        // The badge count moves from 1 to 2 only with this third work.
        rule.onNodeWithText("已点亮 2 / 6").assertExists()
    }

    @Test
    fun slotPhotosAttachReplaceRemoveAndLightbox() {
        rule.skipOnboarding()
        saveFromArchiveTab()
        // Two solid images with different sizes (60×40 and 40×60) and colours, so a replacement
        // can be told apart from the original.
        val red = imageUri("slot-red.png", 60, 40) { _, _ -> 0xFFD03020.toInt() }
        val blue = imageUri("slot-blue.png", 40, 60) { _, _ -> 0xFF2040D0.toInt() }
        val slots = listOf(PhotoSlot.REFERENCE, PhotoSlot.PEGGED, PhotoSlot.IRONED)
        // Each slot is answered with the same red image. The test waits per slot, so the next tap
        // starts only after that slot's path is stored.
        for (slot in slots) {
            scrollClick(slot.label)
            answerPicker(rule.activity, red)
            rule.waitUntil(5_000) { work.photoPathFor(slot) != null }
        }
        // The pattern image plus three slot photos make 4 张, against 1 张 with no photos.
        waitShown("${vm.uiState.value.portfolioStats.uniqueColorsUsed} 色 · 4 张")

        val slot = PhotoSlot.PEGGED
        val firstPath = work.photoPathFor(slot)!!
        scrollClick(slot.label)
        waitText("${slot.label} · ${work.title}")
        // A second node described by the slot label means the enlarged photo is composed alongside
        // the card's thumbnail.
        rule.waitUntil(5_000) { rule.onAllNodesWithContentDescription(slot.label).fetchSemanticsNodes().size >= 2 }
        rule.click("补传", substring = false)
        answerPicker(rule.activity, blue)
        // A different non-null path means the blue image was stored under a new file and not
        // written over the red one.
        rule.waitUntil(5_000) { work.photoPathFor(slot).let { it != null && it != firstPath } }
        assertTrue(!File(firstPath).exists())

        scrollClick(slot.label)
        rule.click("清除此图")
        rule.waitUntil(5_000) { work.photoPathFor(slot) == null }
        rule.onNodeWithText("${slot.label} · ", substring = true).assertDoesNotExist()
        // Removing one of the three slot photos leaves the other two attached.
        assertEquals(2, slots.count { work.photoPathFor(it) != null })
    }

    @Test
    fun toggleRenameLoadAndDeleteWork() {
        rule.skipOnboarding()
        saveFromArchiveTab()
        scrollClick("待拼豆", substring = false)
        // The toggle sets manualCompleted, the label becomes "✓ 已完工" and the completed count
        // becomes 1. Tapping it again reverts both.
        rule.waitUntil(5_000) { work.manualCompleted }
        waitShown("✓ 已完工")
        waitShown("1 / 1 件")
        scrollClick("✓ 已完工", substring = false)
        waitShown("1 / 0 件")

        // A blank name can't be confirmed; the entered one is saved trimmed.
        scrollClick("重命名")
        // Three spaces count as blank, so the confirm button stays disabled.
        rule.onNode(hasSetTextAction()).performTextReplacement("   ")
        rule.onNodeWithText("确定").assertIsNotEnabled()
        rule.onNode(hasSetTextAction()).performTextReplacement("  我的爱心  ")
        rule.click("确定")
        waitShown("我的爱心 ✎")
        // The title is stored trimmed; the card shows it with a ✎ suffix.
        assertEquals("我的爱心", work.title)

        rule.click("作品库")
        rule.click("笑脸")
        // Loading a different sample first means the name check below proves the saved work was
        // loaded, not left on the canvas.
        assertNotEquals("我的爱心", vm.uiState.value.pattern.name)
        rule.click("作品馆", substring = false)
        scrollClick("载入画布")
        rule.waitUntil(5_000) { vm.uiState.value.pattern.name == "我的爱心" }
        waitText("✎ 我的爱心 · 12×11格")

        // The folder is taken before deleting, because the work getter throws once the list is
        // empty.
        val folder = File(work.patternFilePath).parentFile!!
        rule.click("作品馆", substring = false)
        scrollClick("删除")
        waitShown("还没有收录的拼豆作品")
        assertTrue(vm.uiState.value.portfolioWorks.isEmpty() && !folder.exists())
    }
}
