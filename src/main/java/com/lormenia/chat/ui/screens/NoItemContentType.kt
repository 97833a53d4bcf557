/*
 * Supplies a content-type function that returns null for any item.
 */
package com.lormenia.chat.ui.screens

private fun noItemContentType(): (Any?) -> Any? = { null }
