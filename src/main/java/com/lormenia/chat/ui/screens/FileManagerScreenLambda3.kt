/*
 * Close icon in the secondary text colour with no size modifier, so its size comes from the vector
 * and its slot. The null content description leaves any label to the host.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import com.lormenia.chat.ui.theme.VariantColors

val FileManagerScreenLambda3: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.Close, contentDescription = null, tint = VariantColors.textSecondary)
}
