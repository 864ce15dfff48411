/*
 * A no-argument function object whose every invocation calls dismissUpdateDialog on the held view
 * model.
 */
package com.brasatro.app.ui.components

import com.brasatro.app.ui.PindouViewModel

internal class DismissUpdateDialogAction(private val viewModel: PindouViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.dismissUpdateDialog()
    }
}
