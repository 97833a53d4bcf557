/*
 * Drives the clean-up, archived and trash screens inside one composition that picks a content
 * class from a shared screen state, so clicks can move between screens. A local bridge answers the
 * session and trash endpoints with fixed rows. setUp registers the handlers, pairs the view model
 * with the bridge and composes, then waits for the first session row, so each test starts on the
 * clean-up list. Tests click by visible label, wait for the bridge to record the calls, and check
 * their bodies and parameters. The trash list is a field that the DELETE handler edits, so later
 * GET calls reflect a deletion.
 */
package com.lormenia.chat.ui.screens

import android.app.Application
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.lormenia.chat.ComposeHost
import com.lormenia.chat.TestBridge
import com.lormenia.chat.data.TrashItem
import com.lormenia.chat.jsonOf
import com.lormenia.chat.ui.AppViewModel
import com.lormenia.chat.ui.LocalStrings
import com.lormenia.chat.ui.Strings
import com.lormenia.chat.ui.chstgpt.ChatGptArchivedContent
import com.lormenia.chat.ui.chstgpt.ChatGptCleanupContent
import com.lormenia.chat.ui.chstgpt.ChatGptRootTrashContent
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

/** Clean-up, Archived and Trash, switched between as the root does, against a local bridge. */
@RunWith(RobolectricTestRunner::class)
class CleanupScreensTest {
    /**
     * Order 0 makes this the outer rule, so it is applied around the compose rule.
     */
    @get:Rule(order = 0) val host = ComposeHost()
    @get:Rule(order = 1) val compose = createComposeRule()
    private val bridge = TestBridge()
    private val vm = AppViewModel(ApplicationProvider.getApplicationContext<Application>())
    /**
     * This is the navigation state handed to every content class; when a screen writes to it, the
     * when block below recomposes into another screen.
     */
    private val screen = mutableStateOf(GptScreen.Cleanup)
    /**
     * The item's trashId "t1" is what the delete test expects as the id parameter, and its file is
     * what restore must send.
     */
    private val trash = mutableListOf(jsonOf("trashId" to "t1", "file" to "/trash/gone.jsonl", "title" to "Gone", "cwd" to "/p"))

    @Before
    fun setUp() {
        bridge.servePc()
        // The id equals the file path; messageCount drives the clean-up filter, which the rows
        // below set to 0, 3 and 40.
        fun row(file: String, title: String, count: Int) = jsonOf("id" to file, "file" to file, "cwd" to "/p", "title" to title, "messageCount" to count)
        bridge.json("GET", "/api/sessions") { c ->
            val rows = listOf(row("/s/e.jsonl", "Empty one", 0), row("/s/s.jsonl", "Short one", 3), row("/s/l.jsonl", "Long one", 40))
            // The "Old one" row is added only when the query contains archived=1, so only the
            // archived view lists it.
            jsonOf("sessions" to if ("archived=1" in c.query) rows + jsonOf("id" to "o", "file" to "/s/old.jsonl", "title" to "Old one", "archived" to true) else rows)
        }
        bridge.json("GET", "/api/trash") { jsonOf("items" to trash.toList()) }
        // Removing the item whose trashId matches the id parameter makes the next GET /api/trash
        // omit it, which the last test waits for.
        bridge.json("DELETE", "/api/trash") { c -> trash.removeIf { it["trashId"].asString == c.param("id") }; jsonOf() }
        vm.pair("${bridge.url}/?token=${bridge.token}")
        compose.setContent {
            val repo = vm.state.collectAsState()
            val scope = rememberCoroutineScope()
            // Remembered outside the when block, so the same trash list is shared by the clean-up
            // and trash content and outlives a screen switch.
            val trashItems = androidx.compose.runtime.remember { mutableStateOf(emptyList<TrashItem>()) }
            ChatGptTheme("dark", 1f) {
                CompositionLocalProvider(LocalStrings provides Strings("nb")) {
                    // Only this branch reads screen.value, so writing the state swaps the screen
                    // in place without another setContent.
                    when (screen.value) {
                        GptScreen.Archived -> ChatGptArchivedContent(screen, repo, vm).Content()
                        GptScreen.Trash -> ChatGptRootTrashContent(screen, trashItems, scope, vm).Content()
                        else -> ChatGptCleanupContent(screen, repo, vm, scope, trashItems).Content()
                    }
                }
            }
        }
        // "Short one" appears under the default filter, so its presence shows that the session
        // list has loaded.
        until { shown("Short one") }
    }

