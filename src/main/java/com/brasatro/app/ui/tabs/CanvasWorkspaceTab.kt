/*
 * Builds the bead canvas workspace screen from one PindouUiState snapshot and sends every user
 * action to a PindouViewModel method, so the screen holds no pattern data of its own. Its only
 * local state is whether the brand dropdown is open. The stack runs from top to bottom: a toolbar
 * with view modes, brand, code visibility and fit; a scrollable toggle row; an optional guided-row
 * strip; an optional highlight banner; the canvas, which takes the leftover height; and a bottom
 * panel. The bottom panel shows drawing tools and the brush chip in GRID mode and an ironing heat
 * slider otherwise. Most editing controls and canvas overlays are gated on ViewMode.GRID, so
 * switching modes hides them without clearing their flags.
 */
package com.brasatro.app.ui.tabs

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Slider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brasatro.app.model.AppLanguage
import com.brasatro.app.model.BeadBrand
import com.brasatro.app.model.DrawTool
import com.brasatro.app.model.ViewMode
import com.brasatro.app.model.localizedLabel
import com.brasatro.app.ui.BeadCanvasView
import com.brasatro.app.ui.PindouUiState
import com.brasatro.app.ui.PindouViewModel
import com.brasatro.app.ui.i18n.AppStrings
import com.brasatro.app.ui.theme.CraftSurface
import com.brasatro.app.ui.theme.HairlineBorder
import com.brasatro.app.ui.theme.InkCharcoal
import com.brasatro.app.ui.theme.InkMuted
import com.brasatro.app.ui.theme.ParchmentBg
import com.brasatro.app.ui.theme.SageCompletion
import com.brasatro.app.ui.theme.SageSoft
import com.brasatro.app.ui.theme.TerracottaAccent
import com.brasatro.app.ui.theme.TerracottaSoft
import kotlin.math.roundToInt

/**
 * The tab never changes centerRequest; it only forwards the value to the canvas as fitRequest. The
 * Fit pill only calls onFitView, so any re-centering depends on the caller changing centerRequest
 * in response. onBrushClick is likewise only invoked, from the brush chip at the bottom.
 */
