/*
 * Holds the upload icon from OmpIcons at 20 dp, tinted with the accent color, unlike the
 * neighbouring 20 dp copy and cut icons.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.lormenia.chat.ui.components.OmpIcons
import com.lormenia.chat.ui.theme.VariantColors

internal object FileManagerScreenLambda16 {
    /**
     * The lambda is created once, when the object is first accessed, and reused after that.
     */
    val lambda: @Composable () -> Unit = {
        Icon(
            imageVector = OmpIcons.upload,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = VariantColors.accent,
        )
    }
}
