package com.brasatro.app.ui.jobs

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Clicks the first node showing [text] (substring), after waiting for it to appear and scrolling it into view. */
fun ComposeTestRule.click(text: String, substring: Boolean = true) {
    waitUntil(5_000) { onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty() }
    val node = onAllNodesWithText(text, substring = substring)[0]
    runCatching { node.performScrollTo() }
    node.performClick()
    waitForIdle()
}

/** Leaves the first-run wizard with its defaults, as a user who skips it would. */
fun ComposeTestRule.skipOnboarding() = click("直接用默认")

/** A PNG drawn by the test, in the app's cache, as the Uri a gallery would hand back. */
fun imageUri(name: String, width: Int, height: Int, pixel: (x: Int, y: Int) -> Int): Uri {
    val ctx = ApplicationProvider.getApplicationContext<Context>()
    val bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    for (y in 0 until height) for (x in 0 until width) bmp.setPixel(x, y, pixel(x, y))
    val file = File(ctx.cacheDir, name)
    file.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
    return Uri.fromFile(file)
}

/** Answers the picker the app just launched (GalleryImagePickerContract) with [uri]. */
fun answerPicker(activity: Activity, uri: Uri) {
    val shadow = shadowOf(activity)
    val started = shadow.nextStartedActivityForResult ?: error("no picker was started")
    shadow.receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(uri))
}

/**
 * AndroidViewModelFactory keeps the first Application it saw in a static, so in later tests of the
 * same JVM the activity's view model is built on an earlier test's Application (its files and
 * preferences). Put this rule before the compose rule: `@get:Rule(order = 0) val fresh = FreshViewModels()`.
 */
class FreshViewModels : ExternalResource() {
    override fun before() {
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
            .apply { isAccessible = true }.set(null, null)
        // FileProvider keeps each authority's roots (an earlier test's data dir) in a static too.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // The native decoder's first file decode, made here on the test thread: made first on an
        // app worker thread it has aborted the JVM ("JniConstants: Class not found: java/nio/FloatBuffer").
        BitmapFactory.decodeFile(imageUri("warm.png", 1, 1) { _, _ -> 0 }.path)
    }
}
