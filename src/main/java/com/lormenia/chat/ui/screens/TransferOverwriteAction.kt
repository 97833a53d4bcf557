/*
 * Binds an overwrite callback to one transfer item, so invoking it passes that item's id.
 */
package com.lormenia.chat.ui.screens

import com.lormenia.chat.data.TransferItem

private class TransferOverwriteAction(
    private val onOverwrite: (Long) -> Unit,
    private val item: TransferItem,
) : () -> Unit {
    override fun invoke() {
        onOverwrite(item.id)
    }
}
