/*
 * Renders the portfolio tab as one scrolling list: a stats card, a card for saving the current
 * pattern or starting an external import, one card per saved work (or a placeholder when there are
 * none), and an about/update card. Every data change is handed to the view model. The tab itself
 * remembers only three nullable targets, and these decide which dialog or picker is active.
 * Tapping a photo slot either opens a lightbox for an existing photo or launches the gallery
 * picker. When the picker is launched, the work id and slot wait in pendingPickTarget until the
 * result returns. The lightbox and rename dialogs are drawn after the list, not inside it,
 * whenever their target is non-null.
 */
package com.brasatro.app.ui

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.launch
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brasatro.app.data.PortfolioWork
import com.brasatro.app.model.AppLanguage
import com.brasatro.app.model.PhotoSlot
import com.brasatro.app.ui.portfolio.CraftStatsDashboardCard
import com.brasatro.app.ui.portfolio.PhotoSlotLightboxDialog
import com.brasatro.app.ui.portfolio.PortfolioWorkCard
import com.brasatro.app.ui.portfolio.RenameWorkDialog
import com.brasatro.app.ui.theme.CraftSurface
import com.brasatro.app.ui.theme.HairlineBorder
import com.brasatro.app.ui.theme.InkCharcoal
import com.brasatro.app.ui.theme.InkMuted
import com.brasatro.app.ui.theme.SageCompletion
import com.brasatro.app.ui.theme.TerracottaAccent

/**
 * Every label chooses English or Chinese text through isEn, which is true only for AppLanguage.EN,
 * so any other language value shows the Chinese strings.
 */
