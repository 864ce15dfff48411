package com.brasatro.app.update

/** One past release listed in the manifest's releaseHistory. */
data class ReleaseHistoryEntry(
    val versionCode: Long,
    val versionName: String,
    val notes: String,
)
