/*
 * Trash icon at 17 dp in the error colour. It has no content description, so the control that
 * hosts it must supply the accessibility label.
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
 * Same icon, size and tint as FileManagerScreenLambda29; edit both together to keep them alike.
 */
val FileManagerScreenLambda31: @Composable () -> Unit = {
    Icon(
        imageVector = OmpIcons.trash,
        contentDescription = null,
        modifier = Modifier.size(17.dp),
        tint = VariantColors.error
    )
}
