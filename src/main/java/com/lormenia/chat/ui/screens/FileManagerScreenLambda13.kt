/*
 * Holds an 18 dp close icon in the secondary text color as a stored composable.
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

internal object FileManagerScreenLambda13 {
    /**
     * Uses the same glyph as FileManagerScreenLambda10 at a larger size. Changing one does not
     * affect the other, since each object builds its own lambda.
     */
    val lambda: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = VariantColors.textSecondary,
        )
    }
}
