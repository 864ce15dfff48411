/*
 * A no-argument function object whose every invocation calls installDownloadedApk on the held view
 * model.
 */
package com.brasatro.app.ui.components

import com.brasatro.app.ui.PindouViewModel

internal class InstallDownloadedApkAction(private val viewModel: PindouViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.installDownloadedApk()
    }
}
