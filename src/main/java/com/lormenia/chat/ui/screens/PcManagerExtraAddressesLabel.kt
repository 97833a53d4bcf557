/*
 * Composable lambda that renders a field label asking for several extra addresses, one per line.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val PcManagerExtraAddressesLabel: @Composable () -> Unit = {
    Text("Ekstra adresser (LAN/Tailscale), én per linje")
}
