/*
 * Adapts an untyped one-argument callback to update the convert work title; a non-String argument
 * throws ClassCastException.
 */
package com.brasatro.app.ui.tabs

import com.brasatro.app.ui.PindouViewModel

internal class PhotoConvertTabWorkTitleFunction(
    private val viewModel: PindouViewModel,
) : (Any?) -> Any? {
    override operator fun invoke(arg: Any?): Any? = updateTitle(arg as String)
    private fun updateTitle(value: String) = viewModel.updateConvertWorkTitle(value)
}
