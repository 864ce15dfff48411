/*
 * Tests AppUpdater end to end against a local update server process, started anew for each test
 * and closed by use. The first test reads the manifest. It then checks the version comparison and
 * the merged changelog over the two releases the server advertises. The second test downloads the
 * served archive three ways. After each rejected download it checks that the updates cache folder
 * is empty.
 */
package com.brasatro.app.update

import androidx.test.core.app.ApplicationProvider
import android.content.Context
import java.io.File
import java.security.MessageDigest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** AppUpdater against stubs/UpdateServer.java serving this build's resources.ap_ as the APK. */
@RunWith(RobolectricTestRunner::class)
class AppUpdaterTest {
    private val apk = resourceApk()

    /**
     * Arguments follow UpdateServer's usage: port 0 for a free port, the APK path, version code 3,
     * name 1.2.0 with notes "New grid", and one earlier release, code 2, name 1.1.0, notes "Faster
     * export".
     */
    private fun server() = StandInServer("stubs/UpdateServer.java", "0", apk.path, "3", "1.2.0", "New grid", "2:1.1.0:Faster export")

    @Test
    fun fetchManifest_parsesAndMergesSkippedReleases() = server().use { s ->
        val m = AppUpdater.fetchManifest(listOf("${s.base}/version.json")).getOrThrow()
        // Lowercase hex SHA-256 of the same file, built the same way as the server's, so the
        // manifest value must equal it exactly.
        val sha = MessageDigest.getInstance("SHA-256").digest(apk.readBytes()).joinToString("") { "%02x".format(it) }
        assertEquals(3L, m.versionCode)
        assertEquals(sha, m.sha256)
        assertEquals(listOf("${s.base}/download/latest"), m.apkMirrors)
        assertTrue(AppUpdater.isUpdateAvailable(2L, m.versionCode))
        assertFalse(AppUpdater.isUpdateAvailable(3L, m.versionCode))
        // From version 1, releases 3 and 2 are both newer, so two are counted and both notes are
        // merged; from version 2 only release 3 remains.
        val merged = m.buildMergedSummary(1L)
        assertEquals(2, merged.skippedCount)
        assertTrue(merged.mergedChangelog.contains("New grid") && merged.mergedChangelog.contains("Faster export"))
        assertEquals(MergedUpdateSummary("New grid", 1), m.buildMergedSummary(2L))
    }

    @Test
    fun downloadAndVerifyApk_checksHashAndBodyAndDropsRejectedFiles() = server().use { s ->
        val context = ApplicationProvider.getApplicationContext<Context>()
        val m = AppUpdater.fetchManifest(listOf("${s.base}/version.json")).getOrThrow()
        val updates = File(context.cacheDir, "updates")

        // The mirror answers 302 with a relative Location; the hash matches, so progress reaches 1.
        // The archive is the unsigned resources.ap_, so the signer check then rejects it.
        var progress = 0f
        val right = AppUpdater.downloadAndVerifyApk(context, m) { progress = it }
        assertEquals(1f, progress)
        assertFalse(right.exceptionOrNull()!!.message!!.contains("SHA-256"))
        // The archive passed the hash check but was rejected afterwards, and the folder must still
        // be empty.
        assertTrue(updates.list()!!.isEmpty())

        val wrong = AppUpdater.downloadAndVerifyApk(context, m.copy(sha256 = "0".repeat(64))) {}
        assertTrue(wrong.exceptionOrNull()!!.message!!.contains("SHA-256"))
        assertTrue(updates.list()!!.isEmpty())

        // The fallback page answers 200 as text/html, so using it as a mirror must fail with a
        // message naming that type.
        val html = AppUpdater.downloadAndVerifyApk(context, m.copy(apkMirrors = listOf(m.fallbackPageUrl))) {}
        assertTrue(html.exceptionOrNull()!!.message!!.contains("text/html"))
        assertTrue(updates.list()!!.isEmpty())
    }
}
