/*
 * Renders a model picker sheet, an attachment sheet and a selectable option row, all taking
 * colours from LocalChatGptColors and text from LocalStrings. The model sheet splits the given
 * models into those with a positive usage count and the rest, and draws each model through a
 * private row composable. It reports a tap through onSelect without closing itself, so closing the
 * sheet is up to the caller. The attach sheet instead calls onDismiss before each chosen action.
 * GptApprovalRow works on its own, and its border and label colours come from the error and
 * selected flags.
 */
package com.lormenia.chat.ui.chstgpt

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.lormenia.chat.data.ModelInfo
import com.lormenia.chat.ui.LocalStrings

/**
 * Model picker as a bottom sheet with two sections — recently used models (those with a usage count)
 * on top, and the remaining models below.
 */
@Composable
@OptIn(ExperimentalMaterial3Api::class)
fun ChatGptModelSheet(
    models: List<ModelInfo>,
    current: ModelInfo?,
    usageCounts: Map<String, Int>,
    modelsLoading: Boolean,
    onRefresh: () -> Unit,
    onSelect: (ModelInfo) -> Unit,
    onDismiss: () -> Unit,
) {
    val c = LocalChatGptColors.current
    val s = LocalStrings.current
    // skipPartiallyExpanded = true makes the sheet open straight to full height and skip the
    // half-expanded state.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = c.surfaceElevated,
        contentColor = c.textPrimary,
        dragHandle = {
            Box(
                modifier = Modifier
                    .padding(top = 10.dp, bottom = 8.dp)
                    .size(width = 34.dp, height = 4.dp)
                    .clip(CircleShape)
                    .background(c.divider),
            )
        },
    ) {
        // navigationBarsPadding keeps the last rows and the bottom spacer above the system
        // navigation bar.
        Column(modifier = Modifier.fillMaxWidth().navigationBarsPadding()) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 20.dp, end = 8.dp, bottom = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f) gives the title column all the width the refresh button does not
                // need, so a long model name ellipsizes rather than pushing the button off the
                // row.
                Column(modifier = Modifier.weight(1f)) {
                    Text(s.models, color = c.textPrimary, style = MaterialTheme.typography.titleMedium)
                    // Shows the current model's name, or the noModels string when current is null.
                    Text(
                        current?.name ?: s.noModels,
                        color = c.textSecondary,
                        style = MaterialTheme.typography.labelSmall,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
                // The button is disabled and its tint dimmed while modelsLoading is true, so a
                // refresh cannot be started again during a load.
                GptIconButton(
                    icon = Icons.Outlined.Refresh,
                    contentDescription = "Oppdater",
                    onClick = onRefresh,
                    enabled = !modelsLoading,
                    tint = if (modelsLoading) c.textTertiary else c.textSecondary,
                )
            }

            // With an empty list only the message is shown, and the refresh button in the header
            // stays usable.
            if (models.isEmpty()) {
                Text(
                    s.noModels,
                    modifier = Modifier.padding(horizontal = 20.dp, vertical = 18.dp),
                    color = c.textSecondary,
                    style = MaterialTheme.typography.bodyMedium,
                )
            } else {
                // A model counts as recent only if its usage count is above zero, and a key
                // missing from usageCounts counts as 0. The set is used only to test membership,
                // so the recent rows keep the order of models. For example, models [a, b, c] with
                // counts {c: 5, a: 2} give recent [a, c] and others [b].
                val recentKeys = models
                    .filter { (usageCounts[it.key] ?: 0) > 0 }
                    .sortedByDescending { usageCounts[it.key] ?: 0 }
                    .map { it.key }
                    .toSet()
                // These two filters split models, so each entry lands in exactly one section.
                val recent = models.filter { it.key in recentKeys }
                val others = models.filter { it.key !in recentKeys }
                // The list is capped at 470dp and scrolls inside the sheet beyond that, so a long
                // model list cannot take the whole screen.
                LazyColumn(
                    modifier = Modifier.heightIn(max = 470.dp),
                    contentPadding = PaddingValues(horizontal = 10.dp, vertical = 6.dp),
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                ) {
                    if (recent.isNotEmpty()) {
                        item(key = "recent-header") { RecentlyUsedHeader(s)(this) }
                        // The "recent-" and "all-" prefixes keep row keys apart from each other
                        // and from the two header keys.
                        items(recent.size, key = { index -> "recent-${recent[index].key}" }) { index ->
                            val model = recent[index]
                            // The count is looked up again so the row can show it. Models in
                            // others never have a positive count, so their rows never show one.
                            GptModelRow(model, current, usageCounts[model.key] ?: 0) {
                                onSelect(model)
                            }
                        }
                    }
                    if (others.isNotEmpty()) {
                        item(key = "others-header") { AllModelsHeader(s)(this) }
                        items(others.size, key = { index -> "all-${others[index].key}" }) { index ->
                            val model = others[index]
                            GptModelRow(model, current, usageCounts[model.key] ?: 0) {
                                onSelect(model)
                            }
                        }
                    }
                }
            }
            Spacer(Modifier.height(12.dp))
        }
    }
}

/**
 * Section label drawn in the tertiary colour, with horizontal padding that lines it up with the
 * model rows below.
 */
@Composable
internal fun GptSheetSection(text: String) {
    Text(
        text,
        modifier = Modifier.padding(horizontal = 10.dp, vertical = 8.dp),
        color = LocalChatGptColors.current.textTertiary,
        style = MaterialTheme.typography.labelMedium,
    )
}

