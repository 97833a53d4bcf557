package com.lormenia.chat.ui.chstgpt

import androidx.compose.ui.graphics.Color

/**
 * Semantic color set for the ChatGPT-style screens.
 */
data class ChatGptColors(
    val background: Color, // app canvas
    val sidebar: Color, // sidebar
    val surface: Color, // raised surface
    val surfaceElevated: Color, // input / hover
    val userBubble: Color, // user message bubble
    val selected: Color, // selected sidebar row
    val textPrimary: Color, // primary text
    val textSecondary: Color, // secondary text
    val textTertiary: Color, // tertiary text
    val divider: Color, // hairlines
    val accent: Color, // accent
    val onAccent: Color, // content on the accent color
    val codeBackground: Color, // code block body
    val codeHeader: Color, // code block header
    val inlineCode: Color, // inline code pill
    val error: Color,
    val warning: Color,
    val online: Color,
)
