/*
 * Zero-argument callback that passes its stored trash item to onOpen.
 */
package com.lormenia.chat.ui.screens

import com.lormenia.chat.data.TrashItem

internal class TrashOpenAction(
	private val onOpen: (TrashItem) -> Unit,
	private val item: TrashItem,
) : () -> Unit {
	override fun invoke(): Unit {
		onOpen(item)
	}
}
