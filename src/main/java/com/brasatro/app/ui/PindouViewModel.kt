/*
 * Android view model for a bead-pattern studio. It keeps one PindouUiState in a MutableStateFlow
 * and a separate AiStudioState flow that it shares with AiPipelineDelegate. Most actions read the
 * current state, compute a new pattern or setting, and publish a copy through update. Edits to the
 * pattern first save the whole cell list on a capped undo stack, then recompute the bill of
 * materials, integrity report and guided-row prompt in the same update. Update checks, APK
 * download, image loading, conversion, recognition, portfolio work and exports run in
 * viewModelScope on IO or Default and write their results back through update. Preference changes
 * are saved through persistPrefs.
 */
package com.brasatro.app.ui

import android.app.Application
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.brasatro.app.data.PaletteRepository
import com.brasatro.app.data.PindouJsonCodec
import com.brasatro.app.data.PortfolioRepository
import com.brasatro.app.data.PortfolioWork
import com.brasatro.app.data.StudioPrefs
import com.brasatro.app.data.StudioPrefsStore
import com.brasatro.app.engine.BeadIntegrityAnalyzer
import com.brasatro.app.engine.DetectedSourceType
import com.brasatro.app.engine.ExternalImportHint
import com.brasatro.app.engine.RecognitionResult
import com.brasatro.app.engine.ai.AiStudioState
import com.brasatro.app.engine.ai.ConvertPipelineRoute
import com.brasatro.app.export.AndroidSheetExporter
import com.brasatro.app.model.AppLanguage
import com.brasatro.app.model.BeadBrand
import com.brasatro.app.model.BeadDiameter
import com.brasatro.app.model.BeadPattern
import com.brasatro.app.model.ConvertMode
import com.brasatro.app.model.ConvertStyle
import com.brasatro.app.model.DrawTool
import com.brasatro.app.model.MainTab
import com.brasatro.app.model.PaletteColor
import com.brasatro.app.model.PaperFormat
import com.brasatro.app.model.PhotoSlot
import com.brasatro.app.model.SampleEntry
import com.brasatro.app.model.ViewMode
import com.brasatro.app.ui.ai.AiPipelineDelegate
import com.brasatro.app.ui.i18n.AppStrings
import com.brasatro.app.update.AppUpdater
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.max
import kotlin.math.roundToInt

class PindouViewModel(application: Application) : AndroidViewModel(application) {

    /** Holds the source bitmap of the last converted or recognized pattern. Used to pre-fill the
     *  portfolio reference photo when the user saves immediately after conversion. */
    private var lastConvertedRefBmp: Bitmap? = null
    /**
     * Name of the pattern that lastConvertedRefBmp belongs to. saveCurrentWorkToPortfolio compares
     * it with the current pattern name, so the bitmap is attached only while the converted pattern
     * is still the one on the canvas. renameCurrentPattern keeps it in step with renames.
     */
    private var lastConvertedPatternName: String? = null

    /**
     * Exposed so the UI can read the palette. Nearly every recalculation here (BOM, code
     * translation, RLE prompt) goes through this one instance.
     */
    val paletteRepo = PaletteRepository(application)
    internal val portfolioRepo = PortfolioRepository(application)

    /**
     * Each entry is a full copy of the cell list from before an edit, newest last. pushUndo caps
     * it at 40 entries. applyNewPattern clears it, so history never reaches back into a previously
     * loaded pattern.
     */
    private val undoStack = ArrayDeque<List<String?>>()
    /**
     * Filled only by undo, which pushes the board it is leaving. pushUndo clears it, so any new
     * edit discards the redo history.
     */
    private val redoStack = ArrayDeque<List<String?>>()

    /**
     * Assigned in init before the delegate is built, because AiPipelineDelegate receives this same
     * flow and writes the route and pipeline state into it. persistPrefs reads the route back from
     * here.
     */
    private val _aiState: MutableStateFlow<AiStudioState>
    val aiState: StateFlow<AiStudioState>

    /**
     * Single source of truth for the screen. Writes go through update, whose compare-and-set is
     * atomic, so background callbacks such as download progress can write to it from IO threads.
     */
    internal val _uiState: MutableStateFlow<PindouUiState>

    val uiState: StateFlow<PindouUiState>

    /**
     * Built last in init, because its callbacks call showToast and applyNewPattern, and both read
     * and write _uiState.
     */
    internal val ai: AiPipelineDelegate

    /**
     * The order matters here: preferences and samples are loaded first, _aiState and _uiState are
     * created next, the delegate follows, and the update check runs last because it reads _uiState
     * and may show a toast.
     */
    init {
        val prefs = StudioPrefsStore.load(application)
        val samples = PindouJsonCodec.loadSamplesIndex(application)
        // With no bundled samples, the app starts on an empty 40×40 board. The first sample's
        // title is trimmed before it becomes the pattern name, the same as in
        // loadSample.
        val initialPattern = if (samples.isNotEmpty()) {
            PindouJsonCodec.loadFromAsset(application, samples.first().file)
                .copy(name = samples.first().title.trim())
        } else {
            BeadPattern(
                name = "空白拼板",
                width = 40,
                height = 40,
                cells = MutableList<String?>(40 * 40) { null },
            )
        }
        // If the bundled demo image is missing or cannot be decoded, runCatching turns the failure
        // into null, and the convert screen starts with no source bitmap instead of crashing.
        val initialConvertBmp = runCatching {
            application.assets.open("samples/demo_cat.jpg").use { BitmapFactory.decodeStream(it) }
        }.getOrNull()
        val bom = paletteRepo.computeBom(initialPattern, prefs.brand, prefs.diameter)
        val integrity = BeadIntegrityAnalyzer.analyze(initialPattern)
        // The initial prompt is for row 0, unmirrored, which matches the default guidedRow and
        // mirrored flags of a fresh PindouUiState.
        val prompt = BeadIntegrityAnalyzer.buildRowRlePrompt(initialPattern, 0, prefs.brand, paletteRepo, false)

        val packageVersion = AppUpdater.getCurrentVersion(application)
        // The portfolio is read synchronously during construction, so its stats are ready in the
        // first published state.
        val initialWorks = portfolioRepo.loadAll()
        val initialStats = portfolioRepo.computeStats(initialWorks)
        _aiState = MutableStateFlow(AiStudioState(route = prefs.route))
        aiState = _aiState.asStateFlow()

        _uiState = MutableStateFlow(
            PindouUiState(
                brand = prefs.brand,
                diameter = prefs.diameter,
                language = prefs.language,
                paperFormat = prefs.paperFormat,
                pattern = initialPattern,
                bom = bom,
                samples = samples,
                convertOriginalBmp = initialConvertBmp,
                convertPreviewBmp = initialConvertBmp,
                integrityReport = integrity,
                guidedRlePrompt = prompt,
                appVersionName = packageVersion.versionName,
                appVersionCode = packageVersion.versionCode,
                portfolioWorks = initialWorks,
                portfolioStats = initialStats,
            )
        )
        uiState = _uiState.asStateFlow()

        ai = AiPipelineDelegate(
            application,
            viewModelScope,
            paletteRepo,
            portfolioRepo,
            _aiState,
            { message -> showToast(message) },
            { pattern, refBmp, message ->
                lastConvertedPatternName = pattern.name
                lastConvertedRefBmp = refBmp
                applyNewPattern(pattern, message)
            },
        )

        // The automatic check at startup is silent (manual = false). It runs only when AppUpdater
        // reports a configured manifest, so unconfigured builds make no network call.
        if (AppUpdater.isManifestConfigured()) {
            checkForUpdate(manual = false)
        }
    }

    // region Navigation & lightweight UI

    fun selectTab(tab: MainTab) {
        _uiState.update { it.copy(activeTab = tab) }
    }

