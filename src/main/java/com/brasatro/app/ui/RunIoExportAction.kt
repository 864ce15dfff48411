/*
 * Runs an export on IO, then toasts the success prefix plus the returned path, or the failure
 * prefix plus the error.
 */
package com.brasatro.app.ui

internal suspend fun PindouViewModel.runIoExportAction(block: () -> String, successPrefix: String, failurePrefix: String) {
    val path = try {
        runExportBlock(block)
    } catch (e: Throwable) {
        // A null exception message falls back to fixed unknown-error text.
        showToast("$failurePrefix${e.message ?: "未知错误"}")
        return
    }
    showToast("$successPrefix$path")
}
