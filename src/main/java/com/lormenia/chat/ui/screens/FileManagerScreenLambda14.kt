/*
 * Holds the copy icon from OmpIcons as a stored composable, at 20 dp in the secondary text color.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.lormenia.chat.ui.components.OmpIcons
import com.lormenia.chat.ui.theme.VariantColors

internal object FileManagerScreenLambda14 {
    /**
     * Shares its size and tint with the cut and 20 dp three-dot icons, so restyling only one of
     * them makes them differ.
     */
    val lambda: @Composable () -> Unit = {
        Icon(
            imageVector = OmpIcons.copy,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = VariantColors.textSecondary,
        )
    }
}
