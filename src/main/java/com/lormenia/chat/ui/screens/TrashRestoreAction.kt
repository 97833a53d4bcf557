/*
 * Zero-argument callback that hands only the stored item's file to onRestore.
 */
package com.lormenia.chat.ui.screens

import com.lormenia.chat.data.TrashItem

internal class TrashRestoreAction(
	private val onRestore: (String) -> Unit,
	private val item: TrashItem,
) : () -> Unit {
	override fun invoke(): Unit {
		onRestore(item.file)
	}
}
