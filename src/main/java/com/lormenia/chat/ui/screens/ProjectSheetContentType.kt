/*
 * Turns a per-project contentType lambda into an index-based one by looking the project up in
 * items.
 */
package com.lormenia.chat.ui.screens

import com.lormenia.chat.data.Project

class ProjectSheetContentType(
    private val contentType: (Project) -> Any?,
    private val items: List<Project>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
