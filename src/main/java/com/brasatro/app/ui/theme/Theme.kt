/*
 * Maps the warm palette onto Material 3 light roles: terracotta is primary, sage is secondary, and
 * each has a soft container whose on-colour is the accent itself. Theme passes this scheme to
 * MaterialTheme so nested composables read it.
 */
package com.brasatro.app.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable

// App theme: applies the colour scheme built from Color.kt and the app typography.
private val CraftDeskScheme = lightColorScheme(
    primary = TerracottaAccent,
    onPrimary = CraftSurface,
    primaryContainer = TerracottaSoft,
    onPrimaryContainer = TerracottaAccent,
    secondary = SageCompletion,
    onSecondary = CraftSurface,
    secondaryContainer = SageSoft,
    onSecondaryContainer = SageCompletion,
    background = ParchmentBg,
    onBackground = InkCharcoal,
    surface = CraftSurface,
    onSurface = InkCharcoal,
    surfaceVariant = WarmMutedBg,
    onSurfaceVariant = InkMuted,
    outline = HairlineBorder
)

/**
 * There is no dark-theme parameter, so this light scheme applies whatever the system setting.
 */
@Composable
fun Theme(content: @Composable () -> Unit) {
    // Typography sets only bodyLarge, so every other text style keeps the Material defaults.
    MaterialTheme(
        colorScheme = CraftDeskScheme,
        typography = Typography,
        content = content
    )
}
