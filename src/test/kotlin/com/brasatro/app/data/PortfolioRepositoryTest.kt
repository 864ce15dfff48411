/*
 * Takes PortfolioRepository through a work's whole life in the app's files directory: save,
 * reload, photo attachment, rename, completion toggle and delete. Each mutating call returns the
 * updated work list, which the tests unpack with single() while only one work exists. Reloads go
 * through a new repository instance, so they read what was written to disk. The second test
 * hand-edits the saved index and checks that a later save keeps every entry that can still be
 * read.
 */
package com.brasatro.app.data

import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import com.brasatro.app.model.BeadDiameter
import com.brasatro.app.model.BeadPattern
import com.brasatro.app.model.PhotoSlot
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PortfolioRepositoryTest {

    @Test
    fun saveReloadAttachRenameToggleDelete() {
        val ctx = RuntimeEnvironment.getApplication()
        val palette = PaletteRepository(ctx)
        val repo = PortfolioRepository(ctx)
        val pattern = BeadPattern("猫", 3, 2, listOf("F5", "F5", null, "H1", "F5", "A6"))

        // With an empty store the returned list holds only the new work.
        val work = repo.saveNewWork(pattern, BeadDiameter.MM_26, palette).single()
        // Five of the six cells hold beads; the null cell is not counted.
        assertEquals(5, work.totalBeads)
        assertEquals(mapOf("F5" to 3, "H1" to 1, "A6" to 1), work.colorBreakdown.associate { it.mardCode to it.count })
        assertFalse(work.isCompleted)
        assertTrue(File(work.chartThumbPath!!).exists())

        // A new instance has only the files to go on, so equality here shows that nothing the work
        // needs was kept only in memory.
        val reloaded = PortfolioRepository(ctx).loadAll().single()
        assertEquals(work, reloaded)
        assertEquals(pattern.cells, repo.loadPattern(reloaded)!!.cells)
        // One saved work unlocks exactly one achievement.
        assertEquals(1, repo.computeStats(listOf(reloaded)).achievements.count { it.unlocked })

        val photo = File(ctx.cacheDir, "pegged.png")
        photo.outputStream().use {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        val attached = repo.attachPhotoFromUri(work.id, PhotoSlot.PEGGED, Uri.fromFile(photo)).single()
        assertTrue(File(attached.peggedPhotoPath!!).exists())
        // Attaching a pegged photo makes the work count as completed without the manual toggle,
        // which is switched separately below.
        assertTrue(attached.isCompleted)

        // The title is trimmed, and the new name also reaches the saved pattern file.
        val renamed = repo.renameWork(work.id, "  小猫  ").single()
        assertEquals("小猫", renamed.title)
        assertEquals("小猫", repo.loadPattern(renamed)!!.name)

        assertTrue(repo.toggleCompleted(work.id).single().manualCompleted)

        // Deleting the only work leaves an empty list and removes its pattern file.
        assertTrue(repo.deleteWork(work.id).isEmpty())
        assertTrue(repo.loadAll().isEmpty())
        assertFalse(File(work.patternFilePath).exists())
    }

    @Test
    fun entryThatFailsToDecodeDoesNotCostTheOthersOnSave() {
        val ctx = RuntimeEnvironment.getApplication()
        val palette = PaletteRepository(ctx)
        val repo = PortfolioRepository(ctx)
        val first = repo.saveNewWork(BeadPattern("旧", 2, 1, listOf("F5", "H1")), BeadDiameter.MM_26, palette).single()
        // An entry without patternFilePath, as a hand edit or an older build could leave it.
        val index = File(ctx.filesDir, "portfolio/works_index.json")
        // Splices a second object into the JSON array by cutting the closing bracket and writing
        // it back after the new entry.
        index.writeText(index.readText().trimEnd().removeSuffix("]") + """,{"id":"x","title":"坏"}]""")

        val works = repo.saveNewWork(BeadPattern("新", 1, 1, listOf("A6")), BeadDiameter.MM_26, palette)
        // The new work comes first and the old one second; the broken entry is dropped instead of
        // failing the save, and a fresh load sees the same list.
        assertEquals(listOf("新", first.title), works.map { it.title })
        assertEquals(works, PortfolioRepository(ctx).loadAll())
    }
}
