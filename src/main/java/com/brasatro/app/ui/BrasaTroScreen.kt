/*
 * Draws the app's main shell from the view model's UI state: a top bar with the brand row, the
 * spec chip and pattern title, and Samples, Export and Settings actions; a bottom bar with one
 * item per MainTab; and the body of the active tab. Clicks either call view-model methods or flip
 * local boolean flags, and the dialogs drawn after the Scaffold read those flags. The about,
 * update, substitute and AI dialogs are driven by view-model state instead of local flags. Toast
 * messages travel from the state into a snackbar, and the view model is told to clear each message
 * once its snackbar is done.
 */
package com.brasatro.app.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brasatro.app.R
import com.brasatro.app.model.AppLanguage
import com.brasatro.app.model.MainTab
import com.brasatro.app.model.localizedLabel
import com.brasatro.app.ui.components.AboutUpdateDialog
import com.brasatro.app.ui.components.ColorSubstituteDialog
import com.brasatro.app.ui.components.OnboardingSetupDialog
import com.brasatro.app.ui.components.PalettePickerSheet
import com.brasatro.app.ui.components.RenameCurrentWorkDialog
import com.brasatro.app.ui.components.SamplesLibraryDialog
import com.brasatro.app.ui.ai.AiSettingsDialog
import com.brasatro.app.ui.components.StudioSettingsDialog
import com.brasatro.app.ui.components.UpdateDownloadDialog
import com.brasatro.app.ui.i18n.AppStrings
import com.brasatro.app.ui.tabs.BomChecklistTab
import com.brasatro.app.ui.tabs.CanvasWorkspaceTab
import com.brasatro.app.ui.tabs.PhotoConvertTab
import com.brasatro.app.ui.theme.CraftSurface
import com.brasatro.app.ui.theme.HairlineBorder
import com.brasatro.app.ui.theme.InkCharcoal
import com.brasatro.app.ui.theme.InkMuted
import com.brasatro.app.ui.theme.ParchmentBg
import com.brasatro.app.ui.theme.TerracottaAccent
import com.brasatro.app.ui.theme.TerracottaSoft

