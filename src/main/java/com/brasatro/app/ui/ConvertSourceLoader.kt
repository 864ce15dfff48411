/*
 * Decodes a picked image URI into a bitmap, with 2048 passed as the size bound, and pairs it with
 * a title. The bitmap may be null.
 */
package com.brasatro.app.ui

import android.app.Application
import android.graphics.Bitmap
import android.net.Uri
import com.brasatro.app.data.StudioPrefsStore
import com.brasatro.app.engine.ExternalBeadRecognizer

internal fun loadConvertSource(ctx: Application, uri: Uri): Pair<Bitmap?, String> {
        val bmp = ExternalBeadRecognizer.decodeBoundedBitmap(ctx, uri, 2048)
        val rawName = StudioPrefsStore.resolveCleanTitleFromUri(ctx, uri)
        // A blank resolved title is replaced by the fixed default name.
        return Pair(bmp, rawName.takeIf{ it.isNotBlank() } ?: "相册图片")
}
