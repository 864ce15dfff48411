/*
 * Summary of one work: its id, title, bead and color totals, and whether it is completed.
 */
package com.brasatro.app.data

data class WorkBeadBar(
    val id: String,
    val title: String,
    val beads: Int,
    val colorCount: Int,
    val completed: Boolean
)
