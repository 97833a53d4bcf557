/*
 * Suspends until the drawer's open animation has finished, using DrawerState.open.
 */
package com.lormenia.chat.ui.chstgpt

import androidx.compose.material3.DrawerState

private suspend fun openDrawerAndWait(drawerState: DrawerState) {
    drawerState.open()
}
