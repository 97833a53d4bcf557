/*
 * Returns the item lambda for a lazy list of changed files, where each index renders items[index]
 * as a clickable row. The caller's coroutine scope, connection values and MutableState holders are
 * handed to the action objects. Row clicks go to GitFileClickAction along with diffText and
 * showDiff. The stage or unstage button gets loading, error, branch, files, branches and logText.
 * The edit button gets the editor's content and mtime states.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.lormenia.chat.ui.theme.VariantColors
import kotlinx.coroutines.CoroutineScope

// Item content for the changed-files list: status, path, stage/unstage and edit buttons.
internal fun gitFileRowItem(
    items: List<GitFile>,
    scope: CoroutineScope,
    cwd: MutableState<String>,
    baseUrl: String,
    token: String,
    diffText: MutableState<String?>,
    showDiff: MutableState<String?>,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    branch: MutableState<String>,
    files: MutableState<List<GitFile>>,
    branches: MutableState<List<GitBranch>>,
    logText: MutableState<String>,
    showEditor: MutableState<String?>,
    editorContent: MutableState<String>,
    editorMtime: MutableState<Long>,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val gitFile = items[index]
    val modifier = Modifier.fillMaxWidth().clickable(onClick = GitFileClickAction(scope, gitFile, cwd, baseUrl, token, diffText, showDiff)).padding(horizontal = 10.dp, vertical = 6.dp)
    val centerVertically = Alignment.CenterVertically
    Row(modifier = modifier, verticalAlignment = centerVertically) {
        val str = gitFile.status
        // The checks run in order, so a status holding several letters takes the first match: "MD"
        // is coloured as modified, and "?D" as untracked.
        val color = if (gitFile.status.contains("M")) {
            Color(0xFFFFB74D)
        } else if (gitFile.status.contains("?")) {
            VariantColors.online
        } else if (gitFile.status.contains("D")) {
            VariantColors.error
        } else {
            VariantColors.textSecondary
        }
        val labelSmall = MaterialTheme.typography.labelSmall
        val fontWeight = FontWeight.Bold
        // The fixed 36.dp width keeps the status column the same size on every row, so the paths
        // line up.
        Text(
            text = str,
            modifier = Modifier.width(36.dp),
            color = color,
            fontWeight = fontWeight,
            style = labelSmall,
        )
        val str2 = gitFile.path
        val textPrimary = VariantColors.textPrimary
        val labelSmall2 = MaterialTheme.typography.labelSmall
        val ellipsis = TextOverflow.Ellipsis
        // weight(1f) gives the path all width left after the status and buttons, so a long path is
        // ellipsised instead of pushing the buttons off the row.
        Text(
            text = str2,
            modifier = Modifier.weight(1.0f),
            color = textPrimary,
            overflow = ellipsis,
            maxLines = 1,
            style = labelSmall2,
        )
        // Only one of the two buttons is shown; the staged flag of this row decides which.
        if (!gitFile.staged) {
            TextButton(
                onClick = GitFileStageAction(scope, gitFile, cwd, baseUrl, token, loading, error, branch, files, branches, logText),
            ) {
                Text("Stage")
            }
        } else {
            TextButton(
                onClick = GitFileUnstageAction(scope, gitFile, cwd, baseUrl, token, loading, error, branch, files, branches, logText),
            ) {
                Text("Unstage")
            }
        }
        // The edit button is shown for every file, staged or not.
        TextButton(
            onClick = GitFileEditAction(gitFile, scope, showEditor, cwd, baseUrl, token, editorContent, editorMtime),
        ) {
            Text("Rediger")
        }
    }
}
