/*
 * Renders the chat input bar as a stateless composable: the caller owns the text, the attachment
 * list and the streaming flag, and gets every edit and button press back through callbacks.
 * Attachments appear as a horizontally scrolling row of chips that fades in and out above a
 * bordered, rounded text field. Each chip reports its removal by list index, and image chips
 * decode a thumbnail that is remembered per data string. Send readiness comes from the enabled
 * flag, the text and the attachments, and it decides whether a queue button appears next to the
 * stop control while a reply is streaming.
 */
package com.lormenia.chat.ui.components

import android.graphics.BitmapFactory
import android.util.Base64
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.lormenia.chat.ui.LocalStrings
import com.lormenia.chat.ui.Strings
import com.lormenia.chat.ui.theme.nimayAccent
import com.lormenia.chat.ui.theme.nimayDivider
import com.lormenia.chat.ui.theme.nimayInput
import com.lormenia.chat.ui.theme.nimayTextPrimary
import com.lormenia.chat.ui.theme.nimayTextSecondary

/**
 * Chat input bar: attachment chips above a rounded text field with an attach
 * button and the send/stop button (plus a queue button while streaming).
 */
@Composable
fun Composer(
    value: String,
    onValueChange: (String) -> Unit,
    streaming: Boolean,
    attachments: List<Attachment>,
    enabled: Boolean = true,
    onRemoveAttachment: (Int) -> Unit,
    onSend: () -> Unit,
    onQueue: () -> Unit = {},
    onStop: () -> Unit,
    onAttachClick: () -> Unit,
    onVoiceClick: () -> Unit,
    onVoiceCallClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val strings = LocalStrings.current
    MaterialTheme.colorScheme
    // True only when input is enabled and there is something to send: non-blank text or at least
    // one attachment. For example, a value of "   " with no attachments gives false, and the same
    // text with one attachment gives true. It only controls the queue button; SendStopButton
    // receives enabled directly.
    val canSend = enabled && (value.isNotBlank() || attachments.isNotEmpty())

    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 10.dp, vertical = 8.dp),
    ) {
        // When the list becomes empty, the chip row fades out instead of vanishing at once, and
        // its 8 dp bottom padding goes with it.
        val hasAttachments = attachments.isNotEmpty()
        AnimatedVisibility(
            visible = hasAttachments,
            enter = fadeIn(),
            exit = fadeOut(),
        ) {
            LazyRow(
                modifier = Modifier.padding(bottom = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // No item key is given, so chips are identified by position. Removal is reported
                // as an index rather than the attachment itself, so the caller must apply it to
                // the same list it passed in.
                itemsIndexed(attachments) { index, attachment ->
                    AttachmentChip(
                        attachment = attachment,
                        onRemove = { onRemoveAttachment(index) },
                    )
                }
            }
        }

        // The border uses the same 24 dp shape as the Surface so the outline follows the rounded
        // background.
        Surface(
            modifier = Modifier.fillMaxWidth().border(1.dp, nimayDivider, RoundedCornerShape(24.dp)),
            shape = RoundedCornerShape(24.dp),
            color = nimayInput,
        ) {
            val inputTextStyle = MaterialTheme.typography.bodyLarge.copy(color = nimayTextPrimary)
            // Bottom alignment keeps the attach and send buttons level with the last line as the
            // field grows taller.
            Row(
                modifier = Modifier
                    .padding(horizontal = 4.dp, vertical = 3.dp),
                verticalAlignment = Alignment.Bottom,
            ) {
                IconButton(
                    onClick = onAttachClick,
                    modifier = Modifier.size(38.dp),
                ) {
                    Icon(
                        imageVector = OmpIcons.Attach,
                        contentDescription = strings.attach,
                        modifier = Modifier.size(20.dp),
                        tint = nimayTextSecondary,
                    )
                }

                // weight(1f) gives the text area all the width left after the fixed-size buttons.
                // The 38 dp minimum height matches the attach button, so a single line sits level
                // with it.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .heightIn(min = 38.dp)
                        .padding(vertical = 8.dp),
                    contentAlignment = Alignment.CenterStart,
                ) {
                    // The hint is drawn under the field in the same Box only while the text is
                    // empty. It disappears on the first character, even a space, although canSend
                    // still treats whitespace-only text as nothing to send.
                    if (value.isEmpty()) {
                        Text(
                            text = strings.composerHint,
                            color = nimayTextSecondary,
                            style = MaterialTheme.typography.bodyLarge,
                        )
                    }
                    // No keyboardActions are set, so the keyboard's action key never calls onSend;
                    // sending happens only through the button. Growth stops at 5 lines or 140 dp,
                    // whichever is reached first.
                    BasicTextField(
                        value = value,
                        onValueChange = onValueChange,
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(max = 140.dp),
                        enabled = enabled,
                        textStyle = inputTextStyle,
                        keyboardOptions = KeyboardOptions(
                            capitalization = KeyboardCapitalization.Sentences,
                            imeAction = ImeAction.Default,
                        ),
                        singleLine = false,
                        maxLines = 5,
                        cursorBrush = SolidColor(nimayAccent),
                    )
                }

                if (value.isBlank() && attachments.isEmpty()) {
                }
                Spacer(Modifier.width(3.dp))

                // While streaming, the stop variant is always shown, and the queue button is added
                // only when canSend holds. For example, streaming with text "hi" shows stop plus
                // queue, while streaming with empty text shows stop alone.
                if (streaming) {
                    SendStopButton(
                        streaming = true,
                        enabled = enabled,
                        onSend = onSend,
                        onStop = onStop,
                        modifier = Modifier.size(36.dp),
                    )
                    if (canSend) {
                        Spacer(Modifier.width(4.dp))
                        // Squeezed to 36 dp to match the send/stop button, with a labelSmall label
                        // so the text fits.
                        TextButton(
                            onClick = onQueue,
                            modifier = Modifier.size(36.dp),
                        ) {
                            Text(
                                text = strings.queue,
                                color = nimayAccent.copy(alpha = 0.9f),
                                style = MaterialTheme.typography.labelSmall,
                            )
                        }
                    }
                } else {
                    // This branch gets enabled rather than canSend, so whether blank input can be
                    // sent is left to SendStopButton.
                    SendStopButton(
                        streaming = false,
                        enabled = enabled,
                        onSend = onSend,
                        onStop = onStop,
                        modifier = Modifier.size(36.dp),
                    )
                }
            }
        }
    }
}

