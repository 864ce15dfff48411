/*
 * Runs the in-app update flow against a server started from stubs/UpdateServer.java. MainActivity
 * is launched by hand so the manifest URL can travel in the test_update_manifest_url extra.
 * server() configures the advertised version code and name, optional skipped-version history and
 * the forced flag, and use closes the server when the test ends. Robolectric's shadow application
 * records every activity the app starts, and the shadow package manager supplies the signing data
 * the install checks compare.
 */
package com.brasatro.app.ui.jobs

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.content.pm.SigningInfo
import android.net.Uri
import android.provider.Settings
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performScrollToNode
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.espresso.Espresso
import com.brasatro.app.MainActivity
import com.brasatro.app.ui.PindouViewModel
import com.brasatro.app.update.StandInServer
import com.brasatro.app.update.resourceApk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSigningInfo
import java.io.File

/** The update jobs from the start, against stubs/UpdateServer.java serving this build's resources.ap_. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class UpdateJobsTest {
    @get:Rule(order = 0)
    val fresh = FreshViewModels()

    /**
     * An empty compose rule, because each test launches its own activity with the manifest extra.
     */
    @get:Rule(order = 1)
    val rule = createEmptyComposeRule()

    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val apk = resourceApk().path
    /**
     * Set in launch(); reading st before that throws.
     */
    private lateinit var vm: PindouViewModel
    private val st get() = vm.uiState.value

    // The installed app here is version code 0, "1.0".
    private fun server(code: String, vararg history: String, force: Boolean = false) = StandInServer(
        "stubs/UpdateServer.java", "0", apk, code, "1.$code.0", "New grid", *history,
        env = if (force) mapOf("UPDATE_FORCE" to "1") else emptyMap(),
    )

    private fun launch(s: StandInServer) {
        val intent = Intent(context, MainActivity::class.java)
            .putExtra("test_update_manifest_url", "${s.base}/version.json")
        ActivityScenario.launch<MainActivity>(intent).onActivity { vm = ViewModelProvider(it)[PindouViewModel::class.java] }
        rule.skipOnboarding()
    }

    private fun exists(text: String) = rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    /**
     * Each call takes the next recorded started-activity intent, so tests call it once per launch
     * they expect.
     */
    private fun started() = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    @Test
    fun launchIntentFindsMergedUpdateThenDownloadIsVerifiedAndInstalled() = server("3", "2:1.2.0:Faster export").use { s ->
        // Robolectric parses no archive: its package manager is given what a device reads from an
        // APK signed like the installed app.
        val signed = SigningInfo().also { Shadow.extract<ShadowSigningInfo>(it).setSignatures(arrayOf(Signature("c0ffee"))) }
        // The installed package and the downloaded file get the same signing info, so their
        // signatures compare equal.
        val pm = shadowOf(context.packageManager)
        pm.getInternalMutablePackageInfo(context.packageName).signingInfo = signed
        // Archive info is registered for the exact cache path the download is saved to.
        pm.setPackageArchiveInfo(
            File(context.cacheDir, "updates/pindou_v1.3.0.apk").path,
            PackageInfo().apply { packageName = context.packageName; signingInfo = signed },
        )
        launch(s)
        rule.waitUntil(10_000) { exists("发现新版本 v1.3.0") }
        // The history entry for 1.2.0 is merged in: the dialog counts two versions and shows that
        // version's notes.
        assertTrue(exists("合并跳过期间的 2 个版本") && exists("Faster export") && st.hasAvailableUpdate)
        rule.click("稍后再说")
        // Dismissing only hides the dialog; hasAvailableUpdate stays set, so Settings still offers
        // the update.
        assertFalse(exists("发现新版本 v1.3.0"))

        rule.click("设置", substring = false)
        rule.click("AI与更新")
        rule.click("发现新版本 · 查看更新")
        assertTrue(exists("发现新版 v1.3.0"))
        rule.click("立即更新到最新版")
        rule.click("下载", substring = false)
        rule.waitUntil(10_000) { exists("SHA-256 已验证") }
        // Without permission to install unknown apps, the first tap opens the system settings
        // screen for it.
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, started().action)

        // With the permission granted, the install tap sends ACTION_VIEW for the package through
        // the app's FileProvider content URI.
        pm.setCanRequestPackageInstalls(true)
        rule.click("安装", substring = false)
        val install = started()
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("content://com.brasatro.app.fileprovider/cache/updates/pindou_v1.3.0.apk", install.data.toString())
    }

    @Test
    fun forcedUpdateStaysAndRejectedArchiveOffersFallbackPage() = server("3", force = true).use { s ->
        launch(s)
        rule.waitUntil(10_000) { exists("发现新版本 v1.3.0") }
        // A forced update shows no dismiss button, and after back 下载 can still be clicked.
        assertFalse(exists("稍后再说"))
        Espresso.pressBack()
        rule.click("下载", substring = false)
        // No archive info: the package manager can't read it as this app, so it is dropped.
        rule.waitUntil(10_000) { exists("安装包与当前应用不匹配") }
        assertTrue(File(context.cacheDir, "updates").list()!!.isEmpty())
        rule.click("前往 GitHub 下载")
        // The fallback opens the server's base URL.
        assertEquals(Uri.parse("${s.base}/"), started().data)
    }

    @Test
    fun manualChecksWithNoNewerVersionSayUpToDateAndRepoLinksOpenAndCopy() = server("0").use { s ->
        launch(s)
        // waitForIdle runs the main looper, where the check's result lands.
        fun checked(n: Int) = rule.waitUntil(10_000) {
            // n counts version.json requests in the server log: one from the launch, then one per
            // manual check.
            rule.waitForIdle()
            s.log.count { it.endsWith("/version.json") } == n && !st.isCheckingUpdate
        }
        // The status line in the About dialog or the archive list (the snackbar says it too).
        fun upToDate() = rule.onAllNodes(
            hasText("已是最新版本 v1.0", substring = true) and hasAnyAncestor(isDialog() or hasScrollAction()),
        ).fetchSemanticsNodes().isNotEmpty()
        // The launch itself makes the first check.
        checked(1)

        rule.click("豆绘工坊", substring = false)
        rule.click("检查更新", substring = false)
        checked(2)
        assertTrue(upToDate())
        rule.click("访问仓库")
        assertEquals(Uri.parse("${s.base}/"), started().data)
        rule.click("复制链接")
        val clip = context.getSystemService(ClipboardManager::class.java)!!.primaryClip!!
        // The copied link is the same base URL that 访问仓库 opened.
        assertEquals("${s.base}/", clip.getItemAt(0).text.toString())
        rule.click("关闭", substring = false)

        rule.click("作品库", substring = false)
        rule.click("检查更新 v1.0")
        // The canvas header's check button also issues a request.
        checked(3)

        rule.click("作品馆", substring = false)
        rule.onNode(hasScrollAction()).performScrollToNode(hasText("打开 GitHub"))
        assertTrue(upToDate())
        rule.mainClock.advanceTimeBy(5_000) // the snackbar over the list's foot goes
        rule.click("检查更新", substring = false)
        checked(4)
        assertTrue(upToDate())
        rule.mainClock.advanceTimeBy(5_000)
        rule.click("打开 GitHub")
        assertEquals(Uri.parse("${s.base}/"), started().data)
    }
}
