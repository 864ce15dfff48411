/*
 * Pairs an installed build's numeric versionCode with its display versionName.
 */
package com.brasatro.app.update

data class AppVersionInfo(
    val versionCode: Long,
    val versionName: String,
)