@Composable
fun CanvasWorkspaceTab(
    state: PindouUiState,
    model: PindouViewModel,
    centerRequest: Int,
    onFitView: () -> Unit,
    onBrushClick: () -> Unit
) {
    // Plain remember, not rememberSaveable, so the open dropdown closes again after a
    // configuration change. The brand pill sets this to true; dismissing the menu or picking a
    // brand sets it back to false.
    var showBrandPicker by remember { mutableStateOf(false) }
    // Worked out once per recomposition and passed to every bilingual label. Any language other
    // than EN falls through to the Chinese text.
    val en = state.language == AppLanguage.EN

    // The canvas further down carries weight(1f), so it gets whatever height the toolbars and
    // bottom panel leave. The SpaceBetween row below pushes the mode pills to the left edge and
    // the brand, code and fit group to the right edge.
    Column(modifier = Modifier.fillMaxSize()) {
        // ===== Row 1: 视图模式 + 品牌 + 显隐号 + 居中 =====
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(CraftSurface)
                .padding(horizontal = 10.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Adds one pill for each ViewMode entry, in enum order, so a new mode gets a button
            // with no change here. The selected mode is drawn dark-filled with light text; the
            // others are drawn light with a hairline border.
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                ViewMode.entries.forEach { mode ->
                    val sel = state.viewMode == mode
                    CompactPillAction(
                        text = mode.localizedLabel(en),
                        onClick = {
                            model.selectViewMode(mode)
                        },
                        containerColor = if (sel) InkCharcoal else ParchmentBg,
                        contentColor = if (sel) CraftSurface else InkCharcoal,
                        border = BorderStroke(1.dp, if (sel) InkCharcoal else HairlineBorder),
                        fontWeight = FontWeight.SemiBold,
                        fontSize = 12f,
                        horizontalPadding = 10,
                        verticalPadding = 5,
                        cornerRadius = 8
                    )
                }
            }

            // This group keeps only 4.dp between its pills because they share the first row with
            // the mode pills.
            Row(
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // 品牌选择：按钮 + 下拉菜单（国内品牌在前，海外品牌在后）
                Box {
                    // The Box anchors the DropdownMenu to this pill, so the menu opens beneath it.
                    // The caret is appended to the current brand's localized label.
                    CompactPillAction(
                        text = "${state.brand.localizedLabel(en)} ▾",
                        onClick = { showBrandPicker = true },
                        contentColor = TerracottaAccent,
                        fontWeight = FontWeight.SemiBold,
                        fontSize = 12f,
                        horizontalPadding = 6,
                        verticalPadding = 5
                    )
                    // Domestic brands are listed before overseas ones. Each of the two groups sits
                    // under a disabled header item.
                    DropdownMenu(
                        expanded = showBrandPicker,
                        onDismissRequest = { showBrandPicker = false }
                    ) {
                        // This is a header, not a choice: enabled=false and an empty onClick mean
                        // it cannot be picked. brandSectionHeader gets false here and true for the
                        // overseas header.
                        DropdownMenuItem(
                            text = {
                                Text(
                                    AppStrings.brandSectionHeader(en, false),
                                    color = InkMuted,
                                    fontSize = 11.sp,
                                    fontWeight = FontWeight.Bold
                                )
                            },
                            onClick = {},
                            enabled = false
                        )
                        // The two filters are complementary on isOverseas, so every BeadBrand
                        // appears exactly once across the two sections. The menu closes before
                        // selectBrand runs, and the current brand is shown only in bold.
                        BeadBrand.entries.filter { !it.isOverseas }.forEach { b ->
                            DropdownMenuItem(
                                text = {
                                    Text(
                                        text = b.localizedLabel(en),
                                        fontWeight = if (b == state.brand) FontWeight.Bold else FontWeight.Normal
                                    )
                                },
                                onClick = {
                                    showBrandPicker = false
                                    model.selectBrand(b)
                                }
                            )
                        }
                        // Separates the domestic section from the overseas section.
                        HorizontalDivider(color = HairlineBorder)
                        // Header for the overseas section, drawn in the sage colour and not the
                        // muted one the domestic header uses.
                        DropdownMenuItem(
                            text = {
                                Text(
                                    AppStrings.brandSectionHeader(en, true),
                                    color = SageCompletion,
                                    fontSize = 11.sp,
                                    fontWeight = FontWeight.Bold
                                )
                            },
                            onClick = {},
                            enabled = false
                        )
                        // Overseas entries use detailLabel where domestic ones use localizedLabel.
                        // The current overseas brand is also tinted sage, while the current
                        // domestic brand is only bolded.
                        BeadBrand.entries.filter { it.isOverseas }.forEach { b ->
                            DropdownMenuItem(
                                text = {
                                    Text(
                                        text = b.detailLabel(en),
                                        color = if (b == state.brand) SageCompletion else InkCharcoal,
                                        fontWeight = if (b == state.brand) FontWeight.Bold else FontWeight.Normal
                                    )
                                },
                                onClick = {
                                    showBrandPicker = false
                                    model.selectBrand(b)
                                }
                            )
                        }
                    }
                }

                // Shown only in GRID mode. The label names the action the tap will perform: when
                // codes are shown it reads Hide, and when they are hidden it reads Codes.
                if (state.viewMode == ViewMode.GRID) {
                    CompactPillAction(
                        text = if (state.showCodes) (if (en) "Hide" else "隐号") else (if (en) "Codes" else "显号"),
                        onClick = { model.toggleShowCodes() },
                        fontWeight = FontWeight.Normal,
                        fontSize = 12f,
                        horizontalPadding = 6,
                        verticalPadding = 5
                    )
                }

                // 一键回到居中初始视角
                CompactPillAction(
                    text = if (en) "Fit" else "居中",
                    onClick = onFitView,
                    fontWeight = FontWeight.Normal,
                    fontSize = 12f,
                    horizontalPadding = 6,
                    verticalPadding = 5
                )
            }
        }

        // The second row below scrolls horizontally, so it can hold up to five pills on narrow
        // screens. Only the mirror pill is shown outside GRID mode.
        HorizontalDivider(color = HairlineBorder)

        // ===== Row 2: 镜像 / 立体豆 / 过程跟拼 / 弱点体检 =====
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(CraftSurface)
                .horizontalScroll(rememberScrollState())
                .padding(horizontal = 10.dp, vertical = 5.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // 镜像开关
            CompactPillAction(
                text = if (state.mirrored) (if (en) "Mirror:ON" else "镜像:已开") else (if (en) "Mirror" else "镜像"),
                onClick = { model.toggleMirrored() },
                containerColor = if (state.mirrored) TerracottaSoft else ParchmentBg,
                contentColor = if (state.mirrored) TerracottaAccent else InkCharcoal,
                border = BorderStroke(1.dp, if (state.mirrored) TerracottaAccent else HairlineBorder)
            )

            // Everything inside this block exists only in GRID mode: bead shape, guided following,
            // the integrity check and reinforcement.
            if (state.viewMode == ViewMode.GRID) {
                // Unlike the code toggle, this label names the current state: 3D Bead while
                // cylindricalBeads is on and Blocks while it is off. The same flag reaches the
                // canvas as roundBeads.
                CompactPillAction(
                    text = if (state.cylindricalBeads) (if (en) "3D Bead" else "立体豆") else (if (en) "Blocks" else "色块图"),
                    onClick = { model.toggleCylindricalBeads() },
                    containerColor = if (state.cylindricalBeads) SageSoft else ParchmentBg,
                    contentColor = if (state.cylindricalBeads) SageCompletion else InkCharcoal,
                    border = BorderStroke(
                        1.dp,
                        if (state.cylindricalBeads) SageCompletion.copy(alpha = 0.65f) else HairlineBorder
                    ),
                    fontWeight = FontWeight.SemiBold
                )

                // guidedRow is zero-based, and the label adds one. For example, guidedRow 0 shows
                // "Guide R1".
                CompactPillAction(
                    text = if (state.showGuidedMode) (if (en) "Guide R${state.guidedRow + 1}" else "跟拼 R${state.guidedRow + 1}") else (if (en) "Guide" else "跟拼"),
                    onClick = { model.toggleGuidedMode() },
                    containerColor = if (state.showGuidedMode) TerracottaSoft else ParchmentBg,
                    contentColor = if (state.showGuidedMode) TerracottaAccent else InkCharcoal,
                    border = BorderStroke(1.dp, if (state.showGuidedMode) TerracottaAccent else HairlineBorder)
                )

                // Read from integrityReport on every recomposition, so the pill text and the
                // Reinforce button follow the report without any local copy.
                val riskN = state.integrityReport.riskCount
                // The container is terracotta-soft while highlighting is on, sage-soft when riskN
                // is 0, and parchment otherwise. The border is sage only when highlighting is off
                // and riskN <= 0. For example, with riskN=3 and highlighting off the pill is
                // parchment with terracotta text and border. With riskN=0 and highlighting on it
                // is terracotta-soft with sage text and a terracotta border. The tap toggles
                // highlightRisks even when nothing is at risk.
                CompactPillAction(
                    text = if (riskN > 0) (if (en) "Weak:$riskN" else "体检:易断${riskN}处") else (if (en) "Solid✓" else "体检:稳固✓"),
                    onClick = { model.toggleHighlightRisks() },
                    containerColor = if (state.highlightRisks) TerracottaSoft else if (riskN == 0) SageSoft else ParchmentBg,
                    contentColor = if (riskN > 0) TerracottaAccent else SageCompletion,
                    border = BorderStroke(
                        1.dp,
                        if (!state.highlightRisks && riskN <= 0) SageCompletion.copy(alpha = 0.55f)
                        else TerracottaAccent.copy(alpha = 0.65f)
                    ),
                    fontWeight = FontWeight.SemiBold
                )
                // Appears only while the report counts at least one risk. Once reinforceWeakBeads
                // brings riskCount to 0, the button disappears on the next state.
                if (riskN > 0) {
                    CompactPillAction(
                        text = if (en) "Reinforce" else "加固(H2)",
                        onClick = { model.reinforceWeakBeads() },
                        containerColor = TerracottaAccent,
                        contentColor = CraftSurface,
                        fontWeight = FontWeight.SemiBold
                    )
                }
            }
        }
        // Separates the toggle rows from the guided strip or banner that may follow.
        HorizontalDivider(color = HairlineBorder)

        // ===== 跟拼提示 =====
        if (state.showGuidedMode && state.viewMode == ViewMode.GRID) {
            // Uses the same condition that decides focusedRow for the canvas, so the strip and the
            // focused-row overlay appear and disappear together.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(ParchmentBg)
                    .padding(horizontal = 10.dp, vertical = 6.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The strip passes only -1 or +1; any limit on the row index is up to
                // stepGuidedRow.
                CompactPillAction(
                    text = if (en) "Prev" else "上行",
                    onClick = { model.stepGuidedRow(-1) },
                    containerColor = CraftSurface,
                    border = BorderStroke(1.dp, HairlineBorder),
                    fontWeight = FontWeight.SemiBold,
                    horizontalPadding = 7,
                    cornerRadius = 6
                )
                // Shows a 1-based row over pattern.height. For example, guidedRow 4 on a 29-row
                // pattern reads "R5/29".
                Text(
                    "R${state.guidedRow + 1}/${state.pattern.height}",
                    color = TerracottaAccent,
                    fontSize = 11.5.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = FontFamily.Monospace,
                    maxLines = 1
                )
                // Next is filled terracotta and Prev is plain, so the forward step stands out as
                // the main action.
                CompactPillAction(
                    text = if (en) "Next" else "下行",
                    onClick = { model.stepGuidedRow(1) },
                    containerColor = TerracottaAccent,
                    contentColor = CraftSurface,
                    fontWeight = FontWeight.SemiBold,
                    horizontalPadding = 7,
                    cornerRadius = 6
                )
                // Takes the remaining width and scrolls horizontally instead of ellipsizing, so a
                // long run-length prompt for the row can still be read by swiping.
                Text(
                    state.guidedRlePrompt,
                    modifier = Modifier
                        .weight(1f)
                        .horizontalScroll(rememberScrollState()),
                    color = InkCharcoal,
                    fontSize = 11.5.sp,
                    fontWeight = FontWeight.Medium,
                    fontFamily = FontFamily.Monospace,
                    maxLines = 1
                )
            }
            HorizontalDivider(color = HairlineBorder)
        }

        // 单色高亮条
        state.highlightCode?.let { code ->
            if (state.viewMode == ViewMode.GRID) {
                // The banner needs both a non-null highlightCode and GRID mode. In other modes the
                // code stays set and is still passed to the canvas as selectedCode; only the
                // banner is hidden.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(TerracottaSoft)
                        .padding(horizontal = 12.dp, vertical = 5.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Both languages pass the stored code through translateCode with the current
                    // brand, so the shown code follows the brand picker. The English text uses
                    // localizedLabel(true), while the Chinese text uses brand.label directly.
                    val focusText = if (en)
                        "Focus: ${state.brand.localizedLabel(true)} ${model.paletteRepo.translateCode(code, state.brand)}"
                    else
                        "正在单独高亮：${state.brand.label} ${model.paletteRepo.translateCode(code, state.brand)}"
                    // weight(1f) plus ellipsis keeps the Clear pill on screen however long the
                    // brand and code text is.
                    Text(
                        focusText,
                        modifier = Modifier.weight(1f),
                        color = TerracottaAccent,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.SemiBold,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                    // Clearing calls the model only; the banner goes away once the new state
                    // carries a null highlightCode.
                    CompactPillAction(
                        text = if (en) "Clear" else "取消高亮",
                        onClick = { model.clearHighlight() },
                        contentColor = TerracottaAccent,
                        fontWeight = FontWeight.SemiBold,
                        fontSize = 12f,
                        horizontalPadding = 6,
                        verticalPadding = 3,
                        cornerRadius = 6
                    )
                }
            }
        }

        // Every setting comes from state. focusedRow is null unless guided mode and GRID both
        // hold, and markedCells is empty unless risk highlighting and GRID both hold. Taps go to
        // model.onCellTap, and drag strokes go to model.onStrokeCell along with their placed flag.
        BeadCanvasView(
            pattern = state.pattern,
            paletteRepo = model.paletteRepo,
            brand = state.brand,
            viewMode = state.viewMode,
            selectedCode = state.highlightCode,
            showLabels = state.showCodes,
            showGrid = state.showGrid,
            fitRequest = centerRequest,
            roundBeads = state.cylindricalBeads,
            boardSize = state.diameter.boardSize,
            ironingHeat = state.ironingHeat,
            mirrored = state.mirrored,
            focusedRow = if (state.showGuidedMode && state.viewMode == ViewMode.GRID) state.guidedRow else null,
            markedCells = if (state.highlightRisks && state.viewMode == ViewMode.GRID) state.integrityReport.allRiskCells else emptySet(),
            continuousDraw = state.continuousDraw,
            onCellTap = { x, y -> model.onCellTap(x, y) },
            onStrokeCell = { x, y, placed -> model.onStrokeCell(x, y, placed) },
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
        )

        // In GRID mode the bottom panel holds the hint and the drawing controls; in every other
        // view mode it holds the ironing heat slider instead.
        if (state.viewMode == ViewMode.GRID) {
            HorizontalDivider(color = HairlineBorder)
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(CraftSurface)
                    .padding(horizontal = 10.dp, vertical = 6.dp),
                verticalArrangement = Arrangement.spacedBy(5.dp)
            ) {
                // 默认中文操作提示在英文界面下换成英文
                val hint = if (state.lastTappedCoord == "轻点网格涂色 · 双指缩放拖拽") {
                    // Only the exact default Chinese hint is swapped for English text. Any other
                    // message in lastTappedCoord is shown unchanged in both languages, and in
                    // Chinese mode the default is returned as it is.
                    if (en) "Tap grid to paint · Pinch to zoom & pan" else state.lastTappedCoord
                } else {
                    state.lastTappedCoord
                }
                // Limited to one line with an ellipsis, so a long coordinate message never pushes
                // the tool row down.
                Text(
                    hint,
                    color = InkMuted,
                    fontSize = 11.sp,
                    fontFamily = FontFamily.Monospace,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                // The tool pills take the weighted, scrollable part of the row, and the brush chip
                // keeps its own width at the right edge.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Row(
                        modifier = Modifier
                            .weight(1f)
                            .horizontalScroll(rememberScrollState()),
                        horizontalArrangement = Arrangement.spacedBy(5.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Adds one pill for each DrawTool entry, with the selected tool filled
                        // terracotta.
                        DrawTool.entries.forEach { tool ->
                            val sel = state.drawTool == tool
                            CompactPillAction(
                                text = tool.localizedLabel(en),
                                onClick = { model.selectDrawTool(tool) },
                                containerColor = if (sel) TerracottaAccent else ParchmentBg,
                                contentColor = if (sel) CraftSurface else InkCharcoal,
                                fontWeight = FontWeight.SemiBold,
                                verticalPadding = 5
                            )
                        }
                        // The label names the current state, on or off. The same flag reaches the
                        // canvas as continuousDraw.
                        CompactPillAction(
                            text = if (state.continuousDraw) (if (en) "Drag:ON" else "连涂:开") else (if (en) "Drag" else "连涂"),
                            onClick = { model.toggleContinuousDraw() },
                            containerColor = if (state.continuousDraw) SageSoft else ParchmentBg,
                            contentColor = if (state.continuousDraw) SageCompletion else InkCharcoal,
                            border = BorderStroke(1.dp, if (state.continuousDraw) SageCompletion else HairlineBorder),
                            fontWeight = FontWeight.SemiBold,
                            verticalPadding = 5
                        )
                        // Stays tappable when there is nothing to undo, but the click is guarded
                        // so the model is not called, and the text is dimmed.
                        CompactPillAction(
                            text = if (en) "Undo" else "撤销",
                            onClick = { if (state.canUndo) model.undo() },
                            contentColor = if (state.canUndo) InkCharcoal else InkMuted.copy(alpha = 0.45f),
                            horizontalPadding = 6,
                            verticalPadding = 5
                        )
                        // Follows the same rule as Undo, using canRedo.
                        CompactPillAction(
                            text = if (en) "Redo" else "重做",
                            onClick = { if (state.canRedo) model.redo() },
                            contentColor = if (state.canRedo) InkCharcoal else InkMuted.copy(alpha = 0.45f),
                            horizontalPadding = 6,
                            verticalPadding = 5
                        )
                    }
                    // Keeps a 6.dp gap between the scrollable tools and the brush chip.
                    Spacer(Modifier.width(6.dp))
                    // 当前画笔色号
                    val swatch = model.paletteRepo.findByMardCode(state.brushCode)
                    // The whole chip is one Surface click target that calls onBrushClick.
                    // widthIn(min = 56.dp) keeps short codes from shrinking it.
                    Surface(
                        onClick = onBrushClick,
                        modifier = Modifier.widthIn(min = 56.dp),
                        shape = RoundedCornerShape(8.dp),
                        color = ParchmentBg,
                        border = BorderStroke(1.dp, HairlineBorder)
                    ) {
                        Row(
                            modifier = Modifier.padding(horizontal = 8.dp, vertical = 5.dp),
                            horizontalArrangement = Arrangement.spacedBy(5.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // When findByMardCode returns null the colour falls back to -1, which
                            // as an ARGB Int has every bit set and so gives opaque white.
                            Box(
                                Modifier
                                    .size(13.dp)
                                    .clip(CircleShape)
                                    .background(Color(swatch?.argb ?: -1))
                                    .border(1.dp, HairlineBorder, CircleShape)
                            )
                            // Shows the brush code translated for the selected brand, in the same
                            // way as the highlight banner.
                            Text(
                                model.paletteRepo.translateCode(state.brushCode, state.brand),
                                fontSize = 12.sp,
                                fontWeight = FontWeight.Bold,
                                fontFamily = FontFamily.Monospace,
                                maxLines = 1
                            )
                        }
                    }
                }
            }
        } else {
            // The non-GRID panel offers only the heat preview; the tools and brush chip are not
            // reachable here.
            HorizontalDivider(color = HairlineBorder)
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(CraftSurface)
                    .padding(horizontal = 12.dp, vertical = 6.dp)
            ) {
                // The title is weighted and ellipsized so the percentage on the right always stays
                // visible.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        if (en) "Ironing Heat Preview (Raw ↔ Melted)" else "熨烫火候实时预览（未熨 ↔ 满熨）",
                        modifier = Modifier.weight(1f),
                        color = InkCharcoal,
                        fontSize = 11.5.sp,
                        fontWeight = FontWeight.Medium,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                    // Heat is stored as 0..1 and shown as a rounded percentage. For example, 0.456
                    // becomes 45.6, which rounds to 46%.
                    Text(
                        "${(state.ironingHeat * 100).roundToInt()}%",
                        color = TerracottaAccent,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = FontFamily.Monospace,
                        maxLines = 1
                    )
                }
                // A controlled slider: it shows state.ironingHeat and sends each change to
                // setIroningHeat, so the thumb moves only when the model writes the new value
                // back.
                Slider(
                    value = state.ironingHeat,
                    onValueChange = { model.setIroningHeat(it) },
                    modifier = Modifier.height(32.dp),
                    valueRange = 0f..1f
                )
            }
        }
    }

}

// 紧凑的圆角胶囊按钮，单行文字
@Composable
private fun CompactPillAction(
    text: String,
    onClick: () -> Unit,
    containerColor: Color = Color.Transparent,
    contentColor: Color = InkCharcoal,
    border: BorderStroke? = null,
    fontWeight: FontWeight = FontWeight.Medium,
    fontSize: Float = 11.5f,
    horizontalPadding: Int = 8,
    verticalPadding: Int = 4,
    cornerRadius: Int = 7
) {
    // Callers pass plain numbers that are turned into dp and sp here. The defaults, a transparent
    // container and no border, make a text-like button, and the whole Surface is the click target.
    Surface(
        onClick = onClick,
        shape = RoundedCornerShape(cornerRadius.dp),
        color = containerColor,
        border = border
    ) {
        // One line with no overflow setting, so text that does not fit is clipped rather than
        // ellipsized.
        Text(
            text,
            modifier = Modifier.padding(horizontal = horizontalPadding.dp, vertical = verticalPadding.dp),
            color = contentColor,
            fontSize = fontSize.sp,
            fontWeight = fontWeight,
            maxLines = 1
        )
    }
}
