/*
 * True only when state is not streaming and loadedOnce is set.
 */
package com.lormenia.chat.data

internal fun onAppBackgroundPredicate(state: RepoState): Boolean = !state.streaming && state.loadedOnce
