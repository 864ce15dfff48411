/*
 * Renders the AI redraw panel as a stateless view over an AiStudioState. It reads configuration,
 * customisation, prompt, progress and result fields from that state and reports every user choice
 * back through callbacks instead of changing anything itself. The first card collects style, size,
 * notes and advanced prompt settings, and offers copy, import and generate actions; each
 * customisation edit is sent as one call with the unrelated slots left null. Only once the state
 * holds an AI bitmap does a second card appear, showing that bitmap beside the refined bead
 * pattern and emitting a full copy of the stage-2 options whenever one control moves. The two
 * panel toggles are the only state kept locally.
 */
package com.brasatro.app.ui.ai

import android.graphics.Bitmap
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.launch
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Slider
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brasatro.app.engine.ai.AiBgStrategy
import com.brasatro.app.engine.ai.AiContourMode
import com.brasatro.app.engine.ai.AiEyeStylePreset
import com.brasatro.app.engine.ai.AiPixelStylePreset
import com.brasatro.app.engine.ai.AiPromptBuilder
import com.brasatro.app.engine.ai.AiStudioState
import com.brasatro.app.engine.ai.Stage2FreedomOptions
import com.brasatro.app.model.BeadBrand
import com.brasatro.app.model.BeadDiameter
import com.brasatro.app.model.DOMESTIC_BOARD_PRESETS
import com.brasatro.app.model.calcPhysicalSpec
import com.brasatro.app.ui.GalleryImagePickerContract
import com.brasatro.app.ui.i18n.AppStrings
import com.brasatro.app.ui.theme.CraftSurface
import com.brasatro.app.ui.theme.HairlineBorder
import com.brasatro.app.ui.theme.InkCharcoal
import com.brasatro.app.ui.theme.InkMuted
import com.brasatro.app.ui.theme.ParchmentBg
import com.brasatro.app.ui.theme.SageCompletion
import com.brasatro.app.ui.theme.TerracottaAccent
import com.brasatro.app.ui.theme.TerracottaSoft
import kotlin.math.roundToInt

/**
 * AI 像素风重绘卡片；已有 AI 图时再追加第 3 步本地入格精调卡片。
 *
 * [onCustomizationChange] 的参数依次为：画风、Q 版程度、眼部、轮廓、背景策略、(三个未用槽位)、
 * 补充要求、自定义 Prompt、是否恢复自动同步参数；为 null 的项保持不变。
 */
