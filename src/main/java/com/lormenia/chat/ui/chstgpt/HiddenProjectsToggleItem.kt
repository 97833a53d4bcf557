/*
 * Renders a full-width clickable row whose click flips a caller-owned boolean state and whose
 * label switches between two fixed strings according to that state. Because the MutableState comes
 * from the caller, the label and anything else reading it recompose together after each click.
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
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Toggle row at the end of the expanded projects list that reveals hidden projects.
 */
internal class HiddenProjectsToggleItem(
    private val showHiddenProjects: MutableState<Boolean>,
    private val colors: ChatGptColors,
) {
    @Composable
    fun LazyItemScope.Content() {
        // The lambda is remembered without keys and stays tied to the instance seen at first
        // composition, so the toggled state must remain the same object across recompositions.
        val onClick = remember {
            {
                showHiddenProjects.value = !showHiddenProjects.value
            }
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = onClick)
                .padding(horizontal = 8.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = androidx.compose.ui.Alignment.CenterVertically,
        ) {
            // The label reads the state during composition, so flipping it from false to true
            // shows the first string after recomposition.
            Text(
                text = if (showHiddenProjects.value) {
                    "Skjul skjulte prosjekter"
                } else {
                    "Vis skjulte prosjekter"
                },
                color = colors.textTertiary,
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}
