/*
 * Builds the app's Compose dialogs: about and update check, colour substitution, renaming a work,
 * the sample library and the update download. Each public dialog is an AlertDialog that reads a
 * PindouUiState snapshot and sends every click to a PindouViewModel method or a caller callback.
 * Private helpers fill each dialog's title, text and button slots. The only state kept here is the
 * rename field's text and a remembered update summary; the rest is re-rendered from state. The
 * update download button moves from download to in progress to install purely from updateProgress
 * and downloadedApk in state.
 */
package com.brasatro.app.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brasatro.app.R
import com.brasatro.app.model.PaletteColor
import com.brasatro.app.model.SampleEntry
import com.brasatro.app.ui.PindouUiState
import com.brasatro.app.ui.PindouViewModel
import com.brasatro.app.ui.theme.CraftSurface
import com.brasatro.app.ui.theme.HairlineBorder
import com.brasatro.app.ui.theme.InkCharcoal
import com.brasatro.app.ui.theme.InkMuted
import com.brasatro.app.ui.theme.ParchmentBg
import com.brasatro.app.ui.theme.SageCompletion
import com.brasatro.app.ui.theme.TerracottaAccent
import com.brasatro.app.ui.theme.TerracottaSoft
import com.brasatro.app.update.MergedUpdateSummary
import com.brasatro.app.update.UpdateManifest
import kotlin.math.roundToInt

/**
 * Tapping outside and the close button both call dismissAboutUpdateDialog, so the caller's
 * visibility flag is cleared either way. The confirm slot holds the update check button rather
 * than an OK action.
 */
@Composable
fun AboutUpdateDialog(state: PindouUiState, model: PindouViewModel) {
  AlertDialog(
    onDismissRequest = { model.dismissAboutUpdateDialog() },
    confirmButton = { aboutUpdateCheckButton(state = state, model = model) },
    dismissButton = { aboutUpdateDismissButton(model = model) },
    title = {
      aboutUpdateHeader(state = state)
    },
    text = {
      aboutUpdateContent(state = state, model = model)
    },
    containerColor = CraftSurface,
  )
}

@Composable
private fun aboutUpdateHeader(state: PindouUiState) {
  Row(
    horizontalArrangement = Arrangement.spacedBy(10.dp),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    // The clip comes before the border so that both use the same 9dp rounded shape; Crop fills the
    // 34dp square without letterboxing.
    Image(
      painter = painterResource(R.drawable.ic_brand_logo),
      contentDescription = "豆绘工坊 Logo",
      modifier =
        Modifier
          .size(34.dp)
          .clip(RoundedCornerShape(9.dp))
          .border(1.dp, HairlineBorder, RoundedCornerShape(9.dp)),
      contentScale = ContentScale.Crop,
    )
    Column {
      // The version name and build code are shown exactly as they arrive in state, with no
      // formatting or fallback.
      Text(
        "豆绘工坊 v${state.appVersionName}",
        color = InkCharcoal,
        fontSize = 16.sp,
        fontWeight = FontWeight.Bold,
      )
      Text(
        "免费开源 · 纯离线 · 零广告（Build ${state.appVersionCode}）",
        color = InkMuted,
        fontSize = 11.sp,
      )
    }
  }
}

@Composable
private fun aboutUpdateContent(state: PindouUiState, model: PindouViewModel) {
  Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
    Card(
      colors = CardDefaults.cardColors(containerColor = ParchmentBg),
      border = BorderStroke(1.dp, HairlineBorder),
    ) {
      aboutUpdateRepoSection(model = model)
    }
    // The border switches to TerracottaAccent when hasAvailableUpdate is true. The status text
    // colour and the check button label follow the same flag, so all three change together.
    Card(
      colors = CardDefaults.cardColors(containerColor = ParchmentBg),
      border = BorderStroke(1.dp, if (state.hasAvailableUpdate) TerracottaAccent else HairlineBorder),
    ) {
      aboutUpdateStatusSection(state = state)
    }
  }
}