@Composable
fun AiRedrawFreedomStudio(
    state: AiStudioState,
    diameter: BeadDiameter,
    brand: BeadBrand = BeadBrand.MARD,
    isEn: Boolean = false,
    sourceImage: () -> Bitmap?,
    onTargetSizeChange: (Int) -> Unit,
    onImagePicked: (Uri) -> Unit,
    onGenerate: () -> Unit,
    onApiSetup: () -> Unit,
    onCopyPrompt: () -> Unit,
    onCustomizationChange: (
        AiPixelStylePreset?,
        Float?,
        AiEyeStylePreset?,
        AiContourMode?,
        AiBgStrategy?,
        Any?,
        Any?,
        Any?,
        String?,
        String?,
        Boolean,
    ) -> Unit,
    onStage2OptionsChange: (Stage2FreedomOptions) -> Unit,
    onLoadIntoStudio: () -> Unit,
) {
    // Read once per composition. Every chip, slider and label below compares against this
    // snapshot, so a callback's effect only shows after the caller updates the state and
    // recomposition runs.
    val customization = state.customization

    // Both toggles use remember rather than rememberSaveable, so they control visibility only and
    // fall back to closed whenever this composable leaves the composition.
    var showAdvanced by remember { mutableStateOf(false) }
    // Stored separately from showAdvanced, but the editor is only reachable inside the advanced
    // panel. Collapsing that panel hides the editor while keeping this flag, so reopening the
    // panel brings the editor back in its last state.
    var showPromptEditor by remember { mutableStateOf(false) }

    // The launcher has to be registered during composition, which is why it is created here and
    // only launched from the import button. A null Uri, as when the picker is dismissed, is
    // dropped, so onImagePicked only receives actual selections.
    val picker = rememberLauncherForActivityResult(GalleryImagePickerContract()) { uri -> uri?.let(onImagePicked) }

    Card(
        colors = CardDefaults.cardColors(containerColor = CraftSurface),
        border = BorderStroke(1.dp, TerracottaAccent.copy(alpha = 0.45f)),
    ) {
        Column(modifier = Modifier.fillMaxWidth().padding(12.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // Header row: the title column takes the remaining width through weight(1f), so the
            // setup button keeps its natural size at the right edge.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        if (isEn) "AI Pixel Redraw" else "AI 像素风重绘",
                        color = TerracottaAccent,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold,
                    )
                    Text(
                        when {
                            // Key presence is checked first, so without a key the subtitle never
                            // shows protocol or model, even when both are set in the config.
                            !state.config.hasKey -> if (isEn) "Optional Key · Copy Prompt or connect API" else "不配 Key 也能复制提示词外部生图"
                            // The English branch formats the protocol through
                            // AppStrings.protoLabel, while the Chinese branch uses the protocol's
                            // own label property.
                            isEn -> "Connected: ${AppStrings.protoLabel(state.config.protocol, true)} (${state.config.model})"
                            else -> "已配置：${state.config.protocol.label} (${state.config.model})"
                        },
                        color = InkMuted,
                        fontSize = 11.sp,
                    )
                }
                TextButton(onClick = onApiSetup) {
                    // The button always calls onApiSetup; only its wording follows hasKey, reading
                    // as a setup entry once a key exists and as a prompt to add one otherwise.
                    Text(
                        if (state.config.hasKey) {
                            if (isEn) "API Setup" else "接口设置"
                        } else {
                            if (isEn) "Set Key" else "配 API"
                        },
                        fontSize = 11.5.sp,
                    )
                }
            }

            Text(
                if (isEn) "Pixel Art Style" else "画风选择",
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold,
            )
            Row(
                modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // One chip for each style preset, in enum declaration order. The chip equal to the
                // current stylePreset is highlighted, and tapping sends only the preset slot with
                // the restore flag false, so other customisation fields stay as they are.
                AiPixelStylePreset.entries.forEach { preset ->
                    FilterChip(
                        selected = customization.stylePreset == preset,
                        onClick = { onCustomizationChange(preset, null, null, null, null, null, null, null, null, null, false) },
                        label = { Text(AppStrings.styleLabel(preset, isEn), fontSize = 12.sp) },
                    )
                }
            }
            // The description follows the stored preset, not the tapped chip, so it changes only
            // after the caller writes the new preset back.
            Text(
                AppStrings.styleDesc(customization.stylePreset, isEn),
                color = InkMuted,
                fontSize = 11.sp,
            )

            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                Text(
                    if (isEn) "Target Bead Size" else "目标尺寸",
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                // Shows the current target and colour cap. For example, 52×40 with maxColors 24
                // reads "52×40 · 24 colors" in English or "52×40 · 24色" in Chinese.
                val targetLabel = if (isEn) {
                    "${customization.targetW}×${customization.targetH} · ${customization.maxColors} colors"
                } else {
                    "${customization.targetW}×${customization.targetH} · ${customization.maxColors}色"
                }
                Text(targetLabel, color = TerracottaAccent, fontSize = 11.5.sp, fontFamily = FontFamily.Monospace)
            }
            // Chip selection compares against the longer side, so a 40×52 target highlights the 52
            // chip. A target whose longer side matches none of the offered values leaves every
            // chip unselected.
            val targetMax = maxOf(customization.targetW, customization.targetH)
            Row(
                modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // Tapping passes only the grid number. How that number becomes a width and a
                // height is decided by onTargetSizeChange.
                listOf(29, 52, 72).forEach { grid ->
                    FilterChip(
                        selected = targetMax == grid,
                        onClick = { onTargetSizeChange(grid) },
                        label = {
                            Text(if (isEn) "${grid}p" else "${grid}格", fontSize = 11.5.sp, fontFamily = FontFamily.Monospace)
                        },
                    )
                }
            }

            // Each keystroke is forwarded in the notes slot. The field displays
            // customization.preserveNotes, so typed text only appears once the caller stores it
            // back into the state.
            OutlinedTextField(
                value = customization.preserveNotes,
                onValueChange = { onCustomizationChange(null, null, null, null, null, null, null, null, it, null, false) },
                modifier = Modifier.fillMaxWidth(),
                label = { Text(if (isEn) "Extra Notes (e.g. pink nose, bow)" else "补充要求（可选，如：粉鼻头、蝴蝶结）") },
                singleLine = true,
            )

            // 高级面板（Q版 / 眼睛 / 轮廓 / 背景 / 棋盘 / Prompt）
            Row(
                modifier = Modifier.fillMaxWidth().clickable { showAdvanced = !showAdvanced },
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    if (isEn) "More Style Dials & Prompt" else "更多画风细节与 Prompt 编辑",
                    color = InkMuted,
                    fontSize = 11.5.sp,
                )
                // Arrow mirrors showAdvanced: up while the panel is open, down while it is closed.
                // Tapping anywhere on the row flips it.
                Text(if (showAdvanced) "▲" else "▼", color = TerracottaAccent, fontSize = 11.sp)
            }

            if (showAdvanced) {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                        Text(
                            if (isEn) "Chibi Cuteness / Faithfulness" else "Q版萌化 / 原图忠实度",
                            fontSize = 12.sp,
                            fontWeight = FontWeight.SemiBold,
                        )
                        Text(
                            when {
                                // Thresholds are tested from the top, so each boundary belongs to
                                // the higher band. For example, 0.65 reads as strong, 0.5 and 0.35
                                // as balanced, and 0.34 as faithful.
                                customization.chibiLevel >= 0.65f -> if (isEn) "Strong Chibi" else "强 Q 版萌系"
                                customization.chibiLevel >= 0.35f -> if (isEn) "Balanced Cute" else "适度圆润俏皮"
                                else -> if (isEn) "100% Faithful" else "100% 忠实原图"
                            },
                            color = TerracottaAccent,
                            fontSize = 11.5.sp,
                        )
                    }
                    // A continuous 0..1 slider with no steps. onValueChange fires on every drag
                    // movement, so the caller receives many intermediate levels during one drag.
                    Slider(
                        value = customization.chibiLevel,
                        onValueChange = { onCustomizationChange(null, it, null, null, null, null, null, null, null, null, false) },
                        valueRange = 0f..1f,
                    )

                    Text(
                        if (isEn) "Eyes & Expression" else "眼部与神态精修",
                        fontSize = 12.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                    Row(
                        modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // Same pattern as the style chips: one chip for each eye preset, selected
                        // by equality, and each tap fills only the eye slot.
                        AiEyeStylePreset.entries.forEach { eyePreset ->
                            FilterChip(
                                selected = customization.eyePreset == eyePreset,
                                onClick = { onCustomizationChange(null, null, eyePreset, null, null, null, null, null, null, null, false) },
                                label = { Text(AppStrings.eyeLabel(eyePreset, isEn), fontSize = 11.5.sp) },
                            )
                        }
                    }

                    Text(
                        if (isEn) "Outline & Backdrop" else "轮廓描边 & 背景策略",
                        fontSize = 12.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                    Row(
                        modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                    ) {
                        // Contour and background each get their own scrolling row. A tap fills
                        // only the matching slot, so picking a contour never resets the background
                        // choice.
                        AiContourMode.entries.forEach { mode ->
                            FilterChip(
                                selected = customization.contourMode == mode,
                                onClick = { onCustomizationChange(null, null, null, mode, null, null, null, null, null, null, false) },
                                label = { Text(AppStrings.contourLabel(mode, isEn), fontSize = 11.5.sp) },
                            )
                        }
                    }
                    Row(
                        modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                    ) {
                        AiBgStrategy.entries.forEach { strategy ->
                            FilterChip(
                                selected = customization.bgStrategy == strategy,
                                onClick = { onCustomizationChange(null, null, null, null, strategy, null, null, null, null, null, false) },
                                label = { Text(AppStrings.bgLabel(strategy, isEn), fontSize = 11.5.sp) },
                            )
                        }
                    }

                    // Board presets reuse onTargetSizeChange with the preset width and the same
                    // targetMax test. A preset whose width equals 29, 52 or 72 would therefore
                    // highlight together with the matching chip in the size row above.
                    Row(
                        modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                    ) {
                        DOMESTIC_BOARD_PRESETS.forEach { preset ->
                            FilterChip(
                                selected = targetMax == preset.width,
                                onClick = { onTargetSizeChange(preset.width) },
                                label = {
                                    Text(
                                        if (isEn) "${preset.width}p" else "${preset.width}格",
                                        fontSize = 11.5.sp,
                                        fontFamily = FontFamily.Monospace,
                                    )
                                },
                            )
                        }
                    }

                    Row(
                        modifier = Modifier.fillMaxWidth().clickable { showPromptEditor = !showPromptEditor },
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The summary tag is built by AiPromptBuilder.summarizeTag from the
                        // current customisation, not from the editable prompt text. weight(1f)
                        // gives it the remaining width ahead of the toggle label.
                        Text(
                            (if (isEn) "Prompt" else "实时 Prompt") + "：" + AiPromptBuilder.summarizeTag(customization, isEn),
                            modifier = Modifier.weight(1f),
                            color = SageCompletion,
                            fontSize = 11.sp,
                        )
                        Text(
                            if (showPromptEditor) {
                                if (isEn) "Hide ▲" else "收起 ▲"
                            } else {
                                if (isEn) "Edit ▼" else "编辑 ▼"
                            },
                            color = TerracottaAccent,
                            fontSize = 11.sp,
                        )
                    }
                    if (showPromptEditor) {
                        // Shows state.generatedPrompt and forwards edits in the custom-prompt
                        // slot. Whether an edit becomes customPromptOverride, and what
                        // generatedPrompt then holds, is decided by the caller.
                        OutlinedTextField(
                            value = state.generatedPrompt,
                            onValueChange = { onCustomizationChange(null, null, null, null, null, null, null, null, null, it, false) },
                            modifier = Modifier.fillMaxWidth(),
                            label = { Text(if (isEn) "Editable Prompt" else "完整可编辑 Prompt") },
                            singleLine = false,
                            maxLines = 8,
                            minLines = 4,
                        )
                        // The reset button only appears while an override is stored. It sends
                        // every slot as null with the restore flag true, which is the only call in
                        // this file that passes true.
                        if (customization.customPromptOverride != null) {
                            TextButton(onClick = { onCustomizationChange(null, null, null, null, null, null, null, null, null, null, true) }) {
                                Text(if (isEn) "Reset to synced dials" else "恢复自动同步参数", fontSize = 11.5.sp)
                            }
                        }
                    }
                }
            }

            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Copying depends neither on a key nor on a source image, so it stays usable
                // before any API setup.
                OutlinedButton(onClick = onCopyPrompt, modifier = Modifier.weight(1f)) {
                    Text(if (isEn) "Copy Prompt" else "复制 Prompt", fontSize = 12.sp)
                }
                // launch() with no argument is the Unit-input extension, so the gallery contract
                // takes no input. The result goes back through the callback registered on the
                // picker above.
                OutlinedButton(onClick = { picker.launch() }, modifier = Modifier.weight(1f)) {
                    Text(if (isEn) "Import AI Image" else "导入 AI 图", fontSize = 12.sp)
                }
            }
            // sourceImage is called on every recomposition to decide enablement. The button stays
            // disabled while a generation is running or while that function returns null.
            Button(
                onClick = onGenerate,
                modifier = Modifier.fillMaxWidth().height(46.dp),
                enabled = !state.isGeneratingAi && sourceImage() != null,
                colors = ButtonDefaults.buttonColors(containerColor = TerracottaAccent),
            ) {
                // While generating, the disabled button shows a small spinner and progress text in
                // place of its action label.
                if (state.isGeneratingAi) {
                    CircularProgressIndicator(modifier = Modifier.size(18.dp), color = CraftSurface, strokeWidth = 2.dp)
                    Spacer(Modifier.width(8.dp))
                    Text(if (isEn) "Generating Pixel Art…" else "AI 像素风重绘中…")
                } else {
                    // The label switches to the re-roll wording once aiImageBmp exists, the same
                    // condition that shows the step 3 card below.
                    Text(
                        if (state.aiImageBmp != null) {
                            if (isEn) "Re-roll AI Pixel Art" else "重新抽卡生成 AI 像素图"
                        } else {
                            if (isEn) "Generate AI Pixel Art" else "一键直连 AI 生成像素图"
                        },
                        fontWeight = FontWeight.Bold,
                    )
                }
            }

            // Error and status are independent. If both are set, both render, with the error box
            // first.
            state.aiErrorText?.let { error ->
                Surface(shape = RoundedCornerShape(8.dp), color = TerracottaSoft) {
                    Text(error, modifier = Modifier.padding(10.dp), color = TerracottaAccent, fontSize = 11.5.sp)
                }
            }
            state.aiStatusText?.let { status ->
                Text(status, color = SageCompletion, fontSize = 11.5.sp, fontWeight = FontWeight.SemiBold)
            }
        }
    }

    // 第 3 步：仅在已有 AI 图时显示本地入格精调卡片
    val aiImageBmp = state.aiImageBmp
    // Read outside the card condition so that the preview label, the physical-size line and the
    // load button all share one snapshot of the pattern.
    val stage2Pattern = state.stage2Pattern
    // The card depends only on the AI bitmap. The pattern may still be null, in which case the
    // label shows "…", the size line is omitted and the load button is disabled.
    if (aiImageBmp != null) {
        // Snapshot of the stage-2 options. Each control below copies this snapshot and changes one
        // field, so two changes fired before the next recomposition would both start from the same
        // snapshot.
        val stage2Options = state.stage2Options
        Card(
            colors = CardDefaults.cardColors(containerColor = CraftSurface),
            border = BorderStroke(1.2.dp, SageCompletion.copy(alpha = 0.6f)),
        ) {
            Column(modifier = Modifier.fillMaxWidth().padding(12.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Text(
                    if (isEn) "Step 3 · Local Grid Lock & Free Tuning" else "第 3 步 · 本地无损入格与高自由度精调",
                    color = SageCompletion,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                )
                Text(
                    if (isEn) {
                        "Instant offline tuning (zero API cost): grid size, palette cap, denoise, bg removal & outline"
                    } else {
                        "实时本地调参零 API 消耗：格数 / 色数 / 杂点 / 去底 / 描边即时刷新"
                    },
                    color = InkMuted,
                    fontSize = 11.sp,
                )

                // Two equal-weight columns with fixed 128dp boxes. ContentScale.Fit keeps each
                // image's aspect ratio inside its box, so both previews scale to the same frame
                // height.
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(128.dp)
                                .clip(RoundedCornerShape(8.dp))
                                .background(ParchmentBg),
                        ) {
                            Image(
                                bitmap = aiImageBmp.asImageBitmap(),
                                contentDescription = "AI Pixel Preview",
                                modifier = Modifier.fillMaxSize(),
                                contentScale = ContentScale.Fit,
                            )
                        }
                        Text(
                            if (isEn) "AI Pixel Image" else "AI 生成像素图",
                            modifier = Modifier.padding(top = 4.dp),
                            color = InkMuted,
                            fontSize = 11.sp,
                        )
                    }
                    Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(128.dp)
                                .clip(RoundedCornerShape(8.dp))
                                .background(ParchmentBg),
                            contentAlignment = Alignment.Center,
                        ) {
                            val stage2PreviewBmp = state.stage2PreviewBmp
                            // The spinner takes precedence over an existing preview, so an older
                            // preview is hidden while refining. If neither applies, the box stays
                            // empty.
                            if (state.isRefiningStage2) {
                                CircularProgressIndicator(modifier = Modifier.size(22.dp), strokeWidth = 2.dp)
                            } else if (stage2PreviewBmp != null) {
                                Image(
                                    bitmap = stage2PreviewBmp.asImageBitmap(),
                                    contentDescription = "Aligned Bead Pattern",
                                    modifier = Modifier.fillMaxSize(),
                                    contentScale = ContentScale.Fit,
                                )
                            }
                        }
                        // The colour count is the number of distinct cell values across the whole
                        // grid, so duplicates in different rows count once. For example, cells
                        // [1,1,2,3] give "2×2 · 3". An empty grid gives 0.
                        val patternLabel = if (stage2Pattern != null) {
                            "${stage2Pattern.width}×${stage2Pattern.height} · " +
                                stage2Pattern.cells.toSet().size + (if (isEn) "c" else "色")
                        } else {
                            "…"
                        }
                        // The brand label comes first. For example, a 40×52 pattern with 18
                        // distinct cells reads as the brand name followed by "40×52 · 18色".
                        Text(
                            "${brand.localizedLabel(isEn)} $patternLabel",
                            modifier = Modifier.padding(top = 4.dp),
                            color = SageCompletion,
                            fontSize = 11.sp,
                            fontWeight = FontWeight.SemiBold,
                        )
                    }
                }

                if (stage2Pattern != null) {
                    // Physical dimensions come from the pattern's cell counts and the bead
                    // diameter passed in. They are only computed while a pattern exists.
                    val spec = calcPhysicalSpec(stage2Pattern.width, stage2Pattern.height, diameter)
                    val confidenceLabel = state.stage2Result?.confidenceLabel
                    // When stage2Result is null or carries no confidence label, the prefix is
                    // empty and the line starts with " · " followed by the size headline.
                    Text(
                        "${confidenceLabel ?: ""} · ${AppStrings.formatPhysicalHeadline(spec, isEn)}",
                        color = InkCharcoal,
                        fontSize = 11.sp,
                    )
                }
                HorizontalDivider(color = HairlineBorder)

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        if (isEn) "Auto-Lock Native AI Pitch" else "自动锁定 AI 原生像素节距",
                        fontSize = 12.5.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                    // Every stage-2 callback copies the options with brand set to this
                    // composable's brand parameter. The emitted options therefore always carry the
                    // current brand, even if the stored options held another one.
                    Switch(
                        checked = stage2Options.useNativeDetectedGrid,
                        onCheckedChange = { onStage2OptionsChange(stage2Options.copy(useNativeDetectedGrid = it, brand = brand)) },
                    )
                }
                // Custom size sliders appear only while native pitch detection is off. customW and
                // customH stay in the options while hidden and are shown again unchanged when the
                // switch turns off.
                if (!stage2Options.useNativeDetectedGrid) {
                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                        Text(if (isEn) "Custom Grid Width × Height" else "自定义宽×高格数", fontSize = 12.sp)
                        Text(
                            "${stage2Options.customW}×${stage2Options.customH}",
                            color = TerracottaAccent,
                            fontWeight = FontWeight.Bold,
                            fontFamily = FontFamily.Monospace,
                        )
                    }
                    // The slider yields floats, and roundToInt rounds to the nearest integer with
                    // ties going up. For example, 52.4 becomes 52 and 52.5 becomes 53, and the
                    // range keeps values from this slider within 12 to 128.
                    Slider(
                        value = stage2Options.customW.toFloat(),
                        onValueChange = { onStage2OptionsChange(stage2Options.copy(customW = it.roundToInt(), brand = brand)) },
                        valueRange = 12f..128f,
                    )
                    // Height works the same way as width over the same 12 to 128 range. The two
                    // sliders are independent, so non-square grids such as 40×64 are possible.
                    Slider(
                        value = stage2Options.customH.toFloat(),
                        onValueChange = { onStage2OptionsChange(stage2Options.copy(customH = it.roundToInt(), brand = brand)) },
                        valueRange = 12f..128f,
                    )
                }

                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                    Text(
                        if (isEn) "Max Palette Colors" else "自由控色上限",
                        fontSize = 12.5.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                    Text(
                        stage2Options.maxColors.toString(),
                        color = TerracottaAccent,
                        fontWeight = FontWeight.Bold,
                        fontFamily = FontFamily.Monospace,
                    )
                }
                // Palette cap over 6 to 48, rounded the same way as the grid sliders. The number
                // beside the title shows the stored value, not the drag position.
                Slider(
                    value = stage2Options.maxColors.toFloat(),
                    onValueChange = { onStage2OptionsChange(stage2Options.copy(maxColors = it.roundToInt(), brand = brand)) },
                    valueRange = 6f..48f,
                )

                Text(
                    if (isEn) "AA / Stray Speckle Cleanup" else "抗锯齿杂点净化强度",
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Levels 0, 1 and 2 are paired with localised labels. A chip is selected by
                    // equality, so a stored level outside 0..2 highlights none of them.
                    val denoiseLevels = if (isEn) {
                        listOf(0 to "Raw", 1 to "Gentle", 2 to "Clean Flat")
                    } else {
                        listOf(0 to "保留原样", 1 to "轻度净噪", 2 to "强力平坦")
                    }
                    for ((level, label) in denoiseLevels) {
                        FilterChip(
                            selected = stage2Options.denoiseLevel == level,
                            onClick = { onStage2OptionsChange(stage2Options.copy(denoiseLevel = level, brand = brand)) },
                            label = { Text(label, fontSize = 11.5.sp) },
                        )
                    }
                }

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(if (isEn) "Strip Outer Solid Backdrop" else "白底 / 纯色背景自动镂空", fontSize = 12.5.sp)
                    // Toggles removeWhiteBg in a fresh copy of the options. Like every control in
                    // this card, it relies on the caller to rerun the refinement.
                    Switch(
                        checked = stage2Options.removeWhiteBg,
                        onCheckedChange = { onStage2OptionsChange(stage2Options.copy(removeWhiteBg = it, brand = brand)) },
                    )
                }
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(if (isEn) "Add 1-Bead Charcoal Outline" else "外圈补 1 格 H5 炭灰描边", fontSize = 12.5.sp)
                    // Toggles addOutline the same way. The colour and the one-bead width are
                    // stated only in the label text.
                    Switch(
                        checked = stage2Options.addOutline,
                        onCheckedChange = { onStage2OptionsChange(stage2Options.copy(addOutline = it, brand = brand)) },
                    )
                }

                // Enabled only when a pattern exists and no refinement is running, so loading
                // never uses a pattern that is being replaced.
                Button(
                    onClick = onLoadIntoStudio,
                    modifier = Modifier.fillMaxWidth().height(48.dp),
                    enabled = stage2Pattern != null && !state.isRefiningStage2,
                    colors = ButtonDefaults.buttonColors(containerColor = SageCompletion),
                ) {
                    Text(
                        if (isEn) "Load into Studio & 1:1 Print PDF" else "载入工作台继续精修 · 1:1 导图打印",
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
        }
    }
}
