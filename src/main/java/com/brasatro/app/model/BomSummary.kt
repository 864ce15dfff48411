/*
 * Totals one brand's bill of materials, with its items and physical spec.
 */
package com.brasatro.app.model

data class BomSummary(
    val brand: BeadBrand,
    val totalBeads: Int,
    val totalSpareBeads: Int,
    val colorCount: Int,
    val items: List<BomItem>,
    val physical: PhysicalSpec,
)
