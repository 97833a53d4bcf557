/*
 * Tests the PC list screen with the real view model against a local bridge that serves the PC API.
 * Unlike the other setups, nothing is paired in advance: profiles are entered through the new-PC
 * form, or saved straight into the view model by add, which waits until the name is listed. Tests
 * cover probing and connecting, refusing a host whose health check fails, the confirmation dialogs
 * for power-off and deletion, and waking through a relay that answers 404 until the PC is
 * registered. Checks read the view model's flows and the calls the bridge has recorded.
 */
package com.lormenia.chat.ui.screens

import android.app.Application
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.lormenia.chat.ComposeHost
import com.lormenia.chat.TestBridge
import com.lormenia.chat.data.PcProfile
import com.lormenia.chat.ui.AppViewModel
import com.lormenia.chat.ui.LocalStrings
import com.lormenia.chat.ui.Strings
import com.lormenia.chat.ui.chstgpt.ChatGptPcsContent
import com.lormenia.chat.ui.chstgpt.ChatGptTheme
import com.lormenia.chat.ui.chstgpt.GptScreen
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The PCs screen as the root hosts it, with the real view model against a local bridge. */
@RunWith(RobolectricTestRunner::class)
class PcManagerScreenTest {
    @get:Rule(order = 0) val host = ComposeHost()
    @get:Rule(order = 1) val compose = createComposeRule()
    private val bridge = TestBridge()
    private val vm = AppViewModel(ApplicationProvider.getApplicationContext<Application>())

    @Before
    fun setUp() {
        bridge.servePc()
        compose.setContent {
            ChatGptTheme("dark", 1f) {
                CompositionLocalProvider(LocalStrings provides Strings("nb")) {
                    ChatGptPcsContent(vm, mutableStateOf(GptScreen.Pcs)) {}.Content()
                }
            }
        }
    }

    @After
    fun tearDown() { vm.repository.disconnect(); bridge.close() }

    private fun until(condition: () -> Boolean) = compose.waitUntil(10_000, condition)
    /**
     * Substring match, because status and message texts embed PC names.
     */
    private fun shown(text: String) = compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    /**
     * Returns the profile so callers can use its fields; waiting for the name means the list has
     * recomposed.
     */
    private fun add(pc: PcProfile): PcProfile { vm.savePcProfile(pc); until { shown(pc.name) }; return pc }

    @Test
    fun aNewProfileIsProbedAndConnectedTo() {
        compose.onNodeWithContentDescription("Ny PC").performClick()
        compose.onNodeWithText("Navn").performTextInput("Desk")
        compose.onNodeWithText("Base-URL (foretrukket)").performTextInput(bridge.url)
        compose.onNodeWithText("Token (valgfri)").performTextInput(bridge.token)
        compose.onNodeWithText("Lagre").performClick()
        // Waits for the probe result line, which contains this word once the bridge has answered.
        until { shown("svarte") }
        // single() requires that saving the form created exactly one profile.
        val pc = vm.pcProfileList.value.single()
        assertEquals(bridge.url, pc.baseUrl)

        // the first profile saved becomes the active one, so its button reads "Tilkoblet" already
        compose.onNodeWithText("Tilkoblet").performClick()
        // Connecting marks this profile as active and stores the bridge URL in the settings.
        until { vm.state.value.connected }
        assertEquals(pc.id, vm.activePcId.value)
        assertEquals(bridge.url, vm.settings.baseUrl())
    }

    @Test
    fun aMachineThatAnswersWithoutTheBridgeIsNotSwitchedTo() {
        // The host still answers, but /api/health returns 404 for this test only.
        bridge.status("GET", "/api/health", 404, "not here")
        add(PcProfile(id = "pc1", name = "Plain", baseUrl = bridge.url, token = bridge.token))
        until { shown("svarte") }
        compose.onNodeWithText("Tilkoblet").performClick()
        until { shown("OMP Bridge/agentAPI er ikke tilgjengelig") }
        assertFalse(vm.state.value.connected)
        // A failed health check records the profile as "offline" in pcStatus.
        assertEquals("offline", vm.pcStatus.value["pc1"])
    }

    @Test
    fun powerOffIsSentOnlyAfterTheConfirmation() {
        add(PcProfile(name = "Desk", baseUrl = bridge.url, token = bridge.token))
        // The icon and the dialog's confirm button share a label: the icon is found by its content
        // description, the confirm button by its text.
        compose.onNodeWithContentDescription("Strøm av").performClick()
        until { shown("Slå av PC?") }
        // Nothing is sent while the dialog is only open.
        assertTrue(bridge.callsTo("/api/power/off").isEmpty())
        compose.onNodeWithText("Strøm av").performClick()
        until { bridge.callsTo("/api/power/off").isNotEmpty() }
        // The power-off call carries the token as a Bearer authorization header.
        assertEquals("Bearer ${bridge.token}", bridge.callsTo("/api/power/off").single().headers["authorization"])
        until { shown("Slår av Desk") }
    }

    @Test
    fun wakeThroughTheRelayRegistersAnUnknownPcAndRetries() {
        // registered turns true when the relay receives POST /pcs; until then the wake handler
        // answers 404.
        var registered = false
        bridge.raw("POST", "/pcs") { registered = true; TestBridge.Reply(200, "{}".toByteArray()) }
        bridge.raw("POST", "/pcs/pc1/wake") { TestBridge.Reply(if (registered) 200 else 404, "{}".toByteArray()) }
        // The profile wakes through the relay, which is the bridge here, with the bridge's token.
        add(PcProfile(
            id = "pc1", name = "Tower", baseUrl = "http://127.0.0.1:1", mac = "AA:BB:CC:DD:EE:FF",
            useDockerWol = true, dockerWolUrl = bridge.url, dockerWolToken = bridge.token,
        ))
        compose.onNodeWithText("WOL").performClick()
        until { shown("WOL-pakke sendt til Tower") }
        // Two wake calls: the first gets 404, the retry after registration gets 200.
        assertEquals(2, bridge.callsTo("/pcs/pc1/wake").size)
        // The registration body carries the profile's MAC.
        assertEquals("AA:BB:CC:DD:EE:FF", bridge.callsTo("/pcs").single().body["mac"].asString)
    }

    @Test
    fun deletingAProfileNeedsTheConfirmation() {
        add(PcProfile(name = "Old", baseUrl = bridge.url, token = bridge.token))
        // The icon is found by its content description; the dialog's button with the same word is
        // found by its text.
        compose.onNodeWithContentDescription("Slett").performClick()
        until { shown("Slett PC?") }
        compose.onNodeWithText("Slett").performClick()
        until { vm.pcProfileList.value.isEmpty() }
        until { shown("Slettet Old") }
    }
}
