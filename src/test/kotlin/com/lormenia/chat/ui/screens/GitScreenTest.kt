/*
 * Tests the Git screen against a local bridge that fakes the /api/git status, branches, log and
 * diff endpoints. setUp registers the handlers, saves a PC profile holding the bridge's URL and
 * token, and composes the screen. It then types the repository path into the only text field,
 * presses the switch button and waits for the branch line, so every test starts inside that
 * repository. The status handler asserts the path parameter, and each test checks which endpoint
 * was called and with which path or body.
 */
package com.lormenia.chat.ui.screens

import android.app.Application
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.lormenia.chat.ComposeHost
import com.lormenia.chat.TestBridge
import com.lormenia.chat.data.PcProfile
import com.lormenia.chat.jsonOf
import com.lormenia.chat.ui.AppViewModel
import com.lormenia.chat.ui.LocalStrings
import com.lormenia.chat.ui.Strings
import com.lormenia.chat.ui.chstgpt.ChatGptGitContent
import com.lormenia.chat.ui.chstgpt.ChatGptTheme
import com.lormenia.chat.ui.chstgpt.GptScreen
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The Git screen against a local bridge's /api/git endpoints. */
@RunWith(RobolectricTestRunner::class)
class GitScreenTest {
    @get:Rule(order = 0) val host = ComposeHost()
    @get:Rule(order = 1) val compose = createComposeRule()
    private val bridge = TestBridge()
    private val vm = AppViewModel(ApplicationProvider.getApplicationContext<Application>())
    /**
     * The screen sends this folder in path parameters and bodies, and addresses files as this path
     * plus "/" plus the file name.
     */
    private val repo = "/home/u/repo"

    @Before
    fun setUp() {
        bridge.json("GET", "/api/git/status") { c ->
            assertEquals(repo, c.param("path"))
            // One modified, unstaged file, which the tests click to open its diff or its editor.
            jsonOf("branch" to "main", "files" to listOf(jsonOf("path" to "app.kt", "status" to "M", "unstaged" to true)))
        }
        bridge.json("GET", "/api/git/branches") { jsonOf("branches" to listOf("main")) }
        // The hash has 16 characters; the screen shows the first seven, "0123456", in brackets
        // after the message.
        bridge.json("GET", "/api/git/log") { jsonOf("commits" to listOf(jsonOf("hash" to "0123456789abcdef", "message" to "First commit"))) }
        // The diff holds one added line, which the diff test waits for.
        bridge.json("GET", "/api/git/diff") { jsonOf("diff" to "--- a/app.kt\n+++ b/app.kt\n+val added = 1") }
        vm.savePcProfile(PcProfile(id = "pc1", name = "Desk", baseUrl = bridge.url, token = bridge.token))
        compose.setContent {
            ChatGptTheme("dark", 1f) {
                CompositionLocalProvider(LocalStrings provides Strings("nb")) { ChatGptGitContent(vm, mutableStateOf(GptScreen.Git)).Content() }
            }
        }
        // onNode requires exactly one match, so the screen must hold a single text field at this
        // point.
        compose.onNode(hasSetTextAction()).performTextInput(repo)
        compose.onNodeWithText("Skift").performClick()
        // The branch line comes from the status reply for this path, so it shows that the switch
        // took effect.
        until { shown("Branch: main") }
    }

    @After
    fun tearDown() = bridge.close()

    private fun until(condition: () -> Boolean) = compose.waitUntil(10_000, condition)
    private fun shown(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun statusAndTheLastCommitsAreShownAndAFilesDiffOpens() {
        // The commit line is the message, two spaces, then the seven-character short hash in
        // brackets.
        until { shown("First commit  (0123456)") }
        compose.onNodeWithText("app.kt").performClick()
        until { shown("+val added = 1") }
        // The diff request names the file as the repository path joined with the file's relative
        // path.
        assertEquals("$repo/app.kt", bridge.callsTo("/api/git/diff").single().param("path"))
    }

    @Test
    fun aCommitSendsTheMessageAndRefreshes() {
        // Status calls are counted before the commit, so a reload afterwards shows up as a rise in
        // the count.
        val statusCalls = bridge.callsTo("/api/git/status").size
        compose.onNodeWithText("Commit").performClick()
        compose.onNodeWithText("Besked").performTextInput("Fix the thing")
        compose.onNodeWithText("OK").performClick()
        until { bridge.callsTo("/api/git/commit").isNotEmpty() }
        val body = bridge.callsTo("/api/git/commit").single().body
        assertEquals(repo, body["path"].asString)
        assertEquals("Fix the thing", body["message"].asString)
        until { bridge.callsTo("/api/git/status").size > statusCalls }
    }

    @Test
    fun aRejectedSaveKeepsTheEditorAndItsText() {
        // The read reply carries mtimeMs 5; these handlers are registered only for this test.
        bridge.json("GET", "/api/git/fs/read") { jsonOf("content" to "val a = 1", "mtimeMs" to 5) }
        // Every write is refused with status 409 and a message.
        bridge.status("POST", "/api/git/fs/write", 409, "Filen er endret siden den ble lest")
        // Clicking the clickable node inside the app.kt row opens the editor, while a click on the
        // text itself opens the diff.
        compose.onNode(hasClickAction() and hasAnyAncestor(hasText("app.kt"))).performClick()
        until { shown("val a = 1") }
        compose.onNodeWithText("Gem").performClick()
        until { shown("Kunne ikke gemme") }
        assertTrue(shown("val a = 1"))
        // The write sends back the read's mtime, 5, as expected_mtime_ms.
        assertEquals(5L, bridge.callsTo("/api/git/fs/write").single().body["expected_mtime_ms"].asLong)
    }

    @Test
    fun pullPushAndFetchGoToTheFolder() {
        // Each label, lowercased, names its endpoint, so "Pull" goes to /api/git/pull.
        for (op in listOf("Pull", "Push", "Fetch")) {
            compose.onNodeWithText(op).performClick()
            until { bridge.callsTo("/api/git/${op.lowercase()}").isNotEmpty() }
            // single() requires exactly one call for each operation.
            assertEquals(repo, bridge.callsTo("/api/git/${op.lowercase()}").single().body["path"].asString)
        }
    }
}