@Composable
private fun aboutUpdateRepoSection(model: PindouViewModel) {
  Column(
    modifier = Modifier.fillMaxWidth().padding(10.dp),
    verticalArrangement = Arrangement.spacedBy(6.dp),
  ) {
    Text("GitHub 开源仓库地址", color = InkCharcoal, fontSize = 12.sp, fontWeight = FontWeight.Bold)
    // The link text and the visit button both call openGitHubRepo, and the copy button calls
    // copyGitHubRepoUrl. The address shown here is a hard-coded literal, not read from the view
    // model, so it has to be edited separately if the repository changes.
    Text(
      "https://git.example/sample-owner/sample-repo",
      modifier = Modifier.clickable { model.openGitHubRepo() },
      color = TerracottaAccent,
      fontSize = 11.5.sp,
      fontFamily = FontFamily.Monospace,
    )
    Row(
      modifier = Modifier.fillMaxWidth(),
      horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
      // Both buttons take weight(1f), so the row is split evenly whatever their label lengths.
      OutlinedButton(
        onClick = model::openGitHubRepo,
        modifier = Modifier.weight(1f),
        contentPadding = PaddingValues(vertical = 6.dp),
      ) {
        Text("访问仓库")
      }
      OutlinedButton(
        onClick = model::copyGitHubRepoUrl,
        modifier = Modifier.weight(1f),
        border = BorderStroke(1.dp, TerracottaAccent),
        contentPadding = PaddingValues(vertical = 6.dp),
      ) {
        Text("复制链接")
      }
    }
  }
}

@Composable
private fun aboutUpdateStatusSection(state: PindouUiState) {
  Column(
    modifier = Modifier.fillMaxWidth().padding(10.dp),
    verticalArrangement = Arrangement.spacedBy(6.dp),
  ) {
    Text("云端版本检测（跨版本合并直达）", color = InkCharcoal, fontSize = 12.sp, fontWeight = FontWeight.Bold)
    Text(
      "即使隔了多个版本才打开，点击检查更新也会一次性拉取最新版直装并保留全部本地作品。",
      color = InkMuted,
      fontSize = 11.5.sp,
    )
    // The status line is drawn only when the text is non-null and not blank. It uses the accent
    // colour when an update is available and SageCompletion otherwise.
    state.updateCheckStatusText?.takeIf { it.isNotBlank() }?.let {
      Text(
        text = it,
        color = if (state.hasAvailableUpdate) TerracottaAccent else SageCompletion,
        fontSize = 12.sp,
        fontWeight = FontWeight.SemiBold,
      )
    }
  }
}

@Composable
private fun aboutUpdateCheckButton(state: PindouUiState, model: PindouViewModel) {
  // The button is disabled while isCheckingUpdate is true, so it cannot fire again until state
  // clears that flag. The click always calls checkForUpdate(true), even when the label says to
  // update now.
  Button(
    onClick = { model.checkForUpdate(true) },
    enabled = !state.isCheckingUpdate,
    colors = ButtonDefaults.buttonColors(containerColor = TerracottaAccent),
  ) {
    aboutUpdateButtonLabel(state = state)
  }
}

@Composable
private fun aboutUpdateDismissButton(model: PindouViewModel) {
  TextButton(onClick = model::dismissAboutUpdateDialog) {
    Text("关闭")
  }
}

@Composable
private fun aboutUpdateButtonLabel(state: PindouUiState) {
  // This runs inside the Button's row, so the spinner and text sit side by side. The spinner uses
  // CraftSurface so it shows against the accent button colour.
  if (state.isCheckingUpdate) {
    CircularProgressIndicator(
      modifier = Modifier.size(14.dp),
      color = CraftSurface,
      strokeWidth = 2.dp,
    )
    Spacer(Modifier.width(6.dp))
    Text("正在检测…")
  } else {
    Text(
      if (state.hasAvailableUpdate) "立即更新到最新版" else "检查更新",
      fontWeight = FontWeight.Bold,
    )
  }
}

@Composable
fun ColorSubstituteDialog(code: String, state: PindouUiState, model: PindouViewModel) {
  // findByMardCode may return null, and the body handles that case. Both lookups run again on
  // every recomposition because neither is remembered.
  val color = model.paletteRepo.findByMardCode(code)
  val translated = model.paletteRepo.translateCode(code, state.brand)
  AlertDialog(
    onDismissRequest = { model.dismissColorSubstituteDialog() },
    confirmButton = { colorSubstituteConfirm(model = model) },
    title = { Text("替换色号") },
    text = {
      colorSubstituteContent(
        state = state,
        color = color,
        translated = translated,
        code = code,
        model = model,
      )
    },
    containerColor = CraftSurface,
  )
}

/**
 * Although it sits in the confirm slot, this is only a cancel button. The real action is tapping a
 * candidate card in the body.
 */
@Composable
private fun colorSubstituteConfirm(model: PindouViewModel) {
  TextButton(onClick = { model.dismissColorSubstituteDialog() }) {
    Text("取消")
  }
}

