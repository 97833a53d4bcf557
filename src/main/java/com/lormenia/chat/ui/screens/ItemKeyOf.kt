/*
 * Adapts a per-item key function to lookup by index; the index must lie within items.
 */
package com.lormenia.chat.ui.screens

private fun itemKeyOf(key: (Any?) -> Any?, items: List<Any?>): (Int) -> Any? = { i -> key(items[i]) }
