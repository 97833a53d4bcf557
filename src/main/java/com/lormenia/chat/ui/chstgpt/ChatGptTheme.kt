package com.lormenia.chat.ui.chstgpt

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import com.lormenia.chat.ui.theme.ScaledFonts
import com.lormenia.chat.ui.theme.VariantColors

private val darkColors = ChatGptColors(
    background = VariantColors.background, sidebar = VariantColors.sidebar, surface = VariantColors.surface,
    surfaceElevated = VariantColors.surfaceElevated, userBubble = VariantColors.userBubble, selected = VariantColors.selected,
    textPrimary = VariantColors.textPrimary, textSecondary = VariantColors.textSecondary, textTertiary = VariantColors.textTertiary,
    divider = VariantColors.divider, accent = VariantColors.accent, onAccent = VariantColors.onAccent,
    codeBackground = VariantColors.codeBackground, codeHeader = VariantColors.codeHeader, inlineCode = VariantColors.inlineCode,
    error = VariantColors.error, warning = VariantColors.warning, online = VariantColors.online,
)

/** The colours of the ChatGPT-style screens, provided by [ChatGptTheme]. */
val LocalChatGptColors = staticCompositionLocalOf { darkColors }

/**
 * The fixed ChatGPT palette (VariantColors) for [content], also as Material colours, and the
 * user's font size. The palette stays dark whatever [theme] says, because the screens of this
 * root also draw with VariantColors directly; [theme] applies where OmpTheme is used.
 */
@Composable
fun ChatGptTheme(theme: String, fontScale: Float, content: @Composable () -> Unit) {
    val c = darkColors
    val scheme = darkColorScheme(
        primary = c.accent, onPrimary = c.onAccent, background = c.background, onBackground = c.textPrimary,
        surface = c.surface, onSurface = c.textPrimary, surfaceVariant = c.surfaceElevated,
        onSurfaceVariant = c.textSecondary, surfaceContainer = c.surface, surfaceContainerHigh = c.surfaceElevated,
        surfaceContainerHighest = c.surfaceElevated, surfaceContainerLow = c.sidebar, outline = c.divider,
        outlineVariant = c.divider, error = c.error,
    )
    CompositionLocalProvider(LocalChatGptColors provides c) {
        MaterialTheme(colorScheme = scheme) { ScaledFonts(fontScale, content) }
    }
}
