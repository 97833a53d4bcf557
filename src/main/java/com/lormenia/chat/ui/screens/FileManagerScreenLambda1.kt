/*
 * Holds a vertical three-dot icon as a stored composable, drawn at the Icon's default size in the
 * secondary text color.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import com.lormenia.chat.ui.theme.VariantColors

internal object FileManagerScreenLambda1 {
    /**
     * A null description marks the icon as decorative, so accessibility services skip it.
     */
    val lambda: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.MoreVert,
            contentDescription = null,
            tint = VariantColors.textSecondary,
        )
    }
}
