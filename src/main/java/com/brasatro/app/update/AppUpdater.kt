/*
 * Checks a remote JSON manifest for a newer build, downloads its APK and hands the file to the
 * system installer. fetchManifest tries manifest URLs in order and returns the first successful
 * parseManifestJson result, whose versionCode a caller compares with getCurrentVersion through
 * isUpdateAvailable. downloadAndVerifyApk then walks the manifest's apkMirrors through
 * downloadMirror and requireSameSigner, and keeps the first file that passes the header, size,
 * SHA-256 and signer checks. installApk comes last and returns false after opening the
 * unknown-sources settings when install permission is missing. Both network paths share
 * openConnectionWithRedirects, which follows redirects by hand.
 */
package com.brasatro.app.update

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.content.FileProvider
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import org.json.JSONException
import org.json.JSONObject

object AppUpdater {
    const val GITHUB_OWNER = "example-owner"
    const val GITHUB_REPO = "pindou-studio"
    const val GITHUB_REPO_URL = "https://github.com/$GITHUB_OWNER/$GITHUB_REPO"

    // 国内镜像优先于国外源
    val DEFAULT_MANIFEST_URLS = listOf(
        "https://ghfast.top/https://raw.githubusercontent.com/$GITHUB_OWNER/$GITHUB_REPO/main/update/version.json",
        "https://gh-proxy.com/https://raw.githubusercontent.com/$GITHUB_OWNER/$GITHUB_REPO/main/update/version.json",
        "https://fastly.jsdelivr.net/gh/$GITHUB_OWNER/$GITHUB_REPO@main/update/version.json",
        "https://cdn.jsdelivr.net/gh/$GITHUB_OWNER/$GITHUB_REPO@main/update/version.json",
        "https://raw.githubusercontent.com/$GITHUB_OWNER/$GITHUB_REPO/main/update/version.json",
    )

    /**
     * True when at least one entry is non-blank and lacks YOUR_REPO_OWNER, the same per-URL filter
     * fetchManifest applies; an empty list gives false.
     */
    fun isManifestConfigured(urls: List<String> = DEFAULT_MANIFEST_URLS): Boolean =
        urls.any { it.isNotBlank() && !it.contains("YOUR_REPO_OWNER") }

