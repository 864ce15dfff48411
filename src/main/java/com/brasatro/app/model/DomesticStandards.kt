package com.brasatro.app.model

import kotlin.math.ceil

val DOMESTIC_BOARD_PRESETS: List<BoardPreset> = listOf(
    BoardPreset("mini_29", "29×29 迷你板", 29, 29),
    BoardPreset("cutout_40", "40×40 异形小图", 40, 40),
    BoardPreset("medium_48", "48×48 精致中图", 48, 48),
    BoardPreset("standard_52", "52×52 标准大板", 52, 52),
    BoardPreset("fine_72", "72×72 高精大图", 72, 72),
    BoardPreset("double_96", "96×96 双板超精", 96, 96),
)

// Sizes are rounded to 0.1 cm and 0.01 inch; board counts round up
fun calcPhysicalSpec(width: Int, height: Int, beadDiameter: BeadDiameter): PhysicalSpec {
    // Widths and heights below one are raised to one, so the sizes and board counts are never
    // zero.
    val w = width.coerceAtLeast(1)
    val h = height.coerceAtLeast(1)
    val boardSize = beadDiameter.boardSize
    val widthBeads = w.toFloat()
    // Millimetres across divided by 10 give centimetres, rounded to tenths, so 52 beads of 2.6
    // mm give 135.2 mm, or 13.5 cm.
    val widthCm = Math.rint(beadDiameter.mm * widthBeads / 10.0 * 10.0) / 10.0
    val heightBeads = h.toFloat()
    val heightCm = Math.rint(beadDiameter.mm * heightBeads / 10.0 * 10.0) / 10.0
    // The same span is divided by 25.4 mm per inch and rounded to hundredths, so 135.2 mm
    // gives 5.32 in.
    val widthIn = Math.rint(beadDiameter.mm * widthBeads / 25.4 * 100.0) / 100.0
    val heightIn = Math.rint(beadDiameter.mm * heightBeads / 25.4 * 100.0) / 100.0
    val boardSpan = boardSize.toDouble()
    // Boards round up on each axis, so with 52-bead boards a width of 52 needs one board and
    // 53 needs two.
    val boardsX = ceil(w / boardSpan).toInt().coerceAtLeast(1)
    val boardsY = ceil(h / boardSpan).toInt().coerceAtLeast(1)
    return PhysicalSpec(w, h, beadDiameter.mm, boardSize, widthCm, heightCm, boardsX, boardsY, boardsX * boardsY, widthIn, heightIn)
}

fun BeadDiameter.localizedLabel(english: Boolean): String =
    // English text for bead sizes comes only from here, because BeadDiameter's own labels are
    // Chinese or unit-only.
    when (this) {
        BeadDiameter.MM_26 -> if (english) "2.6mm Mini" else "2.6mm 融合豆"
        BeadDiameter.MM_50 -> if (english) "5.0mm Midi" else "5.0mm 大豆"
    }

fun ViewMode.localizedLabel(english: Boolean): String = if (english) labelEn else label

fun DrawTool.localizedLabel(english: Boolean): String = if (english) labelEn else label

fun MainTab.localizedLabel(english: Boolean): String = if (english) labelEn else label
