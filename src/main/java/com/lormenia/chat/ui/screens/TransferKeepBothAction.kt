/*
 * Binds a keep-both callback to one transfer item, so invoking it passes that item's id.
 */
package com.lormenia.chat.ui.screens

import com.lormenia.chat.data.TransferItem

private class TransferKeepBothAction(
    private val onKeepBoth: (Long) -> Unit,
    private val item: TransferItem,
) : () -> Unit {
    override fun invoke() {
        onKeepBoth(item.id)
    }
}
