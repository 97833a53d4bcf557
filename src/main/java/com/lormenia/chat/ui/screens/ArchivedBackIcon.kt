/*
 * Holds a back-arrow icon as a stored composable lambda, which the cleanup screen's singleton
 * holder wraps as lambda_6.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import com.lormenia.chat.ui.theme.VariantColors

internal object ArchivedBackIcon {
    /**
     * The auto-mirrored arrow flips in right-to-left layouts, and the description is what
     * accessibility services read aloud.
     */
    val lambda: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Tilbake",
            tint = VariantColors.textPrimary,
        )
    }
}
