/*
 * Places a section label as a heading item inside a lazy list.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lormenia.chat.ui.components.SectionLabel

/** Label heading a section of the session list. */
@Composable
internal fun LazyItemScope.SectionHeader(label: String) {
  // Applies an 8dp start inset and 10dp top gap; end and bottom get no padding, so following rows
  // sit directly below.
  SectionLabel(label, modifier = Modifier.padding(start = 8.dp, top = 10.dp))
}
