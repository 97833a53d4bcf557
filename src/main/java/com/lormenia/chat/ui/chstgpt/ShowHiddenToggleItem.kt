/*
 * Renders a clickable full-width row that flips whether hidden projects are shown, labelled with
 * the action the next tap will take.
 */
package com.lormenia.chat.ui.chstgpt

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

private class ShowHiddenToggleItem(
    private val showHiddenProjects: MutableState<Boolean>,
    private val c: ChatGptColors,
) {
@Composable
fun LazyItemScope.invoke() {
    // Reading and writing the shared MutableState makes every composable that reads it recompose
    // on each tap, and two taps restore the starting value.
    Row(Modifier.fillMaxWidth().clickable { showHiddenProjects.value = !showHiddenProjects.value }
        .padding(horizontal = 8.dp, vertical = 4.dp), Arrangement.Start, Alignment.CenterVertically) {
        // The label names the next action: while hidden projects are shown it offers to hide them,
        // and otherwise it offers to show them.
        Text(if (showHiddenProjects.value) "Skjul skjulte prosjekter" else "Vis skjulte prosjekter",
            color = c.textTertiary, style = MaterialTheme.typography.labelSmall)
    }
}
}
