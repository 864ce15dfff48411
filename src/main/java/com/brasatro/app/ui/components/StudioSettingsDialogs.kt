/*
 * Builds two Compose dialogs for choosing bead, paper, language and conversion defaults.
 * OnboardingSetupDialog keeps the region and brand picks in local remembered state and passes one
 * finished set of values to its caller through onSetup, without touching a view model.
 * StudioSettingsDialog holds only the current tab locally. It reads every setting from the
 * PindouUiState passed in and from the view model's aiState flow, and writes each change straight
 * back through PindouViewModel calls, so what it shows follows those sources. Its buttons that
 * lead to another screen call onDone first and then the next action.
 */
package com.brasatro.app.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Slider
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.brasatro.app.R
import com.brasatro.app.engine.ai.ConvertPipelineRoute
import com.brasatro.app.model.AppLanguage
import com.brasatro.app.model.BeadBrand
import com.brasatro.app.model.BeadDiameter
import com.brasatro.app.model.PaperFormat
import com.brasatro.app.ui.PindouUiState
import com.brasatro.app.ui.PindouViewModel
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
 * Asks a first-run user for a bead region and brand, then reports the resulting brand, diameter,
 * language and paper format through onSetup. Both of its onSetup calls pass
 * ConvertPipelineRoute.OFFLINE_FALLBACK as the route. Every label follows the language argument,
 * not the region the user is picking.
 */
