/*
 * A no-argument function object that forwards each call to copyGitHubRepoUrl on the view model.
 */
package com.brasatro.app.ui.components

import com.brasatro.app.ui.PindouViewModel

internal class CopyGitHubRepoUrlAction(private val viewModel: PindouViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.copyGitHubRepoUrl()
    }
}