@Composable
private fun colorSubstituteContent(
  state: PindouUiState,
  color: PaletteColor?,
  translated: String,
  code: String,
  model: PindouViewModel,
) {
  Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
    Row(
      horizontalArrangement = Arrangement.spacedBy(8.dp),
      verticalAlignment = Alignment.CenterVertically,
    ) {
      // When the code is not found, the swatch falls back to Color(-1), which as an ARGB int is
      // opaque white.
      Box(
        modifier =
          Modifier
            .size(22.dp)
            .clip(RoundedCornerShape(6.dp))
            .background(Color(color?.argb ?: -1), RectangleShape)
            .border(1.dp, HairlineBorder, RoundedCornerShape(6.dp)),
      )
      // The label shows the brand-translated code, and shows the raw code in place of the Chinese
      // name when the colour lookup failed.
      Text(
        "原色：${state.brand.label} $translated (${color?.nameZh ?: code})",
        color = InkCharcoal,
        fontSize = 13.sp,
        fontWeight = FontWeight.SemiBold,
      )
    }
    Text(
      "基于 CIEDE2000 感知色差推荐最接近的可替代色号，点击即可将整幅图纸中的该色号一键替换（支持撤销）：",
      color = InkMuted,
      fontSize = 12.sp,
    )
    // An empty candidate list shows a message instead of cards, so the dialog never has an empty
    // body.
    if (state.substituteCandidates.isEmpty()) {
      Text("暂无更多可替换的色号候选", color = InkMuted, fontSize = 12.sp)
    } else {
      // Each entry is destructured as a candidate and its deltaE. The card passes the MARD codes,
      // not the translated ones, to replaceColorGlobally. This click does not close the dialog
      // itself.
      state.substituteCandidates.forEach { (candidate, deltaE) ->
        val candidateText = model.paletteRepo.translateCode(candidate.code, state.brand)
        Card(
          onClick = { model.replaceColorGlobally(code, candidate.code) },
          colors = CardDefaults.cardColors(containerColor = ParchmentBg),
          border = BorderStroke(1.dp, HairlineBorder),
        ) {
          Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 10.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
          ) {
            Box(
              modifier =
                Modifier
                  .size(22.dp)
                  .clip(RoundedCornerShape(6.dp))
                  .background(Color(candidate.argb), RectangleShape)
                  .border(1.dp, HairlineBorder, RoundedCornerShape(6.dp)),
            )
            Column(modifier = Modifier.weight(1f)) {
              Text(
                "${state.brand.label} $candidateText · ${candidate.nameZh}",
                color = InkCharcoal,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
              )
              // deltaE is formatted to one decimal place, for example 2.36 becomes 2.4.
              // String.format uses the default locale, so the decimal separator follows the
              // device.
              Text(
                "MARD ${candidate.code} · 感知色差 ΔE = ${"%.1f".format(deltaE)}",
                color = InkMuted,
                fontSize = 11.sp,
              )
            }
            Text("替换", color = TerracottaAccent, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
          }
        }
      }
    }
  }
}

@Composable
fun RenameCurrentWorkDialog(
  initial: String,
  onConfirm: (String) -> Unit,
  onDismiss: () -> Unit,
) {
  // remember is keyed on initial. A new initial from the caller resets the field, while the user's
  // edits survive ordinary recompositions.
  var text by remember(initial) { mutableStateOf(initial) }
  AlertDialog(
    onDismissRequest = onDismiss,
    confirmButton = {
      renameConfirmAction(
        onConfirm = onConfirm,
        onDismiss = onDismiss,
        text = text,
      )
    },
    dismissButton = {
      TextButton(onClick = onDismiss) {
        Text("取消")
      }
    },
    title = { Text("重命名作品") },
    text = {
      renameDialogContent(
        text = text,
        onValueChange = { text = it },
      )
    },
    containerColor = CraftSurface,
  )
}

@Composable
private fun renameConfirmAction(
  onConfirm: (String) -> Unit,
  onDismiss: () -> Unit,
  text: String,
) {
  // The blank check trims the text, but onConfirm gets the untrimmed text: "  a " enables the
  // button and is passed on with its spaces. onDismiss always runs after onConfirm returns.
  Button(
    onClick = { onConfirm(text); onDismiss() },
    enabled = text.trim().isNotEmpty(),
    colors = ButtonDefaults.buttonColors(containerColor = TerracottaAccent),
  ) {
    Text("确定")
  }
}

