package com.lormenia.chat.ui.screens

import androidx.compose.material3.DrawerState

/**
 * OpenDrawerEffect — coroutine body that opens the navigation drawer.
 */
class OpenDrawerEffect(
    private val drawerState: DrawerState,
) {
    /**
     * Suspends until the open animation ends, so call it from a coroutine.
     */
    suspend operator fun invoke() {
        drawerState.open()
    }
}
