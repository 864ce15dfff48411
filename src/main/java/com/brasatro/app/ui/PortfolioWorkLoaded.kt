package com.brasatro.app.ui

import com.brasatro.app.data.PortfolioWork

// ═══════════════════════════════════════════════════════
// Portfolio actions
// ═══════════════════════════════════════════════════════
internal suspend fun PindouViewModel.loadPortfolioWorkLoaded(work: PortfolioWork) =
    portfolioRepo.loadPattern(work)