@Composable
private fun renameDialogContent(
  text: String,
  onValueChange: (String) -> Unit,
) {
  // singleLine stops the name from taking line breaks from the keyboard's enter key.
  OutlinedTextField(
    value = text,
    onValueChange = onValueChange,
    modifier = Modifier.fillMaxWidth(),
    label = { Text("作品名称") },
    placeholder = { Text("请输入新的作品名称") },
    singleLine = true,
  )
}

@Composable
private fun sampleEntryContent(
  entry: SampleEntry,
) {
  // Each sample shows only its title and subtitle; no preview image is drawn here.
  Column(modifier = Modifier.fillMaxWidth().padding(12.dp)) {
    Text(entry.title, color = InkCharcoal, fontWeight = FontWeight.Bold)
    Text(entry.subtitle, color = InkMuted, fontSize = 12.sp)
  }
}

@Composable
private fun samplesLibraryButton(onDismiss: () -> Unit) {
  TextButton(onClick = onDismiss) { Text("关闭") }
}

@Composable
private fun samplesUpdateLabel(state: PindouUiState) {
  // When idle, the label includes the current version name, so it doubles as a version display.
  Text(if (state.isCheckingUpdate) "检查更新中…" else "检查更新 v${state.appVersionName}")
}

@Composable
private fun samplesLibraryCheckUpdate(state: PindouUiState, model: PindouViewModel, onDismiss: () -> Unit) {
  // onDismiss runs before checkForUpdate(true), so the library dialog is asked to close before the
  // check starts. The button is disabled while a check is already running.
  TextButton(
    onClick = {
      onDismiss()
      model.checkForUpdate(true)
    },
    enabled = !state.isCheckingUpdate,
  ) {
    samplesUpdateLabel(state = state)
  }
}

@Composable
private fun samplesLibraryContent(state: PindouUiState, model: PindouViewModel, onDismiss: () -> Unit) {
  Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
    // Each card calls onDismiss before loadSample, in the same dismiss-then-act order as the
    // buttons below.
    state.samples.forEach { entry ->
      Card(
        onClick = {
          onDismiss()
          model.loadSample(entry)
        },
        colors = CardDefaults.cardColors(containerColor = ParchmentBg),
        border = BorderStroke(1.dp, HairlineBorder),
      ) {
        sampleEntryContent(entry = entry)
      }
    }
    HorizontalDivider(color = HairlineBorder)
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
      // The sizes are passed as literal width and height pairs, and the button labels are separate
      // hard-coded strings, so a size change must be made in both places.
      OutlinedButton(
        onClick = {
          onDismiss()
          model.createBlankPattern(29, 29)
        },
        modifier = Modifier.weight(1f),
      ) {
        Text("新建 29×29")
      }
      OutlinedButton(
        onClick = {
          onDismiss()
          model.createBlankPattern(52, 52)
        },
        modifier = Modifier.weight(1f),
      ) {
        Text("新建 52×52")
      }
    }
  }
}

@Composable
fun SamplesLibraryDialog(state: PindouUiState, model: PindouViewModel, onDismiss: () -> Unit) {
  // Unlike the about, colour and update dialogs, this one closes only through the caller's
  // onDismiss, not through a view-model dismiss method.
  AlertDialog(
    onDismissRequest = onDismiss,
    confirmButton = { samplesLibraryButton(onDismiss = onDismiss) },
    dismissButton = { samplesLibraryCheckUpdate(state = state, model = model, onDismiss = onDismiss) },
    title = { Text("样例库") },
    text = {
      samplesLibraryContent(state = state, model = model, onDismiss = onDismiss)
    },
    containerColor = CraftSurface,
  )
}

@Composable
private fun updateVersionTitle(manifest: UpdateManifest) {
  Text("发现新版本 v${manifest.versionName}", color = InkCharcoal, fontWeight = FontWeight.Bold)
}

@Composable
private fun updateMergedNoticeText(summary: MergedUpdateSummary, manifest: UpdateManifest) {
  // The count and target version come straight from the summary and manifest; this text is only
  // shown when more than one version was skipped.
  Text(
    "已为您合并跳过期间的 ${summary.skippedCount} 个版本，一次更新直达 v${manifest.versionName}（保留作品数据）",
    modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
    color = TerracottaAccent,
    fontSize = 11.5.sp,
    fontWeight = FontWeight.SemiBold,
  )
}

