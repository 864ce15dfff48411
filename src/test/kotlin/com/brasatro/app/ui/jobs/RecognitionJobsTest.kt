/*
 * Tests recognition import. Synthetic images from imageUri are handed to the app's picker, and the
 * import dialog's result is read from uiState and checked against what the dialog shows. One test
 * opens the dialog from the archive tab with a gridded chart. The other opens it from the convert
 * tab with a noisy photo of beads. Both run every hint through eachHint, then load the result onto
 * the canvas or save it to the portfolio as completed. shown() is the shared sync point: it waits
 * for recognition to finish and returns the grid size and colour count, so every step that re-runs
 * recognition is followed by it.
 */
package com.brasatro.app.ui.jobs

import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.brasatro.app.MainActivity
import com.brasatro.app.engine.DetectedSourceType
import com.brasatro.app.engine.ExternalImportHint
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
import java.util.Random
import kotlin.math.hypot

/** Recognition import: a drawn chart and a photo of finished beads, from both entry points. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RecognitionJobsTest {
    @get:Rule(order = 0)
    val fresh = FreshViewModels()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    private val vm get() = ViewModelProvider(rule.activity)[PindouViewModel::class.java]
    private val st get() = vm.uiState.value

    /**
     * The 20 s limit leaves room for recognition to finish before the text appears.
     */
    private fun waitText(text: String) =
        rule.waitUntil(20_000) { rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Finds the switch through the row text beside it, not through text of its own.
     */
    private val markCompleted = isToggleable() and hasAnySibling(hasText("标记为已完工", substring = true))

    /** Waits for a finished recognition; checks the dialog shows its preview, type, grid size and colour count. */
    private fun shown(): Pair<String, Int> {
        // Needs recognition idle as well as a result present, so a result left from an earlier run
        // is not read while a new run is underway.
        rule.waitUntil(20_000) { !st.isRecognizingExternal && st.externalImportResult != null }
        val p = st.externalImportResult!!.pattern
        // Counts distinct non-null cells; empty (null) cells are not a colour.
        val colours = p.cells.filterNotNull().distinct().size
        // The summary line runs type label · W×H格 · … · N色. Its two ends are waited for separately
        // because the middle part is not checked.
        waitText("${st.externalImportResult!!.detectedType.label} · ${p.width}×${p.height}格 · ")
        waitText(" · ${colours}色")
        rule.waitUntil(5_000) { rule.onAllNodesWithContentDescription("识别还原图").fetchSemanticsNodes().isNotEmpty() }
        // For the chart this returns "20×16" to 4.
        return "${p.width}×${p.height}" to colours
    }

    /** Picks each hint chip in turn; every pick re-runs recognition on the same image. */
    private fun eachHint(): Map<ExternalImportHint, DetectedSourceType> =
        listOf(ExternalImportHint.CHART, ExternalImportHint.PIXEL_ART, ExternalImportHint.CRAFT, ExternalImportHint.AUTO)
            .associateWith { hint ->
                scrollClick(hint.label, substring = false)
                // The hint must be stored before shown() runs, so shown() reads the re-run for
                // this hint and not the previous one.
                rule.waitUntil(5_000) { st.externalImportHint == hint }
                shown()
                st.externalImportResult!!.detectedType
            }

    /** Brings [text] into view in whichever list holds it, then clicks it; [inDialog] keeps to dialog windows. */
    private fun scrollClick(text: String, substring: Boolean = true, inDialog: Boolean = true) {
        // With inDialog, only nodes under a dialog window match, so the same text on the screen
        // behind is ignored.
        val target = hasText(text, substring = substring).let { if (inDialog) it and hasAnyAncestor(isDialog()) else it }
        if (!inDialog) {
            val scrollers = rule.onAllNodes(hasScrollAction())
            // Every scrollable list is tried because the target may sit in any of them. Lists that
            // don't hold it throw, and runCatching drops the failure.
            for (i in scrollers.fetchSemanticsNodes().indices) runCatching { scrollers[i].performScrollToNode(target) }
        }
        rule.waitUntil(5_000) { rule.onAllNodes(target).fetchSemanticsNodes().isNotEmpty() }
        // The import dialog's column scrolls: swipe it as a finger would until the target row shows.
        if (inDialog) repeat(8) {
            // Re-queried on every pass, since swiping recomposes the column. With no scrollable
            // column in a dialog there is nothing to swipe.
            val column = rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange) and hasAnyAncestor(isDialog()))
            if (column.fetchSemanticsNodes().isEmpty()) return@repeat
            val view = column[0].fetchSemanticsNode().boundsInRoot
            val node = rule.onAllNodes(target).fetchSemanticsNodes()[0]
            // A target above the viewport needs a downward swipe (+150 px pulls content down), and
            // one below needs −150. Eight passes allow about 1,200 px of travel.
            val dy = when {
                node.positionInRoot.y < view.top -> 150f
                node.positionInRoot.y + node.size.height > view.bottom -> -150f
                else -> return@repeat
            }
            column[0].performTouchInput { swipe(center, center.copy(y = center.y + dy)) }
            rule.waitForIdle()
        }
        // A final performScrollTo covers targets the swipes didn't reach. Its failure is ignored
        // and the click is tried anyway.
        runCatching { rule.onAllNodes(target)[0].performScrollTo() }
        rule.waitForIdle()
        rule.onAllNodes(target)[0].performClick()
        rule.waitForIdle()
    }

    /** Waits until the archive card shows the decoded [slot] photo (its decode runs on IO). */
    private fun archiveShowsPhoto(slot: PhotoSlot) {
        // Scrolls to the "✓ 已完工" label, so this only works for a work saved as completed.
        rule.onNode(hasScrollAction()).performScrollToNode(hasText("✓ 已完工"))
        rule.waitUntil(10_000) { rule.onAllNodesWithContentDescription(slot.label).fetchSemanticsNodes().isNotEmpty() }
    }

    // A 20×16 chart, 16 px cells in four inks, 1 px grey grid lines, on a white margin.
    private val chart = imageUri("chart.png", 368, 304) { px, py ->
        val x = px - 24
        // Coordinates are shifted by the 24 px margin, so the chart spans 0..320 × 0..256, i.e.
        // 20×16 cells of 16 px.
        val y = py - 24
        val inks = intArrayOf(0xFFE8D44D.toInt(), 0xFF3A7BD5.toInt(), 0xFFD2473C.toInt(), 0xFF3FA34D.toInt())
        // Every 16th pixel is a grey line, leaving 15 px of ink per cell. The ink index mixes
        // column and row: cell (1,0) gives 7/5 % 4 = 1, cell (0,1) gives 3/5 = 0, and cell (2,1)
        // gives 17/5 = 3. All four inks appear, hence 4 expected colours.
        when {
            x < 0 || y < 0 || x > 320 || y > 256 -> Color.WHITE
            x % 16 == 0 || y % 16 == 0 -> 0xFF555555.toInt()
            else -> inks[((x / 16) * 7 + (y / 16) * 3) / 5 % 4]
        }
    }

    // A photo-like picture of finished work: 16×12 shaded beads with holes, 18 px apart, on a
    // table, with sensor noise.
    private val photo = Random(7).let { rnd ->
        imageUri("photo.png", 360, 280) { x, y ->
            val bx = (x - 36) / 18
            // Each bead takes an 18 px cell starting at (36,32). Its centre lies 9 px in, at (45 +
            // 18·bx, 41 + 18·by), and r is the pixel's distance from it.
            val by = (y - 32) / 18
            val r = hypot(x - (45f + bx * 18), y - (41f + by * 18))
            // Brightness runs from 0.64 at x+y = 0 to 0.8 at x+y = 640 and drops 0.05 per pixel
            // beyond radius 5, e.g. by 0.15 at r = 8.
            val shade = 0.8f * (0.8f + 0.2f * (x + y) / 640f) - (r - 5).coerceAtLeast(0f) * 0.05f
            // Outside the 16×12 bead area is the table colour. r < 3 is the dark hole, 3 ≤ r < 8.5
            // the bead body, whose hue steps 23° per column and 41° per row, and the rest is the
            // gap between beads.
            val base = when {
                x < 36 || y < 32 || bx >= 16 || by >= 12 -> Color.rgb(214, 208, 200)
                r < 3f -> Color.rgb(60, 50, 45)
                r < 8.5f -> Color.HSVToColor(floatArrayOf((bx * 23 + by * 41) % 360f, 0.8f, shade))
                else -> Color.rgb(90, 80, 70)
            }
            // Gaussian noise with σ = 6 is added equally to all three channels and clamped to
            // 0..255. The fixed seed keeps the noise sequence repeatable.
            val n = (rnd.nextGaussian() * 6).toInt()
            Color.rgb(
                (Color.red(base) + n).coerceIn(0, 255),
                (Color.green(base) + n).coerceIn(0, 255),
                (Color.blue(base) + n).coerceIn(0, 255),
            )
        }
    }

    // Native graphics set up their JNI class cache on the first file-descriptor decode; doing that
    // here, on the test thread, keeps it off the app's IO threads (a racing first use aborts the JVM).
    @Test
    fun chartFromArchiveWithEachHintLoadedThenSavedCompletedWhenAsked() {
        rule.skipOnboarding()
        rule.click("作品馆", substring = false)
        // inDialog = false because the entry button sits in the archive tab's list, not in a
        // dialog.
        scrollClick("智能识别", inDialog = false)
        waitText("智能识别导入历史作品")
        // A file that is no picture is refused with a message.
        val notes = File(ApplicationProvider.getApplicationContext<android.content.Context>().cacheDir, "notes.txt")
        // A text file in the cache dir gives a file Uri that exists but can't be decoded as an
        // image.
        notes.writeText("not a picture")
        scrollClick("选择图片")
        answerPicker(rule.activity, Uri.fromFile(notes))
        waitText("读取图片失败")

        scrollClick("选择图片")
        answerPicker(rule.activity, chart)
        // The chart comes back as 20×16 cells in 4 colours, matching how it was drawn.
        assertEquals("20×16" to 4, shown())
        waitText("导入图纸 20×16")
        // A chart import starts with the completion switch off; the photo test expects it on.
        rule.onNode(markCompleted).assertIsOff()
        // Each forced hint yields its own type, and AUTO detects this image as an external chart.
        assertEquals(
            mapOf(
                ExternalImportHint.CHART to DetectedSourceType.EXTERNAL_CHART,
                ExternalImportHint.PIXEL_ART to DetectedSourceType.PIXEL_ART_ALIGNED,
                ExternalImportHint.CRAFT to DetectedSourceType.CRAFT_PITCH_LOCKED,
                ExternalImportHint.AUTO to DetectedSourceType.EXTERNAL_CHART,
            ),
            eachHint(),
        )

        scrollClick("载入画布")
        // Loading closes the dialog and replaces the canvas pattern, whose cells must then equal
        // the recognised ones exactly.
        rule.waitUntil(5_000) { !st.showExternalImportDialog && st.pattern.width == 20 && st.pattern.height == 16 }
        assertEquals(st.externalImportResult!!.pattern.cells, st.pattern.cells)
        waitText("✎ 导入图纸 20×16 · 20×16格")
        waitText("已载入识别图纸《导入图纸 20×16》")
        // Waits for the load message's toast to go before tapping into the archive.
        rule.waitUntil(10_000) { st.toastMessage == null }

        rule.click("作品馆", substring = false)
        scrollClick("智能识别", inDialog = false)
        // The earlier result is still present after reopening, which the save below relies on.
        scrollClick("标记为已完工")
        // Clicking the label text through scrollClick leaves the switch as it was, so this click
        // is what turns it on.
        rule.onNode(markCompleted).performClick()
        rule.onNode(markCompleted).assertIsOn()
        scrollClick("存入作品集")
        rule.waitUntil(10_000) { st.portfolioWorks.isNotEmpty() }
        val work = st.portfolioWorks.first()
        assertEquals("导入图纸 20×16", work.title)
        assertTrue(work.manualCompleted)
        // A chart import keeps the picked image as the REFERENCE photo; the photo import uses
        // IRONED.
        assertTrue(work.photoPathFor(PhotoSlot.REFERENCE) != null)
        archiveShowsPhoto(PhotoSlot.REFERENCE)
    }

    @Test
    fun photoFromConvertTabWithWidthColoursCropThenSavedCompleted() {
        rule.skipOnboarding()
        rule.click("图片转图", substring = false)
        // The convert tab has its own entry point to the same dialog.
        scrollClick("识别图纸 / 成品照", inDialog = false)
        waitText("智能识别导入历史作品")
        scrollClick("选择图片")
        answerPicker(rule.activity, photo)
        shown()
        // Only the forced hints are asserted; what AUTO detects for the photo is not checked.
        val byHint = eachHint()
        assertEquals(DetectedSourceType.EXTERNAL_CHART, byHint[ExternalImportHint.CHART])
        assertEquals(DetectedSourceType.PIXEL_ART_ALIGNED, byHint[ExternalImportHint.PIXEL_ART])
        assertEquals(DetectedSourceType.CRAFT_PITCH_LOCKED, byHint[ExternalImportHint.CRAFT])

        // eachHint ended on AUTO, so CRAFT is picked again and the width and colour steps start
        // from its 16×12 result.
        scrollClick(ExternalImportHint.CRAFT.label, substring = false)
        assertEquals("16×12", shown().first)
        scrollClick("29格")
        // At 29 cells wide the recognised grid is 23 high, and the colour count stays within 14.
        val (size29, colours14) = shown()
        assertEquals("29×23", size29)
        assertTrue(colours14 <= 14)
        scrollClick("20色")
        val colours20 = shown().second
        // Raising the limit to 20 must add at least one colour but stay at or under 20.
        assertTrue(colours20 in colours14 + 1..20)

        // The crop is confirmed at 1:1, so the replaced source bitmap must be square and give a
        // different grid size.
        scrollClick("放大框选区域")
        rule.click("1:1", substring = false)
        rule.click("\u786e\u8ba4\u6846\u9009")
        waitText("恢复原图")
        assertNotEquals(size29, shown().first)
        val cropped = st.externalImportSourceBmp!!
        assertEquals(cropped.width, cropped.height)

        // A photo of finished work is ticked as completed by default.
        scrollClick("标记为已完工")
        rule.onNode(markCompleted).assertIsOn()
        scrollClick("存入作品集")
        rule.waitUntil(10_000) { st.portfolioWorks.isNotEmpty() }
        val work = st.portfolioWorks.first()
        assertTrue(work.manualCompleted)
        // A photo of finished work is kept in the IRONED slot.
        assertTrue(work.photoPathFor(PhotoSlot.IRONED) != null)
        archiveShowsPhoto(PhotoSlot.IRONED)
    }
}
