/*
 * Adapts a per-item content-type function to lookup by index into the items list.
 */
package com.lormenia.chat.ui.screens

private fun itemContentTypeOf(contentType: (Any?) -> Any?, items: List<Any?>): (Int) -> Any? = { i -> contentType(items[i]) }
