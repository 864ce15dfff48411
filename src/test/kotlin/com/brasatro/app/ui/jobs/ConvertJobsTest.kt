/*
 * Drives the photo-to-pattern tab on MainActivity under Robolectric. The first test draws its own
 * PNG, hands it to the gallery picker, crops it and restores it, then sets the name, size, mode,
 * style and colour cap and generates offline, checking the pattern, the canvas tab and the bead
 * total. The second test runs with the NoDemoPhotoAssets shadow, so no photo is loaded and
 * generating must show a message. The tap, switch and generate helpers each wait for the UI and
 * read state through the activity's PindouViewModel.
 */
package com.brasatro.app.ui.jobs

import android.content.res.AssetManager
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import com.brasatro.app.MainActivity
import com.brasatro.app.model.ConvertMode
import com.brasatro.app.model.ConvertStyle
import com.brasatro.app.model.MainTab
import com.brasatro.app.ui.PindouViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowArscAssetManager10
import org.robolectric.shadows.ShadowArscAssetManager14
import java.io.FileNotFoundException
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ConvertJobsTest {
    /**
     * Order 0 runs this rule before the compose rule launches the activity, so the view model is
     * built on this test's Application.
     */
    @get:Rule(order = 0)
    val fresh = FreshViewModels()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * A getter rather than a stored value, because the activity exists only after the compose rule
     * has launched it.
     */
    private val vm get() = ViewModelProvider(rule.activity)[PindouViewModel::class.java]
    /**
     * Each read takes the current state, so the waits below that poll st see every update.
     */
    private val st get() = vm.uiState.value

    /** Accessibility click (this small screen's snackbar may lie over the button), on an enabled node only. */
    private fun tap(text: String) {
        // Waits for any node whose text contains the label and acts on the first match. It uses
        // the OnClick semantics action instead of a touch, so a snackbar lying over the button
        // cannot take the tap. assertIsEnabled fails the test if that first match is disabled.
        rule.waitUntil(5_000) { rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }
        rule.onAllNodesWithText(text, substring = true)[0].assertIsEnabled().performSemanticsAction(SemanticsActions.OnClick)
        rule.waitForIdle()
    }

    /** Flips the switch on the row of [label]. */
    private fun switch(label: String) {
        // Vertical centre of the label's row, in root coordinates.
        val y = rule.onNodeWithText(label).fetchSemanticsNode().let { it.positionInRoot.y + it.size.height / 2 }
        // The switch on that row is the first toggleable node whose centre lies within 8 px of the
        // label's centre.
        val i = rule.onAllNodes(isToggleable()).fetchSemanticsNodes()
            .indexOfFirst { abs(it.positionInRoot.y + it.size.height / 2 - y) < 8f }
        rule.onAllNodes(isToggleable())[i].performSemanticsAction(SemanticsActions.OnClick)
        rule.waitForIdle()
    }

    private fun generate(): List<String?> {
        val before = st.pattern
        tap("离线生成图纸")
        // Checks for a different pattern instance rather than different cells, so a run that
        // yields equal cells still counts. The isConverting check waits until the state has
        // settled.
        rule.waitUntil(30_000) { st.pattern !== before && !st.isConverting }
        return st.pattern.cells
    }

    @Test
    fun pickCropTuneAndGenerateOffline() {
        rule.skipOnboarding()
        tap("图片转图")
        // A warm disc with a dark eye on a light ground, 120×80.
        val photo = imageUri("convert.png", 120, 80) { x, y ->
            val d = (x - 60) * (x - 60) + (y - 40) * (y - 40)
            // The eye is tested first, so it wins inside the disc. It covers pixels within 4 px of
            // (66, 34). The disc is d < 900, a radius of 30 around (60, 40).
            when {
                (x - 66) * (x - 66) + (y - 34) * (y - 34) < 16 -> 0xFF202020.toInt()
                d < 900 -> 0xFFE08030.toInt()
                else -> 0xFFF4F1EA.toInt()
            }
        }
        tap("选择照片")
        answerPicker(rule.activity, photo)
        // The picked photo opens the crop dialog: a 1:1 crop, then back to the full image.
        tap("1:1")
        tap("\u786e\u8ba4\u6846\u9009")
        rule.waitUntil(5_000) { st.isConvertCropped }
        // A 1:1 crop leaves a square preview.
        assertEquals(st.convertPreviewBmp!!.width, st.convertPreviewBmp!!.height)
        tap("恢复原图")
        // Restoring brings back the uncropped 120 px wide photo.
        rule.waitUntil(5_000) { !st.isConvertCropped && st.convertPreviewBmp!!.width == 120 }

        rule.onNode(hasSetTextAction()).performTextReplacement("小猫")
        // The first flip makes 29格 give a square 29×29. Flipping back ties the height to the
        // photo, matching 29 × 80 / 120 ≈ 19.3, which gives 19.
        switch("锁定原图比例")
        tap("29格")
        assertEquals(29 to 29, st.targetWidth to st.targetHeight)
        switch("锁定原图比例")
        assertEquals(29 to 19, st.targetWidth to st.targetHeight)
        tap("▾")
        tap(ConvertMode.CUTOUT_OUTLINE.label)
        tap(ConvertStyle.PHOTO_REFINED.label)
        // The third slider on screen. The check below shows it sets maxColors to 12.
        rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))[2]
            .performSemanticsAction(SemanticsActions.SetProgress) { it(12f) }
        rule.waitForIdle()
        assertEquals(listOf(ConvertMode.CUTOUT_OUTLINE, ConvertStyle.PHOTO_REFINED, 12),
            listOf(st.convertMode, st.convertStyle, st.maxColors))

        val plain = generate()
        assertEquals(MainTab.CANVAS, st.activeTab)
        assertEquals(listOf("小猫", 29, 19), listOf(st.pattern.name, st.pattern.width, st.pattern.height))
        // The bill's total equals the number of filled cells in the generated pattern.
        assertEquals(plain.count { it != null }, st.bom.totalBeads)
        tap("用豆清单")
        rule.onAllNodesWithText("共 ${st.bom.totalBeads} 颗", substring = true)[0].assertExists()

        tap("图片转图")
        switch("主体加 1 格深灰描边")
        // Turning on the outline switch and generating again must change the cells.
        assertNotEquals(plain, generate())
    }

    @Test
    @Config(shadows = [NoDemoPhotoAssets::class])
    fun generateWithoutPhotoShowsMessage() {
        rule.skipOnboarding()
        tap("图片转图")
        // With the demo asset hidden, the tab starts without a photo.
        rule.onNodeWithText("尚未选择照片").assertExists()
        tap("离线生成图纸")
        rule.waitUntil(5_000) { rule.onAllNodesWithText("请先选择一张图片").fetchSemanticsNodes().isNotEmpty() }
    }
}

/** Assets without the bundled demo photo, as on an install that lacks it: the Convert tab starts with no photo. */
@Implements(AssetManager::class)
class NoDemoPhotoAssets : ShadowArscAssetManager14() {
    companion object {
        /**
         * Static, so Robolectric can match it to the static native method it replaces. It applies
         * from SDK 35 only.
         */
        @JvmStatic
        @Implementation(minSdk = 35, methodName = "nativeOpenAsset")
        fun openAssetButDemo(ptr: Long, path: String, mode: Int): Long {
            // Only the demo photo fails to open. Every other path goes by reflection to
            // ShadowArscAssetManager10's own nativeOpenAsset, invoked with a null receiver because
            // it is static.
            if (path.endsWith("demo_cat.jpg")) throw FileNotFoundException(path)
            return ShadowArscAssetManager10::class.java
                .getDeclaredMethod("nativeOpenAsset", Long::class.java, String::class.java, Int::class.java)
                .apply { isAccessible = true }.invoke(null, ptr, path, mode) as Long
        }
    }
}