@Composable
fun ArchivePortfolioTab(
    state: PindouUiState,
    viewModel: PindouViewModel
) {
    // Holds the work and slot shown in the lightbox, and null means no lightbox. It keeps the
    // whole work object as it was when clicked, which is why the dialog code below looks the work
    // up again by id.
    val lightboxTarget = remember { mutableStateOf<Pair<PortfolioWork, PhotoSlot>?>(null) }
    // Holds the work id and slot that wait for the picker result. It must be set before the picker
    // is launched, because the result callback reads it. Only the id is kept, so the photo
    // attaches to whichever work has that id when the result arrives.
    val pendingPickTarget = remember { mutableStateOf<Pair<String, PhotoSlot>?>(null) }
    // A non-null work opens the rename dialog for that work.
    val renameTarget = remember { mutableStateOf<PortfolioWork?>(null) }
    val isEn = state.language == AppLanguage.EN

    // The callback reads the pending target and clears it before checking anything. A cancelled
    // pick (null uri) still resets it, so an old target is never reused by a later pick. A photo
    // is attached only when both a uri and a target are present.
    val slotPhotoPicker = rememberLauncherForActivityResult(GalleryImagePickerContract()) { uri: Uri? ->
        val target = pendingPickTarget.value
        pendingPickTarget.value = null
        if (uri != null && target != null) {
            viewModel.attachPortfolioPhoto(target.first, target.second, uri)
        }
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(12.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        item {
            CraftStatsDashboardCard(
                stats = state.portfolioStats,
                brand = state.brand,
                viewModel = viewModel,
                isEn = isEn
            )
        }

        item {
            SaveCurrentWorkCard(state = state, viewModel = viewModel, isEn = isEn)
        }

        // With no saved works, one placeholder card replaces the work items. The save card above
        // appears in both cases, so the list can always be filled from this tab.
        if (state.portfolioWorks.isEmpty()) {
            item {
                Card(
                    colors = CardDefaults.cardColors(containerColor = CraftSurface),
                    border = BorderStroke(1.dp, HairlineBorder)
                ) {
                    Column(
                        modifier = Modifier.fillMaxWidth().padding(20.dp),
                        verticalArrangement = Arrangement.spacedBy(6.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(
                            text = if (isEn) "No saved patterns yet" else "还没有收录的拼豆作品",
                            color = InkCharcoal,
                            fontWeight = FontWeight.Bold
                        )
                        Text(
                            text = if (isEn) "Tap '+ Save' above to archive the pattern plus Reference / Sheet / Pegged / Ironed photos." else "点击上方「+ 收录」，即可把当前图纸连同【参考图 / 拼豆图纸 / 拼好的图 / 烫好的图】存成组合档案（4张图均为选填），点亮你的专属拼豆成就统计盘。",
                            color = InkMuted,
                            fontSize = 12.sp
                        )
                    }
                }
            }
        } else {
            // Keying items by work id lets the lazy list follow each card through inserts, deletes
            // and reorders instead of matching by position. Ids must be unique, because duplicate
            // keys make LazyColumn throw.
            items(state.portfolioWorks, key = { it.id }) { work ->
                PortfolioWorkCard(
                    work = work,
                    onPhotoSlotClick = { slot ->
                        if (work.photoPathFor(slot) != null) {
                            // A slot that already has a stored path opens the lightbox on it. An
                            // empty slot goes to the else branch and starts a pick instead.
                            lightboxTarget.value = work to slot
                        } else {
                            // The target is recorded before launching, because the picked uri
                            // comes back later through the launcher callback, not here.
                            pendingPickTarget.value = work.id to slot
                            slotPhotoPicker.launch()
                        }
                    },
                    onToggleCompleted = { viewModel.togglePortfolioCompleted(work.id) },
                    onRenameClick = { renameTarget.value = work },
                    onLoadCanvasClick = { viewModel.loadPortfolioWorkToCanvas(work) },
                    onDeleteClick = { viewModel.deletePortfolioWork(work.id) }
                )
            }
        }

        // This card shows the version name from state, a clickable repository link, an optional
        // update status line and two action buttons.
        item {
            Card(
                colors = CardDefaults.cardColors(containerColor = CraftSurface),
                border = BorderStroke(1.dp, HairlineBorder)
            ) {
                Column(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 12.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = if (isEn) "About Bead Studio · Open Source" else "关于豆绘工坊 · 版本与开源主页",
                            color = InkCharcoal,
                            fontWeight = FontWeight.Bold,
                            fontSize = 13.5.sp
                        )
                        // The version name is shown with a "v" prefix in monospace, using whatever
                        // string state.appVersionName holds.
                        Text(
                            text = "v${state.appVersionName}",
                            color = TerracottaAccent,
                            fontWeight = FontWeight.Bold,
                            fontFamily = FontFamily.Monospace,
                            fontSize = 12.sp
                        )
                    }
                    // The link text is itself clickable and calls the same openGitHubRepo action
                    // as the outlined button below.
                    Text(
                        text = "GitHub: https://git.example/maker/bead-app",
                        color = InkMuted,
                        fontFamily = FontFamily.Monospace,
                        fontSize = 11.5.sp,
                        modifier = Modifier.clickable { viewModel.openGitHubRepo() }
                    )
                    // The status line appears only when the text is non-null and not blank. Its
                    // color is the accent when an update is available and the completion color
                    // otherwise.
                    state.updateCheckStatusText?.takeIf { it.isNotBlank() }?.let { statusText ->
                        Text(
                            text = statusText,
                            color = if (state.hasAvailableUpdate) TerracottaAccent else SageCompletion,
                            fontWeight = FontWeight.SemiBold,
                            fontSize = 11.5.sp
                        )
                    }

                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // The button is disabled while a check runs, so checks cannot overlap.
                        // Only the label changes with update state; every click makes the same
                        // checkForUpdate(manual = true) call.
                        Button(
                            onClick = { viewModel.checkForUpdate(manual = true) },
                            modifier = Modifier.weight(1f),
                            enabled = !state.isCheckingUpdate,
                            colors = ButtonDefaults.buttonColors(containerColor = TerracottaAccent),
                            contentPadding = PaddingValues(vertical = 8.dp)
                        ) {
                            // Label priority is checking, then update available, then the default.
                            // While a check runs, the label reads "Checking…" even if an earlier
                            // check already found an update.
                            Text(
                                text = when {
                                    state.isCheckingUpdate -> if (isEn) "Checking…" else "正在检测…"
                                    state.hasAvailableUpdate -> if (isEn) "Update Now" else "立即更新"
                                    else -> if (isEn) "Check Update" else "检查更新"
                                },
                                fontSize = 12.5.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }

                        // A method reference to the same action as the link text above, so both
                        // controls behave the same.
                        OutlinedButton(
                            onClick = viewModel::openGitHubRepo,
                            modifier = Modifier.weight(1f),
                            border = BorderStroke(1.dp, TerracottaAccent),
                            contentPadding = PaddingValues(vertical = 8.dp)
                        ) {
                            Text(
                                text = if (isEn) "Open GitHub" else "打开 GitHub",
                                color = TerracottaAccent,
                                fontSize = 12.5.sp,
                                fontWeight = FontWeight.SemiBold
                            )
                        }
                    }
                }
            }
        }
    }

    // This block runs on each recomposition while a lightbox target is set. It sits outside the
    // LazyColumn, so the dialog does not depend on the work's card being on screen.
    lightboxTarget.value?.let { (lightboxWork, slot) ->
        // Prefer the latest copy of the work so the dialog reflects photo changes
        val target = state.portfolioWorks.find { it.id == lightboxWork.id } ?: lightboxWork
        // The path comes from the refreshed copy when one exists. A photo removed or replaced
        // since the click is reflected here.
        val path = target.photoPathFor(slot)
        if (path != null) {
            // onReplace closes the lightbox and reuses the pick flow for the same work id and
            // slot. onRemove closes the lightbox first and then asks the view model to drop the
            // photo. onClose only clears the target.
            PhotoSlotLightboxDialog(
                title = target.title,
                slot = slot,
                photoPath = path,
                onReplace = {
                    lightboxTarget.value = null
                    pendingPickTarget.value = target.id to slot
                    slotPhotoPicker.launch()
                },
                onRemove = {
                    lightboxTarget.value = null
                    viewModel.removePortfolioPhoto(target.id, slot)
                },
                onClose = { lightboxTarget.value = null }
            )
        } else {
            // If the looked-up work has no photo in this slot, the target is cleared instead of
            // showing an empty dialog. Writing this state during composition schedules another
            // recomposition, and that pass skips the block.
            lightboxTarget.value = null
        }
    }

    // The dialog starts with the title of the work as it was when rename was tapped. Confirm
    // renames by id and then closes. Dismiss closes without any change.
    renameTarget.value?.let { target ->
        RenameWorkDialog(
            title = target.title,
            onConfirm = { newTitle ->
                viewModel.renamePortfolioWork(target.id, newTitle)
                renameTarget.value = null
            },
            onDismiss = { renameTarget.value = null }
        )
    }
}

