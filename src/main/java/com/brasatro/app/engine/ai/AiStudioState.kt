package com.brasatro.app.engine.ai

import android.graphics.Bitmap
import com.brasatro.app.engine.RecognitionResult
import com.brasatro.app.model.BeadPattern

/** AI 管线的轻量级状态树 */
data class AiStudioState(
    val route: ConvertPipelineRoute = ConvertPipelineRoute.AI_FIRST,
    val config: AiEndpointConfig = AiEndpointConfig(),
    val customization: AiRedrawCustomization = AiRedrawCustomization(),
    val stage2Options: Stage2FreedomOptions = Stage2FreedomOptions(),
    val generatedPrompt: String = "",

    val isGeneratingAi: Boolean = false,
    val isRefiningStage2: Boolean = false,
    val isTestingConnection: Boolean = false,
    val connectionTestMsg: String? = null,

    val aiStatusText: String? = null,
    val aiErrorText: String? = null,

    val aiImageBmp: Bitmap? = null,

    val stage2Result: RecognitionResult? = null,
    val stage2Pattern: BeadPattern? = null,
    val stage2PreviewBmp: Bitmap? = null,

    val showSettingsDialog: Boolean = false
)
