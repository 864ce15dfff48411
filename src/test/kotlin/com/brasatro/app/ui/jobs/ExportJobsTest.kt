/*
 * Writes each export-menu format for a 52×52 board of 5 mm beads that holds a single H1 bead, then
 * reads the files back. It checks the pixel sizes of the sheet and the bake, matches the CSV rows
 * to computeBom, round-trips the JSON through PindouJsonCodec, counts the pages in the A4 and
 * Letter PDFs, and checks the share chooser's intent. The export helper takes each file's path
 * from the snackbar text and checks that the file sits one folder below the matching public
 * directory.
 */
package com.brasatro.app.ui.jobs

import android.app.Application
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.click
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performTouchInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.brasatro.app.MainActivity
import com.brasatro.app.data.PindouJsonCodec
import com.brasatro.app.ui.PindouViewModel
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ExportJobsTest {
    @get:Rule(order = 0)
    val fresh = FreshViewModels()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    /** Picks [item] from the export menu and returns the file the snackbar names after [prefix], in the shared [dir]. */
    private fun export(item: String, prefix: String, dir: String): File {
        // An exact match, so longer labels that contain 导出 are not picked.
        rule.click("导出", substring = false)
        rule.click(item)
        rule.waitUntil(10_000) { rule.onAllNodesWithText(prefix, substring = true).fetchSemanticsNodes().isNotEmpty() }
        // The node's Text is a list of strings, so it is joined before the path is cut from it.
        val shown = rule.onAllNodesWithText(prefix, substring = true).fetchSemanticsNodes()[0]
            .config[SemanticsProperties.Text].joinToString("")
        val file = File(shown.substringAfter(prefix))
        // The grandparent must be the public directory, so the file lies in a single subfolder of
        // it.
        assertEquals(Environment.getExternalStoragePublicDirectory(dir), file.parentFile?.parentFile)
        return file
    }

    /**
     * Decodes the whole image only to read its width and height.
     */
    private fun decodeSize(file: File) = file.inputStream().use { BitmapFactory.decodeStream(it) }.let { it.width to it.height }

    @Test
    fun exportMenuWritesEachFileAndShares() {
        rule.skipOnboarding()
        // A 52×52 board at 5 mm beads with one H1 bead painted in the middle.
        rule.click("设置", substring = false)
        rule.click("5mm", substring = false)
        rule.click("完成", substring = false)
        rule.click("作品库")
        rule.click("新建 52")
        val above = rule.onNodeWithText("镜像").fetchSemanticsNode().boundsInRoot.bottom
        val below = rule.onNodeWithText("轻点网格涂色", substring = true).fetchSemanticsNode().boundsInRoot.top
        // Taps halfway between the bottom of 镜像 and the top of the hint, centred across the
        // screen. The check below confirms this painted exactly one H1 bead.
        rule.onRoot().performTouchInput { click(Offset(centerX, (above + below) / 2)) }
        rule.waitForIdle()
        val vm = ViewModelProvider(rule.activity)[PindouViewModel::class.java]
        val pattern = vm.uiState.value.pattern
        assertEquals(listOf("H1"), pattern.cells.filterNotNull())

        // Sheet: 28 px cells with 24 px margins and a 56 px caption.
        assertEquals(52 * 28 + 48 to 52 * 28 + 48 + 56, decodeSize(export("施工图到相册", "已保存到系统相册：", Environment.DIRECTORY_PICTURES)))
        // Bake at 680 px: 13 px per bead, 95 px margins, plus the caption.
        assertEquals(866 to 866 + 56, decodeSize(export("熨烫图到相册", "已保存成品效果图到相册：", Environment.DIRECTORY_PICTURES)))

        // Drops the header row and blank lines. Columns 0, 2 and 3 are compared, in order, with
        // each BOM item's displayCode, count and spareCount.
        val csv = export("对照清单", "已保存到文件下载：", Environment.DIRECTORY_DOWNLOADS).readLines().drop(1).filter { it.isNotBlank() }
        val bom = vm.paletteRepo.computeBom(pattern, vm.uiState.value.brand, vm.uiState.value.diameter)
        assertEquals(bom.items.map { listOf(it.displayCode, it.count.toString(), it.spareCount.toString()) },
            csv.map { it.split(",").let { f -> listOf(f[0], f[2], f[3]) } })

        val json = export(".pindou.json", "已保存工程到下载：", Environment.DIRECTORY_DOWNLOADS)
        assertEquals(pattern.cells, PindouJsonCodec.decode(json.readText()).cells)

        // 1:1 PDF: 5 mm = 14.17 pt a bead, so A4 holds 36 columns × 53 rows (2 pages) and Letter 38 × 49 (4 pages).
        val pages = { file: File -> Regex("/MediaBox \\[([0-9 ]+)]").findAll(file.readText(Charsets.ISO_8859_1)).map { it.groupValues[1] }.toList() }
        assertEquals(List(2) { "0 0 595 842" }, pages(export("真实尺寸垫板", "已导出 1:1 物理打印垫板 PDF：", Environment.DIRECTORY_DOWNLOADS)))
        rule.click("导出", substring = false)
        rule.click("1:1 打印纸张")
        rule.click("真实尺寸垫板")
        // This export goes through the paper menu and its path is not read from a snackbar, so the
        // file is found by LETTER in its name.
        val letter = { File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "BrasaTro").listFiles()!!.firstOrNull { "LETTER" in it.name } }
        // Waits until the file ends with the PDF trailer, so the pages are read only once they are
        // all written.
        rule.waitUntil(10_000) { letter()?.readText(Charsets.ISO_8859_1)?.endsWith("%%EOF\n") == true }
        assertEquals(List(4) { "0 0 612 792" }, pages(letter()!!))

        rule.click("导出", substring = false)
        rule.click("分享施工图")
        val app = ApplicationProvider.getApplicationContext<Application>()
        // Robolectric records the activity the app started. That chooser wraps the SEND intent,
        // whose stream is opened below through the content resolver.
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        val stream = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        val shared = app.contentResolver.openInputStream(stream)!!.use { BitmapFactory.decodeStream(it) }
        // The shared image is as wide as the sheet saved to the album.
        assertEquals(52 * 28 + 48, shared.width)
    }
}
