package com.brasatro.app.update

/** The notes of all releases skipped since the installed build, merged for one update dialog. */
data class MergedUpdateSummary(
    val mergedChangelog: String,
    val skippedCount: Int,
)
