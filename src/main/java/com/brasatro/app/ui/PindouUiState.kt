/*
 * Holds, as one immutable value, every setting and flag the app's screens read: canvas editing
 * choices, the photo-to-bead conversion pipeline, guided row-by-row mode, the about and
 * self-update flow, the portfolio, and importing an existing bead image. Because it is a data
 * class, a change means building a new instance with copy(), and only the fields named in that
 * call differ from the old value. The pattern, bom and portfolioStats fields have no defaults, so
 * every construction must supply them, while all other fields start from the defaults given here.
 */
package com.brasatro.app.ui

import android.graphics.Bitmap
import com.brasatro.app.data.PortfolioStats
import com.brasatro.app.data.PortfolioWork
import com.brasatro.app.engine.ExternalImportHint
import com.brasatro.app.engine.IntegrityReport
import com.brasatro.app.engine.RecognitionResult
import com.brasatro.app.model.AppLanguage
import com.brasatro.app.model.BeadBrand
import com.brasatro.app.model.BeadDiameter
import com.brasatro.app.model.BeadPattern
import com.brasatro.app.model.BomSummary
import com.brasatro.app.model.ConvertMode
import com.brasatro.app.model.ConvertStyle
import com.brasatro.app.model.DrawTool
import com.brasatro.app.model.MainTab
import com.brasatro.app.model.PaletteColor
import com.brasatro.app.model.PaperFormat
import com.brasatro.app.model.SampleEntry
import com.brasatro.app.model.ViewMode
import com.brasatro.app.update.UpdateManifest
import java.io.File

/**
 * Each image pipeline keeps two bitmaps side by side. convertOriginalBmp holds the full picked
 * image, while convertPreviewBmp holds either that image or the user's crop, and isConvertCropped
 * tells which. The external import follows the same pattern with externalImportOriginalBmp,
 * externalImportSourceBmp and isExternalCropped, plus externalImportPreviewBmp for the recognised
 * result. Keeping the original separate means the whole picture is still available after cropping.
 * Nullable fields such as highlightCode, replaceTargetCode, updateProgress, downloadedApk and
 * toastMessage start as null. integrityReport starts as a report with two empty sets and a zero
 * count.
 */
data class PindouUiState(
    val activeTab: MainTab = MainTab.CANVAS,
    val brand: BeadBrand = BeadBrand.MARD,
    val diameter: BeadDiameter = BeadDiameter.MM_26,
    val language: AppLanguage = AppLanguage.ZH,
    val paperFormat: PaperFormat = PaperFormat.A4,
    val viewMode: ViewMode = ViewMode.GRID,
    val drawTool: DrawTool = DrawTool.BRUSH,
    val brushCode: String = "H1",
    val highlightCode: String? = null,
    val showCodes: Boolean = true,
    val showGrid: Boolean = true,
    val pattern: BeadPattern,
    val bom: BomSummary,
    val samples: List<SampleEntry> = emptyList(),
    val canUndo: Boolean = false,
    val canRedo: Boolean = false,
    val lastTappedCoord: String = "轻点网格涂色 · 双指缩放拖拽",
    
    // 图纸转换管线全状态集成
    val isConverting: Boolean = false,
    val convertOriginalBmp: Bitmap? = null, // 原始选取图（全图）
    val convertPreviewBmp: Bitmap? = null,  // 当前的预览图（原图或裁切图）
    val isConvertCropped: Boolean = false,  // 是否已经完成了用户的自定义矩形裁切
    val showConvertCropDialog: Boolean = false, // 是否弹出裁切界面
    val convertSourceName: String = "内置猫咪示例照片",
    val convertWorkTitle: String = "",
    val convertMode: ConvertMode = ConvertMode.PHOTO_FUSION,
    val convertStyle: ConvertStyle = ConvertStyle.PIXEL_ART_CEL,
    val ditherAtkinson: Boolean = false,
    val cylindricalBeads: Boolean = false,
    val targetWidth: Int = 40,
    val targetHeight: Int = 40,
    val lockConvertAspect: Boolean = true,
    val maxColors: Int = 22,
    val suppressGreenCast: Boolean = true,
    val smoothEyes: Boolean = true,
    val addOutline: Boolean = false,
    val stripSecondaryBg: Boolean = false,
    val ironingHeat: Float = 0.72f,
    val mirrored: Boolean = false,
    
    // 交互、导航与意向校验状态
    val continuousDraw: Boolean = false,
    val showGuidedMode: Boolean = false,
    val guidedRow: Int = 0,
    val guidedRlePrompt: String = "",
    val integrityReport: IntegrityReport = IntegrityReport(emptySet(), emptySet(), 0),
    val highlightRisks: Boolean = false,
    val replaceTargetCode: String? = null,
    val substituteCandidates: List<Pair<PaletteColor, Double>> = emptyList(),
    
    // 关于与自动更新状态
    val appVersionName: String = "1.0",
    val appVersionCode: Long = 1L,
    val isCheckingUpdate: Boolean = false,
    val hasAvailableUpdate: Boolean = false,
    val updateCheckStatusText: String? = null,
    val showAboutUpdateDialog: Boolean = false,
    val updateManifest: UpdateManifest? = null,
    val updateProgress: Float? = null,
    val downloadedApk: File? = null,
    val updateError: String? = null,
    val showUpdateDialog: Boolean = false,
    
    // 作品集状态
    val portfolioWorks: List<PortfolioWork> = emptyList(),
    val portfolioStats: PortfolioStats,
    
    // 外部导入状态
    val showExternalImportDialog: Boolean = false,
    val externalImportOriginalBmp: Bitmap? = null, // 外部选取的原图
    val externalImportSourceBmp: Bitmap? = null,    // 用于识别的图像（原图或裁切图）
    val isExternalCropped: Boolean = false,         // 是否已完成用户的自定义裁切
    val showExternalCropDialog: Boolean = false,    // 是否正在显示裁切框
    val externalImportTitle: String = "",
    val externalImportHint: ExternalImportHint = ExternalImportHint.AUTO,
    val externalImportCustomW: Int? = null,
    val externalImportCustomH: Int? = null,
    val externalImportCraftColors: Int = 14,
    val externalImportMarkCompleted: Boolean = false,
    val externalImportResult: RecognitionResult? = null, // 识别出来的拼豆排列
    val externalImportPreviewBmp: Bitmap? = null,   // 识别后结果预览图
    val isRecognizingExternal: Boolean = false,
    val toastMessage: String? = null
)
