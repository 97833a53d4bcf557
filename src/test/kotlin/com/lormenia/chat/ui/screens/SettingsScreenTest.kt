/*
 * Tests the settings screen with the real view model, paired to a local bridge, in a composition
 * that rebuilds the theme and language from the stored settings as the root does. setUp pairs,
 * composes and waits for the connection, so tests start connected. The palette field captures the
 * colors the theme provides each time it composes, so a test can read them from outside. Each test
 * changes one setting through the UI, then checks the stored settings and any bridge call that
 * carries the change.
 */
package com.lormenia.chat.ui.screens

import android.app.Application
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.lormenia.chat.ComposeHost
import com.lormenia.chat.TestBridge
import com.lormenia.chat.jsonOf
import com.lormenia.chat.ui.AppViewModel
import com.lormenia.chat.ui.LocalStrings
import com.lormenia.chat.ui.Strings
import com.lormenia.chat.ui.chstgpt.ChatGptColors
import com.lormenia.chat.ui.chstgpt.ChatGptSettingsContent
import com.lormenia.chat.ui.chstgpt.ChatGptTheme
import com.lormenia.chat.ui.chstgpt.GptScreen
import com.lormenia.chat.ui.chstgpt.LocalChatGptColors
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The settings screen as the root hosts it, with the real view model against a local bridge. */
@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest {
    @get:Rule(order = 0) val host = ComposeHost()
    @get:Rule(order = 1) val compose = createComposeRule()
    private val bridge = TestBridge()
    private val vm = AppViewModel(ApplicationProvider.getApplicationContext<Application>())
    /**
     * Null until the first composition, then rewritten on every theme recomposition, so it tracks
     * the current theme.
     */
    private var palette: ChatGptColors? = null

    @Before
    fun setUp() {
        bridge.servePc()
        vm.pair("${bridge.url}/?token=${bridge.token}")
        compose.setContent {
            val repo = vm.state.collectAsState()
            val settings = vm.settingsState.collectAsState()
            // The theme comes from the stored settings, so choosing light recomposes with a new
            // palette.
            ChatGptTheme(settings.value.theme, 1f) {
                palette = LocalChatGptColors.current
                // the language the root provides follows the stored setting
                CompositionLocalProvider(LocalStrings provides Strings(settings.value.language)) {
                    ChatGptSettingsContent(mutableStateOf(GptScreen.Settings), vm, {}, repo, settings)()
                }
            }
        }
        // Tests begin only after pairing has connected to the bridge.
        until { vm.state.value.connected }
    }

    @After
    fun tearDown() { vm.repository.disconnect(); bridge.close() }

    private fun until(condition: () -> Boolean) = compose.waitUntil(10_000, condition)
    private fun shown(text: String) = compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    /**
     * Scrolls the node into view before clicking, since the settings list is longer than the
     * screen.
     */
    private fun click(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    @Test
    fun choosingEnglishStoresItAndSwitchesTheTexts() {
        // Before any change, the title comes from the nb strings.
        assertTrue(shown("Innstillinger"))
        // More than one node can carry "English", so the first match is taken.
        compose.onAllNodes(hasText("English"))[0].performScrollTo().performClick()
        // The texts switch because the language provided to LocalStrings is read from the stored
        // setting.
        until { shown("Settings") }
        assertEquals("en", vm.settings.state.value.language)
    }

    @Test
    fun choosingLightStoresItAndLightensThePalette() {
        // The chip lies at the bottom, below lists that the bridge fills in, so it is clicked by its action.
        compose.onNodeWithText(Strings("nb").themeLight).performScrollTo().performSemanticsAction(SemanticsActions.OnClick)
        // A background luminance above 0.5 is taken as light; the palette is captured by the theme
        // field.
        until { vm.settings.state.value.theme == "light" && palette!!.background.luminance() > 0.5f }
        // Text luminance below 0.2 keeps primary text dark against the light background.
        assertTrue("readable text on the light background", palette!!.textPrimary.luminance() < 0.2f)
    }

    @Test
    fun theApprovalModeIsStoredAndSentToTheBridge() {
        click(Strings("nb").approvalAlways)
        until { bridge.callsTo("/api/approval").isNotEmpty() }
        // The mode is both sent to the bridge and stored locally.
        assertEquals("always", bridge.callsTo("/api/approval").single().body["mode"].asString)
        assertEquals("always", vm.settings.state.value.approvalMode)
    }

    @Test
    fun gotifyIsSavedAndItsConfigSentToThePc() {
        click("Aktiver Gotify")
        // The field is found by its full label, which includes an example URL.
        compose.onNodeWithText("Server-URL (f.eks. http://192.168.1.10:8090)").performScrollTo().performTextInput("http://gotify.lan")
        compose.onNodeWithText("App-token").performScrollTo().performTextInput("AbC")
        click("Lagre og aktiver")
        until { bridge.callsTo("/api/gotify/config").isNotEmpty() }
        // The config body carries the enabled flag, the server and the token; the server is also
        // stored in the settings.
        val body = bridge.callsTo("/api/gotify/config").single().body
        assertTrue(body["enabled"].asBoolean)
        assertEquals("http://gotify.lan", body["server"].asString)
        assertEquals("AbC", body["token"].asString)
        assertEquals("http://gotify.lan", vm.settings.state.value.gotifyServer)
    }

    @Test
    fun theBridgeLogIsLoadedAndHiddenAgain() {
        // Registered only for this test: a version and two log lines.
        bridge.json("GET", "/api/diagnostics") { jsonOf("version" to "9.9", "log" to listOf("started on 7777", "client paired")) }
        click(Strings("nb").loadLogs)
        until { shown("client paired") }
        // The version is shown after the "bridge: " prefix.
        assertTrue(shown("bridge: 9.9"))
        click(Strings("nb").showLess)
        // The show-less button hides the log lines again.
        until { !shown("client paired") }
    }
}