/**
 * Two rows split by a divider: one saves the current pattern, the other opens the external import
 * dialog. The card keeps no state of its own and only forwards clicks to the view model.
 */
@Composable
private fun SaveCurrentWorkCard(
    state: PindouUiState,
    viewModel: PindouViewModel,
    isEn: Boolean
) {
    // The accent border at 45% alpha sets this card apart from the hairline-bordered cards in the
    // list.
    Card(
        colors = CardDefaults.cardColors(containerColor = CraftSurface),
        border = BorderStroke(1.dp, TerracottaAccent.copy(alpha = 0.45f))
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 10.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = if (isEn) "Save Current Pattern to Portfolio" else "收录当前图纸到作品馆",
                        color = InkCharcoal,
                        fontWeight = FontWeight.Bold,
                        fontSize = 13.5.sp
                    )
                    // The summary is built from state.pattern.name and the bill-of-materials
                    // totals. For example, a pattern named "Cat" with 1200 beads in 8 colors reads
                    // "Cat · 1200 beads (8 colors)" in English. It is kept to one line and cut
                    // with an ellipsis when too long.
                    Text(
                        text = if (isEn) "${state.pattern.name} · ${state.bom.totalBeads} beads (${state.bom.colorCount} colors)"
                               else "《${state.pattern.name}》· ${state.bom.totalBeads}颗 (${state.bom.colorCount}色) · 自动记入统计盘",
                        color = InkMuted,
                        fontSize = 11.5.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
                Spacer(modifier = Modifier.width(8.dp))
                Button(
                    onClick = { viewModel.saveCurrentWorkToPortfolio() },
                    colors = ButtonDefaults.buttonColors(containerColor = TerracottaAccent),
                    contentPadding = PaddingValues(horizontal = 12.dp, vertical = 6.dp)
                ) {
                    Text(text = if (isEn) "+ Save" else "+ 收录", fontSize = 12.5.sp, fontWeight = FontWeight.Bold)
                }
            }

            HorizontalDivider(color = HairlineBorder)

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = if (isEn) "Import External Sheet / Finished Photo" else "导入历史外部图纸 / 成品照",
                        color = InkCharcoal,
                        fontWeight = FontWeight.Bold,
                        fontSize = 13.sp
                    )
                    Text(
                        text = if (isEn) "OCR gridded charts or pegboard photos to editable patterns" else "小红书图纸 / 实拍成品自动识别格数与色号",
                        color = InkMuted,
                        fontSize = 11.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
                Spacer(modifier = Modifier.width(8.dp))
                // The click only asks the view model to open the import dialog; this card does not
                // draw that dialog.
                OutlinedButton(
                    onClick = { viewModel.openExternalImportDialog() },
                    border = BorderStroke(1.dp, SageCompletion),
                    contentPadding = PaddingValues(horizontal = 12.dp, vertical = 6.dp)
                ) {
                    Text(
                        text = if (isEn) "OCR Scan" else "智能识别",
                        color = SageCompletion,
                        fontWeight = FontWeight.Bold,
                        fontSize = 12.5.sp
                    )
                }
            }
        }
    }
}
