/*
 * Covers first-run setup and settings: the welcome wizard with no saved preferences, restarting
 * into the saved choices, re-running the wizard, sample and blank boards with rename, and settings
 * that change the BOM and the next offline conversion. State is read from PindouViewModel where
 * the UI shows it only indirectly. exists() checks for text by node lookup without asserting
 * display. The first test relaunches MainActivity itself, so after closing the rule's scenario it
 * reads from vm2, the view model of the new scenario.
 */
package com.brasatro.app.ui.jobs

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import com.brasatro.app.MainActivity
import com.brasatro.app.engine.ai.ConvertPipelineRoute
import com.brasatro.app.model.AppLanguage
import com.brasatro.app.model.BeadBrand
import com.brasatro.app.model.BeadDiameter
import com.brasatro.app.model.MainTab
import com.brasatro.app.model.PaperFormat
import com.brasatro.app.ui.PindouViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SetupJobsTest {
    @get:Rule(order = 0)
    val fresh = FreshViewModels()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    private val vm get() = ViewModelProvider(rule.activity)[PindouViewModel::class.java]
    private val st get() = vm.uiState.value

    private fun exists(text: String, substring: Boolean = false) =
        rule.onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun firstRunWizardIsSavedAndInForceAfterRestartAndRerunsFromSettings() {
        // No saved preferences: the wizard opens; pick the overseas region with Perler.
        rule.click("海外主流 5mm")
        rule.click("Perler", substring = false)
        rule.click("进入工作台")
        // The default route is chosen in Settings (the wizard keeps the direct photo route).
        rule.click("Settings", substring = false)
        // Picking the overseas region switched the UI to English, so these Settings labels are
        // clicked in English.
        rule.click("Tuning", substring = false)
        rule.click("Align Pixel Art", substring = false)
        rule.click("Done", substring = false)

        // Restart: a new activity with a new view model reading the saved preferences.
        rule.activityRule.scenario.close()
        val again = ActivityScenario.launch(MainActivity::class.java)
        // vm would still look up the closed first activity, so the relaunched one's view model is
        // captured here in a callback.
        lateinit var vm2: PindouViewModel
        again.onActivity { vm2 = ViewModelProvider(it)[PindouViewModel::class.java] }
        rule.waitUntil(5_000) { exists("Settings") }
        // The wizard heading is gone and the chosen size·brand label shows, so the saved
        // preferences were read back.
        assertTrue(!exists("10s Quick Setup") && exists("5mm·Perler"))
        val s = vm2.uiState.value
        // The region pick also set diameter, language and paper, and the BOM brand follows the
        // chosen brand.
        assertEquals(
            listOf(BeadBrand.PERLER, BeadDiameter.MM_50, AppLanguage.EN, PaperFormat.LETTER, BeadBrand.PERLER),
            listOf(s.brand, s.diameter, s.language, s.paperFormat, s.bom.brand),
        )
        // Checks that the route chosen in Tuning before the restart still holds, through the
        // convert tab's "Import Pixel Art" text.
        rule.click("Convert", substring = false)
        rule.waitUntil(5_000) { exists("Import Pixel Art") }

        // The wizard runs again from Settings; its defaults replace the saved choices.
        rule.click("Settings", substring = false)
        rule.click("Re-run Welcome Setup Wizard")
        rule.click("Use Defaults", substring = false)
        // The Chinese label shows the defaults were reapplied, language included.
        rule.waitUntil(5_000) { exists("设置") }
        val d = vm2.uiState.value
        assertEquals(listOf(BeadBrand.MARD, BeadDiameter.MM_26, AppLanguage.ZH, PaperFormat.A4), listOf(d.brand, d.diameter, d.language, d.paperFormat))
        // The default route replaces the pixel-art route chosen earlier.
        assertEquals(ConvertPipelineRoute.OFFLINE_FALLBACK, vm2.aiState.value.route)
        assertTrue(vm2.isOnboarded())
        // This second scenario is closed here because the rule only manages the first one.
        again.close()
    }

    @Test
    fun samplesBlankBoardsAndRename() {
        rule.skipOnboarding()
        // Starting from the BOM tab shows that picking a sample switches to the canvas tab.
        rule.click("用豆清单")
        rule.click("作品库")
        rule.click("笑脸")
        rule.waitUntil(5_000) { st.activeTab == MainTab.CANVAS && st.pattern.name == "笑脸" }
        assertTrue(exists("✎ 笑脸 · 12×12格"))
        rule.click("作品库")
        rule.click("新建 29×29")
        rule.waitUntil(5_000) { exists("29×29格", substring = true) }
        rule.click("作品库")
        rule.click("新建 52×52")
        rule.waitUntil(5_000) { exists("52×52格", substring = true) }
        // A new blank board has 52×52 = 2,704 cells, all null.
        assertTrue(st.pattern.cells.size == 52 * 52 && st.pattern.cells.all { it == null })

        rule.click("✎")
        // An empty name shows the prompt text and disables 确定.
        rule.onNode(hasSetTextAction()).performTextReplacement("")
        rule.onNodeWithText("请输入新的作品名称").assertExists()
        rule.onNodeWithText("确定").assertIsNotEnabled()
        rule.onNode(hasSetTextAction()).performTextReplacement("我的小狗")
        rule.click("确定")
        rule.waitUntil(5_000) { exists("✎ 我的小狗 · 52×52格") }
    }

    @Test
    fun settingsLanguageBrandPaperAndTuningUsedByNextConversion() {
        rule.skipOnboarding()
        rule.click("设置", substring = false)
        rule.click("English", substring = false)
        // The language switch takes effect at once: the English heading appears, then the Chinese
        // one after switching back.
        rule.waitUntil(5_000) { exists("Studio Settings") && exists("Settings") }
        rule.click("中文", substring = false)
        rule.waitUntil(5_000) { exists("工作台设置") }

        rule.click("Hama", substring = false)
        rule.click("5mm", substring = false)
        rule.click("LETTER", substring = false)
        // Only the paper change is waited on in state before opening the tuning dialog.
        rule.waitUntil(5_000) { st.paperFormat == PaperFormat.LETTER }
        rule.click("出图效果")
        val inDialog = hasAnyAncestor(isDialog())
        // onNode fails unless exactly one slider is in the dialog. It is set to 6, the maxColors
        // value asserted after conversion.
        rule.onNode(inDialog and SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))
            .performScrollTo().performSemanticsAction(SemanticsActions.SetProgress) { it(6f) }
        val switches = rule.onAllNodes(inDialog and isToggleable())
        // Each of the dialog's first four switches is clicked once. The conversion later shows
        // suppressGreenCast and smoothEyes off and addOutline and ditherAtkinson on.
        repeat(4) { switches[it].performScrollTo().performClick() }
        rule.click("完成")

        // The BOM now lists Hama codes and the 5 mm size.
        rule.click("用豆清单")
        val bom = st.bom
        val item = bom.items.first()
        assertEquals(item.color.brands["HAMA"], item.displayCode)
        assertNotEquals(item.mardCode, item.displayCode)
        assertEquals(5f, bom.physical.beadMm)
        assertTrue(exists("Hama · 5mm") && exists(item.displayCode))
        assertTrue(exists("${bom.physical.widthCm}×${bom.physical.heightCm}", substring = true))

        // The tuning is in force for the next conversion of a many-coloured photo.
        rule.click("图片转图", substring = false)
        rule.waitUntil(10_000) { st.toastMessage == null } // a snackbar would cover the buttons
        rule.click("选择照片")
        // A 60×60 gradient: red rises 4 per column, green 4 per row, and blue falls 2 per column
        // from 240, giving far more than six colours.
        answerPicker(rule.activity, imageUri("tuning.png", 60, 60) { x, y -> android.graphics.Color.rgb(x * 4, y * 4, 240 - x * 2) })
        rule.click("\u53d6\u6d88", substring = false)
        rule.waitUntil(10_000) { st.toastMessage == null }
        // The old pattern object is kept so the wait below can spot the new result by identity
        // (!==).
        val before = st.pattern
        rule.onAllNodes(hasScrollAction())[0].performScrollToNode(hasText("离线生成图纸"))
        rule.click("离线生成图纸")
        rule.waitUntil(30_000) { st.pattern !== before && !st.isConverting }
        assertEquals(listOf(6, false, false, true, true), listOf(st.maxColors, st.suppressGreenCast, st.smoothEyes, st.addOutline, st.ditherAtkinson))
        // Between 2 and 6 distinct colours shows the 6-colour limit was applied.
        assertTrue(st.pattern.cells.filterNotNull().toSet().size in 2..6)

        // Paper back to A4 from the export menu.
        rule.click("导出")
        // Tapping the paper entry in the export menu moves the format from LETTER back to A4.
        rule.click("1:1 打印纸张：")
        rule.waitUntil(5_000) { st.paperFormat == PaperFormat.A4 }
    }
}
