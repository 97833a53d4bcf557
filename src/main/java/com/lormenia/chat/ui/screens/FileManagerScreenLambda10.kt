/*
 * Holds a small close icon as a stored composable, sized to 14 dp and tinted in the secondary text
 * color.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.lormenia.chat.ui.theme.VariantColors

internal object FileManagerScreenLambda10 {
    /**
     * Differs from FileManagerScreenLambda13 only in size, 14 dp against 18 dp. The null
     * description makes accessibility services skip the icon.
     */
    val lambda: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = null,
            modifier = Modifier.size(14.dp),
            tint = VariantColors.textSecondary,
        )
    }
}
