/*
 * Turns a per-project key lambda into an index-based one by reading the project at that index in
 * items.
 */
package com.lormenia.chat.ui.screens

import com.lormenia.chat.data.Project

class ProjectSheetKey(
    private val key: (Project) -> Any,
    private val items: List<Project>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
