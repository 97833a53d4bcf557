/*
 * Small shared pieces for these screens: two round buttons, a divider and a round lettered mark.
 * Each reads its colours from LocalChatGptColors when composed, so it follows whatever palette
 * ChatGptTheme provides, and it falls back to the dark default outside that theme. GptIconButton,
 * GptDivider and NimayMark take sizes as plain Int dp counts. GptPrimaryCircleButton takes Dp
 * values.
 */
package com.lormenia.chat.ui.chstgpt

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** A round, borderless icon button; [size] and [iconSize] in dp. */
@Composable
fun GptIconButton(
    icon: ImageVector,
    contentDescription: String?,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    tint: Color = LocalChatGptColors.current.textSecondary,
    size: Int = 40,
    iconSize: Int = 20,
    enabled: Boolean = true,
) {
    // The caller's modifier comes first, so its padding sits outside the circle. clip comes before
    // clickable, so the press ripple stays round. A disabled button looks the same as an enabled
    // one; only its clicks are turned off.
    Box(
        modifier.size(size.dp).clip(CircleShape).clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // With the defaults, a 20 dp icon sits centred in a 40 dp tap area.
        Icon(icon, contentDescription, Modifier.size(iconSize.dp), tint = tint)
    }
}

/** A filled round button (send, queue, stop); dimmed while not [enabled]. */
@Composable
fun GptPrimaryCircleButton(
    icon: ImageVector,
    contentDescription: String?,
    onClick: () -> Unit,
    enabled: Boolean = true,
    size: Dp = 32.dp,
    iconSize: Dp = 18.dp,
    containerColor: Color = LocalChatGptColors.current.textPrimary,
    contentColor: Color = LocalChatGptColors.current.background,
) {
    // Read separately because callers can override the enabled colours but not the disabled ones.
    val c = LocalChatGptColors.current
    // Unlike GptIconButton, this button takes no caller modifier. background comes after clip, so
    // the fill is round. When disabled, the fill falls back to surfaceElevated.
    Box(
        Modifier.size(size).clip(CircleShape).background(if (enabled) containerColor else c.surfaceElevated)
            .clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // The defaults invert the page: a textPrimary fill with a background-coloured icon.
        Icon(icon, contentDescription, Modifier.size(iconSize), tint = if (enabled) contentColor else c.textTertiary)
    }
}

/** A hairline across the width, inset by [horizontalPadding] dp. */
@Composable
fun GptDivider(horizontalPadding: Int = 0) {
    // Padding comes before height and background, so the inset ends stay uncoloured and only the
    // middle 1 dp strip is painted.
    Box(Modifier.fillMaxWidth().padding(horizontal = horizontalPadding.dp).height(1.dp).background(LocalChatGptColors.current.divider))
}

/** The brand mark: a solid circle with the app's letter, [size] dp across. */
@Composable
fun NimayMark(size: Int) {
    // Uses the same inverted pairing as the primary button: a textPrimary disc with
    // background-coloured text.
    val c = LocalChatGptColors.current
    Box(Modifier.size(size.dp).clip(CircleShape).background(c.textPrimary), contentAlignment = Alignment.Center) {
        // The letter's size is half the diameter, so size 32 gives 16 sp.
        Text("O", color = c.background, fontWeight = FontWeight.Bold, fontSize = (size * 0.5f).sp)
    }
}
