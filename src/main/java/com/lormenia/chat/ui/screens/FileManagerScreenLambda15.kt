/*
 * Holds the cut icon from OmpIcons at 20 dp in the secondary text color, as a stored composable.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.lormenia.chat.ui.components.OmpIcons
import com.lormenia.chat.ui.theme.VariantColors

internal object FileManagerScreenLambda15 {
    /**
     * No content description is given, so accessibility services pass over the icon.
     */
    val lambda: @Composable () -> Unit = {
        Icon(
            imageVector = OmpIcons.cut,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = VariantColors.textSecondary,
        )
    }
}
