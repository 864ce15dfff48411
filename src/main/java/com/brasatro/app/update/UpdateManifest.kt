package com.brasatro.app.update

/**
 * The cloud version.json as parseManifestJson reads it. sha256 is lowercase hex (empty skips the
 * check); apkMirrors are tried in order.
 */
data class UpdateManifest(
    val versionCode: Long,
    val versionName: String,
    val changelog: String,
    val sha256: String,
    val forceUpdate: Boolean,
    val apkMirrors: List<String>,
    val fallbackPageUrl: String,
    val repoUrl: String,
    val releaseHistory: List<ReleaseHistoryEntry>,
) {
    /**
     * Merges the notes of every release newer than [currentVersionCode], newest first. This
     * manifest's own release counts even when releaseHistory leaves it out.
     */
    fun buildMergedSummary(currentVersionCode: Long): MergedUpdateSummary {
        val newer = releaseHistory
            .filter { it.versionCode > currentVersionCode && it.versionCode != versionCode }
            .distinctBy { it.versionCode }
            .sortedByDescending { it.versionCode }
        val self = releaseHistory.firstOrNull { it.versionCode == versionCode }
            ?: ReleaseHistoryEntry(versionCode, versionName, changelog)
        val entries = listOf(self) + newer
        // A single release shows the manifest changelog as it is.
        if (entries.size == 1) return MergedUpdateSummary(changelog, 1)
        val merged = entries.joinToString("\n\n") { e ->
            if (e.notes.isBlank()) "v${e.versionName}" else "v${e.versionName}\n${e.notes}"
        }
        return MergedUpdateSummary(merged, entries.size)
    }
}
