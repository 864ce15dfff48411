/*
 * Decodes an image from a URI and resolves a title for it, returning both as a nullable pair.
 */
package com.brasatro.app.ui

import android.app.Application
import android.graphics.Bitmap
import android.net.Uri
import com.brasatro.app.data.StudioPrefsStore
import com.brasatro.app.engine.ExternalBeadRecognizer

internal suspend fun resolveExternalImport(
    ctx: Application,
    uri: Uri,
): Pair<Bitmap?, String?> {
    val bitmap = ExternalBeadRecognizer.decodeBoundedBitmap(ctx, uri, 2048)
    // Resolved even when the bitmap is null.
    val title = StudioPrefsStore.resolveCleanTitleFromUri(ctx, uri)
    return Pair(bitmap, title)
}
