/*
 * Trash icon at a fixed 17 dp, tinted with the theme's error colour. The null content description
 * means screen readers skip it, so the enclosing control must describe the action.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.lormenia.chat.ui.components.OmpIcons
import com.lormenia.chat.ui.theme.VariantColors

/**
 * Same icon, size and tint as FileManagerScreenLambda31.
 */
val FileManagerScreenLambda29: @Composable () -> Unit = {
    Icon(
        imageVector = OmpIcons.trash,
        contentDescription = null,
        modifier = Modifier.size(17.dp),
        tint = VariantColors.error
    )
}
