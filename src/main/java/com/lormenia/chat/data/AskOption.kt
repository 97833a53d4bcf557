/*
 * One answer choice: a label with a description that defaults to empty.
 */
package com.lormenia.chat.data

data class AskOption(val label: String, val description: String = "")
