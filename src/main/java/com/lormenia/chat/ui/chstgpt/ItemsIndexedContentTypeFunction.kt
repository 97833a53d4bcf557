/*
 * Content-type function for indexed items that yields null for every index.
 */
package com.lormenia.chat.ui.chstgpt

internal class ItemsIndexedContentTypeFunction(
  private val items: List<Any>,
) : (Int) -> Any? {
  override fun invoke(index: Int): Any? {
    items[index]
    return null
  }
}