// ──────────────────────────────────────────────────────────────────────────────
// 主壳
// ──────────────────────────────────────────────────────────────────────────────
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BrasaTroScreen(viewModel: PindouViewModel) {
    // collectAsState recomposes this screen on every emission of uiState, and every branch below
    // reads from this one snapshot. isEn is true only for AppLanguage.EN, so any other language
    // gets the Chinese literals used inline further down.
    val state by viewModel.uiState.collectAsState()
    val isEn = state.language == AppLanguage.EN
    // The host is remembered so a snackbar that is showing or queued is not lost when the screen
    // recomposes.
    val snackbarHostState = remember { SnackbarHostState() }
    // These flags use plain remember, not rememberSaveable, so recreating the activity resets them
    // to false and closes their dialogs. showOnboarding below is saveable and survives recreation.
    var showSamples by remember { mutableStateOf(false) }
    var showExportMenu by remember { mutableStateOf(false) }
    var showPaletteSheet by remember { mutableStateOf(false) }
    var showRename by remember { mutableStateOf(false) }
    var showSettings by remember { mutableStateOf(false) }
    // 尚未完成引导时显示首次启动向导
    var showOnboarding by rememberSaveable { mutableStateOf(!viewModel.isOnboarded()) }
    // 画布页的请求计数，由画布页回调自增
    var canvasRefreshKey by remember { mutableIntStateOf(0) }

    // The effect is keyed on the message text. showSnackbar suspends until the snackbar is
    // dismissed, so clearToast runs only after the user has seen it. A new message cancels the
    // running effect and shows the new text. Clearing to null changes the key, so posting the same
    // text again still shows it.
    LaunchedEffect(state.toastMessage) {
        state.toastMessage?.let {
            snackbarHostState.showSnackbar(it)
            viewModel.clearToast()
        }
    }

    // The Scaffold passes its bar insets as padding to the content lambda, and the body Column
    // applies them so tab bodies do not sit under the top or bottom bar.
    Scaffold(
        // 顶部导航
        topBar = {
            TopAppBar(
                title = {
                    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                        // Tapping the logo or title only asks the view model to open the about
                        // dialog. The dialog appears later in this function through
                        // state.showAboutUpdateDialog.
                        Row(
                            Modifier.clickable { viewModel.openAboutUpdateDialog() },
                            horizontalArrangement = Arrangement.spacedBy(6.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // The logo is cropped into a 24dp rounded square, and the hairline
                            // border is drawn on the same 6dp shape so it follows the clipped
                            // corners.
                            Image(
                                painterResource(R.drawable.ic_brand_logo),
                                "豆绘工坊 Logo",
                                Modifier.size(24.dp)
                                    .clip(RoundedCornerShape(6.dp))
                                    .border(1.dp, HairlineBorder, RoundedCornerShape(6.dp)),
                                contentScale = ContentScale.Crop,
                            )
                            Text(
                                AppStrings.appTitle(isEn),
                                color = InkCharcoal, fontSize = 16.5.sp,
                                fontWeight = FontWeight.Bold,
                                maxLines = 1, overflow = TextOverflow.Ellipsis,
                            )
                        }
                        // The subtitle row holds the spec chip on the left and the pattern name
                        // and size in the remaining width.
                        Row(
                            Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(5.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Surface(
                                onClick = { showSettings = true },
                                shape = RoundedCornerShape(99.dp),
                                color = TerracottaSoft,
                            ) {
                                // The chip shows the diameter's short label and the brand label
                                // joined by a middle dot. Tapping it opens the same settings
                                // dialog as the Settings action.
                                Text(
                                    state.diameter.shortLabel + "·" + state.brand.localizedLabel(isEn),
                                    Modifier.padding(horizontal = 6.dp, vertical = 1.dp),
                                    color = TerracottaAccent, fontSize = 10.sp,
                                    fontWeight = FontWeight.SemiBold,
                                    maxLines = 1,
                                )
                            }
                            // For a pattern named Fox at 29 by 29, this shows "✎ Fox · 29×29" in
                            // English and "✎ Fox · 29×29格" otherwise. weight(1f) takes the width
                            // left after the chip, so a long name is ellipsized while the chip
                            // stays whole. Tapping opens the rename dialog.
                            Text(
                                "✎ ${state.pattern.name} · ${state.pattern.width}×${state.pattern.height}" +
                                    (if (isEn) "" else "格"),
                                Modifier.weight(1f).clickable { showRename = true },
                                color = InkMuted, fontSize = 10.5.sp,
                                maxLines = 1, overflow = TextOverflow.Ellipsis,
                            )
                        }
                    }
                },
                actions = {
                    Row(
                        Modifier.padding(end = 6.dp),
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Samples only flips a local flag, and SamplesLibraryDialog below reads
                        // it.
                        Surface(
                            onClick = { showSamples = true },
                            shape = RoundedCornerShape(7.dp),
                            color = Color.Transparent,
                        ) {
                            Text(
                                AppStrings.samplesAction(isEn),
                                Modifier.padding(horizontal = 6.dp, vertical = 6.dp),
                                color = InkCharcoal, fontSize = 12.sp,
                                fontWeight = FontWeight.SemiBold,
                                maxLines = 1,
                            )
                        }
                        // The Box wraps the export button so the DropdownMenu is anchored to it.
                        Box {
                            Surface(
                                onClick = { showExportMenu = true },
                                shape = RoundedCornerShape(7.dp),
                                color = TerracottaSoft,
                            ) {
                                Text(
                                    AppStrings.exportAction(isEn),
                                    Modifier.padding(horizontal = 8.dp, vertical = 5.dp),
                                    color = TerracottaAccent, fontSize = 12.sp,
                                    fontWeight = FontWeight.Bold,
                                    maxLines = 1,
                                )
                            }
                            // The menu is open exactly while showExportMenu is true.
                            // onDismissRequest resets the flag when the user taps outside the menu
                            // or presses back.
                            DropdownMenu(expanded = showExportMenu, onDismissRequest = { showExportMenu = false }) {
                                // Rename closes the menu before opening the same rename dialog
                                // that the subtitle tap opens.
                                DropdownMenuItem(
                                    text = { Text(AppStrings.menuRename(isEn), color = InkCharcoal, fontWeight = FontWeight.SemiBold) },
                                    onClick = { showExportMenu = false; showRename = true },
                                )
                                // Saving to the portfolio closes the menu and leaves the rest to
                                // saveCurrentWorkToPortfolio.
                                DropdownMenuItem(
                                    text = { Text(AppStrings.menuSaveArchive(isEn), color = TerracottaAccent, fontWeight = FontWeight.SemiBold) },
                                    onClick = { showExportMenu = false; viewModel.saveCurrentWorkToPortfolio() },
                                )
                                // 切换纸张规格时菜单保持展开
                                DropdownMenuItem(
                                    text = { Text(AppStrings.menuPaperPrefix(isEn, state.paperFormat), color = InkMuted, fontSize = 12.5.sp) },
                                    onClick = { viewModel.togglePaperFormat() },
                                )
                                // The divider separates the work and paper items above from the
                                // export and share actions below.
                                HorizontalDivider(color = HairlineBorder)
                                // Each item from here down closes the menu and then calls one
                                // view-model method. The labels embed the current brand, diameter
                                // in millimetres and paper format, so they change with the
                                // settings.
                                DropdownMenuItem(
                                    text = { Text(AppStrings.menuExportPng(isEn, state.brand)) },
                                    onClick = { showExportMenu = false; viewModel.exportSheetPng() },
                                )
                                DropdownMenuItem(
                                    text = { Text(AppStrings.menuExportBaked(isEn, state.diameter.mm)) },
                                    onClick = { showExportMenu = false; viewModel.exportBakedJpg() },
                                )
                                DropdownMenuItem(
                                    text = { Text(AppStrings.menuExportCsv(isEn)) },
                                    onClick = { showExportMenu = false; viewModel.exportCsv() },
                                )
                                DropdownMenuItem(
                                    text = { Text(AppStrings.menuExportJson(isEn)) },
                                    onClick = { showExportMenu = false; viewModel.exportPindouJson() },
                                )
                                // The PDF label reads state.paperFormat. The paper toggle above
                                // keeps the menu open, so the user sees this label change before
                                // choosing it.
                                DropdownMenuItem(
                                    text = { Text(AppStrings.menuExportPdf(isEn, state.paperFormat), color = TerracottaAccent, fontWeight = FontWeight.SemiBold) },
                                    onClick = { showExportMenu = false; viewModel.export1To1Pdf() },
                                )
                                DropdownMenuItem(
                                    text = { Text(AppStrings.menuSharePng(isEn)) },
                                    onClick = { showExportMenu = false; viewModel.shareSheetPng() },
                                )
                            }
                        }
                        // This button sets the same showSettings flag as the spec chip, so both
                        // paths open one StudioSettingsDialog.
                        Surface(
                            onClick = { showSettings = true },
                            shape = RoundedCornerShape(7.dp),
                            color = ParchmentBg,
                        ) {
                            Row(
                                Modifier.padding(horizontal = 7.dp, vertical = 5.dp),
                                horizontalArrangement = Arrangement.spacedBy(3.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Text(
                                    if (isEn) "Settings" else "设置",
                                    color = InkCharcoal, fontSize = 12.sp,
                                    fontWeight = FontWeight.SemiBold,
                                    maxLines = 1,
                                )
                                // 有可用更新时显示提示圆点
                                if (state.hasAvailableUpdate) {
                                    // A 6dp accent dot is added after the label only while
                                    // hasAvailableUpdate is true. Without an update the Row holds
                                    // just the text.
                                    Box(Modifier.size(6.dp).clip(CircleShape).background(TerracottaAccent))
                                }
                            }
                        }
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = CraftSurface),
            )
        },
        // 底部四 Tab 导航
        bottomBar = {
            NavigationBar(containerColor = CraftSurface) {
                // Items follow the declaration order of MainTab.entries. Selecting an item only
                // calls selectTab, and the body switches when the new activeTab arrives in state.
                MainTab.entries.forEach { tab ->
                    NavigationBarItem(
                        selected = state.activeTab == tab,
                        onClick = { viewModel.selectTab(tab) },
                        icon = {
                            val tabMark = when (tab) {
                                // The when has no else branch, so it covers every MainTab entry.
                                // Adding an entry will not compile until it gets a mark here and a
                                // body further down.
                                MainTab.CANVAS -> if (isEn) "S" else "拼"
                                // The BOM and archive marks are live counts rather than letters.
                                // With 12 colours in the bill of materials and 3 saved works, the
                                // badges read "12" and "3".
                                MainTab.BOM -> state.bom.colorCount.toString()
                                MainTab.CONVERT -> if (isEn) "AI" else "图"
                                MainTab.ARCHIVE -> state.portfolioWorks.size.toString()
                            }
                            Box(
                                Modifier.size(26.dp)
                                    .clip(RoundedCornerShape(8.dp))
                                    .background(if (state.activeTab == tab) TerracottaSoft else ParchmentBg),
                                contentAlignment = Alignment.Center,
                            ) {
                                // The mark's colour and its box background both switch on the same
                                // selected test, so the two always change together.
                                Text(
                                    tabMark,
                                    color = if (state.activeTab == tab) TerracottaAccent else InkMuted,
                                    fontSize = 11.5.sp,
                                    fontWeight = FontWeight.Bold,
                                )
                            }
                        },
                        label = {
                            Text(tab.localizedLabel(isEn), fontSize = 11.sp, fontWeight = FontWeight.SemiBold, maxLines = 1)
                        },
                    )
                }
            }
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
        containerColor = ParchmentBg,
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            // Only the active tab's body is composed. Switching tabs removes the others from
            // composition, along with any remember state inside them.
            when (state.activeTab) {
                // canvasRefreshKey lives in this screen, not in the canvas tab, so its count
                // survives switching tabs. The callback increments it, and the next composition
                // passes the new value back in.
                MainTab.CANVAS -> CanvasWorkspaceTab(
                    state, viewModel, canvasRefreshKey,
                    { canvasRefreshKey++ },
                    { showPaletteSheet = true },
                )
                // The BOM tab gets, in order: open settings, jump to a colour, clear the
                // highlight, copy the BOM, open the palette sheet, and open the substitute dialog.
                MainTab.BOM -> BomChecklistTab(
                    state,
                    { showSettings = true },
                    {
                        // Clearing first means the toggle starts from no highlight, so the tapped
                        // colour becomes the only highlighted one rather than possibly being
                        // toggled off. The tab then switches to the canvas, where the highlight is
                        // shown.
                        viewModel.clearHighlight()
                        viewModel.toggleHighlightColor(it)
                        viewModel.selectTab(MainTab.CANVAS)
                    },
                    viewModel::clearHighlight,
                    viewModel::copyBomToClipboard,
                    { showPaletteSheet = true },
                    viewModel::openColorSubstituteDialog,
                )
                // The convert tab receives the same settings opener as the spec chip and the
                // Settings action.
                MainTab.CONVERT -> PhotoConvertTab(state, viewModel, { showSettings = true })
                MainTab.ARCHIVE -> ArchivePortfolioTab(state, viewModel)
            }
        }
    }

    // 样本库对话框
    if (showSamples) {
        // The overlays below sit outside the Scaffold and are composed in source order, so when
        // several are open at once, later ones are drawn above earlier ones.
        SamplesLibraryDialog(state, viewModel, { showSamples = false })
    }

    // This dialog is driven only by the view-model flag, and AboutUpdateDialog must close it
    // through the view model.
    if (state.showAboutUpdateDialog) {
        AboutUpdateDialog(state, viewModel)
    }
    // The manifest is copied to a local so the null check smart-casts it, and the dialog is given
    // a non-null value.
    val updateManifest = state.updateManifest
    if (state.showUpdateDialog && updateManifest != null) {
        UpdateDownloadDialog(state, updateManifest, viewModel)
    }
    // 色板选择底部弹层
    if (showPaletteSheet) {
        // The trailing lambda is the sheet's dismiss callback, and it resets the local flag.
        PalettePickerSheet(state, viewModel) { showPaletteSheet = false }
    }
    // This call has no guard and runs on every composition. Whether anything appears is decided
    // inside ExternalImportDialog from the state it receives.
    ExternalImportDialog(state, viewModel)
    if (showRename) {
        // The current name seeds the dialog. Saving calls renamePatterns through the view model,
        // and the last lambda closes the dialog.
        RenameCurrentWorkDialog(state.pattern.name, { viewModel.renameCurrentPattern(it) }) { showRename = false }
    }
    // The substitute dialog stays up while replaceTargetCode is non-null, and it receives the code
    // as its target.
    state.replaceTargetCode?.let { code ->
        ColorSubstituteDialog(code, state, viewModel)
    }
    // The third argument reopens the onboarding wizard without closing settings, so both dialogs
    // can be composed at the same time.
    if (showSettings) StudioSettingsDialog(state, viewModel, { showOnboarding = true }, { showSettings = false })
    // The endpoint settings open from the Convert tab and from Settings, on any tab.
    val aiState by viewModel.aiState.collectAsState()
    // AI settings use a separate aiState flow, so this dialog can open on any tab. Save, test and
    // dismiss all go through viewModel.ai.
    if (aiState.showSettingsDialog) {
        AiSettingsDialog(
            state = aiState,
            isEnglish = isEn,
            onSave = { viewModel.ai.saveEndpointConfig(it) },
            onTest = { viewModel.ai.testEndpointConfig(it) },
            onDismiss = { viewModel.ai.dismissSettingsDialog() },
        )
    }
    // The wizard's initial visibility comes from isOnboarded, read once on first composition, and
    // is saved so that rotating mid-wizard keeps it open. It closes only after applyOnboarding has
    // been given all five choices.
    if (showOnboarding) OnboardingSetupDialog(state.language) { brand, diameter, language, format, route ->
        viewModel.applyOnboarding(brand, diameter, language, format, route)
        showOnboarding = false
    }
}
