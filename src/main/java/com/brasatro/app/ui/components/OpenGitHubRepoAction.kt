/*
 * A no-argument function object that forwards each call to openGitHubRepo on the view model.
 */
package com.brasatro.app.ui.components

import com.brasatro.app.ui.PindouViewModel

internal class OpenGitHubRepoAction(private val viewModel: PindouViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.openGitHubRepo()
    }
}
