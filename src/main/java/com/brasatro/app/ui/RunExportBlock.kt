/*
 * Runs a blocking export block on Dispatchers.IO and returns its string.
 */
package com.brasatro.app.ui

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun runExportBlock(block: () -> String): String = withContext(Dispatchers.IO) { block() }