/**
 * Draws one tappable model row. A row counts as selected when its key matches current's key, so a
 * different ModelInfo object with the same key is still marked selected.
 */
@Composable
internal fun GptModelRow(
    model: ModelInfo,
    current: ModelInfo?,
    useCount: Int,
    onClick: () -> Unit,
) {
    val c = LocalChatGptColors.current
    val selected = current?.key == model.key
    // clip comes before background and clickable, so both the highlight and the ripple follow the
    // rounded corners. padding comes after clickable, so the whole padded area responds to taps.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(if (selected) c.selected else Color.Transparent)
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier.size(30.dp).clip(CircleShape).background(c.surface),
            contentAlignment = Alignment.Center,
        ) {
            // Shows the first character of the provider in upper case, so "openai" gives "O". An
            // empty or blank provider falls back to "M".
            Text(
                model.provider.take(1).uppercase().ifBlank { "M" },
                color = c.textSecondary,
                style = MaterialTheme.typography.labelMedium,
            )
        }
        Column(modifier = Modifier.weight(1f)) {
            // Shows the model id when the name is blank, so the row is never left without a title.
            Text(
                model.name.ifBlank { model.id },
                color = c.textPrimary,
                style = MaterialTheme.typography.bodyMedium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // Builds a single metadata line: the provider, then each set flag joined by " · ". For
            // example, a reasoning model used 3 times gives "provider · reasoning · 3×".
            Text(
                buildString {
                    append(model.provider)
                    if (model.reasoning) append(" · reasoning")
                    if (model.supportsImages) append(" · bilder")
                    if (useCount > 0) append(" · ${useCount}×")
                },
                color = c.textTertiary,
                style = MaterialTheme.typography.labelSmall,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // The check icon has no content description and appears only on the selected row,
        // alongside the selected background.
        if (selected) {
            Icon(
                imageVector = Icons.Outlined.Check,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = c.textPrimary,
            )
        }
    }
}

/** Attach sheet with Photo, Camera and Other file. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ChatGptAttachSheet(
    onPhoto: () -> Unit,
    onCamera: () -> Unit,
    onFile: () -> Unit,
    onVoice: () -> Unit,
    onDismiss: () -> Unit,
) {
    // The attach sheet uses the same full-height sheet and drag handle as the model sheet, but
    // does not set contentColor.
    val c = LocalChatGptColors.current
    val s = LocalStrings.current
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = c.surfaceElevated,
        dragHandle = {
            Box(
                modifier = Modifier
                    .padding(top = 10.dp, bottom = 8.dp)
                    .size(width = 34.dp, height = 4.dp)
                    .clip(CircleShape)
                    .background(c.divider),
            )
        },
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(horizontal = 12.dp, vertical = 4.dp),
        ) {
            // Each row calls onDismiss first and the action second, so the sheet is already
            // closing when the gallery, camera or file picker is started.
            GptAttachRow(Icons.Filled.Image, s.photo, s.attachFromGallery) {
                onDismiss()
                onPhoto()
            }
            GptAttachRow(Icons.Filled.CameraAlt, s.camera, s.takePhoto) {
                onDismiss()
                onCamera()
            }
            GptAttachRow(Icons.Filled.Folder, s.file, s.pickFile) {
                onDismiss()
                onFile()
            }
            Spacer(Modifier.height(12.dp))
        }
    }
}

/**
 * Draws an attach option: an icon in a 34dp circle, then a title and subtitle in a column that
 * takes the remaining width. The whole row responds to taps.
 */
@Composable
private fun GptAttachRow(
    icon: ImageVector,
    title: String,
    subtitle: String,
    onClick: () -> Unit,
) {
    val c = LocalChatGptColors.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 13.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier.size(34.dp).clip(CircleShape).background(c.surface),
            contentAlignment = Alignment.Center,
        ) {
            Icon(icon, null, modifier = Modifier.size(18.dp), tint = c.textSecondary)
        }
        Column(modifier = Modifier.weight(1f)) {
            Text(title, color = c.textPrimary, style = MaterialTheme.typography.bodyMedium)
            Text(subtitle, color = c.textSecondary, style = MaterialTheme.typography.labelSmall)
        }
    }
}

/** Generic option row with a selected state and optional error colour for approval choices. */
@Composable
fun GptApprovalRow(
    label: String,
    description: String,
    selected: Boolean,
    error: Boolean,
    onClick: () -> Unit,
) {
    val c = LocalChatGptColors.current
    // error is checked before selected, so a row that is both gets the half-transparent error
    // border. The background still follows selected alone.
    val border = when {
        error -> c.error.copy(alpha = 0.5f)
        selected -> c.textPrimary
        else -> c.divider
    }
    // The border is drawn after the clip and background, so the 1dp outline sits on the same 12dp
    // rounded shape as the fill.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(if (selected) c.selected else c.surface)
            .border(1.dp, border, RoundedCornerShape(12.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 13.dp, vertical = 11.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(
                label,
                color = if (error) c.error else c.textPrimary,
                style = MaterialTheme.typography.bodyMedium,
            )
            // A blank description is left out, so the row shrinks to just the label.
            if (description.isNotBlank()) {
                Text(description, color = c.textSecondary, style = MaterialTheme.typography.labelSmall)
            }
        }
        // The check icon appears only when selected and takes its space after the weighted text
        // column.
        if (selected) {
            Icon(Icons.Outlined.Check, null, modifier = Modifier.size(17.dp), tint = c.textPrimary)
        }
    }
}
