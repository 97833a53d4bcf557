/*
 * Shows the phoneFolders text from the supplied Strings as a plain label.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.lormenia.chat.ui.Strings

@Composable
fun PhoneFoldersLabel(strings: Strings) {
    Text(strings.phoneFolders)
}
