package com.lormenia.chat.ui.theme

import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.sp

/** The navy palette that VariantColors falls back to when it is not in ChatGPT mode. */
val nimayBackground = Color(0xFF0B1626)
val nimaySidebar = Color(0xFF0F1D33)
val nimaySurface = Color(0xFF13243D)
val nimayInput = Color(0xFF1A2D4A)
val nimayTextPrimary = Color(0xFFEAF1FB)
val nimayTextSecondary = Color(0xFFA9B8CE)
val nimayDivider = Color(0xFF24395A)
val nimayAccent = Color(0xFF4C9BFF)
val nimayUserBubble = Color(0xFF1E3A5F)
val nimayError = Color(0xFFFF5A5A)
val nimayActive = Color(0xFF3DDC97)

/** Monospace text for code, paths and terminal output. */
val monoStyle = TextStyle(fontFamily = FontFamily.Monospace, fontSize = 13.sp)

/** True when [theme] ("dark", "light" or "system") asks for dark colours here. */
@Composable
fun isDarkTheme(theme: String): Boolean = when (theme) {
    "light" -> false
    "dark" -> true
    else -> isSystemInDarkTheme()
}

/** The app's Material theme: dark, light or the system's, optionally with dynamic colour, and the user's font size. */
@Composable
fun OmpTheme(
    theme: String,
    dynamicColor: Boolean = false,
    fontScale: Float = 1f,
    bitmapBackdrop: Boolean = false,
    content: @Composable () -> Unit,
) {
    val dark = isDarkTheme(theme)
    val context = LocalContext.current
    val colors = when {
        dynamicColor && Build.VERSION.SDK_INT >= 31 -> if (dark) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
        dark -> darkColorScheme(
            primary = VariantColors.accent, onPrimary = VariantColors.onAccent,
            background = VariantColors.background, onBackground = VariantColors.textPrimary,
            surface = VariantColors.surface, onSurface = VariantColors.textPrimary,
            surfaceVariant = VariantColors.surfaceElevated, onSurfaceVariant = VariantColors.textSecondary,
            outline = VariantColors.divider, error = VariantColors.error,
        )
        else -> lightColorScheme(primary = VariantColors.accent, onPrimary = VariantColors.onAccent)
    }
    MaterialTheme(colorScheme = colors) { ScaledFonts(fontScale, content) }
}

/** Multiplies the system font scale by [fontScale] for [content]. */
@Composable
fun ScaledFonts(fontScale: Float, content: @Composable () -> Unit) {
    val density = LocalDensity.current
    CompositionLocalProvider(LocalDensity provides Density(density.density, density.fontScale * fontScale), content = content)
}
