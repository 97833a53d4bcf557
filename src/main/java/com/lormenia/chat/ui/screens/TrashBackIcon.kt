/*
 * Holds a back-arrow composable tinted in the primary text color with an accessibility label,
 * which the cleanup singletons wrap as lambda_8.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import com.lormenia.chat.ui.theme.VariantColors

/**
 * Same back-arrow icon as ArchivedBackIcon, kept as its own instance.
 */
internal object TrashBackIcon {
    /**
     * The label and tint must be changed here and in ArchivedBackIcon together for the two back
     * icons to stay identical.
     */
    val lambda: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Tilbake",
            tint = VariantColors.textPrimary,
        )
    }
}
