/*
 * Select-all icon with no tint argument, so Material3 uses the current LocalContentColor from the
 * enclosing component.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import com.lormenia.chat.ui.components.OmpIcons

/**
 * No size modifier is set, so the icon's size comes from the vector and its container rather than
 * from this lambda.
 */
val FileManagerScreenLambda23: @Composable () -> Unit = {
    Icon(
        imageVector = OmpIcons.selectAll,
        contentDescription = null
    )
}
