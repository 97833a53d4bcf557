package com.lormenia.chat.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.lormenia.chat.ui.Strings

// Private composable used as a button label.
@Composable
internal fun RowScope.EditMessageCancelLabel(strings: Strings) { Text(strings.cancel) }
