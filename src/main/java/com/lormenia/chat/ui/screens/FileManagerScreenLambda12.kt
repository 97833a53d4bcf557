/*
 * Holds the new-folder icon from OmpIcons at the Icon's default size, tinted with the accent color
 * rather than the secondary text color that most icons here use.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import com.lormenia.chat.ui.components.OmpIcons
import com.lormenia.chat.ui.theme.VariantColors

internal object FileManagerScreenLambda12 {
    val lambda: @Composable () -> Unit = {
        Icon(
            imageVector = OmpIcons.newFolder,
            contentDescription = null,
            tint = VariantColors.accent,
        )
    }
}
