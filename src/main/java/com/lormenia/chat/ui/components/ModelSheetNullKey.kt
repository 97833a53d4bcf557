package com.lormenia.chat.ui.components

// Default per-item lambda of the model list; yields no value for any item.
private val ModelSheetNullKey: (Any) -> Any? = { null }