    fun selectViewMode(mode: ViewMode) {
        _uiState.update { it.copy(viewMode = mode) }
    }

    fun clearToast() {
        _uiState.update { it.copy(toastMessage = null) }
    }

    fun clearHighlight() {
        _uiState.update { it.copy(highlightCode = null) }
    }

    /**
     * Entering or leaving guided mode also clamps guidedRow into 0 to height-1. coerceAtLeast(0)
     * keeps the range valid for a zero-height pattern. Example: guidedRow 45 on a 40-row board
     * becomes 39. The prompt is then rebuilt for the clamped row.
     */
    fun toggleGuidedMode() {
        _uiState.update { state ->
            val newMode = !state.showGuidedMode
            val row = state.guidedRow.coerceIn(0, (state.pattern.height - 1).coerceAtLeast(0))
            state.copy(
                showGuidedMode = newMode,
                guidedRow = row,
                guidedRlePrompt = BeadIntegrityAnalyzer.buildRowRlePrompt(
                    state.pattern,
                    row,
                    state.brand,
                    paletteRepo,
                    state.mirrored,
                ),
            )
        }
    }

    /**
     * Moves the guided row by delta and clamps it at both ends. On a 30-row board, stepping +1
     * from row 29 stays at 29, and stepping -3 from row 1 gives 0. The RLE prompt is rebuilt for
     * the new row with the current brand and mirror flag.
     */
    fun stepGuidedRow(delta: Int) {
        _uiState.update { state ->
            val next = (state.guidedRow + delta).coerceIn(0, (state.pattern.height - 1).coerceAtLeast(0))
            state.copy(
                guidedRow = next,
                guidedRlePrompt = BeadIntegrityAnalyzer.buildRowRlePrompt(
                    state.pattern,
                    next,
                    state.brand,
                    paletteRepo,
                    state.mirrored,
                ),
            )
        }
    }

    fun toggleContinuousDraw() {
        _uiState.update { state ->
            val enabled = !state.continuousDraw
            state.copy(
                continuousDraw = enabled,
                toastMessage = if (enabled) "已开启单指滑动连涂/连擦（双指仍可缩放）" else "已切回浏览模式（单指拖拽平移）",
            )
        }
    }

    /**
     * Flipping the mirror also rebuilds the guided prompt with the new flag, so the row
     * instructions read in the same direction as the displayed board.
     */
    fun toggleMirrored() {
        _uiState.update { state ->
            val mirrored = !state.mirrored
            val isEn = state.language == AppLanguage.EN
            state.copy(
                mirrored = mirrored,
                guidedRlePrompt = BeadIntegrityAnalyzer.buildRowRlePrompt(
                    state.pattern,
                    state.guidedRow,
                    state.brand,
                    paletteRepo,
                    mirrored,
                ),
                toastMessage = if (mirrored) {
                    if (isEn) "Back-tape mirror ON" else "已切换背面镜像模式（适配胶带反面拼法）"
                } else {
                    if (isEn) "Front view restored" else "已切回正面视角"
                },
            )
        }
    }

    /**
     * Uses the repository URL from the last fetched update manifest. If no manifest has been
     * fetched or its repoUrl is blank, it falls back to a fixed default.
     */
    fun copyGitHubRepoUrl() {
        val url = _uiState.value.updateManifest?.repoUrl?.takeIf { it.isNotBlank() }
            ?: "https://code.example/studio/app"
        val cm = getApplication<Application>().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        cm.setPrimaryClip(ClipData.newPlainText("豆绘工坊 GitHub 仓库", url))
        showToast("已复制仓库地址：$url")
    }

    fun openGitHubRepo() {
        val url = _uiState.value.updateManifest?.repoUrl?.takeIf { it.isNotBlank() }
            ?: "https://code.example/studio/app"
        AppUpdater.openUrlInBrowser(getApplication(), url)
    }

    // endregion

    // region Package update

    private var sessionManifestUrl: String? = null

