package com.brasatro.app.data

/** Aggregates across the portfolio. */
data class PortfolioStats(
    val totalWorks: Int,
    val completedWorks: Int,
    val documentedPhotos: Int,
    val totalBeads: Long,
    val completedBeads: Long,
    val uniqueColorsUsed: Int,
    val totalAreaCm2: Double,
    /** Equivalent number of 52×52 boards. */
    val equivalentBoards52: Double,
    val chainMeters: Double,
    val largestWorkTitle: String?,
    val largestWorkBeads: Int,
    val rankTitle: String,
    val rankNextGoal: Long,
    val rankProgress: Float,
    val topColors: List<PortfolioColorCount>,
    val seriesStats: List<SeriesStat>,
    val workBars: List<WorkBeadBar>,
    val achievements: List<CraftAchievement>,
)
