/*
 * Holds a notice's id and text, with a level that defaults to "info".
 */
package com.lormenia.chat.data

data class Notice(val id: Long, val text: String, val level: String = "info")
