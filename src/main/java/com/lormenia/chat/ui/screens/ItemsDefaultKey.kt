package com.lormenia.chat.ui.screens

// Standard innholdstype for lista: null for hvert element.
object ItemsDefaultKey : (Any?) -> Nothing? {
	/**
	 * Returns null for any item, so all items get the same value.
	 */
	override fun invoke(item: Any?): Nothing? = null
}
