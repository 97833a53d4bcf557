/*
 * Drives the tasks screen with agent events sent through a test bridge, and checks how runs are
 * sorted and how the screen's buttons answer them. Each test pairs the view model with the bridge
 * and opens one session. It then feeds events through emit, which stamps each event with the
 * project folder. The content is composed with the "nb" strings, so every text the tests look for
 * is in Norwegian. Clicks are checked by the calls they leave on the bridge, such as /api/answer
 * and /api/sessions/open.
 */
package com.lormenia.chat.ui.screens

import android.app.Application
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.lormenia.chat.ComposeHost
import com.lormenia.chat.TestBridge
import com.lormenia.chat.jsonOf
import com.lormenia.chat.ui.AppViewModel
import com.lormenia.chat.ui.LocalStrings
import com.lormenia.chat.ui.Strings
import com.lormenia.chat.ui.chstgpt.ChatGptTasksContent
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

/** The tasks screen fed by the agent's events through the real view model and repository. */
@RunWith(RobolectricTestRunner::class)
class TasksScreenTest {
    /**
     * The lower order makes this rule wrap the compose rule, so it is in place before the content
     * is set and is torn down after it.
     */
    @get:Rule(order = 0) val host = ComposeHost()
    @get:Rule(order = 1) val compose = createComposeRule()
    private val bridge = TestBridge()
    private val cwd = "/home/u/proj"
    private val vm = AppViewModel(ApplicationProvider.getApplicationContext<Application>())
    /**
     * Handed to the tasks content as the current screen; the first test reads it back to see that
     * opening a session switches to Chat.
     */
    private val screen = mutableStateOf(GptScreen.Tasks)

    @Before
    fun setUp() {
        bridge.servePc(cwd)
        vm.pair("${bridge.url}/?token=${bridge.token}")
        compose.setContent {
            ChatGptTheme("dark", 1f) {
                CompositionLocalProvider(LocalStrings provides Strings("nb")) { ChatGptTasksContent(vm, screen).Content() }
            }
        }
        // Waits for the view model to connect and for the app to have requested /api/events, so
        // the events the tests emit come after the stream was asked for.
        until { vm.state.value.connected && bridge.callsTo("/api/events").isNotEmpty() }
        // Both tests run against /s/a.jsonl; the next wait makes sure the view model holds that
        // session file before any event arrives.
        vm.repository.openSessionByFile("/s/a.jsonl")
        until { vm.state.value.sessionFile == "/s/a.jsonl" }
    }

    @After
    fun tearDown() { vm.repository.disconnect(); bridge.close() }

    /**
     * Fails the test with a timeout if the condition is still false after 10 s.
     */
    private fun until(condition: () -> Boolean) = compose.waitUntil(10_000, condition)
    /**
     * Substring match: shown("Kjører nå") is true for "Kjører nå (1)" and also for "Kjører nå
     * (0)", so the negative check in the second test means no such text is shown at all.
     */
    private fun shown(text: String) = compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    private fun emit(vararg pairs: Pair<String, Any?>) = bridge.emit(jsonOf("cwd" to cwd, *pairs))

    @Test
    fun aRunShowsItsToolsAndItsApprovalIsAnsweredAndItsSessionOpened() {
        emit("type" to "message_start", "role" to "assistant", "messageId" to "a1")
        emit("type" to "tool_start", "toolName" to "write", "toolCallId" to "t1", "args" to jsonOf("path" to "notes.txt"))
        emit("type" to "ui_request", "id" to "r1", "method" to "select", "title" to "Run ls?", "options" to listOf("Allow", "Deny"))
        // One started assistant message, with its tool call and a pending select request, must
        // show as one running run that waits for approval.
        until { shown("Kjører nå (1)") && shown("Venter på godkjenning") }
        compose.onNodeWithText("Venter på godkjenning").performClick()
        // Clicking the approval row must reveal the tool name and its path argument.
        assertTrue(shown("• write") && shown("• notes.txt"))

        compose.onNodeWithText("Godkjen").performClick()
        until { bridge.callsTo("/api/answer").isNotEmpty() }
        // single() also fails the test if the click sent more than one answer.
        val answer = bridge.callsTo("/api/answer").single().body
        assertEquals("r1", answer["id"].asString)
        assertTrue(answer["confirmed"].asBoolean)

        // Counted first because setUp's openSessionByFile may already have called this endpoint;
        // the wait below then needs one more call.
        val opened = bridge.callsTo("/api/sessions/open").size
        compose.onNodeWithText("Åpne sesjon").performClick()
        // Checked straight after the click, so the switch to Chat must not wait for the bridge.
        assertEquals(GptScreen.Chat, screen.value)
        until { bridge.callsTo("/api/sessions/open").size > opened }
        // The open request must name the session the view model holds, /s/a.jsonl from setUp.
        assertEquals(vm.state.value.sessionFile, bridge.callsTo("/api/sessions/open").last().body["file"].asString)
    }

    @Test
    fun finishedAndFailedRunsGoToTheirOwnSections() {
        emit("type" to "message_start", "role" to "assistant", "messageId" to "a1")
        // A message_end with text for a1 must move that run into the finished section.
        emit("type" to "message_end", "messageId" to "a1", "message" to jsonOf("id" to "a1", "role" to "assistant", "text" to "done"))
        until { shown("Fullført (1)") }
        emit("type" to "message_start", "role" to "assistant", "messageId" to "a2")
        // A backend offline event with an error while a2 runs must fail that run and show its
        // error text.
        emit("type" to "backend", "status" to "offline", "error" to "agent crashed")
        until { shown("Feilet (1)") && shown("agent crashed") }
        assertTrue(!shown("Kjører nå"))
    }
}
