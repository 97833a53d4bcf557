/*
 * Three composables that each render fixed text: two for a RowScope slot, such as a button row,
 * and one with no receiver.
 */
package com.lormenia.chat.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Labels for the update-available dialog
internal object ComposableSingletons {
  val downloadLabel: @Composable RowScope.() -> Unit = {
      Text("Last ned")
  }
  val laterLabel: @Composable RowScope.() -> Unit = {
      Text("Senere")
  }
  val updateTitle: @Composable () -> Unit = {
      Text("Ny versjon tilgjengelig")
  }
}
