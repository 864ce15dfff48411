/*
 * Builds the request that lets the user pick one image, and reads the chosen image's Uri back from
 * the result. createIntent tries a fallback chain in order. First comes a pick intent on the
 * shared images collection, then a pick intent by MIME type only, then the system photo picker on
 * API 33 and later, and last an openable get-content request. For the two pick intents, the
 * installed handlers are filtered to drop file-manager-like packages, and the intent is pinned to
 * one of the remaining packages.
 */
package com.brasatro.app.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import androidx.activity.result.contract.ActivityResultContract
import java.util.Locale

class GalleryImagePickerContract : ActivityResultContract<Unit, Uri?>() {

    override fun createIntent(context: Context, input: Unit): Intent {
        val pm = context.packageManager

        val gallery = Intent(Intent.ACTION_PICK).apply {
            setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        // A non-null package means at least one non-file-manager handler exists, so the intent is
        // sent only to that app.
        choosePreferredGalleryPackage(pm, gallery)?.let { pkg ->
            gallery.setPackage(pkg)
            return gallery
        }
        if (hasNonFileManagerActivity(pm, gallery)) return gallery

        // Without the collection Uri as data, this intent can match apps that the first intent did
        // not.
        val galleryByType = Intent(Intent.ACTION_PICK).apply {
            type = "image/*"
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        choosePreferredGalleryPackage(pm, galleryByType)?.let { pkg ->
            galleryByType.setPackage(pkg)
            return galleryByType
        }
        if (hasNonFileManagerActivity(pm, galleryByType)) return galleryByType

        // The photo picker is used only if something resolves it, so older or stripped-down
        // devices fall through to get-content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val pickImages = Intent(MediaStore.ACTION_PICK_IMAGES).apply { type = "image/*" }
            if (pickImages.resolveActivity(pm) != null) return pickImages
        }

        // This is the last resort. It is returned without checking that any activity can handle
        // it.
        return Intent(Intent.ACTION_GET_CONTENT).apply {
            type = "image/*"
            addCategory(Intent.CATEGORY_OPENABLE)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
    }

    override fun parseResult(resultCode: Int, intent: Intent?): Uri? {
        if (resultCode != Activity.RESULT_OK || intent == null) return null
        // A single data Uri is preferred. Otherwise the first clip item is used, so multi-item
        // results are cut down to one Uri.
        intent.data?.let { return it }
        val clip = intent.clipData
        if (clip != null && clip.itemCount > 0) {
            return clip.getItemAt(0)?.uri
        }
        return null
    }

    companion object {
        /** Jetons comparés au nom de paquet en minuscules. */
        private val FILE_MANAGER_TOKENS = listOf(
            "documentsui",
            "filemanager",
            "fileexplorer",
            "myfiles",
            "nbu.files",
            "apps.docs",
            ".files",
            "document",
        )

        /**
         * The order of this list sets the priority among installed candidates, independent of the
         * order in which the system returns them.
         */
        private val PREFERRED_GALLERY_PACKAGES = listOf(
            "com.miui.gallery",
            "com.huawei.photos",
            "com.hihonor.photos",
            "com.honor.photos",
            "com.coloros.gallery3d",
            "com.oplus.gallery3d",
            "com.oneplus.gallery",
            "com.vivo.gallery",
            "com.sec.android.gallery3d",
            "com.meizu.media.gallery",
            "com.android.gallery3d",
            "cn.nubia.gallery3d",
            "com.nothing.gallery",
            "com.sonyericsson.album",
            "com.google.android.apps.photos",
        )

        private fun choosePreferredGalleryPackage(pm: PackageManager, base: Intent): String? {
            val candidates = queryCandidates(pm, base)
            if (candidates.isEmpty()) return null
            // A lone candidate is returned without consulting the preference list.
            if (candidates.size == 1) return candidates.first()

            PREFERRED_GALLERY_PACKAGES.firstOrNull { it in candidates }?.let { return it }

            // If no listed package is installed, the first candidate whose name contains gallery,
            // photos or album is chosen, or else simply the first candidate.
            return candidates.firstOrNull {
                val lower = it.lowercase(Locale.ROOT)
                lower.contains("gallery", ignoreCase = false) ||
                    lower.contains("photos", ignoreCase = false) ||
                    lower.contains("album", ignoreCase = false)
            } ?: candidates.first()
        }

        private fun hasNonFileManagerActivity(pm: PackageManager, base: Intent): Boolean =
            queryCandidates(pm, base).isNotEmpty()

        /** Paquets distincts pouvant traiter cet intent, hors gestionnaires de fichiers. */
        private fun queryCandidates(pm: PackageManager, base: Intent): List<String> {
            // API 33 and later use the ResolveInfoFlags overload, and older versions use the
            // int-flag form. Both ask only for activities that accept the default category.
            val resolved = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                pm.queryIntentActivities(
                    base,
                    PackageManager.ResolveInfoFlags.of(PackageManager.MATCH_DEFAULT_ONLY.toLong()),
                )
            } else {
                @Suppress("DEPRECATION")
                pm.queryIntentActivities(base, PackageManager.MATCH_DEFAULT_ONLY)
            }

            // distinct keeps the first occurrence, so a package exposing several matching
            // activities appears once, in query order.
            val packages = resolved
                .mapNotNull { it.activityInfo?.packageName }
                .distinct()

            return packages.filterNot { pkg ->
                val lower = pkg.lowercase(Locale.ROOT)
                FILE_MANAGER_TOKENS.any { token -> lower.contains(token) }
            }
        }
    }
}
