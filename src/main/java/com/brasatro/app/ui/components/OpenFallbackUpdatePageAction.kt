/*
 * A no-argument function object whose every invocation calls openFallbackUpdatePage on the held
 * view model.
 */
package com.brasatro.app.ui.components

import com.brasatro.app.ui.PindouViewModel

internal class OpenFallbackUpdatePageAction(private val viewModel: PindouViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.openFallbackUpdatePage()
    }
}
