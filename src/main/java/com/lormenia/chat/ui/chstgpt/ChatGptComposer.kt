/*
 * Renders a chat input bar: an optional right-aligned status line, a fading row of attachment
 * chips, and a rounded row with an attach button, a multi-line text field with a placeholder, an
 * optional mic button and a trailing action area. The caller holds all state: the text, the
 * attachments and the generating and busy flags arrive as parameters, and every user action goes
 * back out through a callback. The trailing area depends on isGenerating or isBusy: while either
 * is set it shows stop, plus a queue button when there is something to send; otherwise it shows a
 * single send button. Each attachment chip decodes an inline base64 image preview once per payload
 * and falls back to an extension badge.
 */
package com.lormenia.chat.ui.chstgpt

import android.graphics.BitmapFactory
import android.util.Base64
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lormenia.chat.ui.components.Attachment
import com.lormenia.chat.ui.components.OmpIcons
import com.lormenia.chat.ui.LocalStrings

@Composable
fun ChatGptComposer(
    value: String,
    onValueChange: (String) -> Unit,
    isGenerating: Boolean,
    isBusy: Boolean,
    attachments: List<Attachment>,
    enabled: Boolean,
    tokenText: String,
    onRemoveAttachment: (Int) -> Unit,
    onSend: () -> Unit,
    onQueue: () -> Unit,
    onStop: () -> Unit,
    onAttachClick: () -> Unit,
    onVoice: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val ext = LocalChatGptColors.current
    val strings = LocalStrings.current
    val focusManager = LocalFocusManager.current
    // Requires enabled plus either non-blank text or at least one attachment: "   " with no
    // attachments gives false, while empty text with one image gives true. This one flag gates
    // both the send button and the queue button.
    val canSend = enabled && (value.isNotBlank() || attachments.isNotEmpty())
    // The navigation-bar and IME insets come first, so the 12/8 dp padding sits inside them and
    // the bar stays above the system navigation and the soft keyboard.
    Column(
        modifier
            .fillMaxWidth()
            .navigationBarsPadding()
            .imePadding()
            .padding(start = 12.dp, end = 12.dp, bottom = 8.dp)
    ) {
        // A blank tokenText removes the whole row, including its 6 dp bottom gap, rather than
        // leaving an empty line.
        if (tokenText.isNotBlank()) {
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(start = 6.dp, end = 6.dp, bottom = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(7.dp),
            ) {
                // The weighted spacer takes all leftover width, which pushes the status text to
                // the right edge.
                Spacer(Modifier.weight(1f))
                Text(
                    tokenText,
                    color = ext.textTertiary,
                    style = MaterialTheme.typography.labelSmall,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false,
                )
            }
        }
        // The chip row fades in and out only when the list changes between empty and non-empty;
        // changes inside a non-empty list do not trigger it.
        AnimatedVisibility(
            visible = attachments.isNotEmpty(),
            enter = fadeIn(),
            exit = fadeOut(),
        ) {
            LazyRow(
                Modifier.padding(bottom = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Each chip captures its current list position, and removal reports that index to
                // the caller rather than the attachment itself.
                itemsIndexed(attachments) { index, attachment ->
                    GptAttachmentChip(attachment = attachment, onRemove = { onRemoveAttachment(index) })
                }
            }
        }
        // Bottom alignment keeps the buttons level with the last text line as the field grows
        // toward its height cap.
        Row(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(28.dp))
                .background(ext.surface)
                .padding(start = 6.dp, top = 5.dp, end = 6.dp, bottom = 5.dp),
            verticalAlignment = Alignment.Bottom,
        ) {
            GptIconButton(
                icon = Icons.Filled.Add,
                contentDescription = strings.attach,
                onClick = onAttachClick,
                tint = ext.textPrimary,
                size = 36,
                iconSize = 22,
            )
            val textStyle = MaterialTheme.typography.bodyLarge.copy(
                color = ext.textPrimary,
                lineHeight = 23.sp,
            )
            // The weight gives the field all the width left after the buttons, and heightIn limits
            // it to between 36 and 148 dp however much text is entered.
            Box(
                Modifier
                    .weight(1f)
                    .heightIn(min = 36.dp, max = 148.dp)
                    .padding(horizontal = 2.dp, vertical = 7.dp),
                contentAlignment = Alignment.CenterStart,
            ) {
                // The placeholder is drawn under the field in the same Box and only while value is
                // exactly empty, so text made only of spaces hides it.
                if (value.isEmpty()) {
                    Text(
                        strings.composerHint,
                        color = ext.textTertiary,
                        style = MaterialTheme.typography.bodyLarge,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        softWrap = false,
                    )
                }
                // No keyboard actions are attached, so the IME key never calls onSend; sending
                // happens only through the trailing button.
                BasicTextField(
                    value = value,
                    onValueChange = onValueChange,
                    modifier = Modifier.fillMaxWidth(),
                    enabled = enabled,
                    maxLines = 6,
                    textStyle = textStyle,
                    cursorBrush = SolidColor(ext.textPrimary),
                    keyboardOptions = KeyboardOptions(
                        capitalization = KeyboardCapitalization.Sentences,
                        imeAction = ImeAction.Default,
                    ),
                )
            }
            // This uses the same emptiness test as canSend but ignores enabled, so the mic still
            // shows when the composer is disabled and empty.
            if (value.isBlank() && attachments.isEmpty()) {
                GptIconButton(
                    icon = OmpIcons.mic,
                    contentDescription = strings.voice,
                    onClick = onVoice,
                    tint = ext.textSecondary,
                    size = 36,
                    iconSize = 21,
                )
            }
            when {
                // While work is running, stop is always offered. Queue appears only when canSend
                // holds, so users can add a message without stopping the current one.
                isGenerating || isBusy -> {
                    if (canSend) {
                        // The accessibility label here is a fixed literal, unlike the other
                        // buttons, which take theirs from strings.
                        GptPrimaryCircleButton(
                            icon = Icons.Filled.ArrowUpward,
                            contentDescription = "K\u00f8",
                            onClick = onQueue,
                            size = 32.dp,
                            iconSize = 17.dp,
                        )
                        // This gap exists only alongside the queue button, so a lone stop button
                        // sits flush at the end.
                        Spacer(Modifier.width(6.dp))
                    }
                    GptPrimaryCircleButton(
                        icon = Icons.Filled.Stop,
                        contentDescription = strings.stop,
                        onClick = onStop,
                        size = 32.dp,
                        iconSize = 15.dp,
                        containerColor = ext.surfaceElevated,
                        contentColor = ext.textPrimary,
                    )
                }
                else -> {
                    // Focus is cleared from the text field before onSend runs. When canSend is
                    // false the button is shown but disabled, not hidden.
                    GptPrimaryCircleButton(
                        icon = Icons.Filled.ArrowUpward,
                        contentDescription = strings.send,
                        onClick = {
                            focusManager.clearFocus()
                            onSend()
                        },
                        enabled = canSend,
                        size = 32.dp,
                        iconSize = 18.dp,
                    )
                }
            }
        }
    }
}

