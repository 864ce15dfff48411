/*
 * Holds a bead grid read row by row, so get maps (row, col) to row * width + col; for example, (1,
 * 2) at width 5 reads index 7.
 */
package com.brasatro.app.model

/** 拼豆图；cells 为按行展平的二维数组（null = 空）。 */
data class BeadPattern(
    val name: String,
    val width: Int,
    val height: Int,
    val cells: List<String?>,
) {

    operator fun get(
        row: Int,
        col: Int,
    ): String? {
        // Out-of-range coordinates read as empty (null) instead of throwing.
        if (row < 0 || row >= height || col < 0 || col >= width) return null
        return cells[row * width + col]
    }
    fun withUpdatedCells(newCells: List<String?>): BeadPattern = copy(cells = newCells)
}
