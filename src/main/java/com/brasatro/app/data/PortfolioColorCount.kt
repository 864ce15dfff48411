package com.brasatro.app.data

/** One color line processed within a piece. */
data class PortfolioColorCount(
    val mardCode: String,
    val nameZh: String,
    val series: String,
    val argb: Int,
    val count: Int,
)