    /**
     * Uses longVersionCode from API 28 (P) on and the int versionCode before it; any failure in
     * the lookup yields 1 and "1.0", and a null versionName becomes "1.0".
     */
    fun getCurrentVersion(context: Context): AppVersionInfo {
        return runCatching {
            val pkg = context.packageManager.getPackageInfo(context.packageName, 0)
            val code = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                pkg.longVersionCode
            } else {
                @Suppress("DEPRECATION")
                pkg.versionCode.toLong()
            }
            AppVersionInfo(code, pkg.versionName ?: "1.0")
        }.getOrDefault(AppVersionInfo(1L, "1.0"))
    }

    /** Only a strictly higher remote versionCode counts as an update. */
    fun isUpdateAvailable(currentVersionCode: Long, remoteVersionCode: Long): Boolean =
        remoteVersionCode > currentVersionCode

    /**
     * Failures are kept per URL, so only the last exception is reported, and when every entry was
     * skipped the result is an IllegalStateException.
     */
    fun fetchManifest(urls: List<String> = DEFAULT_MANIFEST_URLS): Result<UpdateManifest> {
        var lastError: Throwable? = null
        for (url in urls) {
            if (url.isBlank() || url.contains("YOUR_REPO_OWNER")) continue
            // runCatching and onSuccess are inline, so this return leaves fetchManifest itself and
            // stops the loop at the first good manifest.
            runCatching { fetchManifestFrom(url) }
                .onSuccess { return Result.success(it) }
                .onFailure { lastError = it }
        }
        return Result.failure(lastError ?: IllegalStateException("未配置或无法访问云端更新清单"))
    }

    /**
     * Follows 3xx Location headers itself, for at most maxRedirects hops (maxRedirects + 1
     * requests). Any non-3xx response, or a 3xx without Location, is returned, and the caller must
     * check the status and disconnect. With the default of 5, a sixth redirect in a row ends in
     * IllegalStateException from error().
     */
    @Throws(IOException::class)
    private fun openConnectionWithRedirects(
        startUrl: String,
        connectTimeoutMs: Int,
        readTimeoutMs: Int,
        maxRedirects: Int = 5,
    ): HttpURLConnection {
        var current = startUrl
        repeat(maxRedirects + 1) {
            val conn = (URL(current).openConnection() as HttpURLConnection).apply {
                connectTimeout = connectTimeoutMs
                readTimeout = readTimeoutMs
                useCaches = false
                // Redirects are followed in the loop below so every hop gets the same timeouts and
                // headers and the hop count stays bounded.
                instanceFollowRedirects = false
                setRequestProperty("Cache-Control", "no-cache")
                setRequestProperty("User-Agent", "BrasaTro-Updater/1.0 (Android)")
            }
            when (conn.responseCode) {
                in 300..399 -> {
                    val location = conn.getHeaderField("Location")
                    conn.disconnect()
                    if (location.isNullOrBlank()) return conn
                    current = URL(URL(current), location).toString()
                }
                else -> return conn
            }
        }
        error("重定向次数过多")
    }

    /**
     * Uses 6 s connect and 8 s read timeouts; a non-2xx status, an I/O failure or bad JSON throws,
     * and fetchManifest then moves on to the next URL.
     */
    private fun fetchManifestFrom(url: String): UpdateManifest {
        val conn = openConnectionWithRedirects(
            startUrl = url,
            connectTimeoutMs = 6000,
            readTimeoutMs = 8000,
        )
        try {
            val code = conn.responseCode
            if (code !in 200..299) error("HTTP $code")
            val body = conn.inputStream.bufferedReader().use { it.readText() }
            return parseManifestJson(body)
        } finally {
            conn.disconnect()
        }
    }

    /**
     * Hands file to the installer through this app's FileProvider authority, the package name plus
     * .fileprovider; getUriForFile throws IllegalArgumentException if that provider does not cover
     * the file's path. Without install permission it opens this package's unknown-sources settings
     * and returns false, so the caller must call again once the user allows installs.
     */
    fun installApk(context: Context, file: File): Boolean {
        if (!context.packageManager.canRequestPackageInstalls()) {
            val intent = Intent(
                Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                Uri.parse("package:${context.packageName}"),
            ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // NEW_TASK is set because context need not be an Activity.
            context.startActivity(intent)
            return false
        }
        val uri = FileProvider.getUriForFile(
            context,
            "${context.packageName}.fileprovider",
            file,
        )
        context.startActivity(
            Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(uri, "application/vnd.android.package-archive")
                // GRANT_READ_URI_PERMISSION(1) + FLAG_ACTIVITY_NEW_TASK(0x10000000)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK)
            },
        )
        return true
    }

    /**
     * Behaves as openUrlInBrowser, so a blank url does nothing.
     */
    fun openFallbackDownloadPage(context: Context, url: String) {
        openUrlInBrowser(context, url)
    }

    /**
     * If no app can handle the URL, startActivity throws ActivityNotFoundException.
     */
    fun openUrlInBrowser(context: Context, url: String) {
        if (url.isBlank()) return
        context.startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
        )
    }

    /** 多镜像顺序下载 APK，SHA-256 与签名校验通过后返回本地文件 */
    fun downloadAndVerifyApk(
        context: Context,
        manifest: UpdateManifest,
        onProgress: (Float) -> Unit,
    ): Result<File> {
        // With no mirrors there is nothing to try, so the message points the user to the fallback
        // page.
        if (manifest.apkMirrors.isEmpty()) {
            return Result.failure(IllegalStateException("未提供可用 APK 直链，请使用备用下载页"))
        }
        // The final name embeds versionName, e.g. 2.1 gives pindou_v2.1.apk, while every mirror
        // attempt streams into the same tmp file first.
        val dir = File(context.cacheDir, "updates").apply { mkdirs() }
        val target = File(dir, "pindou_v${manifest.versionName}.apk")
        val tmp = File(dir, "pindou_download.tmp")
        var lastError: Throwable? = null
        // Mirrors are tried in manifest order. After any failure both tmp and target are deleted,
        // so a rejected APK never stays for a later install, and only the last error is returned.
        for (mirrorUrl in manifest.apkMirrors) {
            runCatching {
                downloadMirror(mirrorUrl, target, tmp, manifest, onProgress)
                    .also { requireSameSigner(context, it) }
            }
                .onSuccess { return Result.success(it) }
                .onFailure {
                    if (tmp.exists()) tmp.delete()
                    if (target.exists()) target.delete()
                    lastError = it
                }
        }
        return Result.failure(lastError ?: IllegalStateException("所有国内镜像下载均失败，请点下方备用下载页"))
    }

    /**
     * Rejects the APK unless its archive parses, declares this app's package name and shares at
     * least one signature string with the installed app. From API 28 it reads signing
     * certificates, and before that the deprecated signatures. Failures throw
     * IllegalStateException, which downloadAndVerifyApk turns into deleting the file.
     */
    private fun requireSameSigner(context: Context, apk: File) {
        val pm = context.packageManager
        val archive = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            pm.getPackageArchiveInfo(apk.path, PackageManager.GET_SIGNING_CERTIFICATES)
        } else {
            @Suppress("DEPRECATION")
            pm.getPackageArchiveInfo(apk.path, PackageManager.GET_SIGNATURES)
        }
        if (archive == null || archive.packageName != context.packageName) {
            error("安装包与当前应用不匹配，已丢弃文件")
        }
        val installed = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            pm.getPackageInfo(context.packageName, PackageManager.GET_SIGNING_CERTIFICATES)
        } else {
            @Suppress("DEPRECATION")
            pm.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES)
        }
        val expected = signerSet(installed)
        val actual = signerSet(archive)
        if (expected.isEmpty() || expected.none { it in actual }) {
            error("安装包签名与当前应用不一致，已丢弃文件")
        }
    }

    /**
     * With multiple signers it takes the current content signers, otherwise the certificate
     * history, which lists earlier certificates after a key rotation. A null SigningInfo or null
     * signatures give an empty set.
     */
    private fun signerSet(info: PackageInfo): Set<String> {
        val sigs: Array<Signature>? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val s = info.signingInfo
            when {
                s == null -> null
                s.hasMultipleSigners() -> s.apkContentsSigners
                else -> s.signingCertificateHistory
            }
        } else {
            @Suppress("DEPRECATION")
            info.signatures
        }
        return sigs.orEmpty().mapNotNull { it?.toCharsString() }.toSet()
    }

    /**
     * Uses 9 s connect and 30 s read timeouts and hashes while writing tmp, which replaces target
     * only after every check passes. It throws on a non-2xx status, an HTML content type, a first
     * chunk without the ZIP header, under 1024 bytes in total, or a SHA-256 mismatch.
     */
    private fun downloadMirror(
        mirrorUrl: String,
        target: File,
        tmp: File,
        manifest: UpdateManifest,
        onProgress: (Float) -> Unit,
    ): File {
        if (tmp.exists()) tmp.delete()
        val conn = openConnectionWithRedirects(
            startUrl = mirrorUrl,
            connectTimeoutMs = 9000,
            readTimeoutMs = 30000,
        )
        try {
            val code = conn.responseCode
            if (code !in 200..299) error("HTTP $code")
            // A 2xx HTML page in place of the binary is treated as the mirror intercepting the
            // request, and the loop moves to the next mirror.
            val contentType = conn.contentType.orEmpty().lowercase()
            if (contentType.contains("text/html")) {
                error("镜像返回网页拦截($contentType)，已切换下一镜像")
            }
            // contentLengthLong is -1 when no length is sent; progress is then only reported by
            // the final call with 1f.
            val total = conn.contentLengthLong
            val digest = MessageDigest.getInstance("SHA-256")
            val buffer = ByteArray(16 * 1024)
            var readTotal = 0L
            var headerChecked = false
            conn.inputStream.use { input ->
                tmp.outputStream().use { output ->
                    while (true) {
                        val n = input.read(buffer)
                        if (n <= 0) break
                        // Only the first chunk read is inspected, and it must hold at least 4
                        // bytes.
                        if (!headerChecked) {
                            headerChecked = true
                            // 首块须以 ZIP 文件头 "PK\u0003\u0004" 开始
                            if (n < 4 ||
                                !(
                                    buffer[0].toInt() == 0x50 &&
                                    buffer[1].toInt() == 0x4B &&
                                    buffer[2].toInt() == 0x03 &&
                                    buffer[3].toInt() == 0x04
                                    )
                            ) {
                                error("非有效 APK 安装包文件头（可能触发防盗链跳转）")
                            }
                        }
                        output.write(buffer, 0, n)
                        digest.update(buffer, 0, n)
                        readTotal += n
                        if (total > 0) {
                            // Capped at 0.99 until hashing and the move succeed, e.g. 3 MB of 4 MB
                            // reports 0.75, and a body longer than the declared length still shows
                            // 0.99.
                            onProgress.invoke((readTotal.toFloat() / total).coerceIn(0f, 0.99f))
                        }
                    }
                    output.flush()
                }
            }
            // headerChecked stays false only when the stream returned no bytes.
            if (!headerChecked || readTotal < 1024) {
                error("安装包体积异常")
            }
            // Lowercase two-digit hex, matching the lowercased manifest value; an empty manifest
            // sha256 skips the comparison.
            val actualSha = digest.digest().joinToString("") { "%02x".format(it) }
            if (manifest.sha256.isNotEmpty() && actualSha != manifest.sha256) {
                error("SHA-256 校验失败，已丢弃文件")
            }
            if (target.exists()) target.delete()
            // If the rename fails, the bytes are copied over target and tmp is then removed.
            if (!tmp.renameTo(target)) {
                tmp.copyTo(target, overwrite = true)
                tmp.delete()
            }
            onProgress(1f)
        } finally {
            conn.disconnect()
        }
        return target
    }

    /**
     * Throws JSONException on invalid JSON or a missing or non-numeric versionCode; every other
     * field has a default. Mirrors keep apkMirrors order, trimmed, with empty entries and ones
     * containing YOUR_REPO_OWNER dropped, and downloadUrl is appended last if not already present.
     * History keeps only objects with a positive versionCode, e.g. versionCode 0 is dropped, and a
     * missing versionName becomes the code as text.
     */
    @Throws(JSONException::class)
    fun parseManifestJson(body: String): UpdateManifest {
        val json = JSONObject(body)
        val mirrors = buildList {
            val arr = json.optJSONArray("apkMirrors")
            if (arr != null) {
                for (i in 0 until arr.length()) {
                    val u = arr.optString(i).trim()
                    if (u.isNotEmpty() && !u.contains("YOUR_REPO_OWNER")) add(u)
                }
            }
            val single = json.optString("downloadUrl").trim()
            if (single.isNotEmpty() && single !in this && !single.contains("YOUR_REPO_OWNER")) {
                add(single)
            }
        }
        val history = buildList {
            val arr = json.optJSONArray("releaseHistory")
            if (arr != null) {
                for (i in 0 until arr.length()) {
                    val o = arr.optJSONObject(i) ?: continue
                    val code = o.optLong("versionCode", -1L)
                    if (code > 0L) {
                        add(
                            ReleaseHistoryEntry(
                                versionCode = code,
                                versionName = o.optString("versionName", code.toString()),
                                notes = o.optString("notes", "").trim(),
                            ),
                        )
                    }
                }
            }
        }
        // sha256 is trimmed and lowercased to match the hex digest from downloadMirror, and a
        // missing or blank repoUrl falls back to GITHUB_REPO_URL.
        return UpdateManifest(
            versionCode = json.getLong("versionCode"),
            versionName = json.optString("versionName", "新版本"),
            changelog = json.optString("changelog", "优化功能体验并修复已知问题。"),
            sha256 = json.optString("sha256", "").trim().lowercase(),
            forceUpdate = json.optBoolean("forceUpdate", false),
            apkMirrors = mirrors,
            fallbackPageUrl = json.optString("fallbackPageUrl", "").trim(),
            repoUrl = json.optString("repoUrl", GITHUB_REPO_URL).trim().ifBlank { GITHUB_REPO_URL },
            releaseHistory = history,
        )
    }
}
