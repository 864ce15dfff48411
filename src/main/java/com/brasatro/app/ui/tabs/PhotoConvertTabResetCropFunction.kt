/*
 * Exposes the view model's reset of the convert crop to the original image as an untyped
 * no-argument callback.
 */
package com.brasatro.app.ui.tabs

import com.brasatro.app.ui.PindouViewModel

internal class PhotoConvertTabResetCropFunction(
    private val viewModel: PindouViewModel,
) : () -> Any? {
    override operator fun invoke(): Any? = resetCrop()
    private fun resetCrop() = viewModel.resetConvertCropToOriginal()
}
