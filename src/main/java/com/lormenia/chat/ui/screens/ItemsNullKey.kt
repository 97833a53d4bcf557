package com.lormenia.chat.ui.screens

// Yields null for every list item.
private val ItemsNullKey: (Any?) -> Any? = { null }
