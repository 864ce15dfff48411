package com.brasatro.app.ui

import com.brasatro.app.update.AppUpdater
import com.brasatro.app.update.UpdateManifest
import kotlinx.coroutines.flow.update

private fun PindouViewModel.updateDownloadProgress(progress: Float) = _uiState.update { it.copy(updateProgress = progress) }
    /**
     * Each progress value reported by the download is written straight into
     * uiState.updateProgress.
     */
    private fun PindouViewModel.downloadUpdate(manifest: UpdateManifest) = AppUpdater.downloadAndVerifyApk(
        getApplication(), manifest,
        { progress -> updateDownloadProgress(progress) }
    )
