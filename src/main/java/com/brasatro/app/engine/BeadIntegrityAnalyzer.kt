package com.brasatro.app.engine

import com.brasatro.app.data.PaletteRepository
import com.brasatro.app.model.BeadBrand
import com.brasatro.app.model.BeadPattern

/**
 * 熨烫后结构体检：豆子只靠侧面相邻处熔合，只在斜角相接或侧邻不足两颗的豆子容易断开。
 * 另提供跟拼模式的逐行游程提示，以及用加固豆补上易断处。
 */
object BeadIntegrityAnalyzer {

    private fun filled(cells: List<String?>, w: Int, h: Int, y: Int, x: Int): Boolean =
        y in 0 until h && x in 0 until w && !cells[y * w + x].isNullOrBlank()

    private fun sideCount(cells: List<String?>, w: Int, h: Int, y: Int, x: Int): Int =
        listOf(y - 1 to x, y + 1 to x, y to x - 1, y to x + 1).count { (yy, xx) -> filled(cells, w, h, yy, xx) }

    fun analyze(pattern: BeadPattern): IntegrityReport {
        val w = pattern.width
        val h = pattern.height
        val cells = pattern.cells
        val diagonal = HashSet<Int>()
        val weak = HashSet<Int>()
        for (y in 0 until h) for (x in 0 until w) {
            if (filled(cells, w, h, y, x) && sideCount(cells, w, h, y, x) < 2) weak += y * w + x
        }
        // A 2×2 window holding beads on one diagonal only: the two meet at a corner and do not fuse.
        for (y in 0 until h - 1) for (x in 0 until w - 1) {
            val tl = filled(cells, w, h, y, x)
            val tr = filled(cells, w, h, y, x + 1)
            val bl = filled(cells, w, h, y + 1, x)
            val br = filled(cells, w, h, y + 1, x + 1)
            if (tl && br && !tr && !bl) {
                diagonal += y * w + x
                diagonal += (y + 1) * w + x + 1
            }
            if (tr && bl && !tl && !br) {
                diagonal += y * w + x + 1
                diagonal += (y + 1) * w + x
            }
        }
        return IntegrityReport(diagonal, weak, (diagonal + weak).size)
    }

    /**
     * One row as runs, e.g. "H1×3 · 空×2 · A4×5", in the brand's codes; mirrored lists the row
     * right to left, as it is laid on the back of the tape. A row outside the pattern gives "".
     */
    fun buildRowRlePrompt(
        pattern: BeadPattern,
        row: Int,
        brand: BeadBrand,
        repository: PaletteRepository,
        mirrored: Boolean
    ): String {
        if (row !in 0 until pattern.height) return ""
        val labels = (0 until pattern.width).map { col ->
            val code = pattern[row, col]
            if (code.isNullOrBlank()) "空" else repository.translateCode(code, brand)
        }
        val ordered = if (mirrored) labels.asReversed() else labels
        val runs = ArrayList<Pair<String, Int>>()
        for (label in ordered) {
            val last = runs.lastOrNull()
            if (last != null && last.first == label) runs[runs.size - 1] = label to last.second + 1
            else runs += label to 1
        }
        return runs.joinToString(" · ") { (label, n) -> "$label×$n" }
    }

    /**
     * Fills empty cells with code where they join weak beads: one open corner of every
     * corner-only joint, and a side cell that ties a weak bead to a second bead. Returns the new
     * pattern and the number of cells filled.
     */
    fun reinforce(pattern: BeadPattern, code: String): Pair<BeadPattern, Int> {
        val w = pattern.width
        val h = pattern.height
        val cells = pattern.cells.toMutableList()
        var changed = 0
        for (y in 0 until h - 1) for (x in 0 until w - 1) {
            val tl = filled(cells, w, h, y, x)
            val tr = filled(cells, w, h, y, x + 1)
            val bl = filled(cells, w, h, y + 1, x)
            val br = filled(cells, w, h, y + 1, x + 1)
            val open = when {
                tl && br && !tr && !bl -> listOf(y to x + 1, y + 1 to x)
                tr && bl && !tl && !br -> listOf(y to x, y + 1 to x + 1)
                else -> continue
            }
            // The open corner with more side beads holds better; ties take the upper one.
            val (fy, fx) = open.maxByOrNull { (yy, xx) -> sideCount(cells, w, h, yy, xx) }!!
            cells[fy * w + fx] = code
            changed++
        }
        for (i in analyze(pattern.withUpdatedCells(cells)).weakBeadCells.sorted()) {
            val y = i / w
            val x = i % w
            // An earlier fill may already have given this bead its second neighbour.
            if (sideCount(cells, w, h, y, x) >= 2) continue
            val target = listOf(y - 1 to x, y + 1 to x, y to x - 1, y to x + 1).firstOrNull { (yy, xx) ->
                yy in 0 until h && xx in 0 until w && !filled(cells, w, h, yy, xx) &&
                    sideCount(cells, w, h, yy, xx) >= 2
            } ?: continue
            cells[target.first * w + target.second] = code
            changed++
        }
        return pattern.withUpdatedCells(cells) to changed
    }
}
