package com.brasatro.app.engine

/**
 * Weak spots of a fused pattern as row-major cell indices (row * width + col): beads joined only
 * at a corner, and beads held by fewer than two side neighbours. riskCount counts the cells of
 * both sets together.
 */
data class IntegrityReport(
    val diagonalCells: Set<Int>,
    val weakBeadCells: Set<Int>,
    val riskCount: Int
) {
    val allRiskCells: Set<Int>
        get() = diagonalCells + weakBeadCells
}
