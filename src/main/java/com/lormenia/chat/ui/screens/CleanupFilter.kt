/*
 * Defines the three cleanup filter choices a caller can select.
 */
package com.lormenia.chat.ui.screens

enum class CleanupFilter { SHORT, EMPTY, ALL }
