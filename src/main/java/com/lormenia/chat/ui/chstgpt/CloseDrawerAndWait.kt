/*
 * Suspends until the drawer's close animation has finished, using DrawerState.close.
 */
package com.lormenia.chat.ui.chstgpt

import androidx.compose.material3.DrawerState

private suspend fun closeDrawerAndWait(drawerState: DrawerState) {
    drawerState.close()
}
