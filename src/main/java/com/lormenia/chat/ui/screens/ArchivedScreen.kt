package com.lormenia.chat.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.lormenia.chat.data.RepoState
import com.lormenia.chat.data.SessionSummary
import com.lormenia.chat.ui.LocalStrings
import com.lormenia.chat.ui.theme.VariantColors

/** The archived sessions: open one, or restore it to the session lists. */
@Composable
fun ArchivedScreen(
    repoState: RepoState,
    onBack: () -> Unit,
    onOpenSession: (SessionSummary) -> Unit,
    onUnarchive: (String) -> Unit,
) {
    val items = repoState.archivedSessions
    Column(Modifier.fillMaxSize().background(VariantColors.background)) {
        Row(Modifier.fillMaxWidth().padding(4.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack, content = ArchivedBackIcon.lambda)
            Text(LocalStrings.current.archived, color = VariantColors.textPrimary,
                fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
        }
        LazyColumn(Modifier.weight(1f).padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            items(items.size, key = { items[it].file }) { index -> ArchivedItemsContent(items, onOpenSession, onUnarchive)(this, index) }
        }
    }
}