@Composable
fun OnboardingSetupDialog(
    language: AppLanguage,
    onSetup: (BeadBrand, BeadDiameter, AppLanguage, PaperFormat, ConvertPipelineRoute) -> Unit
) {
    // Chooses Chinese or English for each label in the dialog; any language other than EN counts
    // as Chinese here.
    val en = language == AppLanguage.EN
    // 0 = domestic MARD, 1 = overseas 5mm brands, 2 = other domestic brands
    var region by remember {
        // Region 0 is selected at start, so pressing the main button without touching anything
        // reports MARD, BeadDiameter.MM_26, Chinese and A4.
        mutableIntStateOf(0)
    }
    // The overseas brand and the domestic brand are kept in separate states, so switching regions
    // back and forth keeps each pick. The main button reads overseasBrand only for region 1 and
    // domesticBrand only for region 2.
    var overseasBrand by remember {
        mutableStateOf(BeadBrand.PERLER)
    }
    var domesticBrand by remember {
        mutableStateOf(BeadBrand.COCO)
    }
    // The dismiss callback does nothing, so tapping outside or pressing back leaves the dialog up.
    // The two buttons at the bottom both call onSetup and are the only way out the dialog offers.
    Dialog(onDismissRequest = {}) {
        Surface(
            Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(18.dp),
            color = CraftSurface
        ) {
            // The column scrolls so the cards, chips and buttons stay reachable on short screens.
            Column(
                Modifier
                    .padding(18.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(14.dp)
            ) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Image(
                        painter = painterResource(R.drawable.ic_brand_logo),
                        contentDescription = null,
                        modifier = Modifier
                            .size(34.dp)
                            .clip(RoundedCornerShape(8.dp))
                            .border(1.dp, HairlineBorder, RoundedCornerShape(8.dp)),
                        contentScale = ContentScale.Crop
                    )
                    Column {
                        Text(
                            if (en) "10s Quick Setup" else "10 秒定好常用规格",
                            color = InkCharcoal,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold
                        )
                        Text(
                            if (en) "Saved locally · Change anytime in Settings" else "以后打开直接按此习惯显示，随时可在「设置」修改",
                            color = InkMuted,
                            fontSize = 11.5.sp
                        )
                    }
                }
                Text(if (en) "Which beads do you usually use?" else "选择常用地区与拼豆品牌：", fontSize = 13.sp, fontWeight = FontWeight.Bold)
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Each Triple is (region index, title, subtitle). A card writes its index into
                    // region when tapped, and that index must match the numbers the when block
                    // under the main button checks.
                    listOf(
                        Triple(
                            0,
                            if (en) "Domestic 2.6mm (MARD · Best)" else "国内常规 2.6mm（MARD · 推荐）",
                            if (en) "Chinese · MARD · A4 · cm" else "简体中文 · MARD 基准 · A4 打印"
                        ),
                        Triple(
                            1,
                            if (en) "Overseas 5mm (Perler / Hama)" else "海外主流 5mm（Perler / Hama）",
                            if (en) "English · Perler/Hama/Artkal · inches" else "English · Perler / Hama / Artkal · 英寸"
                        ),
                        Triple(
                            2,
                            if (en) "Other CN Brands" else "其他国内品牌",
                            "COCO / 漫漫 / 盼盼 / 咪小窝"
                        )
                    ).forEach { (index, title, subtitle) ->
                        val selected = region == index
                        // The card whose index equals region gets the terracotta fill and border.
                        // The others stay on parchment with a hairline border.
                        Card(
                            onClick = { region = index },
                            colors = CardDefaults.cardColors(containerColor = if (selected) TerracottaSoft else ParchmentBg),
                            border = BorderStroke(1.2.dp, if (selected) TerracottaAccent else HairlineBorder)
                        ) {
                            Column(
                                Modifier
                                    .fillMaxWidth()
                                    .padding(11.dp)
                            ) {
                                Text(
                                    title,
                                    color = if (selected) TerracottaAccent else InkCharcoal,
                                    fontSize = 13.sp,
                                    fontWeight = FontWeight.Bold
                                )
                                Text(subtitle, color = InkMuted, fontSize = 11.sp)
                            }
                        }
                    }
                }
                // Brand chips appear only for regions 1 and 2. Region 0 always reports MARD, so it
                // shows no chips.
                if (region == 1) {
                    Row(Modifier.horizontalScroll(rememberScrollState()), Arrangement.spacedBy(6.dp)) {
                        // The overseas row offers these four brands in this order and scrolls
                        // sideways if they do not fit.
                        listOf(BeadBrand.PERLER, BeadBrand.HAMA, BeadBrand.ARTKAL_C, BeadBrand.ARTKAL_S).forEach { brand ->
                            FilterChip(
                                selected = overseasBrand == brand,
                                onClick = { overseasBrand = brand },
                                label = { Text(brand.localizedLabel(true), fontSize = 12.sp) }
                            )
                        }
                    }
                } else if (region == 2) {
                    Row(Modifier.horizontalScroll(rememberScrollState()), Arrangement.spacedBy(6.dp)) {
                        // The domestic row has the same layout as the overseas one, and its
                        // selection starts at COCO from domesticBrand.
                        listOf(BeadBrand.COCO, BeadBrand.MANMAN, BeadBrand.PANPAN, BeadBrand.MIXIAOWO).forEach { brand ->
                            FilterChip(
                                selected = domesticBrand == brand,
                                onClick = { domesticBrand = brand },
                                label = { Text(brand.localizedLabel(en), fontSize = 12.sp) }
                            )
                        }
                    }
                }
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Ignores the choices entirely and reports MARD, MM_26, Chinese and A4, even
                    // when region 1 or 2 is selected or the dialog is showing English.
                    TextButton(onClick = {
                        onSetup(BeadBrand.MARD, BeadDiameter.MM_26, AppLanguage.ZH, PaperFormat.A4, ConvertPipelineRoute.OFFLINE_FALLBACK)
                    }) {
                        Text(if (en) "Use Defaults" else "直接用默认", color = InkMuted, fontSize = 12.sp)
                    }
                    Button(
                        onClick = {
                            val choice = when (region) {
                                // Overseas brands map to English. ARTKAL_C gets MM_26 and every
                                // other overseas brand gets MM_50, and only PERLER gets LETTER
                                // paper. For example, HAMA gives HAMA, MM_50, EN, A4, while PERLER
                                // gives PERLER, MM_50, EN, LETTER.
                                1 -> OnboardingChoice(
                                    overseasBrand,
                                    if (overseasBrand == BeadBrand.ARTKAL_C) BeadDiameter.MM_26 else BeadDiameter.MM_50,
                                    AppLanguage.EN,
                                    if (overseasBrand == BeadBrand.PERLER) PaperFormat.LETTER else PaperFormat.A4
                                )
                                // Region 2 keeps the domestic defaults and only swaps in the
                                // chosen brand. The else branch covers region 0 and any other
                                // value with MARD.
                                2 -> OnboardingChoice(domesticBrand, BeadDiameter.MM_26, AppLanguage.ZH, PaperFormat.A4)
                                else -> OnboardingChoice(BeadBrand.MARD, BeadDiameter.MM_26, AppLanguage.ZH, PaperFormat.A4)
                            }
                            onSetup(choice.brand, choice.diameter, choice.language, choice.paperFormat, ConvertPipelineRoute.OFFLINE_FALLBACK)
                        },
                        colors = ButtonDefaults.buttonColors(containerColor = TerracottaAccent),
                        contentPadding = PaddingValues(horizontal = 18.dp, vertical = 10.dp)
                    ) {
                        Text(if (en) "Enter Studio →" else "进入工作台 →", fontWeight = FontWeight.Bold)
                    }
                }
            }
        }
    }
}

