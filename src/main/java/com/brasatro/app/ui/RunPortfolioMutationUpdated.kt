/*
 * Runs the given portfolio block on the IO dispatcher and returns its resulting list.
 */
package com.brasatro.app.ui

import com.brasatro.app.data.PortfolioWork
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun PindouViewModel.runUpdatedBlock(block: () -> List<PortfolioWork>): List<PortfolioWork> =
        withContext(Dispatchers.IO) { block() }
