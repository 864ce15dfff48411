/*
 * Holds the state and actions of a two-stage flow. First an AI endpoint redraws a source picture
 * as pixel art. Then the result is aligned to a bead grid and quantized locally into a pattern.
 * Every change goes through the shared aiStateFlow, so the UI sees config, prompt, busy flags,
 * status text and results together in one AiStudioState. Redraw output or an imported image enters
 * through ingestAiBitmapAndAlign, which caches its pixels so later stage-2 option changes can
 * recompute without a new AI call. The finished pattern reaches the canvas only when
 * applyStage2PatternToCanvas hands it to onCommitToCanvas.
 */
package com.brasatro.app.ui.ai

import android.app.Application
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import com.brasatro.app.data.PaletteRepository
import com.brasatro.app.data.PortfolioRepository
import com.brasatro.app.engine.DetectedSourceType
import com.brasatro.app.engine.ExternalBeadRecognizer
import com.brasatro.app.engine.RecognitionResult
import com.brasatro.app.engine.ai.AiBgStrategy
import com.brasatro.app.engine.ai.AiConfigStore
import com.brasatro.app.engine.ai.AiContourMode
import com.brasatro.app.engine.ai.AiEndpointConfig
import com.brasatro.app.engine.ai.AiEyeStylePreset
import com.brasatro.app.engine.ai.AiPixelRedrawClient
import com.brasatro.app.engine.ai.AiPixelStylePreset
import com.brasatro.app.engine.ai.AiPromptBuilder
import com.brasatro.app.engine.ai.AiRedrawCustomization
import com.brasatro.app.engine.ai.AiStudioState
import com.brasatro.app.engine.ai.ConvertPipelineRoute
import com.brasatro.app.engine.ai.Stage2FreedomOptions
import com.brasatro.app.engine.recognizer.PixelArtGridAligner
import com.brasatro.app.model.BeadPattern
import com.brasatro.app.model.PhotoSlot
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.update

/**
 * AI 生图 → 本地对齐量化 流程的状态与动作。
 */