/**
 * Shows a chip with a 36 dp thumbnail or extension badge, a name clipped to a fixed width, and a
 * close button that calls onRemove.
 */
@Composable
private fun GptAttachmentChip(
    attachment: Attachment,
    onRemove: () -> Unit,
) {
    val ext = LocalChatGptColors.current
    // Keyed on the base64 payload, so decoding runs again only when the payload changes, not on
    // every recomposition. Attachments that are not images skip decoding and yield null.
    val imageBitmap = remember(attachment.base64) {
        if (!attachment.isImage) {
            null
        } else {
            try {
                // substringAfter drops a data-URL prefix such as "data:image/png;base64,". When
                // the marker is absent it returns the whole string, so plain base64 also works.
                val bytes = Base64.decode(attachment.base64.substringAfter("base64,"), Base64.DEFAULT)
                // decodeByteArray returns null for bytes that are not an image, and malformed
                // base64 throws an exception that is caught below. Either way the chip falls back
                // to the badge.
                BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.asImageBitmap()
            } catch (_: Exception) {
                null
            }
        }
    }
    Row(
        Modifier
            .clip(RoundedCornerShape(14.dp))
            .background(ext.surface)
            .padding(start = 6.dp, end = 2.dp, top = 6.dp, bottom = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (imageBitmap != null) {
            Image(
                bitmap = imageBitmap,
                contentDescription = attachment.name,
                modifier = Modifier
                    .size(36.dp)
                    .clip(RoundedCornerShape(9.dp)),
                contentScale = ContentScale.Crop,
            )
        } else {
            Box(
                Modifier
                    .size(36.dp)
                    .clip(RoundedCornerShape(9.dp))
                    .background(ext.surfaceElevated),
                contentAlignment = Alignment.Center,
            ) {
                // Takes up to three uppercased characters after the last dot: "report.pdf" gives
                // "PDF", "archive.tar.gz" gives "GZ" and "notes.markdown" gives "MAR". A name with
                // no dot, or one ending in a dot, yields an empty string and falls back to the
                // fixed label.
                Text(
                    attachment.name.substringAfterLast('.', "").uppercase().take(3).ifBlank { "FIL" },
                    color = ext.textSecondary,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }
        Spacer(Modifier.width(8.dp))
        // The fixed 106 dp width keeps chips the same size in the row, and longer names end in an
        // ellipsis on one line.
        Text(
            attachment.name,
            color = ext.textPrimary,
            style = MaterialTheme.typography.labelMedium,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
            modifier = Modifier.width(106.dp),
        )
        // Closing calls onRemove, which the composer binds to onRemoveAttachment with this chip's
        // index.
        GptIconButton(
            icon = Icons.Filled.Close,
            contentDescription = LocalStrings.current.removeAttachment,
            onClick = onRemove,
            tint = ext.textSecondary,
            size = 30,
            iconSize = 15,
        )
    }
}
