/*
 * Adapts the settings screen to a two-argument function value. The instance captures all the
 * state, settings, callbacks and integer flags up front. Each invoke passes them, unchanged and in
 * the same order, to settingsScreenBody along with the Composer and Int it receives. Nothing is
 * stored or changed between calls, so repeated invocations rebuild the body from the same captured
 * values.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.runtime.Composer
import com.lormenia.chat.data.AppSettings
import com.lormenia.chat.data.RepoState

class SettingsScreenContent(val state: RepoState, val settings: AppSettings, val onBack: () -> Unit, val onSetInstanceUrl: (String) -> Unit, val onSetPassword: (String) -> Unit, val onSetOauthToken: (String) -> Unit, val onSetAnthropicKey: (String) -> Unit, val onSetOpenaiKey: (String) -> Unit, val onSetUseProjectKeys: (Boolean) -> Unit, val onSetMaxAudioMb: (Int) -> Unit, val onAddProject: (Any?) -> Unit, val onAddCurrentProject: (Any?) -> Unit, val onOpenSession: () -> Unit, val onRemoveProject: () -> Unit, val onStartBackground: () -> Unit, val onStopBackground: (Any?) -> Unit, val onRequestNotifPermission: (Any?) -> Unit, val onOpenBackgroundSettings: (Any?) -> Unit, val onToggleTheme: (Any?) -> Unit, val onToggleSettingsExpanded: (Any?, Any?) -> Unit, val onSetNotificationVolumePercent: (Any?, Any?) -> Unit, val onToggleSkipSwitchConfirm: (Any?) -> Unit, val onToggleMoreMenuExpanded: (Any?) -> Unit, val onToggleSettingsOverflowMenuExpanded: (Any?) -> Unit, val onToggleLately: () -> Unit, val onToggleRecentSessions: () -> Unit, val onToggleLogPanel: (Any?, Any?, Any?) -> Unit, val onToggleAdvancedLog: () -> Unit, val onSetLogFilter: () -> Unit, val onRefreshLog: (Any?) -> Unit, val onClearLog: (Any?) -> Unit, val onCopyLogs: (Any?) -> Unit, val onCopyUpdate: (Any?) -> Unit, val flag: Int, val flag1: Int, val flag2: Int, val flag3: Int, val flag4: Int, val flag5: Int) : Function2<Any, Any, Any> {
  /**
   * p1 must be a Composer and p2 an Int. Any other argument type makes the casts throw
   * ClassCastException before settingsScreenBody runs.
   */
  override fun invoke(p1: Any, p2: Any): Any {
    // The arguments are positional, so their order must match settingsScreenBody's parameter list
    // exactly.
    return settingsScreenBody(state, settings, onBack, onSetInstanceUrl, onSetPassword, onSetOauthToken, onSetAnthropicKey, onSetOpenaiKey, onSetUseProjectKeys, onSetMaxAudioMb, onAddProject, onAddCurrentProject, onOpenSession, onRemoveProject, onStartBackground, onStopBackground, onRequestNotifPermission, onOpenBackgroundSettings, onToggleTheme, onToggleSettingsExpanded, onSetNotificationVolumePercent, onToggleSkipSwitchConfirm, onToggleMoreMenuExpanded, onToggleSettingsOverflowMenuExpanded, onToggleLately, onToggleRecentSessions, onToggleLogPanel, onToggleAdvancedLog, onSetLogFilter, onRefreshLog, onClearLog, onCopyLogs, onCopyUpdate, flag, flag1, flag2, flag3, flag4, flag5, p1 as Composer, p2 as Int)
  }
}
