/*
 * Renders one session summary for each lazy-list index by wrapping a newly built SessionRow in a
 * rounded, elevated surface; every row gets the same open callback and the same selection state.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp

import com.lormenia.chat.data.SessionSummary
import com.lormenia.chat.ui.theme.VariantColors

// Innhold for hvert element i øktlista: en avrundet flate med økt-raden.
class SessionItemContent(
	private val items: List<SessionSummary>,
	private val onOpenSession: (SessionSummary) -> Unit,
	private val selected: MutableState<Set<String>>,
) {
	@Composable
	operator fun LazyItemScope.invoke(index: Int) {
		// The index must lie within items, or this lookup throws.
		val summary = items[index]
		Surface(shape = RoundedCornerShape(10.dp), color = VariantColors.surfaceElevated) {
			SessionRow(summary, onOpenSession, selected)()
		}
	}
}
