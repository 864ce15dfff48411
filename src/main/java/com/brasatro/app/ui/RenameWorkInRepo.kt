package com.brasatro.app.ui

/**
 * The returned list replaces uiState.portfolioWorks wholesale in runRenamePortfolioWork.
 */
internal suspend fun PindouViewModel.renameWorkInRepo(workId: String, clean: String): List<com.brasatro.app.data.PortfolioWork> {
    return portfolioRepo.renameWork(workId, clean)
}
