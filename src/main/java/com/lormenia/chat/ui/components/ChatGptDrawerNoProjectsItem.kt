/*
 * Renders the drawer's placeholder row showing the noProjects text from Strings, padded 16dp, in
 * secondary color and bodyMedium style, through a LazyItemScope extension invoke so it is called
 * inside a lazy list item.
 */
package com.lormenia.chat.ui.components

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lormenia.chat.ui.Strings
import com.lormenia.chat.ui.theme.nimayTextSecondary

private class ChatGptDrawerNoProjectsItem(
    private val strings: Strings,
) {

    @Composable
    operator fun LazyItemScope.invoke() {
        Text(
            text = strings.noProjects,
            modifier = Modifier.padding(16.dp),
            color = nimayTextSecondary,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}
