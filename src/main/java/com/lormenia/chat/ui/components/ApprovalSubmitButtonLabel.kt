package com.lormenia.chat.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.lormenia.chat.ui.Strings

// Private composable used as a button label.
@Composable
private fun RowScope.ApprovalSubmitButtonLabel(strings: Strings) { Text(strings.submit) }
