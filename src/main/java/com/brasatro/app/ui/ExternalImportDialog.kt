/*
 * Drives the import of an outside image into a bead pattern: the dialog draws only what
 * `PindouUiState` holds and sends every user action to `PindouViewModel`. Its only local state is
 * scroll positions and the photo-picker launcher. The user picks a hint and an image, and the
 * chosen URI goes to the model. From then on the state supplies the source bitmap, the recognizing
 * flag, the result and the preview, which the dialog shows as an original-versus-reconstruction
 * comparison with a summary, editable options and two save actions. A crop dialog is drawn beside
 * it when its own state flag is set. The private helpers at the end turn chip, field and checkbox
 * events into named-argument calls to `updateExternalImportOptions`.
 */
package com.brasatro.app.ui

import android.graphics.Bitmap
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.launch
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.brasatro.app.engine.DetectedSourceType
import com.brasatro.app.engine.ExternalImportHint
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
 * Renders the whole import flow from `state`. Nothing is drawn while `showExternalImportDialog` is
 * false, and that includes the crop dialog at the end, because the early return comes before it.
 * So the crop dialog can appear only while the import dialog flag is also set.
 */
@Composable
fun ExternalImportDialog(state: PindouUiState, model: PindouViewModel) {
    if (!state.showExternalImportDialog) return
    // The launcher is created only on compositions where the dialog is showing. Its result URI is
    // nullable, and `onUriPicked` drops a null one.
    val photoPicker = rememberLauncherForActivityResult(GalleryImagePickerContract()) { uri ->
        onUriPicked(model, uri)
    }
    // Turning off the platform default width lets the `Surface` span the screen, minus its own
    // 14dp side padding. Tapping outside or pressing back calls the same model method as the close
    // button.
    Dialog(
        onDismissRequest = model::dismissExternalImportDialog,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        Surface(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 20.dp),
            shape = RoundedCornerShape(18.dp),
            color = CraftSurface,
        ) {
            // `verticalScroll` is applied before `padding`, so the padding scrolls together with
            // the content instead of staying fixed around it.
            Column(
                modifier = Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(14.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            "智能识别导入历史作品",
                            color = InkCharcoal,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold,
                        )
                        Text(
                            "支持小红书/其他软件图纸、或实拍拼好/烫好成品照",
                            color = InkMuted,
                            fontSize = 11.5.sp,
                        )
                    }
                    TextButton(onClick = model::dismissExternalImportDialog) {
                        Text("关闭", color = InkMuted)
                    }
                }
                // Draws one chip per `ExternalImportHint` entry. A chip counts as selected by
                // equality with `state.externalImportHint`, so exactly one is selected when the
                // state holds an entry. The row scrolls sideways, so entries wider than the dialog
                // can still be reached.
                Row(
                    modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    ExternalImportHint.entries.forEach { hint ->
                        FilterChip(
                            selected = state.externalImportHint == hint,
                            onClick = { onHintSelected(model, hint) },
                            label = { Text(hint.label, fontSize = 12.sp) },
                        )
                    }
                }
                // Before any source bitmap exists, only a full-width pick button is offered. Once
                // one exists, a replace button and a crop button split the row evenly.
                if (state.externalImportSourceBmp == null) {
                    Button(
                        onClick = { photoPicker.launch() },
                        modifier = Modifier.fillMaxWidth(),
                        colors = ButtonDefaults.buttonColors(containerColor = TerracottaAccent),
                    ) {
                        Text("选择图片")
                    }
                } else {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        Button(
                            onClick = { photoPicker.launch() },
                            modifier = Modifier.weight(1f),
                            colors = ButtonDefaults.buttonColors(containerColor = TerracottaAccent),
                        ) {
                            Text("更换图片")
                        }
                        OutlinedButton(
                            onClick = model::openExternalCropDialog,
                            modifier = Modifier.weight(1f),
                            border = BorderStroke(1.dp, TerracottaAccent),
                        ) {
                            // The crop button's label depends on `isExternalCropped`, so the same
                            // action reads as "select again" after a crop has been applied.
                            Text(
                                if (state.isExternalCropped) "重选区域" else "放大框选区域",
                                color = TerracottaAccent,
                                fontSize = 12.5.sp,
                                fontWeight = FontWeight.SemiBold,
                            )
                        }
                    }
                    // The restore-original action is offered only once a crop is in effect.
                    if (state.isExternalCropped) {
                        TextButton(
                            onClick = model::resetExternalCropToOriginal,
                            contentPadding = PaddingValues(horizontal = 4.dp, vertical = 0.dp),
                        ) {
                            Text("恢复原图", fontSize = 12.sp)
                        }
                    }
                }
                // This card is only a status line. The result branch below also requires
                // `!isRecognizingExternal`, so no stale result is shown alongside it.
                if (state.isRecognizingExternal) {
                    Card(
                        colors = CardDefaults.cardColors(containerColor = ParchmentBg),
                        border = BorderStroke(1.dp, HairlineBorder),
                    ) {
                        Text(
                            "正在识别…",
                            modifier = Modifier.padding(12.dp),
                            color = InkMuted,
                            fontSize = 12.sp,
                        )
                    }
                }
                // The three state values are read into locals once, so the null checks in the
                // branch condition also cover their uses inside the block.
                val result = state.externalImportResult
                val sourceBitmap = state.externalImportSourceBmp
                val previewBitmap = state.externalImportPreviewBmp
                // The branches split three ways. The result block needs recognition to be idle and
                // both result and source to be present. The empty-state prompt needs recognition
                // to be idle and no source. In every other case nothing is drawn below this point:
                // for example, a picked source with a null result and recognition idle matches
                // neither branch.
                if (!state.isRecognizingExternal && result != null && sourceBitmap != null) {
                    val pattern = result.pattern
                    // Blank and null cells count as empty. For cells `"A", "", null, "A", "B", "
                    // "` this gives 3 beads, and the line below gives 2 colors.
                    val beadCount = pattern.cells.count { !it.isNullOrBlank() }
                    // Distinct non-empty cell values across the whole pattern, so each color counts
                    // once however many beads use it.
                    val colorCount = pattern.cells.asSequence().filter { !it.isNullOrBlank() }.distinct().count()
                    Card(
                        colors = CardDefaults.cardColors(containerColor = ParchmentBg),
                        border = BorderStroke(1.dp, HairlineBorder),
                    ) {
                        Column(
                            modifier = Modifier.fillMaxWidth().padding(10.dp),
                            verticalArrangement = Arrangement.spacedBy(8.dp),
                        ) {
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.spacedBy(8.dp),
                            ) {
                                // The left half shows the source picture, scaled with `Fit` into a
                                // 130dp-high box, so its aspect ratio is kept whatever its size.
                                Column(
                                    modifier = Modifier.weight(1f),
                                    verticalArrangement = Arrangement.spacedBy(4.dp),
                                    horizontalAlignment = Alignment.CenterHorizontally,
                                ) {
                                    Image(
                                        bitmap = sourceBitmap.asImageBitmap(),
                                        contentDescription = "待识别原图",
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .height(130.dp)
                                            .clip(RoundedCornerShape(8.dp))
                                            .background(CraftSurface),
                                        contentScale = ContentScale.Fit,
                                    )
                                    Text("原图", color = InkMuted, fontSize = 11.sp)
                                }
                                Column(
                                    modifier = Modifier.weight(1f),
                                    verticalArrangement = Arrangement.spacedBy(4.dp),
                                    horizontalAlignment = Alignment.CenterHorizontally,
                                ) {
                                    // When there is no preview bitmap, an empty box of the same
                                    // 130dp height stands in. This keeps both halves the same
                                    // height and the labels lined up.
                                    if (previewBitmap != null) {
                                        Image(
                                            bitmap = previewBitmap.asImageBitmap(),
                                            contentDescription = "识别还原图",
                                            modifier = Modifier
                                                .fillMaxWidth()
                                                .height(130.dp)
                                                .clip(RoundedCornerShape(8.dp))
                                                .background(CraftSurface),
                                            contentScale = ContentScale.Fit,
                                        )
                                    } else {
                                        Box(
                                            modifier = Modifier
                                                .fillMaxWidth()
                                                .height(130.dp)
                                                .clip(RoundedCornerShape(8.dp))
                                                .background(CraftSurface)
                                        )
                                    }
                                    Text(
                                        "识别还原图",
                                        color = SageCompletion,
                                        fontSize = 11.sp,
                                        fontWeight = FontWeight.SemiBold,
                                    )
                                }
                            }
                            // Chart-like sources get the sage tones, everything else terracotta.
                            val chartLike = result.detectedType == DetectedSourceType.EXTERNAL_CHART ||
                                result.detectedType == DetectedSourceType.PIXEL_ART_ALIGNED
                            // `chartLike` holds for exactly two detected types: `EXTERNAL_CHART`
                            // and `PIXEL_ART_ALIGNED`. It decides both the background here and the
                            // text color of the summary line.
                            Surface(
                                shape = RoundedCornerShape(8.dp),
                                color = if (chartLike) SageSoft else TerracottaSoft,
                            ) {
                                Column(
                                    modifier = Modifier.fillMaxWidth().padding(horizontal = 10.dp, vertical = 7.dp),
                                    verticalArrangement = Arrangement.spacedBy(2.dp),
                                ) {
                                    // The summary line joins the type label, the grid size, the
                                    // bead count and the distinct color count. For example, a
                                    // 29×29 grid with 600 filled cells in 12 values reads as label
                                    // · 29×29格 · 600颗 · 12色.
                                    Text(
                                        "${result.detectedType.label} · ${pattern.width}×${pattern.height}格 · " +
                                            "${beadCount}颗 · ${colorCount}色",
                                        color = if (chartLike) SageCompletion else TerracottaAccent,
                                        fontSize = 12.sp,
                                        fontWeight = FontWeight.Bold,
                                        fontFamily = FontFamily.Serif,
                                    )
                                    // The confidence text is limited to two lines and ends in an
                                    // ellipsis, so a long explanation cannot push the controls
                                    // below it further down.
                                    Text(
                                        result.confidenceLabel,
                                        color = InkMuted,
                                        fontSize = 11.sp,
                                        maxLines = 2,
                                        overflow = TextOverflow.Ellipsis,
                                    )
                                }
                            }
                        }
                    }
                    // Each keystroke goes through `onTitleChanged` to the model, and the field
                    // shows whatever `state.externalImportTitle` comes back as.
                    OutlinedTextField(
                        value = state.externalImportTitle,
                        onValueChange = { onTitleChanged(model, it) },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("作品名称") },
                        singleLine = true,
                    )
                    // The tuning section is hidden in only one case: the detected type is
                    // `EXTERNAL_CHART` and no custom width is set. For any other type it shows.
                    // For a chart with a custom width it shows too, so the user can still go back
                    // to the auto chip.
                    if (!(result.detectedType == DetectedSourceType.EXTERNAL_CHART &&
                            state.externalImportCustomW == null)
                    ) {
                        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                            Text(
                                "格数宽度微调 / 实物用色上限",
                                color = InkMuted,
                                fontSize = 11.5.sp,
                                fontWeight = FontWeight.SemiBold,
                            )
                            // The width chips and the color-limit chips share one
                            // sideways-scrolling row, so all eight presets stay reachable on
                            // narrow screens.
                            Row(
                                modifier = Modifier.horizontalScroll(rememberScrollState()),
                                horizontalArrangement = Arrangement.spacedBy(6.dp),
                            ) {
                                // Preset grid widths; null lets the recognizer choose the width.
                                listOf(null, 29, 48, 52, 80).forEach { width ->
                                    FilterChip(
                                        selected = state.externalImportCustomW == width,
                                        onClick = { onCellWidthSelected(width, model, sourceBitmap) },
                                        label = {
                                            Text(
                                                if (width == null) "自动" else "${width}格",
                                                fontSize = 11.5.sp,
                                            )
                                        },
                                    )
                                }
                                // Each color-limit chip is selected by equality with
                                // `externalImportCraftColors`. A state value other than 14, 20 or
                                // 24 leaves none of them selected.
                                listOf(14, 20, 24).forEach { colors ->
                                    FilterChip(
                                        selected = state.externalImportCraftColors == colors,
                                        onClick = { onCraftColorSelected(model, colors) },
                                        label = { Text("${colors}色", fontSize = 11.5.sp) },
                                    )
                                }
                            }
                        }
                    }
                    // The checkbox reflects `externalImportMarkCompleted` and sends each toggle to
                    // the model. It has no local state.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            "标记为已完工（计入成品战绩）",
                            color = InkCharcoal,
                            fontSize = 12.5.sp,
                        )
                        Checkbox(
                            checked = state.externalImportMarkCompleted,
                            onCheckedChange = { onMarkCompletedChanged(model, it) },
                        )
                    }
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // Neither action passes any arguments. The model works from what it
                        // already holds in state, including the title, the options and the
                        // completion flag set above.
                        OutlinedButton(
                            onClick = model::loadRecognizedWorkToCanvas,
                            modifier = Modifier.weight(1f),
                            contentPadding = PaddingValues(vertical = 10.dp),
                        ) {
                            Text("载入画布")
                        }
                        Button(
                            onClick = model::saveRecognizedWorkToPortfolio,
                            modifier = Modifier.weight(1f),
                            colors = ButtonDefaults.buttonColors(containerColor = TerracottaAccent),
                            contentPadding = PaddingValues(vertical = 10.dp),
                        ) {
                            Text("存入作品集")
                        }
                    }
                } else if (!state.isRecognizingExternal && sourceBitmap == null) {
                    // This prompt appears only when there is no source bitmap and no recognition
                    // is running.
                    Card(
                        colors = CardDefaults.cardColors(containerColor = ParchmentBg),
                        border = BorderStroke(1.dp, HairlineBorder),
                    ) {
                        Text(
                            "请先选择图片",
                            modifier = Modifier.padding(12.dp),
                            color = InkMuted,
                            fontSize = 12.sp,
                        )
                    }
                }
            }
        }
    }
    // Prefers `externalImportOriginalBmp` and falls back to the current source bitmap when that is
    // null. The crop dialog is not shown while both are null.
    val originalBitmap = state.externalImportOriginalBmp ?: state.externalImportSourceBmp
    if (state.showExternalCropDialog && originalBitmap != null) {
        // The crop dialog is drawn next to the import `Dialog`, not inside it. Its arguments are,
        // in order: the bitmap, the title, an apply callback that receives the crop result, a
        // reset callback and a dismiss callback, each forwarding to the matching model method.
        ImageCropDialog(
            originalBitmap,
            "放大框选图纸 / 成品区域",
            { model.applyExternalCrop(it) },
            { model.resetExternalCropToOriginal() },
            { model.dismissExternalCropDialog() },
        )
    }
}

