package com.brasatro.app.ui.jobs

import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import com.brasatro.app.MainActivity
import com.brasatro.app.engine.ai.AiConfigStore
import com.brasatro.app.model.MainTab
import com.brasatro.app.ui.PindouViewModel
import com.brasatro.app.update.StandInServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.net.ServerSocket

/** The AI route of the Convert tab: endpoint settings, redraw through stubs/AiImageServer.java, prompt, import. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AiJobsTest {
    /**
     * Order 0 wraps the compose rule, so this rule takes effect before MainActivity is launched
     * and after it finishes.
     */
    @get:Rule(order = 0)
    val fresh = FreshViewModels()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * A getter, so each read asks the running activity's provider again and sees its current view
     * model.
     */
    private val vm get() = ViewModelProvider(rule.activity)[PindouViewModel::class.java]
    private val ai get() = vm.aiState.value

    /**
     * Waits up to ms for any node whose text contains text; waitUntil fails the test on timeout.
     */
    private fun waitText(text: String, ms: Long = 5_000) =
        rule.waitUntil(ms) { rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    /** Scrolls [text] near the top of its list (clear of snackbars), then into its chip row, and clicks it. */
    private fun scrollClick(text: String) {
        // The target is matched by substring, the same way rule.click below is called.
        val t = hasText(text, substring = true)
        rule.waitUntil(5_000) { rule.onAllNodes(t).fetchSemanticsNodes().isNotEmpty() }
        // Finds scrollable containers holding the target; the first one is taken as its list.
        val lists = rule.onAllNodes(hasScrollAction() and hasAnyDescendant(t))
        if (lists.fetchSemanticsNodes().isNotEmpty()) {
            // Distance from the list's top to the target, less 40 px: a target at y = 900 under a
            // list top of 100 gives dy = 760, leaving it 40 px below the top.
            val dy = rule.onAllNodes(t)[0].fetchSemanticsNode().positionInRoot.y - lists[0].fetchSemanticsNode().boundsInRoot.top - 40f
            // ScrollBy is called directly because the target may lie beyond the list's visible
            // part.
            lists[0].performSemanticsAction(SemanticsActions.ScrollBy) { it(0f, dy) }
            rule.waitForIdle()
        }
        // Without a scrollable ancestor the click happens as the node stands.
        rule.click(text)
    }

    /**
     * Replaces the text of the one editable node whose text contains label; onNode fails if none
     * or several match.
     */
    private fun field(label: String, value: String) =
        rule.onNode(hasSetTextAction() and hasText(label, substring = true)).performTextReplacement(value)

    /**
     * Sliders are told apart only by their exact range, so two sliders sharing a range would make
     * onNode fail.
     */
    private fun slider(from: Float, to: Float, value: Float) =
        rule.onNode(SemanticsMatcher("slider $from..$to") { it.config.getOrNull(SemanticsProperties.ProgressBarRangeInfo)?.range == from..to })
            .performScrollTo().performSemanticsAction(SemanticsActions.SetProgress) { it(value) }

    /**
     * First clipboard item as text; !! fails the test when nothing was copied.
     */
    private fun clip() =
        (rule.activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.toString()

    /**
     * Number of distinct codes in use, with empty cells ignored.
     */
    private fun colours(cells: List<String?>) = cells.filterNotNull().distinct().size

    private fun openAiRoute() {
        rule.skipOnboarding()
        // The exact tab label, so longer texts containing it are not matched.
        rule.click("图片转图", substring = false)
        scrollClick("AI 像素精绘")
    }

    /** Picks a photo made here and leaves the crop dialog with its cancel button. */
    private fun pickPhoto(w: Int, h: Int, pixel: (Int, Int) -> Int) {
        scrollClick("选择照片")
        // answerPicker hands the URI of a bitmap made by imageUri to the picker the previous click
        // opened.
        answerPicker(rule.activity, imageUri("ai-src.png", w, h, pixel))
        rule.click("取消", substring = false)
    }

    /**
     * Selects the protocol chip first, then fills the three fields by their labels.
     */
    private fun configure(protocolChip: String, base: String, key: String, model: String) {
        rule.click(protocolChip)
        field("Base URL", base)
        field("API Key", key)
        field("模型 ID", model)
    }

    @Test
    fun noKeyRedrawOpensSettings_testSaveAndReopenFromSettings() = StandInServer("stubs/AiImageServer.java", "0").use { s ->
        openAiRoute()
        pickPhoto(96, 64) { x, y -> Color.rgb(x * 2, y * 3, 200 - x) }
        // Asking for a redraw with no key saved opens the endpoint settings and asks for a key
        // instead of sending anything.
        scrollClick("一键直连 AI 生成像素图")
        waitText("AI 生图接口配置 (BYOK)")
        waitText("请先填写 API Key")

        configure("OpenAI 兼容 Chat 中转", s.base + "/v1", "sk-test-1", "gpt-4o-image")
        rule.click("测试连通性")
        waitText("连接成功：OpenAI 兼容 Chat 中转", 10_000)
        // A port that was free a moment ago, so the connection test fails.
        val dead = ServerSocket(0).use { it.localPort }
        field("Base URL", "http://127.0.0.1:$dead/v1")
        rule.click("测试连通性")
        waitText("连接失败：", 10_000)
        field("Base URL", s.base + "/v1")
        rule.click("保存配置")
        waitText("已加密保存 AI 接口配置（OpenAI 兼容 Chat 中转）")
        // The saved key reads back unchanged through AiConfigStore.
        assertEquals("sk-test-1", AiConfigStore.loadConfig(rule.activity).apiKey)

        // From the workbench settings, the AI section shows the saved model, the config dialog is
        // prefilled with the base URL, and the key appears only after the show toggle.
        rule.click("工作台")
        rule.click("设置", substring = false)
        rule.click("AI与更新")
        waitText("已配置模型：gpt-4o-image")
        rule.click("配置 API 协议与 Key")
        waitText(s.base + "/v1")
        rule.click("显示", substring = false)
        waitText("sk-test-1")
    }

    @Test
    fun importAndRedrawAlignTuneLoad_gatewayRefusalShows() = StandInServer("stubs/AiImageServer.java", "0").use { s ->
        openAiRoute()
        // An AI pixel image: 16×12 cells of 6 px, four colour blocks and a dark checker.
        val blocks = intArrayOf(0xFFE04040.toInt(), 0xFF40A040.toInt(), 0xFF4060E0.toInt(), 0xFFF0D040.toInt())
        // 96×72 px in 6 px cells gives 16×12 cells; cx / 8 + 2 × (cy / 6) picks one of four
        // 8×6-cell quadrants, and the dark checker on cells with cx 5 to 10, cy 4 to 7 adds a
        // fifth colour.
        val pixelArt = imageUri("ai-pixel.png", 96, 72) { x, y ->
            val cx = x / 6
            val cy = y / 6
            if (cx in 5..10 && cy in 4..7 && (cx + cy) % 2 == 0) 0xFF202020.toInt() else blocks[cx / 8 + 2 * (cy / 6)]
        }
        // A file that is no image is refused with its message.
        val notImage = File(rule.activity.cacheDir, "not-image.png").apply { writeText("no pixels here") }
        scrollClick("导入 AI 图")
        answerPicker(rule.activity, Uri.fromFile(notImage))
        // A file that does not decode as an image produces this message and no pattern.
        waitText("无法读取所选 AI 像素图")
        scrollClick("导入 AI 图")
        answerPicker(rule.activity, pixelArt)
        // Import aligns in the background; the wait needs both a pattern and the refining flag
        // cleared.
        rule.waitUntil(10_000) { ai.stage2Pattern != null && !ai.isRefiningStage2 }
        assertEquals(16 to 12, ai.stage2Pattern!!.width to ai.stage2Pattern!!.height)
        // Four block colours plus the dark checker give the five codes.
        assertEquals(5, colours(ai.stage2Pattern!!.cells))
        waitText("16×12 · ")

        // Redraw of a photo of 6 px checker cells: the stand-in answers with a 32×21-cell pixel image.
        pickPhoto(192, 126) { x, y ->
            if ((x / 6 + y / 6) % 2 == 0) Color.rgb(x, y * 2, 60) else Color.rgb(230 - x, 40, y * 2)
        }
        scrollClick("配 API")
        configure("Gemini 原生多模态", s.base + "/v1beta", "k-1", "gemini-2.5-flash-image")
        rule.click("保存配置")
        // Kept by reference, so the wait below can detect a replacement with !==.
        val imported = ai.stage2Pattern
        scrollClick("重新抽卡生成 AI 像素图")
        // Allows 30 s for the network call and the alignment, and waits until a new pattern exists
        // and both busy flags are clear.
        rule.waitUntil(30_000) { ai.stage2Pattern !== imported && !ai.isRefiningStage2 && !ai.isGeneratingAi }
        val redrawn = ai.stage2Pattern!!
        assertEquals(32 to 21, redrawn.width to redrawn.height)
        waitText("已完成 本地对齐 · 32×21 格")

        // Stage-2 tuning re-runs the alignment: a cap of 6 colours.
        slider(6f, 48f, 6f)
        // Setting the 6 to 48 slider to 6 re-runs alignment; the wait ends when a new pattern
        // object arrives and refining is done.
        rule.waitUntil(10_000) { ai.stage2Pattern !== redrawn && !ai.isRefiningStage2 }
        val tuned = ai.stage2Pattern!!
        // The tuned pattern keeps to the cap of six while the redraw used more than six, so the
        // slider visibly changed the result.
        assertTrue(colours(tuned.cells) in 1..6 && colours(redrawn.cells) > 6)
        scrollClick("载入工作台继续精修")
        // Loading switches to the canvas tab and hands the tuned cells to the main pattern.
        rule.waitUntil(5_000) { vm.uiState.value.activeTab == MainTab.CANVAS }
        assertEquals(tuned.cells, vm.uiState.value.pattern.cells)

        rule.click("图片转图", substring = false)
        scrollClick("接口设置")
        configure("托管付费网关", s.base + "/gateway/v1", "token-1", "pindou-pixel-pro")
        rule.click("保存配置")
        scrollClick("重新抽卡生成 AI 像素图")
        waitText("HTTP 402：Token not paid", 15_000)
    }

    @Test
    fun copyPromptFollowsCustomization() {
        openAiRoute()
        // Chooses the faithful style, a note and, after opening the detail section, a slider value
        // plus eye, contour and background presets.
        scrollClick("写实忠实像素")
        field("补充要求", "粉鼻头")
        scrollClick("更多画风细节与 Prompt 编辑")
        slider(0f, 1f, 0.1f)
        scrollClick("极简豆豆黑圆瞳")
        scrollClick("经典 1 格深黑轮廓")
        scrollClick("淡奶油纯色背景板")
        scrollClick("复制 Prompt")
        val prompt = clip()
        // Each expected fragment matches one of the choices above, the note included.
        listOf(
            "Faithful photo-to-pixel-art", "Preserve 100% of the exact", "pure-black bead eyes",
            "1-block dark #1E1E1E", "warm cream #F5EFE6", "Preserve specifically: 粉鼻头.",
        ).forEach { assertTrue(it, prompt.contains(it)) }

        scrollClick("编辑 ▼")
        // Typing into the full prompt field turns it into an override, which is copied verbatim.
        field("完整可编辑 Prompt", "my own prompt")
        scrollClick("复制 Prompt")
        assertEquals("my own prompt", clip())
        // Restoring automatic sync discards the override; the copy then equals the first prompt,
        // so editing did not change the stored choices.
        scrollClick("恢复自动同步参数")
        scrollClick("复制 Prompt")
        assertEquals(prompt, clip())
    }
}
