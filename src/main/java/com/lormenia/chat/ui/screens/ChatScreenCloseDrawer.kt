/*
 * Suspends until the Material 3 drawer finishes animating to closed.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.material3.DrawerState

/** Fecha a gaveta. */
internal suspend fun closeChatDrawer(drawerState: DrawerState) {
    drawerState.close()
}
