/*
 * Fetches the update manifest on the IO dispatcher and folds the outcome into the view model's UI
 * state. A higher versionCode than the installed one marks an update available, an equal or lower
 * one reports up to date, and a failed fetch clears the checking flag. The manual flag decides
 * whether toasts, dialogs and failure text appear.
 */
package com.brasatro.app.ui

import android.app.Application
import com.brasatro.app.update.AppUpdater
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

/**
 * 检查更新，并把结果写入 UI 状态。
 */
internal suspend fun checkForUpdateResult(
    urls: List<String>,
    model: PindouViewModel,
    manual: Boolean,
    snapshot: PindouUiState,
) {
    // Success and failure of the fetch are handled by the two chained callbacks that follow.
    withContext(Dispatchers.IO) { AppUpdater.fetchManifest(urls) }
        .onSuccess { manifest ->
            val currentCode = AppUpdater.getCurrentVersion(model.getApplication<Application>()).versionCode
            if (manifest.versionCode > currentCode) {
                val merged = manifest.buildMergedSummary(currentCode)
                // The skipped-version count appears only when it exceeds 1, so a count of 0 or 1
                // gives the plain version message.
                val log = if (merged.skippedCount > 1) {
                    "发现新版本 v${manifest.versionName}（含中间 ${merged.skippedCount} 个版本更新，一次直达）"
                } else {
                    "发现新版本 v" + manifest.versionName
                }
                // Clears stale download progress, error and APK; the update dialog opens on a
                // manual check or a forced update, and a manual check closes the about dialog.
                model._uiState.update { s ->
                    s.copy(
                        isCheckingUpdate = false,
                        hasAvailableUpdate = true,
                        updateCheckStatusText = log,
                        showAboutUpdateDialog = if (manual) false else s.showAboutUpdateDialog,
                        updateManifest = manifest,
                        updateProgress = null,
                        updateError = null,
                        downloadedApk = null,
                        showUpdateDialog = manual || manifest.forceUpdate,
                    )
                }
            } else {
                model._uiState.update { s ->
                    s.copy(
                        isCheckingUpdate = false,
                        hasAvailableUpdate = false,
                        updateCheckStatusText = "当前已是最新版本 v${snapshot.appVersionName}（无需更新）",
                    )
                }
                if (manual) {
                    model.showToast("当前已是最新版本 v${snapshot.appVersionName}")
                }
            }
        }
        .onFailure { e ->
            val msg = e.message ?: "请检查网络"
            model._uiState.update { s ->
                s.copy(
                    isCheckingUpdate = false,
                    updateCheckStatusText = if (manual) "检测失败：$msg" else s.updateCheckStatusText,
                )
            }
            if (manual) {
                model.showToast("检查更新失败：$msg")
            }
        }
}
