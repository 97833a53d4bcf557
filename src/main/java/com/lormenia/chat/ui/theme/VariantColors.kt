/*
 * Supplies the app's dark-theme colors as read-only properties; each getter returns a fixed color
 * when isChatgpt is true and otherwise an alternative one, often a nimay-prefixed value.
 */
package com.lormenia.chat.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Fixed ChatGPT app palette.
 */
object VariantColors {
    /**
     * Getters rather than stored values, so each read re-checks isChatgpt and returns whichever
     * palette it selects at that moment.
     */
    val background: Color get() = if (isChatgpt) Color(0xFF0D0D0D) else nimayBackground
    val sidebar: Color get() = if (isChatgpt) Color(0xFF171717) else nimaySidebar
    val surface: Color get() = if (isChatgpt) Color(0xFF212121) else nimaySurface
    val surfaceElevated: Color get() = if (isChatgpt) Color(0xFF272727) else Color(0xFF172B47)

    val textPrimary: Color get() = if (isChatgpt) Color(0xFFF5F5F5) else nimayTextPrimary
    val textSecondary: Color get() = if (isChatgpt) Color(0xFFA3A3A3) else nimayTextSecondary
    val textTertiary: Color get() = if (isChatgpt) Color(0xFF8E8E8E) else Color(0xFFA2B4CF)

    val divider: Color get() = if (isChatgpt) Color(0xFF3A3A3A) else nimayDivider

    val accent: Color get() = if (isChatgpt) Color(0xFF10A37F) else nimayAccent
    /**
     * White under either branch, so content drawn on the accent color looks the same whichever
     * palette is active.
     */
    val onAccent: Color get() = if (isChatgpt) Color(0xFFFFFFFF) else Color(0xFFFFFFFF)

    val error: Color get() = if (isChatgpt) Color(0xFFFF5F56) else nimayError
    val warning: Color get() = if (isChatgpt) Color(0xFFFFB300) else Color(0xFFFF6278)
    val online: Color get() = if (isChatgpt) Color(0xFF34C759) else nimayActive
    val success: Color get() = if (isChatgpt) Color(0xFF34C759) else nimayActive

    val codeBackground: Color get() = if (isChatgpt) Color(0xFF171717) else Color(0xFF111F35)
    val codeHeader: Color get() = if (isChatgpt) Color(0xFF1F1F1F) else Color(0xFF0D192B)
    val inlineCode: Color get() = if (isChatgpt) Color(0xFF2A2A2A) else Color(0xFF1D2427)

    val userBubble: Color get() = if (isChatgpt) Color(0xFF2A2A2A) else nimayUserBubble

    val selected: Color get() = if (isChatgpt) Color(0xFF333333) else Color(0xFF263F60)

    /**
     * Always returns true, so every property above resolves to its first-branch color.
     */
    val isChatgpt: Boolean get() = true
}