/**
 * A null URI is ignored, so cancelling the picker leaves every part of the state as it was.
 */
private fun onUriPicked(model: PindouViewModel, uri: Uri?) {
    if (uri != null) model.pickExternalImportUri(uri)
}

private fun onTitleChanged(model: PindouViewModel, t: String) {
    // Sends only the title. Every other option is left at the parameter's default.
    model.updateExternalImportOptions(title = t)
}

/**
 * Turns a width chip choice into option updates: a null width clears custom dimensions, and a
 * number sets width and derived height together.
 */
private fun onCellWidthSelected(
    w: Int?,
    model: PindouViewModel,
    bitmap: Bitmap,
) {
    // `clearCustomDimensions = true` goes with the nulls on this path only. The numeric path
    // relies on that parameter's default.
    if (w == null) {
        // Choosing "auto" clears both custom dimensions, so no earlier width or height carries
        // over into the next recognition.
        model.updateExternalImportOptions(customWidth = null, customHeight = null, clearCustomDimensions = true)
    } else {
        // Keeps the picture's aspect ratio for the chosen width.
        val aspect = bitmap.height.toFloat() / maxOf(1, bitmap.width)
        // The height follows the picture's shape and is then clamped to 12–128 cells. A 1000×1500
        // image at 48 cells gives aspect 1.5 and height 72. A 1000×2000 image at 80 cells gives
        // 160, clamped to 128. A 1000×100 image at 29 cells gives 2.9, which rounds to 3 and is
        // raised to 12. `maxOf(1, width)` avoids dividing by zero on an empty bitmap.
        val h = (w * aspect).roundToInt().coerceIn(12, 128)
        // Width and height always reach the model in the same call, so the two never hold values
        // from different choices.
        model.updateExternalImportOptions(customWidth = w, customHeight = h)
    }
}

private fun onHintSelected(model: PindouViewModel, h: ExternalImportHint) {
    // The hint is sent alone, and `updateExternalImportOptions` decides what follows from a hint
    // change.
    model.updateExternalImportOptions(hint = h)
}

private fun onCraftColorSelected(model: PindouViewModel, c: Int) {
    // `c` is always one of the chip presets, 14, 20 or 24, since only those chips call this
    // helper.
    model.updateExternalImportOptions(craftColorCount = c)
}

private fun onMarkCompletedChanged(model: PindouViewModel, checked: Boolean) {
    // Passes the new checkbox value straight through. The dialog keeps no copy of it and rereads
    // it from state on the next composition.
    model.updateExternalImportOptions(markCompleted = checked)
}
