/*
 * Shows a pending UiRequest as a bottom sheet and turns the user's choice into a callback. The
 * layout branches on request.method: free-text input, a pick from a list, a multi-question form,
 * an approve/deny pair, or a close-only fallback. Single answers go through onAnswer as (text,
 * approve, dismiss). The question form goes through onAnswers as one (question id, chosen labels)
 * pair per question. Text and selection state is tied to request.id, so it starts fresh for each
 * new request.
 */
package com.lormenia.chat.ui.chstgpt

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.lormenia.chat.data.UiRequest
import com.lormenia.chat.ui.LocalStrings

/**
 * Only the "editor"/"input" Cancel button and swiping or tapping outside the sheet call onDismiss.
 * The fallback Close button reports through onAnswer(null, null, true) instead.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ChatGptApprovalSheet(
    request: UiRequest,
    onAnswer: (text: String?, approve: Boolean?, dismiss: Boolean) -> Unit,
    onAnswers: (List<Pair<String, List<String>>>) -> Unit,
    onDismiss: () -> Unit,
) {
    val c = LocalChatGptColors.current
    val strings = LocalStrings.current
    // Keying remember on request.id throws away the typed text when a different request arrives,
    // and seeds the field with request.prefill again.
    var input by remember(request.id) { mutableStateOf(request.prefill) }
    // Holds "questionId:label" keys for every question in the "ask" form in one flat set; the
    // submit step splits them back out per question.
    var selected by remember(request.id) { mutableStateOf(emptySet<String>()) }

    // skipPartiallyExpanded = true makes the sheet open straight to full height rather than
    // stopping at a half-open state.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = c.surfaceElevated,
        contentColor = c.textPrimary,
        dragHandle = {
            Box(
                Modifier
                    .padding(top = 10.dp, bottom = 8.dp)
                    .size(34.dp, 4.dp)
                    .clip(CircleShape)
                    .background(c.divider)
            )
        },
    ) {
        // navigationBarsPadding keeps the buttons and the hint above the system navigation bar at
        // the bottom of the sheet.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(horizontal = 18.dp)
                .padding(bottom = 18.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                NimayMark(size = 26)
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
                    Text(strings.approvalTitle, style = MaterialTheme.typography.titleMedium, color = c.textPrimary)
                    // A blank request title falls back to the generic waiting-for-approval string,
                    // so the header never shows an empty second line.
                    Text(
                        request.title.ifBlank { strings.waitingApproval },
                        style = MaterialTheme.typography.labelSmall,
                        color = c.textSecondary,
                    )
                }
            }

            // The message box is left out entirely when the message is blank, rather than drawn as
            // an empty bordered box.
            if (request.message.isNotBlank()) {
                Box(
                    Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(12.dp))
                        .background(c.surface)
                        .border(1.dp, c.divider, RoundedCornerShape(12.dp))
                        .padding(12.dp),
                    contentAlignment = Alignment.TopStart,
                ) {
                    // SelectionContainer lets the user select and copy the request message.
                    SelectionContainer {
                        Text(request.message, style = MaterialTheme.typography.bodyMedium, color = c.textPrimary)
                    }
                }
            }

            when (request.method) {
                "editor", "input" -> {
                    // Editing the field only updates local state; nothing reaches onAnswer until
                    // Submit is pressed.
                    OutlinedTextField(
                        value = input,
                        onValueChange = { input = it },
                        modifier = Modifier.fillMaxWidth().heightIn(min = 96.dp),
                        placeholder = { Text(request.placeholder.ifBlank { strings.yourAnswer }) },
                        shape = RoundedCornerShape(14.dp),
                    )
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        GptTextAction(strings.cancel, c.textSecondary) { onDismiss() }
                        Spacer(Modifier.weight(1f))
                        // Submit stays disabled while the input is blank or whitespace only. When
                        // pressed it sends the raw text, with approve = null and dismiss = false.
                        GptFilledAction(strings.submit, input.isNotBlank()) {
                            onAnswer(input, null, false)
                        }
                    }
                }

                "select" -> {
                    // Each option is a one-tap answer that sends its label as the text. An option
                    // containing "deny" or "avslå" in any letter case is drawn in the destructive
                    // style.
                    request.options.forEach { option ->
                        GptApprovalRow(
                            label = option,
                            description = "",
                            selected = false,
                            error = option.contains("deny", true) || option.contains("avslå", true),
                            onClick = { onAnswer(option, null, false) },
                        )
                    }
                }

                "ask" -> {
                    val questions = request.questions
                    // With no questions the form has nothing to fill in, so a single Answer button
                    // sends an empty string through onAnswer.
                    if (questions.isEmpty()) {
                        Text(strings.waitingApproval, color = c.textSecondary)
                        GptFilledAction(strings.answer, true) { onAnswer("", null, false) }
                    } else {
                        // The question list is capped at 360dp and scrolls, so a long form cannot
                        // push the Submit button off the sheet.
                        Column(
                            Modifier
                                .heightIn(max = 360.dp)
                                .verticalScroll(rememberScrollState()),
                            verticalArrangement = Arrangement.spacedBy(10.dp),
                        ) {
                            questions.forEach { q ->
                                Text(
                                    text = q.header.ifBlank { q.question },
                                    style = MaterialTheme.typography.titleSmall,
                                    color = c.textPrimary,
                                )
                                q.options.forEach { opt ->
                                    // Selection keys have the form "questionId:label"
                                    val key = q.id + ":" + opt.label
                                    GptApprovalRow(
                                        label = opt.label,
                                        description = opt.description,
                                        selected = selected.contains(key),
                                        error = false,
                                        onClick = {
                                            selected = if (q.multi) {
                                                // In a multi-choice question a tap toggles: the key
                                                // is removed if it is already selected, and added
                                                // otherwise.
                                                if (selected.contains(key)) selected - key else selected + key
                                            } else {
                                                selected.filterNot { it.startsWith(q.id + ":") }.toSet() + key
                                            }
                                        },
                                    )
                                }
                            }
                        }
                        // Submit is always enabled, so a question with nothing picked is sent with
                        // an empty list. Example: with selected = {"q1:Yes", "q2:Red"} and
                        // questions q1, q2, q3, the result is [("q1", ["Yes"]), ("q2", ["Red"]),
                        // ("q3", [])]. The "q1:" prefix keeps q1 from matching a question whose id
                        // only starts with q1, and the label is the text after the first colon.
                        GptFilledAction(strings.submit, true) {
                            onAnswers(
                                questions.map { q ->
                                    q.id to selected
                                        .filter { it.startsWith(q.id + ":") }
                                        .map { it.substringAfter(':') }
                                }
                            )
                        }
                    }
                }

                "confirm" -> {
                    // Approve and Deny carry no text; the decision travels only in the approve
                    // flag, as true or false.
                    GptApprovalRow(strings.approve, description = "", selected = false, error = false, onClick = {
                        onAnswer(null, true, false)
                    })
                    GptApprovalRow(strings.deny, description = "", selected = false, error = true, onClick = {
                        onAnswer(null, false, false)
                    })
                }

                else -> {
                    // Any method not handled above falls back to showing the message, or the title
                    // if the message is blank, with a Close button that reports a dismissal.
                    Text(request.message.ifBlank { request.title }, color = c.textSecondary, style = MaterialTheme.typography.bodyMedium)
                    GptFilledAction(strings.close, true) { onAnswer(null, null, true) }
                }
            }

            // The hint line is drawn for every method, below whichever controls were shown.
            Text(
                text = strings.approvalHint,
                style = MaterialTheme.typography.labelSmall,
                color = c.textTertiary,
            )
        }
    }
}

@Composable
private fun GptTextAction(label: String, color: Color, onClick: () -> Unit) {
    TextButton(onClick = onClick) {
        Text(label, color = color, style = MaterialTheme.typography.labelLarge)
    }
}

/**
 * Filled full-width button. Enabled, it uses the primary text colour as the background and the
 * screen background colour for the label, reversing the normal scheme. Disabled, it drops to
 * surface and tertiary colours.
 */
@Composable
private fun GptFilledAction(label: String, enabled: Boolean, onClick: () -> Unit) {
    val c = LocalChatGptColors.current
    // clickable(enabled = enabled) ignores taps while disabled, so the colour change and the
    // blocked click always go together.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(44.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(if (enabled) c.textPrimary else c.surface)
            .clickable(enabled = enabled, onClick = { onClick() }),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            label,
            color = if (enabled) c.background else c.textTertiary,
            style = MaterialTheme.typography.labelLarge.copy(fontWeight = FontWeight.SemiBold),
        )
    }
}