internal class AiPipelineDelegate(
    private val app: Application,
    private val scope: CoroutineScope,
    private val paletteRepo: PaletteRepository,
    private val portfolioRepo: PortfolioRepository,
    private val aiStateFlow: kotlinx.coroutines.flow.MutableStateFlow<AiStudioState>,
    private val onToast: (String) -> Unit,
    private val onCommitToCanvas: (BeadPattern, Bitmap?, toastMsg: String?) -> Unit,
) {
    /**
     * Pixel cache of the last ingested AI image, filled by ingestAiBitmapAndAlign. While it is
     * null, runStage2Recompute returns at once and updateStage2Options starts no job.
     */
    private var cachedPixels: IntArray? = null
    /**
     * Per-pixel alpha in 0..255 taken from cachedPixels, with the same length w*h.
     */
    private var cachedAlpha: IntArray? = null
    private var cachedHasAlpha = false
    private var cachedW = 0
    private var cachedH = 0
    /**
     * Only the latest recompute launched from updateStage2Options is kept, so a newer option
     * change cancels the older one.
     */
    private var recomputeJob: Job? = null

    init {
        // A failed load falls back to a default config, so this step does not throw. The prompt is
        // built right away so generatedPrompt starts filled.
        val initConfig = runCatching { AiConfigStore.loadConfig(app) }.getOrElse { AiEndpointConfig() }
        val initCustomization = AiRedrawCustomization()
        aiStateFlow.value = aiStateFlow.value.copy(
            config = initConfig,
            customization = initCustomization,
            generatedPrompt = AiPromptBuilder.buildPrompt(initCustomization),
        )
    }

    fun openSettingsDialog() {
        // Clears the previous test result so the dialog opens without a stale message.
        aiStateFlow.update { it.copy(connectionTestMsg = null, showSettingsDialog = true) }
    }

    fun dismissSettingsDialog() {
        aiStateFlow.update { it.copy(showSettingsDialog = false) }
    }

    /** 保存 [AiEndpointConfig]；成功提示文案由此处定。 */
    fun saveEndpointConfig(newConfig: AiEndpointConfig) {
        // The config is stored before the state is updated; if saving throws, the state update and
        // the toast are not reached.
        AiConfigStore.saveConfig(app, newConfig)
        aiStateFlow.update { it.copy(config = newConfig, showSettingsDialog = false) }
        onToast("已加密保存 AI 接口配置（${newConfig.protocol.label}）")
    }

    fun testEndpointConfig(cfg: AiEndpointConfig) {
        aiStateFlow.update { it.copy(isTestingConnection = true, connectionTestMsg = null) }
        // The flag set above stays true until this coroutine ends. An exception from
        // testConnection becomes the message text, so the flag is cleared on failure too.
        scope.launch {
            val msg = withContext(Dispatchers.IO) {
                runCatching { AiPixelRedrawClient.testConnection(cfg) }.getOrElse { e ->
                    "连接失败：${e.message ?: "请检查网络或配置"}"
                }
            }
            aiStateFlow.update { it.copy(isTestingConnection = false, connectionTestMsg = msg) }
        }
    }

    fun copyPromptToClipboard() {
        val s = aiStateFlow.value
        // Falls back to a freshly built prompt if the stored one is blank.
        val prompt = s.generatedPrompt.ifBlank { AiPromptBuilder.buildPrompt(s.customization) }
        (app.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager)
            ?.setPrimaryClip(ClipData.newPlainText("pindou_ai_prompt", prompt))
        onToast("已复制定制 AI 像素重绘提示词（${s.customization.targetW}×${s.customization.targetH}）")
    }

    /** 同步画幅，并同时更新阶段 2 行列。 */
    fun syncGridDimsFromSource(width: Int, height: Int) {
        // Stage 1 and stage 2 clamp differently: for 200×10 the AI target becomes 128×16, while
        // the stage-2 grid becomes 128×12.
        aiStateFlow.update {
            val newCust = it.customization.copy(
                targetW = width.coerceIn(16, 128),
                targetH = height.coerceIn(16, 128),
            )
            val newStage2 = it.stage2Options.copy(
                customW = width.coerceIn(12, 128),
                customH = height.coerceIn(12, 128),
            )
            it.copy(
                customization = newCust,
                stage2Options = newStage2,
                generatedPrompt = AiPromptBuilder.buildPrompt(newCust),
            )
        }
    }

    fun selectRoute(route: ConvertPipelineRoute) {
        aiStateFlow.update { it.copy(route = route) }
    }

    fun updateCustomization(
        sty: AiPixelStylePreset? = null, ch: Float? = null, ey: AiEyeStylePreset? = null,
        ct: AiContourMode? = null, bg: AiBgStrategy? = null,
        w: Int? = null, h: Int? = null, mc: Int? = null,
        p: String? = null,
        customPrompt: String? = null,
        clearCustomPromptToDefault: Boolean = false,
    ) {
        aiStateFlow.update {
            val newStyle = sty ?: it.customization.stylePreset
            // The sticker style forces a pure white background even if a bg value is passed, but
            // only when sty is given in this same call. A sticker style stored earlier does not
            // force it.
            val effectiveBg = when {
                sty == AiPixelStylePreset.STICKER_BADGE -> AiBgStrategy.PURE_WHITE
                else -> bg ?: it.customization.bgStrategy
            }

            val newCust = it.customization.copy(
                targetW = w ?: it.customization.targetW,
                targetH = h ?: it.customization.targetH,
                maxColors = mc ?: it.customization.maxColors,
                stylePreset = newStyle,
                chibiLevel = ch ?: it.customization.chibiLevel,
                eyePreset = ey ?: it.customization.eyePreset,
                contourMode = ct ?: it.customization.contourMode,
                bgStrategy = effectiveBg,
                preserveNotes = p ?: it.customization.preserveNotes,
                customPromptOverride = if (clearCustomPromptToDefault) {
                    null
                } else {
                    customPrompt ?: it.customization.customPromptOverride
                },
            )
            // The prompt is rebuilt on every change so it matches the new customization.
            it.copy(
                customization = newCust,
                generatedPrompt = AiPromptBuilder.buildPrompt(newCust),
            )
        }
    }

    fun updateStage2Options(options: Stage2FreedomOptions, workTitle: String) {
        aiStateFlow.update { it.copy(stage2Options = options) }
        // Options are stored even without an image; the recompute only runs once pixels are
        // cached.
        if (cachedPixels != null) {
            recomputeJob?.cancel()
            recomputeJob = scope.launch { runStage2Recompute(workTitle, options) }
        }
    }

    fun importExternalAiBitmapFromUri(uri: Uri, workTitle: String) {
        scope.launch {
            val bmp = withContext(Dispatchers.IO) {
                ExternalBeadRecognizer.decodeBoundedBitmap(app, uri, 2048)
            }
            // A null decode result ends the flow with a toast and leaves the state untouched.
            if (bmp == null) {
                onToast("无法读取所选 AI 像素图")
                return@launch
            }
            ingestAiBitmapAndAlign(bmp, workTitle)
        }
    }

    fun runAiRedraw(sourceBmp: Bitmap, workTitle: String) {
        val st = aiStateFlow.value
        // Prompt and config are read once here, so edits made during the call do not affect it.
        val prompt = st.generatedPrompt.ifBlank { AiPromptBuilder.buildPrompt(st.customization) }
        // Without a key nothing is launched; the error text shows and the settings dialog opens.
        if (!st.config.hasKey) {
            aiStateFlow.update {
                it.copy(
                    aiErrorText = "请先填写 API Key（支持 Gemini 原生或 OpenAI 兼容接口）",
                    showSettingsDialog = true,
                )
            }
            return
        }

        aiStateFlow.update { it.copy(isGeneratingAi = true, aiStatusText = "正在调用 ${st.config.protocol.label} 重绘像素画…", aiErrorText = null) }

        scope.launch {
            val result = withContext(Dispatchers.IO) {
                // Exceptions from the network call are caught into a Result, so exactly one of the
                // two branches below runs.
                runCatching { AiPixelRedrawClient.redrawPixelArt(sourceBmp, prompt, st.config) }
            }
            result.onSuccess { aiOutBmp ->
                val c = st.customization
                // A pure white background or the sticker style turns on removal of the white
                // backdrop; the black 1px outline also needs one of these.
                val stickerPipeline = c.bgStrategy == AiBgStrategy.PURE_WHITE ||
                    c.stylePreset == AiPixelStylePreset.STICKER_BADGE
                val addOutline = c.contourMode == AiContourMode.BLACK_1PX && stickerPipeline
                // Stage-2 options are seeded from the current customization before
                // ingestAiBitmapAndAlign reads them.
                aiStateFlow.update {
                    it.copy(
                        isGeneratingAi = false,
                        stage2Options = it.stage2Options.copy(
                            maxColors = it.customization.maxColors,
                            removeWhiteBg = stickerPipeline,
                            addOutline = addOutline,
                        ),
                        aiStatusText = "AI 重绘完成（${aiOutBmp.width}×${aiOutBmp.height}px），正在本地 1:1 对齐入格…",
                    )
                }
                // isRefiningStage2, set inside the ingest call, takes over as the busy flag once
                // isGeneratingAi is cleared.
                ingestAiBitmapAndAlign(aiOutBmp, workTitle)
            }
            result.onFailure { e ->
                val errStr = e.message ?: "AI 重绘调用失败"
                // Both the busy flag and the status are cleared so the UI leaves its progress
                // state. errStr shows inline, while the toast points to the copy-prompt path.
                aiStateFlow.update { it.copy(isGeneratingAi = false, aiStatusText = null, aiErrorText = errStr) }
                onToast("AI 生成失败，请检查配置或改用「复制 Prompt」导入外部图")
            }
        }
    }

    fun ingestAiBitmapAndAlign(aiBmp: Bitmap, workTitle: String) {
        // Options are read before launching, so the first recompute uses the options at call time,
        // including those just set by runAiRedraw.
        val st = aiStateFlow.value
        aiStateFlow.update { it.copy(isRefiningStage2 = true, aiErrorText = null, aiImageBmp = aiBmp) }
        scope.launch {
            val w = aiBmp.width
            val h = aiBmp.height
            val (pixels, alphas, hasAlpha) = withContext(Dispatchers.Default) {
                val pixels = IntArray(w * h).also { aiBmp.getPixels(it, 0, w, 0, 0, w, h) }
                // Alpha is the top byte of the ARGB int, e.g. 0x80FF0000 gives 128.
                val alpha = IntArray(w * h) { i -> pixels[i]ushr 24 and 0xFF }
                // Any pixel with alpha below 245 marks the image as having transparency.
                val hasAlpha = alpha.any { it < 245 }
                Triple(pixels, alpha, hasAlpha)
            }
            // The cache fields are written after the Default block returns and together describe
            // one image; w and h give the row layout of pixels.
            cachedPixels = pixels
            cachedAlpha = alphas
            cachedHasAlpha = hasAlpha
            cachedW = w
            cachedH = h
            runStage2Recompute(workTitle, st.stage2Options)
        }
    }

    suspend fun runStage2Recompute(workTitle: String, options: Stage2FreedomOptions) {
        // Returns silently when no image has been ingested, leaving isRefiningStage2 as it was.
        val pixels = cachedPixels ?: return
        val alphas = cachedAlpha ?: return

        aiStateFlow.update { it.copy(isRefiningStage2 = true) }

        // A blank title falls back to a default name, which becomes the pattern name.
        val cleanName = workTitle.trim().ifBlank { "AI像素精绘" }
        val (res, bmp) = withContext(Dispatchers.Default) {
            // If the aligner returns null, an empty 12×12 pattern of 144 null cells is used
            // instead, so the steps below always get a result.
            val outRes =
                PixelArtGridAligner.alignWithFreedomOptions(pixels, alphas, cachedHasAlpha, cachedW, cachedH, paletteRepo, cleanName, options, true)
                    ?: RecognitionResult(
                        BeadPattern(cleanName, 12, 12, MutableList(144) { null }),
                        DetectedSourceType.PIXEL_ART_ALIGNED,
                        "像素对齐",
                        false,
                        8.0f,
                        PhotoSlot.CHART,
                        false,
                    )
            // The preview is rendered in the same background block, with 560 passed as the size
            // argument.
            outRes to portfolioRepo.renderPatternPreviewBitmap(
                outRes.pattern,
                paletteRepo,
                560,
            )
        }

        val pattern = res.pattern
        // Counts distinct non-null cells; e.g. cells [A, null, A, B] report 2 colors.
        val statusText = "已完成 本地对齐 · ${pattern.width}×${pattern.height} 格 · 实际用色 " +
            "${pattern.cells.filterNotNull().distinct().size} 色"

        // When the native detected grid is used, the custom size is overwritten with the grid the
        // aligner produced, so the controls show the real size.
        aiStateFlow.update {
            it.copy(
                stage2Options = it.stage2Options.copy(
                    customW = if (it.stage2Options.useNativeDetectedGrid) res.pattern.width else it.stage2Options.customW,
                    customH = if (it.stage2Options.useNativeDetectedGrid) res.pattern.height else it.stage2Options.customH,
                ),
                isRefiningStage2 = false,
                aiStatusText = statusText,
                stage2Result = res,
                stage2Pattern = pattern,
                stage2PreviewBmp = bmp,
            )
        }
    }

    /**
     * 将阶段 2 最新图纸写入主画布；[currentCanvasBmp] 为无 AI 原图时的回退底图。
     */
    fun applyStage2PatternToCanvas(currentCanvasBmp: Bitmap?) {
        val s = aiStateFlow.value
        // Nothing happens before any stage-2 pattern exists.
        val pattern = s.stage2Pattern ?: return
        // The AI image is preferred as the base bitmap. The caller's canvas bitmap is used only
        // when no AI image was set.
        val base = s.aiImageBmp ?: currentCanvasBmp
        onCommitToCanvas(
            pattern,
            base,
            "已生成并载入 ${pattern.width}×${pattern.height} AI 精绘拼豆图纸",
        )
    }
}
