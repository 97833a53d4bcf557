/*
 * Holds the refresh icon from OmpIcons as a stored composable, drawn at 17 dp in the secondary
 * text color.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.lormenia.chat.ui.components.OmpIcons
import com.lormenia.chat.ui.theme.VariantColors

internal object FileManagerScreenLambda11 {
    /**
     * With no description, accessibility services treat the icon as decorative.
     */
    val lambda: @Composable () -> Unit = {
        Icon(
            imageVector = OmpIcons.refresh,
            contentDescription = null,
            modifier = Modifier.size(17.dp),
            tint = VariantColors.textSecondary,
        )
    }
}
