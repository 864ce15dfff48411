package com.brasatro.app.model

/** 拼豆成品物理尺寸 */
data class PhysicalSpec(
    val width: Int,          // 豆数
    val height: Int,         // 豆数
    val beadMm: Float,
    val boardSize: Int,      // 底板 N×N
    val widthCm: Double,
    val heightCm: Double,
    val boardsX: Int,
    val boardsY: Int,
    val totalBoards: Int,
    /** 由厘米换算的英寸，保留两位小数 */
    val widthIn: Double = Math.rint(widthCm / 2.54 * 100.0) / 100.0,
    val heightIn: Double = Math.rint(heightCm / 2.54 * 100.0) / 100.0,
)