/**
 * One removable chip: a 32 dp thumbnail or fallback icon, the file name, and a close button that
 * calls onRemove, which Composer binds to the chip's index.
 */
@Composable
private fun AttachmentChip(
    attachment: Attachment,
    onRemove: () -> Unit,
) {
    Surface(
        shape = RoundedCornerShape(10.dp),
        color = nimayInput,
        modifier = Modifier.border(1.dp, nimayDivider, RoundedCornerShape(10.dp)),
    ) {
        Row(
            modifier = Modifier.padding(start = 5.dp, top = 4.dp, end = 3.dp, bottom = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Decode a thumbnail from the data URL; non-images and broken data fall back to an icon.
            val bitmap = remember(attachment.base64) {
                // remember is keyed on the base64 string, so decoding runs again only when the
                // data changes, not on every recomposition.
                if (attachment.isImage) {
                    try {
                        // substringAfter returns the whole string when "base64," is absent, so
                        // bare base64 without a data-URL prefix still reaches the decoder.
                        val raw = attachment.base64.substringAfter("base64,")
                        // Malformed base64 makes decode throw IllegalArgumentException; the catch
                        // below turns that into null.
                        val bytes = Base64.decode(raw, Base64.DEFAULT)
                        // decodeByteArray returns null for bytes it cannot read as an image, and
                        // ?. passes that null through, so the chip shows the icon instead of a
                        // thumbnail.
                        BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.asImageBitmap()
                    } catch (_: Exception) {
                        null
                    }
                } else {
                    null
                }
            }
            if (bitmap != null) {
                // Crop fills the square without distortion, trimming the longer side of non-square
                // images.
                Image(
                    bitmap = bitmap,
                    contentDescription = attachment.name,
                    modifier = Modifier
                        .size(32.dp)
                        .clip(RoundedCornerShape(8.dp)),
                    contentScale = ContentScale.Crop,
                )
            } else {
                // Same 32 dp rounded box as the thumbnail, so chips with and without a preview
                // line up.
                Box(
                    modifier = Modifier
                        .size(32.dp)
                        .clip(RoundedCornerShape(8.dp))
                        .background(nimayDivider),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        OmpIcons.Folder,
                        contentDescription = null,
                        modifier = Modifier.size(16.dp),
                        tint = nimayTextSecondary,
                    )
                }
            }
            Spacer(Modifier.width(6.dp))
            // A fixed 100 dp width keeps every chip the same size; longer names are cut to one
            // line with an ellipsis.
            Text(
                text = attachment.name,
                color = nimayTextPrimary,
                style = MaterialTheme.typography.labelSmall,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.width(100.dp),
            )
            IconButton(onClick = onRemove, modifier = Modifier.size(28.dp)) {
                Icon(
                    Icons.Default.Close,
                    contentDescription = null,
                    modifier = Modifier.size(14.dp),
                    tint = nimayTextSecondary,
                )
            }
        }
    }
}

@Composable
private fun voiceIcon(strings: Strings) {
    Icon(
        imageVector = OmpIcons.Mic,
        contentDescription = strings.voice,
        modifier = Modifier.size(20.dp),
        tint = nimayTextSecondary,
    )
}

@Composable
private fun talesamtaleIcon(strings: Strings) {
    Icon(
        imageVector = OmpIcons.Waveform,
        contentDescription = strings.talesamtale,
        modifier = Modifier.size(20.dp),
        tint = nimayAccent,
    )
}

/** A clickable without a ripple. */
@Composable
private fun Modifier.clickableNoRipple(enabled: Boolean = true, onClick: () -> Unit): Modifier {
    val interaction = remember { MutableInteractionSource() }
    return clickable(
        interactionSource = interaction,
        indication = null,
        enabled = enabled,
        onClick = onClick,
    )
}
