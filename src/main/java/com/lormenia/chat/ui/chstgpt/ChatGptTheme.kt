/*
 * Holds two fixed palettes, a dark one copied field by field from VariantColors and a light one of
 * literal colours, and ChatGptTheme picks one from isDarkTheme(theme). The chosen palette is
 * published two ways: as LocalChatGptColors for code that reads it directly, and mapped onto a
 * Material ColorScheme so stock Material components match it. ScaledFonts sits innermost, so
 * content sees both the colours and the font scale. The local defaults to the dark palette, so
 * anything drawn outside ChatGptTheme gets dark colours.
 */
package com.lormenia.chat.ui.chstgpt

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import com.lormenia.chat.ui.theme.ScaledFonts
import com.lormenia.chat.ui.theme.VariantColors
import com.lormenia.chat.ui.theme.isDarkTheme

/**
 * Reusing VariantColors makes dark mode look the same in screens that read LocalChatGptColors and
 * in screens that draw with VariantColors directly.
 */
private val darkColors = ChatGptColors(
    background = VariantColors.background, sidebar = VariantColors.sidebar, surface = VariantColors.surface,
    surfaceElevated = VariantColors.surfaceElevated, userBubble = VariantColors.userBubble, selected = VariantColors.selected,
    textPrimary = VariantColors.textPrimary, textSecondary = VariantColors.textSecondary, textTertiary = VariantColors.textTertiary,
    divider = VariantColors.divider, accent = VariantColors.accent, onAccent = VariantColors.onAccent,
    codeBackground = VariantColors.codeBackground, codeHeader = VariantColors.codeHeader, inlineCode = VariantColors.inlineCode,
    error = VariantColors.error, warning = VariantColors.warning, online = VariantColors.online,
)

/**
 * Light counterpart with the same eighteen fields. Only these values differ between modes; the
 * Material mapping below is shared.
 */
private val lightColors = ChatGptColors(
    background = Color(0xFFFFFFFF), sidebar = Color(0xFFF9F9F9), surface = Color(0xFFF4F4F4),
    surfaceElevated = Color(0xFFE9E9E9), userBubble = Color(0xFFEDEDED), selected = Color(0xFFDDDDDD),
    textPrimary = Color(0xFF0D0D0D), textSecondary = Color(0xFF555555), textTertiary = Color(0xFF6E6E6E),
    divider = Color(0xFFD6D6D6), accent = Color(0xFF0B7F63), onAccent = Color(0xFFFFFFFF),
    codeBackground = Color(0xFFF4F4F4), codeHeader = Color(0xFFE6E6E6), inlineCode = Color(0xFFE9E9E9),
    error = Color(0xFFC62828), warning = Color(0xFF9A5B00), online = Color(0xFF1B873B),
)

/** The colours of the ChatGPT-style screens, provided by [ChatGptTheme]. */
val LocalChatGptColors = staticCompositionLocalOf { darkColors }

/**
 * The ChatGPT palette for [content], dark or light as [theme] says (isDarkTheme), also as Material
 * colours, and the user's font size. Screens that draw with VariantColors directly stay dark.
 */
@Composable
fun ChatGptTheme(theme: String, fontScale: Float, content: @Composable () -> Unit) {
    // The same boolean picks both the palette and the base Material scheme, so the two never
    // disagree.
    val dark = isDarkTheme(theme)
    val c = if (dark) darkColors else lightColors
    // Starts from Material's default scheme and overrides only the roles listed; any other role
    // keeps the Material default. Several roles share one colour: onBackground and onSurface are
    // both textPrimary, and outline and outlineVariant are both divider. userBubble, the code
    // colours, warning and online have no Material role and are reachable only through
    // LocalChatGptColors.
    val scheme = (if (dark) darkColorScheme() else lightColorScheme()).copy(
        primary = c.accent, onPrimary = c.onAccent, background = c.background, onBackground = c.textPrimary,
        surface = c.surface, onSurface = c.textPrimary, surfaceVariant = c.surfaceElevated,
        onSurfaceVariant = c.textSecondary, surfaceContainer = c.surface, surfaceContainerHigh = c.surfaceElevated,
        surfaceContainerHighest = c.surfaceElevated, surfaceContainerLow = c.sidebar, outline = c.divider,
        outlineVariant = c.divider, error = c.error,
    )
    // The palette is provided outside MaterialTheme, so content can read both it and
    // MaterialTheme.colorScheme.
    CompositionLocalProvider(LocalChatGptColors provides c) {
        // ScaledFonts gets the user's fontScale and wraps the content inside the Material theme.
        MaterialTheme(colorScheme = scheme) { ScaledFonts(fontScale, content) }
    }
}
