/*
 * Adapts an untyped one-argument callback to set the view model's convert-aspect lock; a
 * non-Boolean argument throws ClassCastException.
 */
package com.brasatro.app.ui.tabs

import com.brasatro.app.ui.PindouViewModel

internal class PhotoConvertTabLockAspectFunction(
    private val viewModel: PindouViewModel,
) : (Any?) -> Any? {
    override fun invoke(arg: Any?): Any? = toggleLock(arg as Boolean)
    private fun toggleLock(locked:Boolean) = viewModel.toggleLockConvertAspect(locked)
}