/**
 * A stateless row with the label on the left and a switch on the right. The caller owns checked
 * and must feed the new value back into it from onCheckedChange, or the switch will not move.
 */
@Composable
private fun SettingSwitchRow(
    label: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit
) {
    Row(
        Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Text(label, color = InkCharcoal, fontSize = 12.5.sp)
        Switch(checked, onCheckedChange)
    }
}

/**
 * Edits the saved studio settings in three tabs: brand and print, tuning, and AI plus app info.
 * Every chip, slider and switch reads its value from state or aiState and sends each change to
 * model at once, with no local draft and no cancel step.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun StudioSettingsDialog(
    state: PindouUiState,
    model: PindouViewModel,
    onRerunOnboarding: () -> Unit,
    onDone: () -> Unit
) {
    val en = state.language == AppLanguage.EN
    // aiState is a separate flow from state. Collecting it here makes the route chips and the key
    // status recompose when that flow emits.
    val aiState by model.aiState.collectAsState()
    // The tab index starts at 0 each time the dialog enters composition. The values 0, 1 and 2
    // match the three Tab entries and the when branches below.
    var tab by remember { mutableIntStateOf(0) }
    // A back press or outside tap calls onDone, the same as the Done button.
    Dialog(onDismissRequest = onDone) {
        // The dialog's height is capped at 620dp, while its width fills what the dialog allows.
        Surface(
            Modifier
                .fillMaxWidth()
                .heightIn(max = 620.dp),
            shape = RoundedCornerShape(18.dp),
            color = CraftSurface
        ) {
            Column(Modifier.fillMaxWidth()) {
                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 18.dp, vertical = 14.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column {
                        Text(if (en) "Studio Settings" else "工作台设置", fontSize = 16.sp, fontWeight = FontWeight.Bold)
                        Text(if (en) "Saved automatically" else "修改后自动记住偏好", color = InkMuted, fontSize = 11.5.sp)
                    }
                    TextButton(onClick = onDone) {
                        Text(if (en) "Done" else "完成", color = TerracottaAccent, fontWeight = FontWeight.Bold)
                    }
                }
                // Only the three tabs below assign tab, so selectedTabIndex stays within 0 to 2.
                TabRow(selectedTabIndex = tab, containerColor = ParchmentBg) {
                    Tab(selected = tab == 0, onClick = { tab = 0 }, text = {
                        Text(if (en) "Brand & Print" else "品牌与打印", fontSize = 12.sp)
                    })
                    Tab(selected = tab == 1, onClick = { tab = 1 }, text = {
                        Text(if (en) "Tuning" else "出图效果", fontSize = 12.sp)
                    })
                    Tab(selected = tab == 2, onClick = { tab = 2 }, text = {
                        Text(if (en) "AI & App" else "AI与更新", fontSize = 12.sp)
                    })
                }
                // The body takes the height left under the cap through weight, so the header and
                // tab row stay in place and only the tab content scrolls.
                Column(
                    Modifier
                        .weight(1f)
                        .verticalScroll(rememberScrollState())
                        .padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    when (tab) {
                        0 -> {
                            Text(if (en) "Language" else "界面语言", fontSize = 12.5.sp, fontWeight = FontWeight.Bold)
                            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                // Both chips go through toggleLanguage, so each one calls it only
                                // when it is not already selected. Tapping the selected chip
                                // therefore makes no call, instead of flipping the language away
                                // from it.
                                FilterChip(
                                    selected = !en,
                                    onClick = { if (en) model.toggleLanguage() },
                                    label = { Text("中文") }
                                )
                                FilterChip(
                                    selected = en,
                                    onClick = { if (!en) model.toggleLanguage() },
                                    label = { Text("English") }
                                )
                            }
                            Text(if (en) "Primary Bead Brand" else "常用拼豆品牌", fontSize = 12.5.sp, fontWeight = FontWeight.Bold)
                            FlowRow(
                                horizontalArrangement = Arrangement.spacedBy(6.dp),
                                verticalArrangement = Arrangement.spacedBy(4.dp)
                            ) {
                                // Lists every BeadBrand, overseas ones included. A selected
                                // overseas brand uses sage colors, and any other selected brand
                                // uses terracotta.
                                BeadBrand.entries.forEach { brand ->
                                    FilterChip(
                                        selected = state.brand == brand,
                                        onClick = { model.selectBrand(brand) },
                                        label = { Text(brand.localizedLabel(en), fontSize = 12.sp) },
                                        colors = FilterChipDefaults.filterChipColors(
                                            selectedContainerColor = if (brand.isOverseas) SageSoft else TerracottaSoft,
                                            selectedLabelColor = if (brand.isOverseas) SageCompletion else TerracottaAccent
                                        )
                                    )
                                }
                            }
                            Text(if (en) "Bead Size & Print Paper" else "豆径规格 & 打印纸张", fontSize = 12.5.sp, fontWeight = FontWeight.Bold)
                            // Diameter and paper chips share one wrapping row. A diameter chip
                            // sets its value directly through selectDiameter.
                            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                                BeadDiameter.entries.forEach { d ->
                                    FilterChip(
                                        selected = state.diameter == d,
                                        onClick = { model.selectDiameter(d) },
                                        label = { Text(d.shortLabel, fontFamily = FontFamily.Monospace) }
                                    )
                                }
                                // Paper format changes through togglePaperFormat rather than a
                                // setter taking f. A chip calls it only when its format is not the
                                // current one, so tapping the selected chip makes no call.
                                PaperFormat.entries.forEach { f ->
                                    FilterChip(
                                        selected = state.paperFormat == f,
                                        onClick = { if (state.paperFormat != f) model.togglePaperFormat() },
                                        label = { Text(f.key) }
                                    )
                                }
                            }
                            HorizontalDivider(color = HairlineBorder)
                            // onRerunOnboarding is reached only from this button, and only after
                            // onDone has run. Closing by Done or by back press calls onDone alone.
                            OutlinedButton(
                                onClick = {
                                    onDone()
                                    onRerunOnboarding()
                                },
                                modifier = Modifier.fillMaxWidth()
                            ) {
                                Text(if (en) "Re-run Welcome Setup Wizard" else "重新运行新手选择向导", fontSize = 12.sp)
                            }
                        }
                        1 -> {
                            Text(if (en) "Default Creation Flow" else "默认出图方式", fontSize = 12.5.sp, fontWeight = FontWeight.Bold)
                            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                                // Each pair is a route and its label. The selected chip follows
                                // aiState.route, not state, and a tap passes the route to
                                // setPreferredRoute.
                                listOf(
                                    ConvertPipelineRoute.OFFLINE_FALLBACK to if (en) "Direct Photo" else "照片直转",
                                    ConvertPipelineRoute.AI_FIRST to if (en) "AI Redraw" else "AI 萌化重绘",
                                    ConvertPipelineRoute.PIXEL_ALIGN to if (en) "Align Pixel Art" else "像素图对齐"
                                ).forEach { (option, label) ->
                                    FilterChip(
                                        selected = aiState.route == option,
                                        onClick = { model.setPreferredRoute(option) },
                                        label = { Text(label, fontSize = 12.sp) }
                                    )
                                }
                            }
                            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                                Text(if (en) "Max Colors" else "最大用色数上限", fontSize = 12.5.sp, fontWeight = FontWeight.Bold)
                                Text(
                                    "${state.maxColors}",
                                    color = TerracottaAccent,
                                    fontWeight = FontWeight.Bold,
                                    fontFamily = FontFamily.Monospace
                                )
                            }
                            // The slider runs from 6 to 28 with no steps. Each drag frame rounds
                            // the float to the nearest integer before saving, so 12.4 stores 12
                            // and 12.6 stores 13. The number above it shows state.maxColors as
                            // saved.
                            Slider(
                                value = state.maxColors.toFloat(),
                                onValueChange = { model.updateConvertSettings(maxColors = it.roundToInt()) },
                                valueRange = 6f..28f
                            )
                            // Each switch passes only its own flag to updateConvertSettings as a
                            // named argument, and its checked value comes from the matching field
                            // of state.
                            SettingSwitchRow(if (en) "Protect Whites (Avoid Green Cast)" else "防白毛偏绿", state.suppressGreenCast, {
                                model.updateConvertSettings(suppressGreenCast = it)
                            })
                            SettingSwitchRow(if (en) "Bright Eyes Enhancement" else "圆眼高光优化", state.smoothEyes, {
                                model.updateConvertSettings(smoothEyes = it)
                            })
                            SettingSwitchRow(if (en) "Add 1-Bead Dark Outline" else "主体加 1 格深灰描边", state.addOutline, {
                                model.updateConvertSettings(addOutline = it)
                            })
                            SettingSwitchRow(if (en) "Soft OKLab Dithering" else "柔光阶梯抖动", state.ditherAtkinson, {
                                model.updateConvertSettings(ditherAtkinson = it)
                            })
                        }
                        2 -> {
                            Text(if (en) "AI Image API (Optional)" else "AI 生图接口配置（可选）", fontSize = 12.5.sp, fontWeight = FontWeight.Bold)
                            // With a key set, the text shows the configured model name. Without
                            // one, it says that prompts can still be copied out for outside
                            // generators.
                            Text(
                                if (aiState.config.hasKey) {
                                    (if (en) "Connected: " else "已配置模型：") + aiState.config.model
                                } else if (en) {
                                    "No API key set — you can still copy prompts for external generators."
                                } else {
                                    "不配 Key 也可以直接复制提示词到免费 AI 平台生图后导回。"
                                },
                                color = InkMuted,
                                fontSize = 11.5.sp
                            )
                            // Calls onDone first, then the call that opens the API settings
                            // dialog, the same order the other leaving buttons use.
                            Button(
                                onClick = {
                                    onDone()
                                    model.ai.openSettingsDialog()
                                },
                                modifier = Modifier.fillMaxWidth(),
                                colors = ButtonDefaults.buttonColors(containerColor = TerracottaAccent)
                            ) {
                                Text(if (en) "Configure AI Protocol & Key" else "配置 API 协议与 Key", fontWeight = FontWeight.Bold)
                            }
                            HorizontalDivider(color = HairlineBorder)
                            // The version name and build code both come from state, joined as v,
                            // the name, and the code in parentheses.
                            Text(
                                "${if (en) "App Version" else "当前版本"}: v${state.appVersionName} (Build ${state.appVersionCode})",
                                color = InkMuted,
                                fontSize = 12.sp,
                                fontFamily = FontFamily.Monospace
                            )
                            // Leaves through onDone and then asks model to open the about and
                            // update dialog. When state.hasAvailableUpdate is true, the label
                            // changes to the update notice and turns terracotta.
                            OutlinedButton(
                                onClick = {
                                    onDone()
                                    model.openAboutUpdateDialog()
                                },
                                modifier = Modifier.fillMaxWidth()
                            ) {
                                Text(
                                    if (state.hasAvailableUpdate) {
                                        if (en) "Update Available · Tap to View" else "发现新版本 · 查看更新"
                                    } else {
                                        if (en) "Check App Updates & About" else "检查更新与关于"
                                    },
                                    color = if (state.hasAvailableUpdate) TerracottaAccent else InkCharcoal
                                )
                            }
                        }
                        else -> {}
                    }
                }
            }
        }
    }
}