    @After
    fun tearDown() { vm.repository.disconnect(); bridge.close() }

    /**
     * Polls the condition for up to 10 seconds and fails the test if it never holds.
     */
    private fun until(condition: () -> Boolean) = compose.waitUntil(10_000, condition)
    /**
     * Matches whole texts and returns a boolean instead of asserting, so it serves both "shown"
     * and "gone" checks.
     */
    private fun shown(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun theFilterNarrowsTheListToShortOrEmptySessions() {
        // Under the default filter the 40-message session is hidden, while the sessions with 3 and
        // 0 messages are listed.
        assertFalse(shown("Long one"))
        compose.onNodeWithText("Alle").performClick()
        assertTrue(shown("Long one"))
        compose.onNodeWithText("Tomme").performClick()
        // The empty filter keeps only the row with messageCount 0, so the 3-message row must
        // disappear.
        assertTrue(shown("Empty one") && !shown("Short one"))
    }

    @Test
    fun aSelectionIsArchivedAndAnotherMovedToTheTrash() {
        // The first two toggles belong to the two listed rows, the empty and short sessions, as
        // the archive assertion below confirms.
        compose.onAllNodes(isToggleable())[0].performClick()
        compose.onAllNodes(isToggleable())[1].performClick()
        compose.onNodeWithText("Arkiver").performClick()
        // One archive call is sent per selected file, so the test waits for two before it reads
        // the bodies.
        until { bridge.callsTo("/api/sessions/archive").size == 2 }
        // Compared as a set, so the order of the two calls does not matter.
        assertEquals(setOf("/s/e.jsonl", "/s/s.jsonl"), bridge.callsTo("/api/sessions/archive").map { it.body["file"].asString }.toSet())
        assertTrue(bridge.callsTo("/api/sessions/archive").all { it.body["archived"].asBoolean })

        // The bridge still returns the same rows after archiving, so index 1 selects the short
        // session again; the trash call must name only that file.
        compose.onAllNodes(isToggleable())[1].performClick()
        compose.onNodeWithText("Flytt til papirkurv").performClick()
        // The move to the trash goes to /api/session and carries the file path as a query
        // parameter.
        until { bridge.callsTo("/api/session").isNotEmpty() }
        assertEquals("/s/s.jsonl", bridge.callsTo("/api/session").single().param("file"))
    }

    @Test
    fun anArchivedSessionIsRestored() {
        // The archived list requests archived=1, which is the only case in which "Old one" is
        // served.
        compose.onNodeWithText("Arkiv").performClick()
        until { shown("Old one") }
        compose.onNodeWithText("Restore").performClick()
        until { bridge.callsTo("/api/sessions/archive").isNotEmpty() }
        // Restoring from the archive uses the same endpoint as archiving, with archived set to
        // false.
        val call = bridge.callsTo("/api/sessions/archive").single().body
        assertEquals("/s/old.jsonl", call["file"].asString)
        assertFalse(call["archived"].asBoolean)
    }

    @Test
    fun aTrashedSessionIsRestoredByFileOrDeletedForGood() {
        // No restore handler edits the trash list, so "Gone" is still listed after the restore and
        // can be selected for deletion.
        compose.onNodeWithText("Papirkurv").performClick()
        until { shown("Gone") }
        compose.onNodeWithText("Gjenopprett").performClick()
        until { bridge.callsTo("/api/trash/restore").isNotEmpty() }
        assertEquals("/trash/gone.jsonl", bridge.callsTo("/api/trash/restore").single().body["file"].asString)

        // The row is clicked first to select it; the delete button then acts on that selection.
        compose.onNodeWithText("Gone").performClick()
        compose.onNodeWithText("Slett").performClick()
        until { bridge.callsTo("/api/trash").any { it.method == "DELETE" } }
        // GET requests share the /api/trash path, so the DELETE call is picked out by its method.
        assertEquals("t1", bridge.callsTo("/api/trash").single { it.method == "DELETE" }.param("id"))
        // The DELETE handler removed "t1", so the reloaded list no longer shows the row.
        until { !shown("Gone") }
    }
}
