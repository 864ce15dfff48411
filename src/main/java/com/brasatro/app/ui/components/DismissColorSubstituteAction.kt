/*
 * A no-argument function object whose every invocation calls dismissColorSubstituteDialog on the
 * held view model.
 */
package com.brasatro.app.ui.components

import com.brasatro.app.ui.PindouViewModel

internal class DismissColorSubstituteAction(private val viewModel: PindouViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.dismissColorSubstituteDialog()
    }
}