@Composable
private fun updateFallbackContent(manifest: UpdateManifest, model: PindouViewModel) {
  Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
    // The download page button appears only when fallbackPageUrl is not blank. The later button is
    // left out when forceUpdate is set.
    if (manifest.fallbackPageUrl.isNotBlank()) {
      TextButton(onClick = model::openFallbackUpdatePage) {
        Text("前往 GitHub 下载")
      }
    }
    if (!manifest.forceUpdate) {
      TextButton(onClick = { model.dismissUpdateDialog() }) { Text("稍后再说") }
    }
  }
}

@Composable
private fun updateDownloadContent(summary: MergedUpdateSummary, manifest: UpdateManifest, model: PindouViewModel, state: PindouUiState) {
  Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
    // The merged notice needs more than one skipped version: a skippedCount of 1 shows nothing,
    // while 3 shows the banner.
    if (summary.skippedCount > 1) {
      Surface(
        shape = RoundedCornerShape(8.dp),
        color = TerracottaSoft,
        border = BorderStroke(1.dp, TerracottaAccent.copy(alpha = 0.45f)),
      ) {
        updateMergedNoticeText(summary = summary, manifest = manifest)
      }
    }
    // The changelog is capped at 220dp and scrolls inside itself, so a long merged changelog
    // cannot push the progress and error lines out of the dialog.
    Column(
      modifier =
        Modifier
          .fillMaxWidth()
          .heightIn(max = 220.dp)
          .verticalScroll(rememberScrollState()),
    ) {
      Text(summary.mergedChangelog, color = InkCharcoal, fontSize = 13.sp)
    }
    Text(
      "开源主页：${manifest.repoUrl}",
      modifier = Modifier.clickable { model.openGitHubRepo() },
      color = InkMuted,
      fontSize = 11.sp,
      fontFamily = FontFamily.Monospace,
    )
    // The progress block exists only while updateProgress is non-null. The bar is clamped to 0..1,
    // but the percentage uses the raw value: 0.456 shows 46%, and an out-of-range 1.2 would show
    // 120%. Once downloadedApk is set, the text switches to the ready-to-install message.
    state.updateProgress?.let { progress ->
      Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        LinearProgressIndicator(
          progress = { progress.coerceIn(0f, 1f) },
          modifier = Modifier.fillMaxWidth(),
          color = TerracottaAccent,
        )
        Text(
          if (state.downloadedApk != null) "校验通过，准备安装 (SHA-256 已验证)" else "正在从国内高速节点下载… ${(progress * 100).roundToInt()}%",
          color = InkMuted,
          fontSize = 11.5.sp,
        )
      }
    }
    // The error line is shown only for a non-blank message, in the accent colour.
    state.updateError?.takeIf { it.isNotBlank() }?.let { msg ->
      Text(msg, color = TerracottaAccent, fontSize = 12.sp)
    }
  }
}

@Composable
private fun updateDownloadButtons(state: PindouUiState, model: PindouViewModel) {
  // The checks run in priority order: a downloaded APK wins, then an active download, then the
  // idle download button. If both downloadedApk and updateProgress are set, only install is
  // offered.
  if (state.downloadedApk != null) {
    Button(
      onClick = model::installDownloadedApk,
      colors = ButtonDefaults.buttonColors(containerColor = TerracottaAccent),
    ) { Text("安装") }
  } else if (state.updateProgress != null) {
    // Download in progress: shown as a disabled placeholder button
    Button(onClick = {}, enabled = false) { Text("下载中…") }
  } else {
    // startUpdateDownload is reachable only when there is no downloaded APK and no progress value
    // in state.
    Button(
      onClick = model::startUpdateDownload,
      colors = ButtonDefaults.buttonColors(containerColor = TerracottaAccent),
    ) { Text("下载") }
  }
}

@Composable
fun UpdateDownloadDialog(state: PindouUiState, manifest: UpdateManifest, model: PindouViewModel) {
  // The summary is remembered and keyed on the manifest and the installed version code, so
  // buildMergedSummary runs again only when either one changes, not on each progress update.
  val summary =
    remember(manifest, state.appVersionCode) {
      manifest.buildMergedSummary(state.appVersionCode)
    }
  // Tapping outside always calls dismissUpdateDialog; the forceUpdate check applies only to the
  // later button in the dismiss slot.
  AlertDialog(
    onDismissRequest = { model.dismissUpdateDialog() },
    confirmButton = { updateDownloadButtons(state = state, model = model) },
    dismissButton = { updateFallbackContent(manifest = manifest, model = model) },
    title = { updateVersionTitle(manifest) },
    text = {
      updateDownloadContent(summary = summary, manifest = manifest, model = model, state = state)
    },
    containerColor = CraftSurface,
  )
}
