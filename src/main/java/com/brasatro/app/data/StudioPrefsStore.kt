/*
 * Saves StudioPrefs to one private SharedPreferences file and reads them back, turning each stored
 * string or float into an enum with a fixed fallback. Because of those fallbacks, absent or
 * unrecognized values still load. save and load share the key constants, so renaming a key orphans
 * existing data. The object also derives a display title from a content Uri's display name.
 */
package com.brasatro.app.data

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import com.brasatro.app.engine.ai.ConvertPipelineRoute
import com.brasatro.app.model.AppLanguage
import com.brasatro.app.model.BeadBrand
import com.brasatro.app.model.BeadDiameter
import com.brasatro.app.model.PaperFormat
import java.util.regex.Pattern

object StudioPrefsStore {
    private const val PREF_NAME = "pindou_studio_prefs_v1"
    private const val KEY_ONBOARDED = "onboarded"
    private const val KEY_BRAND = "brand"
    private const val KEY_DIAMETER = "diameter"
    private const val KEY_LANG = "language"
    private const val KEY_PAPER = "paper"
    private const val KEY_ROUTE = "route"

    fun load(context: Context): StudioPrefs {
        val p = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        val brandKey = p.getString(KEY_BRAND, BeadBrand.MARD.key)
        // An unrecognized brand key falls back to MARD rather than throwing.
        val brand = BeadBrand.entries.firstOrNull { it.key == brandKey } ?: BeadBrand.MARD
        val diameterMm = p.getFloat(KEY_DIAMETER, BeadDiameter.MM_26.mm)
        // Only the mm value is stored, so it is read back by threshold: any float above 4 becomes
        // MM_50, and anything else, including the default, becomes MM_26.
        val diameter = if (diameterMm > 4f) BeadDiameter.MM_50 else BeadDiameter.MM_26
        val langName = p.getString(KEY_LANG, AppLanguage.ZH.name)
        // Any stored name other than EN, including a stale one, yields ZH.
        val language = if (langName == AppLanguage.EN.name) AppLanguage.EN else AppLanguage.ZH
        val paperKey = p.getString(KEY_PAPER, PaperFormat.A4.key)
        // Only LETTER is matched explicitly; every other key maps to A4.
        val paper = if (paperKey == PaperFormat.LETTER.key) PaperFormat.LETTER else PaperFormat.A4
        val routeName = p.getString(KEY_ROUTE, ConvertPipelineRoute.OFFLINE_FALLBACK.name)
        // Matches the enum's name, so renaming a ConvertPipelineRoute constant silently resets
        // saved routes to OFFLINE_FALLBACK.
        val route = ConvertPipelineRoute.entries.firstOrNull { it.name == routeName }
            ?: ConvertPipelineRoute.OFFLINE_FALLBACK
        return StudioPrefs(
            onboarded = p.getBoolean(KEY_ONBOARDED, false),
            brand = brand,
            diameter = diameter,
            language = language,
            paperFormat = paper,
            route = route
        )
    }

    /**
     * Takes the display name of the uri, strips the extension and returns an empty title
     * for purely numeric or generic camera/screenshot names.
     */
    fun resolveCleanTitleFromUri(context: Context, uri: Uri): String {
        // A query exception, a null cursor or an empty cursor all end as null here, which the next
        // step turns into an empty title.
        val raw: String? = runCatching {
            context.contentResolver.query(
                uri,
                arrayOf(OpenableColumns.DISPLAY_NAME),
                null,
                null,
                null
            )?.use { cursor ->
                if (cursor.moveToFirst()) cursor.getString(0) else null
            }
        }.getOrNull()
        val rawName = raw ?: return ""
        // With no dot, substringBeforeLast returns the whole name: "photo.jpg" gives "photo",
        // "a.tar.gz" gives "a.tar", and "README" stays "README".
        val base = rawName.substringBeforeLast('.').takeIf { it != rawName } ?: rawName
        val trimmed = base.trim()
        // A name like ".png" strips to an empty base and ends here.
        if (trimmed.isEmpty()) return ""
        val digitsOnly = Pattern.compile("^\\d+$")
        // For example, "20240101" is rejected, while "2024 trip" is kept.
        if (digitsOnly.matcher(trimmed).matches()) return ""
        // The checks ignore case, so "img_0012" and "screenshot_x" are rejected too.
        if (trimmed.startsWith("image:", ignoreCase = true) || trimmed.startsWith("IMG_", ignoreCase = true)
            || trimmed.startsWith("Screenshot_", ignoreCase = true)
            || trimmed.startsWith("mmexport", ignoreCase = true)
        ) {
            return ""
        }
        return trimmed
    }

    fun save(context: Context, prefs: StudioPrefs) {
        // Every field goes into one editor batch. apply() commits it to memory at once and writes
        // to disk in the background, so nothing reports a failed write.
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
            .putBoolean(KEY_ONBOARDED, prefs.onboarded)
            .putString(KEY_BRAND, prefs.brand.key)
            .putFloat(KEY_DIAMETER, prefs.diameter.mm)
            .putString(KEY_LANG, prefs.language.name)
            .putString(KEY_PAPER, prefs.paperFormat.key)
            .putString(KEY_ROUTE, prefs.route.name)
            .apply()
    }
}
