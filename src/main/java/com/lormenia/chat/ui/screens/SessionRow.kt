/*
 * Draws one session row: a checkbox that is checked when the summary's file is in the shared
 * selection set, and a clickable column with the title and a one-line summary of working directory
 * and message count.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.lormenia.chat.data.SessionSummary
import com.lormenia.chat.ui.theme.VariantColors

// Rad for én økt i oppryddingslista: avkrysningsboks og klikkbar tittel med detaljer.
internal class SessionRow(
	private val summary: SessionSummary,
	private val onOpenSession: (SessionSummary) -> Unit,
	private val selected: MutableState<Set<String>>,
) {
	@Composable
	operator fun invoke(): Unit {
		// Reading the state's value here makes the row recompose whenever the selection set is
		// replaced.
		val selectedSessions: Set<String> = selected.value
		Row(
			modifier = Modifier.fillMaxWidth().padding(10.dp),
			verticalAlignment = Alignment.CenterVertically,
		) {
			val isSelected = summary.file in selectedSessions
			// Remembered per summary, so the same toggle object survives recompositions and is
			// rebuilt only when summary changes.
			val onToggle = remember(summary) { CleanupScreenSelectToggle(summary, selected) }
			Checkbox(checked = isSelected, onCheckedChange = onToggle)
			// Weight 1f lets the text take the width left after the checkbox; tapping it opens the
			// session instead of changing the selection.
			Column(modifier = Modifier.weight(1f).clickable { onOpenSession(summary) }) {
				Text(text = summary.title, color = VariantColors.textPrimary, maxLines = 1, overflow = TextOverflow.Ellipsis)
				Text(
					text = "${summary.cwd} · ${summary.messageCount} meldinger",
					color = VariantColors.textSecondary,
					style = MaterialTheme.typography.labelSmall,
					maxLines = 1,
					overflow = TextOverflow.Ellipsis,
				)
			}
		}
	}
}
