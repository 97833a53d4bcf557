/*
 * Binds a resume callback to one transfer item as a no-argument function passing its id.
 */
package com.lormenia.chat.ui.screens

import com.lormenia.chat.data.TransferItem

private class TransferResumeAction(
    private val onResume: (Long) -> Unit,
    private val item: TransferItem,
) : () -> Unit {
    override fun invoke() {
        onResume(item.id)
    }
}
