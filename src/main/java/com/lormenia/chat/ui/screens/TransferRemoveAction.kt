/*
 * Binds a remove callback to one transfer item as a no-argument function passing its id.
 */
package com.lormenia.chat.ui.screens

import com.lormenia.chat.data.TransferItem

private class TransferRemoveAction(
    private val onRemove: (Long) -> Unit,
    private val item: TransferItem,
) : () -> Unit {
    override fun invoke() {
        onRemove(item.id)
    }
}
