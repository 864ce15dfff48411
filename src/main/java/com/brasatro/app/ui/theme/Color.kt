package com.brasatro.app.ui.theme

import androidx.compose.ui.graphics.Color

// Colour palette used by the app theme, built from ARGB values.
val ParchmentBg = Color(0xFFF5F1EA)
val CraftSurface = Color(0xFFFFFDF9)
val LinenTray = Color(0xFFEAE3D7)
val WarmMutedBg = Color(0xFFF0E9DE)
val InkCharcoal = Color(0xFF231F1D)
val InkMuted = Color(0xFF6B625B)
val HairlineBorder = Color(0xFFE3DACD)
val TerracottaAccent = Color(0xFFC95B3C)
val TerracottaSoft = Color(0xFFFCECE6)
val SageCompletion = Color(0xFF3F7D58)
val SageSoft = Color(0xFFE6F2EB)
