/*
 * Adapts a key lambda taking index and item into one taking only the index.
 */
package com.lormenia.chat.ui.chstgpt

internal class ItemsIndexedKeyFunction(
  private val key: (index: Int, item: Any) -> Any,
  private val items: List<Any>,
) : (Int) -> Any {
  override fun invoke(index: Int) = key(index, items[index])
}