    /**
     * The isCheckingUpdate guard drops overlapping checks. Manual checks report a missing
     * configuration and a "latest version" result through status text and toasts. Automatic checks
     * keep the existing status text and only surface an available update through the dialog flags.
     */
    fun checkForUpdate(manual: Boolean = true, manifestUrlOverride: String? = null) {
        val state = _uiState.value
        if (state.isCheckingUpdate) return
        // An override URL (the launching intent's) stays the source of this session's later checks.
        val override = manifestUrlOverride?.takeIf { it.isNotBlank() }?.also { sessionManifestUrl = it } ?: sessionManifestUrl
        val urls = when {
            override != null -> listOf(override)
            else -> AppUpdater.DEFAULT_MANIFEST_URLS
        }
        // An explicit override counts as configured without asking AppUpdater.
        val configured = override != null || AppUpdater.isManifestConfigured(urls)
        if (!configured) {
            if (manual) {
                showToast("当前 v${state.appVersionName} · 请先配置 AppUpdater 云端仓库地址即可启用自动推送更新")
            }
            return
        }
        _uiState.update {
            it.copy(
                isCheckingUpdate = true,
                updateCheckStatusText = if (manual) {
                    "正在连接 GitHub / 国内镜像检测新版本…"
                } else {
                    it.updateCheckStatusText
                },
                updateError = null,
            )
        }
        // The comparison below uses appVersionCode from the state snapshot taken at the start of
        // this call. On failure, the status text changes only for manual checks, and updateError
        // is not set.
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) { AppUpdater.fetchManifest(urls) }
            result.fold(
                onSuccess = { manifest ->
                    val hasUpdate = AppUpdater.isUpdateAvailable(state.appVersionCode, manifest.versionCode)
                    _uiState.update {
                        it.copy(
                            isCheckingUpdate = false,
                            updateManifest = manifest,
                            showUpdateDialog = hasUpdate,
                            hasAvailableUpdate = hasUpdate,
                            updateCheckStatusText = if (hasUpdate) {
                                "发现新版 v${manifest.versionName}"
                            } else {
                                "✅ 已是最新版本 v${state.appVersionName}"
                            },
                            toastMessage = if (manual && !hasUpdate) {
                                "✅ 已是最新版本 v${state.appVersionName}"
                            } else {
                                it.toastMessage
                            },
                        )
                    }
                },
                onFailure = { err ->
                    _uiState.update {
                        it.copy(
                            isCheckingUpdate = false,
                            updateCheckStatusText = if (manual) {
                                err.message ?: "检查更新失败"
                            } else {
                                it.updateCheckStatusText
                            },
                        )
                    }
                },
            )
        }
    }

    fun openAboutUpdateDialog() {
        _uiState.update { it.copy(showAboutUpdateDialog = true) }
    }

    fun dismissAboutUpdateDialog() {
        _uiState.update { it.copy(showAboutUpdateDialog = false) }
    }

    /**
     * A manifest marked forceUpdate keeps the update dialog open, so the user cannot dismiss a
     * mandatory update.
     */
    fun dismissUpdateDialog() {
        val manifest = _uiState.value.updateManifest
        if (manifest != null && manifest.forceUpdate) return
        _uiState.update { it.copy(showUpdateDialog = false) }
    }

    fun openFallbackUpdatePage() {
        val url = _uiState.value.updateManifest?.fallbackPageUrl ?: return
        AppUpdater.openFallbackDownloadPage(getApplication(), url)
    }

    /**
     * A download counts as in progress while updateProgress is non-null and no APK has been stored
     * yet. A finished download (APK present) or a failed one (progress reset to null) allows a new
     * start. The progress callback runs on the IO dispatcher and writes progress straight into the
     * state flow.
     */
    fun startUpdateDownload() {
        val manifest = _uiState.value.updateManifest ?: return
        val alreadyDownloading = _uiState.value.updateProgress != null &&
            _uiState.value.downloadedApk == null
        if (alreadyDownloading) return
        _uiState.update { it.copy(updateProgress = 0f, downloadedApk = null, updateError = null) }
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) {
                AppUpdater.downloadAndVerifyApk(getApplication(), manifest) { pct ->
                    _uiState.update { it.copy(updateProgress = pct) }
                }
            }
            result.fold(
                onSuccess = { apk ->
                    _uiState.update {
                        it.copy(
                            updateProgress = 1f,
                            downloadedApk = apk,
                            updateError = null,
                        )
                    }
                    installDownloadedApk()
                },
                onFailure = { err ->
                    _uiState.update {
                        it.copy(
                            updateProgress = null,
                            updateError = err.message ?: "镜像下载失败，建议使用下方浏览器备用下载",
                        )
                    }
                },
            )
        }
    }

    /**
     * When installApk returns false, the toast asks the user to allow installs from unknown
     * sources and then press install again.
     */
    fun installDownloadedApk() {
        val apk = _uiState.value.downloadedApk ?: return
        val ok = AppUpdater.installApk(getApplication(), apk)
        if (!ok) {
            showToast("请先开启「允许安装未知应用」权限后返回点击「立即安装」")
        }
    }

    // endregion

    // region Drawing tools

    fun selectDrawTool(tool: DrawTool) {
        _uiState.update { it.copy(drawTool = tool) }
    }

    /**
     * Choosing a colour also switches to the brush, so the next tap paints with that colour.
     */
    fun selectBrushCode(code: String) {
        _uiState.update { it.copy(brushCode = code, drawTool = DrawTool.BRUSH) }
    }

    /**
     * Taps outside the board are ignored. The label describes the cell's colour before the change,
     * in the selected brand's code and name, with 1-based coordinates. Example: row 2, col 4 gives
     * a "R3 C5 · " prefix. The tool then decides whether the cell is painted, erased, sampled or
     * flood-filled.
     */
    fun onCellTap(row: Int, col: Int) {
        val state = _uiState.value
        val pattern = state.pattern
        if (row !in 0 until pattern.height || col !in 0 until pattern.width) return
        val previousCode = pattern.get(row, col)
        val isEn = state.language == AppLanguage.EN
        val cellPrefix = "R${row + 1} C${col + 1} · "
        val colorLabel = paletteRepo.findByMardCode(previousCode)?.let { color ->
            val brandTag = state.brand.localizedLabel(isEn)
            val brandCode = color.codeFor(state.brand)
            val name = color.localizedName(isEn)
            "$cellPrefix$brandTag $brandCode ($name)"
        } ?: "$cellPrefix${if (isEn) "Empty peg" else "空孔位"}"
        when (state.drawTool) {
            DrawTool.BRUSH -> applyCellMutation(row, col, state.brushCode, colorLabel)
            DrawTool.ERASER -> applyCellMutation(row, col, null, colorLabel)
            // The eyedropper stores the raw palette code as brushCode and switches to the brush.
            // The toast shows the code translated to the current brand. Sampling an empty cell
            // changes only the coordinate label.
            DrawTool.EYEDROPPER -> {
                if (previousCode != null) {
                    val translated = paletteRepo.translateCode(previousCode, state.brand)
                    _uiState.update {
                        it.copy(
                            brushCode = previousCode,
                            drawTool = DrawTool.BRUSH,
                            lastTappedCoord = colorLabel,
                            toastMessage = if (isEn) {
                                "Picked ${state.brand.localizedLabel(true)} $translated"
                            } else {
                                "已吸取 ${state.brand.label} $translated"
                            },
                        )
                    }
                } else {
                    _uiState.update { it.copy(lastTappedCoord = colorLabel) }
                }
            }
            DrawTool.FILL -> applyFloodFill(row, col, state.brushCode, colorLabel)
        }
    }

    /**
     * Called for each cell a drag passes over. Only the brush and eraser paint during a drag.
     * Other tools act through onCellTap, and only when savePerCellUndo is true; otherwise they
     * ignore the cell.
     */
    fun onStrokeCell(row: Int, col: Int, savePerCellUndo: Boolean) {
        val state = _uiState.value
        val pattern = state.pattern
        if (row !in 0 until pattern.height || col !in 0 until pattern.width) return
        val newCode = when (state.drawTool) {
            DrawTool.BRUSH -> state.brushCode
            DrawTool.ERASER -> null
            else -> {
                if (savePerCellUndo) onCellTap(row, col)
                return
            }
        }
        val index = row * pattern.width + col
        val isEn = state.language == AppLanguage.EN
        val toolLabel = when {
            newCode != null -> "${state.brand.localizedLabel(isEn)} ${paletteRepo.translateCode(newCode, state.brand)}"
            else -> if (isEn) "Clear" else "清空"
        }
        val drawHint = if (isEn) "Drag" else "连涂"
        val detail = "R${row + 1} C${col + 1} · $drawHint $toolLabel"
        // If the cell already holds the target code, only the label is updated. No undo entry is
        // pushed and nothing is recomputed, so dragging over same-coloured cells is cheap.
        if (pattern.cells[index] == newCode) {
            _uiState.update { it.copy(lastTappedCoord = detail) }
            return
        }
        // When savePerCellUndo is false, this cell change adds no undo entry. canUndo and canRedo
        // below reflect the stacks as they already are.
        if (savePerCellUndo) {
            pushUndo(pattern.cells)
        }
        val mutable = pattern.cells.toMutableList()
        mutable[index] = newCode
        val updated = pattern.withUpdatedCells(mutable)
        val integrity = BeadIntegrityAnalyzer.analyze(updated)
        _uiState.update { current ->
            current.copy(
                pattern = updated,
                bom = paletteRepo.computeBom(updated, current.brand, current.diameter),
                canUndo = undoStack.isNotEmpty(),
                canRedo = redoStack.isNotEmpty(),
                lastTappedCoord = detail,
                guidedRlePrompt = BeadIntegrityAnalyzer.buildRowRlePrompt(
                    updated,
                    current.guidedRow,
                    current.brand,
                    paletteRepo,
                    current.mirrored,
                ),
                integrityReport = integrity,
            )
        }
    }

    /**
     * Single-cell edit shared by the brush and the eraser on tap. A no-op edit (same code) only
     * refreshes the label. A real change pushes the old cells for undo, then recomputes BOM,
     * prompt and integrity on the new pattern. Bounds were already checked by onCellTap.
     */
    private fun applyCellMutation(row: Int, col: Int, newCode: String?, detail: String) {
        val state = _uiState.value
        val pattern = state.pattern
        val index = row * pattern.width + col
        if (pattern.cells[index] == newCode) {
            _uiState.update { it.copy(lastTappedCoord = detail) }
            return
        }
        pushUndo(pattern.cells)
        val mutable = pattern.cells.toMutableList()
        mutable[index] = newCode
        val updated = pattern.withUpdatedCells(mutable)
        val integrity = BeadIntegrityAnalyzer.analyze(updated)
        _uiState.update { current ->
            current.copy(
                pattern = updated,
                bom = paletteRepo.computeBom(updated, current.brand, current.diameter),
                canUndo = undoStack.isNotEmpty(),
                canRedo = redoStack.isNotEmpty(),
                lastTappedCoord = detail,
                guidedRlePrompt = BeadIntegrityAnalyzer.buildRowRlePrompt(
                    updated,
                    current.guidedRow,
                    current.brand,
                    paletteRepo,
                    current.mirrored,
                ),
                integrityReport = integrity,
            )
        }
    }

    /**
     * Four-neighbour breadth-first fill of the connected region that shares the start cell's code
     * (null counts as a code, so empty regions fill too). Cells are marked visited when queued, so
     * each one is queued at most once. Example: a 3×3 empty board filled from the centre reaches
     * all 9 cells. Filling with the start code returns at once, without an undo entry or a label
     * update.
     */
    private fun applyFloodFill(row: Int, col: Int, newCode: String?, detail: String) {
        val state = _uiState.value
        val pattern = state.pattern
        val width = pattern.width
        val height = pattern.height
        val startCode = pattern.get(row, col)
        // Also the guard against an endless loop: if newCode equalled startCode, filled cells
        // would still match and keep the region growing.
        if (startCode == newCode) return
        pushUndo(pattern.cells)
        val cells = pattern.cells.toMutableList()
        val visited = BooleanArray(width * height)
        val queue = ArrayDeque<Int>()
        val startIdx = row * width + col
        visited[startIdx] = true
        queue.addLast(startIdx)
        while (queue.isNotEmpty()) {
            val idx = queue.removeFirst()
            cells[idx] = newCode
            val r = idx / width
            val c = idx % width
            // -1 marks a neighbour that would fall outside the board. The c > 0 and c + 1 < width
            // checks stop idx ± 1 from wrapping onto the previous or next row.
            val neighbors = intArrayOf(
                if (r > 0) idx - width else -1,
                if (r + 1 < height) idx + width else -1,
                if (c > 0) idx - 1 else -1,
                if (c + 1 < width) idx + 1 else -1,
            )
            for (neighbor in neighbors) {
                if (neighbor < 0 || visited[neighbor]) continue
                if (cells[neighbor] == startCode) {
                    visited[neighbor] = true
                    queue.addLast(neighbor)
                }
            }
        }
        val updated = pattern.withUpdatedCells(cells)
        val integrity = BeadIntegrityAnalyzer.analyze(updated)
        _uiState.update { current ->
            current.copy(
                pattern = updated,
                bom = paletteRepo.computeBom(updated, current.brand, current.diameter),
                canUndo = undoStack.isNotEmpty(),
                canRedo = redoStack.isNotEmpty(),
                lastTappedCoord = detail,
                guidedRlePrompt = BeadIntegrityAnalyzer.buildRowRlePrompt(
                    updated,
                    current.guidedRow,
                    current.brand,
                    paletteRepo,
                    current.mirrored,
                ),
                integrityReport = integrity,
            )
        }
    }

    /**
     * Swaps the current cells for the most recent snapshot and pushes the current cells onto the
     * redo stack. Only the cells change; width, height and name come from the current pattern.
     */
    fun undo() {
        if (undoStack.isEmpty()) return
        val restored = undoStack.removeLast()
        redoStack.addLast(_uiState.value.pattern.cells)
        val updated = _uiState.value.pattern.withUpdatedCells(restored)
        val integrity = BeadIntegrityAnalyzer.analyze(updated)
        _uiState.update { current ->
            current.copy(
                pattern = updated,
                bom = paletteRepo.computeBom(updated, current.brand, current.diameter),
                canUndo = undoStack.isNotEmpty(),
                canRedo = redoStack.isNotEmpty(),
                guidedRlePrompt = BeadIntegrityAnalyzer.buildRowRlePrompt(
                    updated,
                    current.guidedRow,
                    current.brand,
                    paletteRepo,
                    current.mirrored,
                ),
                integrityReport = integrity,
            )
        }
    }

    /**
     * Mirror of undo. It pushes directly onto undoStack, not through pushUndo, so the redo stack
     * is not cleared and the 40-entry cap is not applied on this path.
     */
    fun redo() {
        if (redoStack.isEmpty()) return
        val restored = redoStack.removeLast()
        undoStack.addLast(_uiState.value.pattern.cells)
        val updated = _uiState.value.pattern.withUpdatedCells(restored)
        val integrity = BeadIntegrityAnalyzer.analyze(updated)
        _uiState.update { current ->
            current.copy(
                pattern = updated,
                bom = paletteRepo.computeBom(updated, current.brand, current.diameter),
                canUndo = undoStack.isNotEmpty(),
                canRedo = redoStack.isNotEmpty(),
                guidedRlePrompt = BeadIntegrityAnalyzer.buildRowRlePrompt(
                    updated,
                    current.guidedRow,
                    current.brand,
                    paletteRepo,
                    current.mirrored,
                ),
                integrityReport = integrity,
            )
        }
    }

    /**
     * Drops the oldest snapshot once 40 are held, so there are never more than 40. Clearing redo
     * here means any new edit ends the redo chain.
     */
    private fun pushUndo(cells: List<String?>) {
        if (undoStack.size >= 40) undoStack.removeFirst()
        undoStack.addLast(cells)
        redoStack.clear()
    }

    // endregion

    // region Brand, BOM & substitutes

    fun selectBrand(brand: BeadBrand) {
        _uiState.update { state ->
            val brandLabel = if (state.language == AppLanguage.EN) brand.localizedLabel(true) else brand.label
            state.copy(
                brand = brand,
                bom = paletteRepo.computeBom(state.pattern, brand, state.diameter),
                guidedRlePrompt = BeadIntegrityAnalyzer.buildRowRlePrompt(state.pattern, state.guidedRow, brand, paletteRepo, state.mirrored),
                toastMessage = if (state.language == AppLanguage.EN) "Brand: $brandLabel" else "已切换为 $brandLabel",
            )
        }
        persistPrefs()
    }

    fun selectDiameter(diameter: BeadDiameter) {
        _uiState.update { state ->
            state.copy(
                diameter = diameter,
                bom = paletteRepo.computeBom(state.pattern, state.brand, diameter),
            )
        }
        persistPrefs()
    }

    fun toggleShowCodes() = _uiState.update { it.copy(showCodes = !it.showCodes) }

    fun toggleShowGrid() = _uiState.update { it.copy(showGrid = !it.showGrid) }

    fun toggleCylindricalBeads() = _uiState.update { it.copy(cylindricalBeads = !it.cylindricalBeads) }

    /**
     * Turning highlighting on reports the risk count from the current integrity report, or that
     * there are no risks. Turning it off clears the toast.
     */
    fun toggleHighlightRisks() {
        _uiState.update { state ->
            val next = !state.highlightRisks
            val riskCount = state.integrityReport.riskCount
            state.copy(
                highlightRisks = next,
                toastMessage = when {
                    next && riskCount > 0 -> "已标红 $riskCount 处易断连接点（建议加固后熨烫）"
                    next -> "当前图纸结构稳固，无易断风险点"
                    else -> null
                },
            )
        }
    }

    /**
     * Reinforces with palette code H2. If nothing changes, it only shows a toast and pushes no
     * undo entry. After a change, risk highlighting stays on only while the new report still has
     * risks.
     */
    fun reinforceWeakBeads() {
        val state = _uiState.value
        val (reinforced, changedCount) = BeadIntegrityAnalyzer.reinforce(state.pattern, "H2")
        if (changedCount == 0) {
            showToast("当前结构稳固，无需额外补强")
            return
        }
        pushUndo(state.pattern.cells)
        val integrity = BeadIntegrityAnalyzer.analyze(reinforced)
        _uiState.update { current ->
            current.copy(
                pattern = reinforced,
                bom = paletteRepo.computeBom(reinforced, current.brand, current.diameter),
                canUndo = undoStack.isNotEmpty(),
                canRedo = redoStack.isNotEmpty(),
                guidedRlePrompt = BeadIntegrityAnalyzer.buildRowRlePrompt(reinforced, current.guidedRow, current.brand, paletteRepo, current.mirrored),
                integrityReport = integrity,
                highlightRisks = integrity.riskCount > 0,
                toastMessage = "已用半透加固豆(H2)补强 $changedCount 处易断斜角/细桥",
            )
        }
    }

    /**
     * Tapping the highlighted code again clears the highlight. Either way, the code becomes the
     * brush colour.
     */
    fun toggleHighlightColor(code: String) {
        _uiState.update { state ->
            state.copy(
                highlightCode = if (state.highlightCode == code) null else code,
                brushCode = code,
            )
        }
    }

    /**
     * Asks the palette for the 4 closest substitutes, honouring the green-cast suppression setting
     * used for conversion.
     */
    fun openColorSubstituteDialog(fromCode: String) {
        val subs = paletteRepo.findTopSubstitutes(fromCode, 4, _uiState.value.suppressGreenCast)
        _uiState.update { it.copy(replaceTargetCode = fromCode, substituteCandidates = subs) }
    }

    fun dismissColorSubstituteDialog() {
        _uiState.update {
            it.copy(replaceTargetCode = null, substituteCandidates = emptyList())
        }
    }

    /**
     * Replacing a code with itself is a no-op. If no cell holds fromCode, the dialog closes
     * without an undo entry. Otherwise every matching cell is replaced in one undoable step, and
     * an active highlight on fromCode moves to toCode.
     */
    fun replaceColorGlobally(fromCode: String, toCode: String) {
        val state = _uiState.value
        if (fromCode == toCode) return
        var affected = 0
        val updated = state.pattern.cells.map {
            if (it == fromCode) {
                affected++
                toCode
            } else {
                it
            }
        }
        if (affected == 0) {
            dismissColorSubstituteDialog()
            return
        }
        pushUndo(state.pattern.cells)
        val pattern = state.pattern.withUpdatedCells(updated)
        val integrity = BeadIntegrityAnalyzer.analyze(pattern)
        val fromLabel = paletteRepo.translateCode(fromCode, state.brand)
        val toLabel = paletteRepo.translateCode(toCode, state.brand)
        _uiState.update { current ->
            current.copy(
                pattern = pattern,
                bom = paletteRepo.computeBom(pattern, current.brand, current.diameter),
                canUndo = undoStack.isNotEmpty(),
                canRedo = redoStack.isNotEmpty(),
                guidedRlePrompt = BeadIntegrityAnalyzer.buildRowRlePrompt(pattern, current.guidedRow, current.brand, paletteRepo, current.mirrored),
                integrityReport = integrity,
                replaceTargetCode = null,
                substituteCandidates = emptyList(),
                highlightCode = if (current.highlightCode == fromCode) toCode else current.highlightCode,
                toastMessage = "已将全图 $affected 颗 $fromLabel 全局替换为 $toLabel",
            )
        }
    }

    // endregion

    // region Samples, canvas & printing

    fun loadSample(entry: SampleEntry) {
        // The entry's title, trimmed, overrides the name stored in the asset, the same as the
        // first sample loaded in init.
        val loaded = PindouJsonCodec.loadFromAsset(getApplication(), entry.file)
        applyNewPattern(loaded.copy(name = entry.title.trim()), "已切换作品：${entry.title}")
    }

    /**
     * Dimensions are passed through as given. The board starts with every cell null (empty).
     */
    fun createBlankPattern(width: Int, height: Int) {
        val name = "新建空白板_${width}x$height"
        applyNewPattern(
            BeadPattern(
                name = name,
                width = width,
                height = height,
                cells = MutableList<String?>(width * height) { null },
            ),
            "已新建 $width×$height 空白拼板",
        )
    }

    /**
     * Blank names are ignored. If the renamed pattern is the last converted one, the tracked name
     * follows the rename, so a later portfolio save still attaches the conversion's source bitmap.
     */
    fun renameCurrentPattern(name: String) {
        val trimmed = name.trim()
        if (trimmed.isEmpty()) return
        _uiState.update { state ->
            if (state.pattern.name == lastConvertedPatternName) {
                lastConvertedPatternName = trimmed
            }
            state.copy(
                pattern = state.pattern.copy(name = trimmed),
                toastMessage = "已重命名为《$trimmed》",
            )
        }
    }

    /**
     * Common path for every pattern that replaces the canvas (samples, blank boards, conversions,
     * portfolio loads, recognized imports). It clears both history stacks, resets colour and risk
     * highlights, and switches to the canvas tab in grid view. The guided row is clamped to the
     * new height; for example, row 50 on a new 40-row pattern becomes 39.
     */
    private fun applyNewPattern(pattern: BeadPattern, message: String?) {
        undoStack.clear()
        redoStack.clear()
        val integrity = BeadIntegrityAnalyzer.analyze(pattern)
        _uiState.update { current ->
            val row = current.guidedRow.coerceIn(0, (pattern.height - 1).coerceAtLeast(0))
            current.copy(
                pattern = pattern,
                bom = paletteRepo.computeBom(pattern, current.brand, current.diameter),
                canUndo = false,
                canRedo = false,
                highlightCode = null,
                guidedRow = row,
                guidedRlePrompt = BeadIntegrityAnalyzer.buildRowRlePrompt(
                    pattern,
                    row,
                    current.brand,
                    paletteRepo,
                    current.mirrored,
                ),
                integrityReport = integrity,
                highlightRisks = false,
                toastMessage = message,
                activeTab = MainTab.CANVAS,
                viewMode = ViewMode.GRID,
            )
        }
    }

    /**
     * Clamped to the range 0 to 1.
     */
    fun setIroningHeat(value: Float) {
        _uiState.update { it.copy(ironingHeat = value.coerceIn(0f, 1f)) }
    }

    /**
     * With the aspect locked and a preview present, the preset becomes the longest edge and the
     * other edge follows the image. Otherwise the grid is square. Both sides are clamped to
     * 12–128; for example, a preset of 200 unlocked gives 128×128. The delegate is then synced
     * with the final stored size.
     */
    fun selectLongestEdgePreset(maxEdge: Int) {
        _uiState.update { state ->
            val source = state.convertPreviewBmp
            val (gridW, gridH) = if (state.lockConvertAspect && source != null) {
                computeAspectGrid(source.width, source.height, maxEdge)
            } else {
                maxEdge.coerceIn(12, 128) to maxEdge.coerceIn(12, 128)
            }
            state.copy(
                targetWidth = gridW,
                targetHeight = gridH,
            )
        }
        val st = _uiState.value
        ai.syncGridDimsFromSource(st.targetWidth, st.targetHeight)
    }

    /**
     * Locking recomputes the grid from the preview's proportions and keeps the current longest
     * edge. Unlocking, or locking without a preview, leaves width and height unchanged.
     */
    fun toggleLockConvertAspect(locked: Boolean) {
        _uiState.update { state ->
            var w = state.targetWidth
            var h = state.targetHeight
            val preview = state.convertPreviewBmp
            if (locked && preview != null) {
                val longest = max(state.targetWidth, state.targetHeight)
                val (gw, gh) = computeAspectGrid(preview.width, preview.height, longest)
                w = gw
                h = gh
            }
            state.copy(lockConvertAspect = locked, targetWidth = w, targetHeight = h)
        }
    }

    fun toggleLanguage() {
        _uiState.update { state ->
            val next = if (state.language == AppLanguage.ZH) AppLanguage.EN else AppLanguage.ZH
            state.copy(
                language = next,
                toastMessage = AppStrings.langSwitchedToast(next),
            )
        }
        persistPrefs()
    }

    fun togglePaperFormat() {
        _uiState.update { state ->
            val next = if (state.paperFormat == PaperFormat.A4) PaperFormat.LETTER else PaperFormat.A4
            state.copy(
                paperFormat = next,
                toastMessage = AppStrings.paperSwitchedToast(next, state.language == AppLanguage.EN),
            )
        }
        persistPrefs()
    }

    // endregion

    // region AI convert pipeline

    fun updateConvertWorkTitle(value: String) {
        _uiState.update { it.copy(convertWorkTitle = value) }
    }

    /**
     * Any argument left out keeps its current value, because the defaults read the state at call
     * time. Width and height are clamped to 12–128 and maxColors to 4–32. Unlike the crop and
     * preset paths, this does not call syncGridDimsFromSource.
     */
    fun updateConvertSettings(
        mode: ConvertMode = _uiState.value.convertMode,
        style: ConvertStyle = _uiState.value.convertStyle,
        width: Int = _uiState.value.targetWidth,
        height: Int = _uiState.value.targetHeight,
        lockAspect: Boolean = _uiState.value.lockConvertAspect,
        maxColors: Int = _uiState.value.maxColors,
        suppressGreenCast: Boolean = _uiState.value.suppressGreenCast,
        smoothEyes: Boolean = _uiState.value.smoothEyes,
        addOutline: Boolean = _uiState.value.addOutline,
        stripSecondaryBg: Boolean = _uiState.value.stripSecondaryBg,
        ditherAtkinson: Boolean = _uiState.value.ditherAtkinson,
    ) {
        _uiState.update {
            it.copy(
                convertMode = mode,
                convertStyle = style,
                targetWidth = width.coerceIn(12, 128),
                targetHeight = height.coerceIn(12, 128),
                lockConvertAspect = lockAspect,
                maxColors = maxColors.coerceIn(4, 32),
                suppressGreenCast = suppressGreenCast,
                smoothEyes = smoothEyes,
                addOutline = addOutline,
                stripSecondaryBg = stripSecondaryBg,
                ditherAtkinson = ditherAtkinson,
            )
        }
    }

    /**
     * Reads the preference store fresh on each call, instead of using cached state.
     */
    fun isOnboarded(): Boolean = StudioPrefsStore.load(getApplication()).onboarded

    /**
     * Applies the first-run choices in one update, hands the route to the delegate before saving
     * so persistPrefs reads the new route from _aiState, and marks onboarding as done.
     */
    fun applyOnboarding(
        brand: BeadBrand,
        diameter: BeadDiameter,
        language: AppLanguage,
        paperFormat: PaperFormat,
        route: ConvertPipelineRoute,
    ) {
        _uiState.update { state ->
            state.copy(
                brand = brand,
                diameter = diameter,
                language = language,
                paperFormat = paperFormat,
                bom = paletteRepo.computeBom(state.pattern, brand, diameter),
                guidedRlePrompt = BeadIntegrityAnalyzer.buildRowRlePrompt(state.pattern, state.guidedRow, brand, paletteRepo, state.mirrored),
            )
        }
        ai.selectRoute(route)
        persistPrefs(true)
    }

    fun setPreferredRoute(route: ConvertPipelineRoute) {
        ai.selectRoute(route)
        persistPrefs()
    }

    /**
     * The image is decoded on the IO dispatcher. On success it becomes both the original and the
     * preview, any earlier crop is cleared, and the crop dialog opens at once. With the aspect
     * locked, the grid is refitted to the image while the current longest edge is kept.
     */
    fun setConvertSourceUri(uri: Uri) {
        viewModelScope.launch {
            val application = getApplication<Application>()
            val (bmp, sourceName) = withContext(Dispatchers.IO) {
                loadConvertSource(application, uri)
            }
            if (bmp != null) {
                _uiState.update { state ->
                    val longest = max(state.targetWidth, state.targetHeight)
                    val (w, h) = if (state.lockConvertAspect) {
                        computeAspectGrid(bmp.width, bmp.height, longest)
                    } else state.targetWidth to state.targetHeight
                    state.copy(
                        convertOriginalBmp = bmp,
                        convertPreviewBmp = bmp,
                        isConvertCropped = false,
                        showConvertCropDialog = true,
                        convertSourceName = sourceName,
                        targetWidth = w,
                        targetHeight = h,
                    )
                }
                val st = _uiState.value
                ai.syncGridDimsFromSource(st.targetWidth, st.targetHeight)
            } else {
                showToast("读取相册图片失败")
            }
        }
    }

    /**
     * The cropped bitmap replaces only the preview; the original is kept for
     * resetConvertCropToOriginal. With the aspect locked, the grid is refitted to the crop's
     * proportions.
     */
    fun applyConvertCrop(bmp: Bitmap) {
        _uiState.update { state ->
            val longest = max(state.targetWidth, state.targetHeight)
            val (w, h) = if (state.lockConvertAspect) {
                computeAspectGrid(bmp.width, bmp.height, longest)
            } else state.targetWidth to state.targetHeight
            state.copy(
                convertPreviewBmp = bmp,
                isConvertCropped = true,
                showConvertCropDialog = false,
                targetWidth = w,
                targetHeight = h,
                toastMessage = "已框选 ${bmp.width}×${bmp.height} px · 匹配 ${w}×${h} 格",
            )
        }
        val st = _uiState.value
        ai.syncGridDimsFromSource(st.targetWidth, st.targetHeight)
    }

    /**
     * Falls back to the current preview if no original is stored. The grid is refitted only while
     * the aspect is locked and a source exists.
     */
    fun resetConvertCropToOriginal() {
        _uiState.update { state ->
            val src = state.convertOriginalBmp ?: state.convertPreviewBmp
            val longest = max(state.targetWidth, state.targetHeight)
            val (w, h) = if (state.lockConvertAspect && src != null) {
                computeAspectGrid(src.width, src.height, longest)
            } else state.targetWidth to state.targetHeight
            state.copy(
                convertPreviewBmp = src,
                isConvertCropped = false,
                showConvertCropDialog = false,
                targetWidth = w,
                targetHeight = h,
                toastMessage = "已恢复原图范围",
            )
        }
        val st = _uiState.value
        ai.syncGridDimsFromSource(st.targetWidth, st.targetHeight)
    }

    fun dismissConvertCropDialog() {
        _uiState.update { it.copy(showConvertCropDialog = false) }
    }

    fun openConvertCropDialog() {
        val state = _uiState.value
        if (state.convertOriginalBmp == null && state.convertPreviewBmp == null) {
            showToast("请先选择一张图片")
            return
        }
        _uiState.update { it.copy(showConvertCropDialog = true) }
    }

    /**
     * A blank work title falls back to a default built from the target width and height. The
     * conversion runs on Default with the state snapshot taken here, so settings changed while it
     * runs do not affect the result. isConverting is cleared before the pattern is applied.
     */
    fun runOfflineConversion() {
        val state = _uiState.value
        val bmp = state.convertPreviewBmp ?: run {
            showToast("请先选择一张图片")
            return
        }
        val workTitle = state.convertWorkTitle.trim().ifBlank { "我的拼豆画_${state.targetWidth}x${state.targetHeight}" }
        _uiState.update { it.copy(isConverting = true) }
        viewModelScope.launch {
            val pattern = withContext(Dispatchers.Default) {
                convertOffline(bmp, workTitle, state)
            }
            _uiState.update { it.copy(isConverting = false) }
            lastConvertedPatternName = pattern.name
            // Remembers the exact bitmap that was converted (the cropped preview, if there is one)
            // as the reference image for a later save.
            lastConvertedRefBmp = bmp
            applyNewPattern(
                pattern = pattern,
                message = "已离线生成 ${pattern.width}×${pattern.height} 拼豆图纸",
            )
        }
    }

    /** Fits the longest edge to the preset and scales the other edge by the source aspect ratio. */
    private fun computeAspectGrid(srcWidth: Int, srcHeight: Int, longestEdge: Int): Pair<Int, Int> {
        val edge = longestEdge.coerceIn(12, 128)
        val w = srcWidth.coerceAtLeast(1)
        val h = srcHeight.coerceAtLeast(1)
        return if (w >= h) {
            edge to (edge.toFloat() * h / w).roundToInt().coerceIn(12, 128)
        } else {
            (edge.toFloat() * w / h).roundToInt().coerceIn(12, 128) to edge
        }
    }

    // endregion

    // region Portfolio & external import

    fun saveCurrentWorkToPortfolio() {
        // The reference bitmap is attached only if the canvas still shows the last converted or
        // recognized pattern, matched by name. After loading a sample or a blank board, the work
        // is saved without one.
        val s = _uiState.value
        val refBmp = if (s.pattern.name == lastConvertedPatternName) lastConvertedRefBmp else null
        viewModelScope.launch {
            val works = withContext(Dispatchers.IO) {
                saveCurrentWorkUpdated(s, refBmp)
            }
            val stats = withContext(Dispatchers.Default) { portfolioRepo.computeStats(works) }
            _uiState.update {
                it.copy(
                    portfolioWorks = works,
                    portfolioStats = stats,
                    activeTab = MainTab.ARCHIVE,
                    toastMessage = "已收录《${s.pattern.name}》到作品馆（可随时补传参考图或实物照）",
                )
            }
        }
    }

    fun deletePortfolioWork(workId: String) {
        runPortfolioMutation("已从作品馆移除") {
            portfolioRepo.deleteWork(workId)
        }
    }

    fun loadPortfolioWorkToCanvas(work: PortfolioWork) {
        viewModelScope.launch {
            val loaded = withContext(Dispatchers.IO) { portfolioRepo.loadPattern(work) }
            if (loaded != null) {
                applyNewPattern(loaded, "已从作品馆载入《${work.title}》")
            } else {
                showToast("载入图纸文件失败")
            }
        }
    }

    fun togglePortfolioCompleted(workId: String) {
        runPortfolioMutation {
            portfolioRepo.toggleCompleted(workId)
        }
    }

    fun attachPortfolioPhoto(workId: String, kind: PhotoSlot, uri: Uri) {
        val label = "已更新「${kind.label}」照片"
        runPortfolioMutation(label) {
            portfolioRepo.attachPhotoFromUri(workId, kind, uri)
        }
    }

    fun removePortfolioPhoto(workId: String, kind: PhotoSlot) {
        runPortfolioMutation {
            portfolioRepo.removePhotoSlot(workId, kind)
        }
    }

    fun renamePortfolioWork(workId: String, title: String) {
        val trimmed = title.trim()
        if (trimmed.isEmpty()) return
        val label = "已重命名为《$trimmed》"
        runPortfolioMutation(label) {
            portfolioRepo.renameWork(workId, trimmed)
        }
    }

    /**
     * Runs the repository mutation on IO. The mutation returns the full updated list of works.
     * Stats are computed on Default, then both are published together. crossinline is needed
     * because the lambda is called inside the launched coroutine. With a null successMessage, the
     * existing toast is kept.
     */
    private inline fun runPortfolioMutation(
        successMessage: String? = null,
        crossinline mutation: () -> List<PortfolioWork>,
    ) {
        viewModelScope.launch {
            val works = withContext(Dispatchers.IO) { mutation() }
            val stats = withContext(Dispatchers.Default) { portfolioRepo.computeStats(works) }
            _uiState.update {
                it.copy(
                    portfolioWorks = works,
                    portfolioStats = stats,
                    toastMessage = successMessage ?: it.toastMessage,
                )
            }
        }
    }

    fun openExternalImportDialog(hint: ExternalImportHint = ExternalImportHint.AUTO) {
        _uiState.update {
            it.copy(
                showExternalImportDialog = true,
                externalImportHint = hint,
            )
        }
    }

    fun dismissExternalImportDialog() {
        _uiState.update { it.copy(showExternalImportDialog = false) }
    }

    /**
     * Null arguments keep the current option values. clearCustomDimensions takes priority over any
     * given width or height. Recognition runs again only if the hint, custom size or craft colour
     * count changed and a source bitmap exists. A change to the title alone just renames the
     * pattern in the existing result.
     */
    fun updateExternalImportOptions(
        title: String? = null,
        hint: ExternalImportHint? = null,
        customWidth: Int? = null,
        customHeight: Int? = null,
        clearCustomDimensions: Boolean = false,
        craftColorCount: Int? = null,
        markCompleted: Boolean? = null,
    ) {
        val current = _uiState.value
        val newWidth = if (clearCustomDimensions) null else (customWidth ?: current.externalImportCustomW)
        val newHeight = if (clearCustomDimensions) null else (customHeight ?: current.externalImportCustomH)
        val newHint = hint ?: current.externalImportHint
        val newCraft = craftColorCount ?: current.externalImportCraftColors
        val newTitle = title ?: current.externalImportTitle
        val newMark = markCompleted ?: current.externalImportMarkCompleted
        val needReRecognize = (
            newHint != current.externalImportHint ||
                newWidth != current.externalImportCustomW ||
                newHeight != current.externalImportCustomH ||
                newCraft != current.externalImportCraftColors
            ) && current.externalImportSourceBmp != null
        _uiState.update {
            it.copy(
                externalImportTitle = newTitle,
                externalImportHint = newHint,
                externalImportCustomW = newWidth,
                externalImportCustomH = newHeight,
                externalImportCraftColors = newCraft,
                externalImportMarkCompleted = newMark,
                isRecognizingExternal = if (needReRecognize) true else it.isRecognizingExternal,
            )
        }
        if (needReRecognize) {
            runExternalRecognition()
        } else if (title != null && current.externalImportResult != null) {
            // Uses the result from the snapshot taken at the start of the call, so only the name
            // changes and the recognized cells are kept.
            val snap: RecognitionResult = current.externalImportResult
            _uiState.update {
                it.copy(
                    externalImportResult = snap.copy(
                        pattern = snap.pattern.copy(name = newTitle),
                    ),
                )
            }
        }
    }

    /**
     * A new image resets the crop, custom dimensions and previous result, and sets the recognizing
     * flag before recognition starts, so the UI shows progress instead of the old result. A
     * missing title becomes an empty string.
     */
    fun pickExternalImportUri(uri: Uri) {
        viewModelScope.launch {
            val application = getApplication<Application>()
            val (bmp, title) = withContext(Dispatchers.IO) { resolveExternalImport(application, uri) }
            if (bmp == null) {
                showToast("读取图片失败")
                return@launch
            }
            _uiState.update {
                it.copy(
                    externalImportOriginalBmp = bmp,
                    externalImportSourceBmp = bmp,
                    isExternalCropped = false,
                    showExternalCropDialog = false,
                    externalImportTitle = title.orEmpty(),
                    externalImportCustomW = null,
                    externalImportCustomH = null,
                    externalImportResult = null,
                    isRecognizingExternal = true,
                )
            }
            runExternalRecognition()
        }
    }

    /**
     * Does nothing without a source bitmap. On success, the result already stored in state is
     * kept. On failure, the result is cleared and the exception's message, if any, becomes the
     * toast. isRecognizingExternal is cleared either way.
     */
    private fun runExternalRecognition() {
        val state = _uiState.value
        val source = state.externalImportSourceBmp ?: return
        viewModelScope.launch {
            val result = withContext(Dispatchers.Default) {
                runCatching {
                    applyExternalRecognition(state, source)
                }
            }
            _uiState.update {
                it.copy(
                    isRecognizingExternal = false,
                    externalImportResult = if (result.isSuccess) it.externalImportResult else null,
                    toastMessage = result.exceptionOrNull()?.message ?: it.toastMessage,
                )
            }
        }
    }

    /**
     * A new crop replaces only the source, keeping the original for a reset. Custom dimensions are
     * cleared before recognition runs again on the cropped image.
     */
    fun applyExternalCrop(bmp: Bitmap) {
        _uiState.update {
            it.copy(
                externalImportSourceBmp = bmp,
                isExternalCropped = true,
                showExternalCropDialog = false,
                externalImportCustomW = null,
                externalImportCustomH = null,
                isRecognizingExternal = true,
            )
        }
        runExternalRecognition()
    }

    /**
     * Falls back to the current source if no original exists, and returns if neither is set.
     * Custom dimensions are cleared before recognition runs again.
     */
    fun resetExternalCropToOriginal() {
        val state = _uiState.value
        val src = state.externalImportOriginalBmp ?: state.externalImportSourceBmp ?: return
        _uiState.update {
            it.copy(
                externalImportSourceBmp = src,
                isExternalCropped = false,
                showExternalCropDialog = false,
                externalImportCustomW = null,
                externalImportCustomH = null,
                isRecognizingExternal = true,
            )
        }
        runExternalRecognition()
    }

    fun dismissExternalCropDialog() {
        _uiState.update { it.copy(showExternalCropDialog = false) }
    }

    fun openExternalCropDialog() {
        val state = _uiState.value
        if (state.externalImportOriginalBmp == null && state.externalImportSourceBmp == null) {
            showToast("请先从相册选图")
            return
        }
        _uiState.update { it.copy(showExternalCropDialog = true) }
    }

    /**
     * A blank import title falls back to the recognized pattern's own name. The import source is
     * recorded as the reference bitmap, so saving to the portfolio afterwards attaches it.
     */
    fun loadRecognizedWorkToCanvas() {
        val state = _uiState.value
        val result = state.externalImportResult ?: return
        val title = state.externalImportTitle.ifBlank { result.pattern.name }
        val pattern = result.pattern.copy(name = title)
        lastConvertedPatternName = pattern.name
        lastConvertedRefBmp = state.externalImportSourceBmp
        _uiState.update { it.copy(showExternalImportDialog = false) }
        applyNewPattern(pattern, "已载入识别图纸《$title》(${pattern.width}×${pattern.height})")
    }

    /**
     * Needs both a recognition result and a source bitmap. Whether the source was detected as an
     * external chart, and the mark-completed option, are passed to the save together with the
     * state snapshot.
     */
    fun saveRecognizedWorkToPortfolio() {
        val state = _uiState.value
        val result = state.externalImportResult ?: return
        val source = state.externalImportSourceBmp ?: return
        val title = state.externalImportTitle.ifBlank { result.pattern.name }
        val pattern = result.pattern.copy(name = title)
        val isChart = result.detectedType == DetectedSourceType.EXTERNAL_CHART
        val markDone = state.externalImportMarkCompleted
        viewModelScope.launch {
            val works = withContext(Dispatchers.IO) {
                saveRecognizedWorkUpdated(pattern, state, isChart, source, markDone)
            }
            val stats = withContext(Dispatchers.Default) { portfolioRepo.computeStats(works) }
            _uiState.update {
                it.copy(
                    showExternalImportDialog = false,
                    portfolioWorks = works,
                    portfolioStats = stats,
                    activeTab = MainTab.ARCHIVE,
                    toastMessage = "已智能识别并收录《$title》(${pattern.width}×${pattern.height})",
                )
            }
        }
    }

    // endregion

    // region Export & share

    fun exportSheetPng() {
        // The state is snapshotted before the export runs on IO, so edits made during the export
        // do not change the file.
        val s = _uiState.value
        runIoExportAction("已保存到系统相册：", "保存失败：") {
            AndroidSheetExporter.savePngToGallery(getApplication(), s.pattern, paletteRepo, s.brand, s.diameter, s.language)
        }
    }

    fun export1To1Pdf() {
        val s = _uiState.value
        runIoExportAction("已导出 1:1 物理打印垫板 PDF：", "PDF 导出失败：") {
            AndroidSheetExporter.export1To1Pdf(getApplication(), s.pattern, paletteRepo, s.brand, s.diameter, s.paperFormat, s.language)
        }
    }

    fun exportCsv() {
        val s = _uiState.value
        runIoExportAction("已保存到文件下载：", "导出失败：") {
            AndroidSheetExporter.exportCsv(getApplication(), s.pattern, paletteRepo, s.brand, s.diameter, s.language)
        }
    }

    fun exportPindouJson() {
        val s = _uiState.value
        runIoExportAction("已保存工程到下载：", "保存失败：") {
            AndroidSheetExporter.exportPindouJson(getApplication(), s.pattern, paletteRepo)
        }
    }

    fun exportBakedJpg() {
        val s = _uiState.value
        runIoExportAction("已保存成品效果图到相册：", "保存失败：") {
            AndroidSheetExporter.saveBakedJpg(getApplication(), s.pattern, paletteRepo, s.diameter, s.ironingHeat, s.cylindricalBeads, s.language)
        }
    }

    /**
     * Runs the export on IO inside runCatching. The returned string (a location or name from the
     * exporter) is appended to successPrefix. On failure, the exception message, or nothing, is
     * appended to failurePrefix.
     */
    private inline fun runIoExportAction(
        successPrefix: String,
        failurePrefix: String,
        crossinline export: () -> String,
    ) {
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) { runCatching { export() } }
            result.fold(
                onSuccess = { showToast(successPrefix + it) },
                onFailure = { showToast(failurePrefix + (it.message ?: "")) },
            )
        }
    }

    /**
     * Unlike the other exports, this calls the exporter directly on the calling thread, without
     * launching a coroutine.
     */
    fun shareSheetPng() {
        val state = _uiState.value
        AndroidSheetExporter.sharePng(
            getApplication(),
            state.pattern,
            paletteRepo,
            state.brand,
            state.diameter,
            state.language,
        )
    }

    /**
     * The series "ALL" turns off the series filter, and an empty query matches every colour left.
     * Otherwise the uppercased query must appear in the code, the uppercased Chinese or English
     * name, or any uppercased brand code. The code itself is compared without uppercasing.
     */
    fun searchPalette(series: String, query: String): List<PaletteColor> {
        val q = query.trim().uppercase()
        return paletteRepo.palette.filter { color ->
            if (series != "ALL" && color.series != series) return@filter false
            if (q.isNotEmpty() &&
                !color.code.contains(q) &&
                !color.nameZh.uppercase().contains(q) &&
                !color.nameEn.uppercase().contains(q) &&
                color.brands.values.none { it.uppercase().contains(q) }
            ) {
                return@filter false
            }
            true
        }
    }

    // endregion

    // region Toasts & preferences

    internal fun showToast(message: String) {
        _uiState.update { it.copy(toastMessage = message) }
    }

    // endregion

    private fun persistPrefs(onboarded: Boolean = true) {
        val state = _uiState.value
        StudioPrefsStore.save(
            getApplication(),
            StudioPrefs(
                onboarded,
                state.brand,
                state.diameter,
                state.language,
                state.paperFormat,
                _aiState.value.route,
            ),
        )
    }

    /**
     * Copies the BOM, formatted by AppStrings in the current language, to the clipboard, then
     * confirms with a toast that names the selected brand.
     */
    fun copyBomToClipboard() {
        val state = _uiState.value
        val isEn = state.language == AppLanguage.EN
        val text = AppStrings.buildBomClipboardText(
            state.pattern.name,
            state.pattern.width,
            state.pattern.height,
            state.bom,
            isEn,
        )
        (getApplication<Application>().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
            .setPrimaryClip(ClipData.newPlainText("Pindou BOM", text))
        val brandLabel = if (isEn) state.brand.localizedLabel(true) else state.brand.label
        showToast(
            if (isEn) "Copied $brandLabel 9-brand BOM" else "已复制 $brandLabel 采购清单（含 9 品牌对照）",
        )
    }
}
