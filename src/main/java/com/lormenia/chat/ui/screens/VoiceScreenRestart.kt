package com.lormenia.chat.ui.screens

import androidx.compose.runtime.Composable

import com.lormenia.chat.data.AppSettings
import com.lormenia.chat.data.RepoState

/**
 * Calls [VoiceScreen] again with the captured arguments.
 *
 * @param state See [VoiceScreen].
 * @param settings See [VoiceScreen].
 * @param onStart See [VoiceScreen].
 * @param onSelect See [VoiceScreen].
 * @param onToggle See [VoiceScreen].
 * @param onVolume See [VoiceScreen].
 * @param onMute See [VoiceScreen].
 * @param onSpeed See [VoiceScreen].
 * @param onPitch See [VoiceScreen].
 * @param onVoice See [VoiceScreen].
 * @param onSave See [VoiceScreen].
 * @param onReset See [VoiceScreen].
 * @param onConnect See [VoiceScreen].
 * @param onDisconnect See [VoiceScreen].
 * @param onClose See [VoiceScreen].
 * @param onError See [VoiceScreen].
 */
internal class VoiceScreenRestart constructor(
  private val state: RepoState,
  private val settings: AppSettings,
  private val onStart: () -> Unit,
  private val onSelect: (String) -> Unit,
  private val onToggle: (Boolean) -> Unit,
  private val onVolume: (Float) -> Unit,
  private val onMute: (Boolean) -> Unit,
  private val onSpeed: (Float) -> Unit,
  private val onPitch: (Float) -> Unit,
  private val onVoice: (String) -> Unit,
  private val onSave: (String) -> Unit,
  private val onReset: (String) -> Unit,
  private val onConnect: () -> Unit,
  private val onDisconnect: () -> Unit,
  private val onClose: () -> Unit,
  private val onError: (String) -> Unit,
) {
  /**
   * As an operator, an instance is called like a plain function, for example restart(), and only
   * from a composable context.
   */
  @Composable
  operator fun invoke() {
    // Arguments go by position, so their order must match VoiceScreen's parameters. Several share
    // a type, such as the four (String) -> Unit callbacks, so a swap would still compile but wire
    // the wrong handler.
    VoiceScreen(
      state,
      settings,
      onStart,
      onSelect,
      onToggle,
      onVolume,
      onMute,
      onSpeed,
      onPitch,
      onVoice,
      onSave,
      onReset,
      onConnect,
      onDisconnect,
      onClose,
      onError,
    )
  }
}
