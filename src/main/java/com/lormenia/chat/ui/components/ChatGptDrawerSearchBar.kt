/*
 * Draws the drawer's search row: a search icon, a single-line text field bound to a shared
 * MutableState query, and a button shown only while the query is non-empty. Typing writes straight
 * into query.value, and the recomposition that follows reads it again. That keeps the field, its
 * decoration and the button's visibility in step with any other holder of this state.
 */
package com.lormenia.chat.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.unit.dp
import com.lormenia.chat.ui.Strings
import com.lormenia.chat.ui.theme.nimayAccent
import com.lormenia.chat.ui.theme.nimayTextPrimary
import com.lormenia.chat.ui.theme.nimayTextSecondary

private class ChatGptDrawerSearchBar(
    private val query: MutableState<String>,
    private val strings: Strings,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        Row(
            modifier = Modifier.padding(horizontal = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Icon(
                imageVector = OmpIcons.search,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = nimayTextSecondary,
            )
            // weight(1f) gives the field all the row width left after the icon and the optional
            // button.
            BasicTextField(
                value = query.value,
                onValueChange = { query.value = it },
                modifier = Modifier.weight(1f),
                textStyle = MaterialTheme.typography.bodyMedium.copy(color = nimayTextPrimary),
                singleLine = true,
                cursorBrush = SolidColor(nimayAccent),
                decorationBox = ChatGptDrawerSearchDecoration(strings, query),
            )
            // Clicking the button empties query.value, so this check turns false on the next
            // recomposition and the button removes itself.
            if (query.value.isNotEmpty()) {
                IconButton(
                    onClick = { query.value = "" },
                    modifier = Modifier.size(20.dp),
                    content = ComposableSingletonsChatGptDrawerKt.`lambda-1`,
                )
            }
        }
    }
}
