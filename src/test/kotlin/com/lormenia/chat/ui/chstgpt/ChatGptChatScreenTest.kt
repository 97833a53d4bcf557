/*
 * Renders ChatGptChatContent with a real AppViewModel paired to a TestBridge that serves a PC at
 * cwd, clicks through the screen, and checks both the requests the bridge records and what is
 * drawn. The bridge does not produce replies. Tests push the events themselves through emit:
 * message_start, message_delta, message_end, prompt_result and ui_request, each tagged with cwd.
 * setUp waits until the view model is connected, has models and has called /api/events, so that
 * later events have a listener. The last test calls Parsers.message directly, without the UI.
 */
package com.lormenia.chat.ui.chstgpt

import android.app.Application
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.lormenia.chat.ComposeHost
import com.lormenia.chat.TestBridge
import com.lormenia.chat.data.Parsers
import com.lormenia.chat.jsonOf
import com.lormenia.chat.ui.AppViewModel
import com.lormenia.chat.ui.LocalStrings
import com.lormenia.chat.ui.Strings
import com.lormenia.chat.ui.components.Attachment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The conversation screen with the real view model and repository against a local bridge. */
@RunWith(RobolectricTestRunner::class)
class ChatGptChatScreenTest {
    /**
     * order 0 makes ComposeHost the outer rule, so it is set up before the compose rule and torn
     * down after it.
     */
    @get:Rule(order = 0) val host = ComposeHost()
    @get:Rule(order = 1) val compose = createComposeRule()
    private val bridge = TestBridge()
    private val cwd = "/home/u/proj"
    private lateinit var vm: AppViewModel
    /**
     * The same bundle is provided through LocalStrings below, so lookups such as s.send match the
     * labels actually drawn.
     */
    private val s = Strings("nb")

    @Before
    fun setUp() {
        bridge.servePc(cwd)
        vm = AppViewModel(ApplicationProvider.getApplicationContext<Application>())
        vm.pair("${bridge.url}/?token=${bridge.token}")
        // The screen state and the no-op callbacks keep navigation out of the test; only the chat
        // content is exercised.
        val screen = mutableStateOf(GptScreen.Chat)
        compose.setContent {
            val state = vm.state.collectAsState()
            val attachments = vm.attachments.collectAsState()
            val settings = vm.settingsState.collectAsState()
            ChatGptTheme("dark", 1f) {
                CompositionLocalProvider(LocalStrings provides s) {
                    ChatGptChatContent(vm, {}, screen, {}, {}, {}, {}, state, attachments, settings).Content()
                }
            }
        }
        // The events call is awaited as well, so events emitted right after setUp are not sent
        // before the view model listens.
        until { vm.state.value.connected && vm.state.value.models.isNotEmpty() && bridge.callsTo("/api/events").isNotEmpty() }
    }

    @After
    fun tearDown() { vm.repository.disconnect(); bridge.close() }

    private fun until(condition: () -> Boolean) = compose.waitUntil(10_000, condition)

    /**
     * Every event carries cwd, the project folder the bridge serves.
     */
    private fun emit(vararg pairs: Pair<String, Any?>) = bridge.emit(jsonOf("cwd" to cwd, *pairs))

    private fun type(text: String) = compose.onNode(hasSetTextAction()).performTextInput(text)

    /** Sends [text] and plays the bridge's reply [reply] to it, leaving the reply streaming unless [finish]. */
    private fun promptAndReply(text: String, reply: String, id: String = "a1", finish: Boolean = true) {
        // The count taken first makes the wait below look for a new prompt call rather than one
        // from an earlier turn.
        val before = bridge.callsTo("/api/prompt").size
        type(text)
        compose.onNodeWithContentDescription(s.send).performClick()
        until { bridge.callsTo("/api/prompt").size > before }
        // The user message is echoed with id "u-" plus the reply id; regeneration later refers to
        // this entry id.
        emit("type" to "message_end", "message" to jsonOf("id" to "u-$id", "role" to "user", "text" to text))
        emit("type" to "message_start", "role" to "assistant", "messageId" to id)
        emit("type" to "message_delta", "messageId" to id, "delta" to reply)
        if (finish) {
            emit("type" to "message_end", "messageId" to id, "message" to jsonOf("id" to id, "role" to "assistant", "text" to reply))
            emit("type" to "prompt_result", "status" to "done")
            // With finish, the turn is closed with message_end and prompt_result, and the helper
            // waits until the view model stops streaming.
            until { !vm.state.value.streaming }
        }
        // In both cases the helper returns only once the reply text is on screen.
        until { compose.onAllNodesWithTextCount(reply) > 0 }
    }

    /**
     * This returns 0 instead of throwing when nothing matches, so it can be polled inside until.
     */
    private fun androidx.compose.ui.test.junit4.ComposeContentTestRule.onAllNodesWithTextCount(text: String) =
        onAllNodes(androidx.compose.ui.test.hasText(text)).fetchSemanticsNodes().size

    @Test
    fun aPromptsReplyStreamsIn() {
        promptAndReply("hello there", "Hi, you.", finish = false)
        assertEquals("hello there", bridge.callsTo("/api/prompt").last().body["text"].asString)
        // The first prompt of a new chat names the session file /s/new.jsonl.
        assertEquals("/s/new.jsonl", bridge.callsTo("/api/prompt").last().body["file"].asString)
        // A further delta for the same message id is appended to the text already shown.
        emit("type" to "message_delta", "messageId" to "a1", "delta" to " More.")
        until { compose.onAllNodesWithTextCount("Hi, you. More.") > 0 }
    }

    @Test
    fun stopAndQueueWhileAReplyRuns() {
        promptAndReply("first", "Working on it", finish = false)
        type("and then this")
        // While a reply is running, the "Kø" control sends the typed text as a queued prompt.
        compose.onNodeWithContentDescription("Kø").performClick()
        until { bridge.callsTo("/api/prompt").size == 2 }
        val queued = bridge.callsTo("/api/prompt").last().body
        // The queued prompt goes to the bridge at once, marked with streamingBehavior followUp.
        assertEquals("followUp", queued["streamingBehavior"].asString)
        assertEquals("and then this", queued["text"].asString)
        compose.onNodeWithContentDescription(s.stop).performClick()
        until { bridge.callsTo("/api/abort").isNotEmpty() }
        // The abort request names the project folder.
        assertEquals(cwd, bridge.callsTo("/api/abort").last().body["cwd"].asString)
    }

    @Test
    fun regenerateAndEditResendBranchFromTheUserMessage() {
        promptAndReply("question one", "Answer one")
        compose.onNodeWithText(s.regenerate).performClick()
        until { bridge.callsTo("/api/regenerate").isNotEmpty() }
        val regen = bridge.callsTo("/api/regenerate").last().body
        // Regenerate points at the echoed user entry u-a1 and resends its text.
        assertEquals("u-a1", regen["entryId"].asString)
        assertEquals("question one", regen["text"].asString)

        // The test waits until the user message is done before opening its edit action.
        until { vm.state.value.messages.lastOrNull { it.isUser }?.status == "done" }
        compose.onNodeWithContentDescription(s.editAndResend).performClick()
        // Index 1 is the edit box; index 0 is the composer.
        compose.onAllNodes(hasSetTextAction())[1].performTextClearance()
        compose.onAllNodes(hasSetTextAction())[1].performTextInput("question two")
        compose.onNodeWithText(s.editAndResend).performClick()
        until { bridge.callsTo("/api/regenerate").size == 2 }
        assertEquals("question two", bridge.callsTo("/api/regenerate").last().body["text"].asString)
    }

    @Test
    fun theModelSheetSwitchesTheModel() {
        // Tapping the new-chat title opens the model sheet, where "Beta" is the model the bridge
        // lists as m2.
        compose.onNodeWithText(s.newChat).performClick()
        compose.onNodeWithText("Beta").performClick()
        until { bridge.callsTo("/api/model").isNotEmpty() }
        assertEquals("m2", bridge.callsTo("/api/model").last().body["modelId"].asString)
        // The view model's chat reflects the switch after the request.
        until { vm.state.value.chat.model?.id == "m2" }
    }

    @Test
    fun approvalAndAskRequestsAreAnsweredFromTheSheet() {
        // A select request shows its options, and tapping one posts that label as the answer value
        // with the request id.
        emit("type" to "ui_request", "id" to "r1", "method" to "select", "title" to "Run ls?", "options" to listOf("Allow", "Always allow", "Deny"))
        until { compose.onAllNodesWithTextCount("Always allow") > 0 }
        compose.onNodeWithText("Always allow").performClick()
        until { bridge.callsTo("/api/answer").isNotEmpty() }
        val answer = bridge.callsTo("/api/answer").last().body
        assertEquals("r1", answer["id"].asString)
        assertEquals("Always allow", answer["value"].asString)

        // An ask request carries two questions, each with labelled options.
        emit("type" to "ui_request", "id" to "r2", "method" to "ask", "questions" to listOf(jsonOf(
            "id" to "colour", "question" to "Which colour?", "options" to listOf(jsonOf("label" to "Red"), jsonOf("label" to "Blue")),
        ), jsonOf("id" to "size", "question" to "Which size?", "options" to listOf(jsonOf("label" to "Small"), jsonOf("label" to "Large")))))
        until { compose.onAllNodesWithTextCount("Blue") > 0 }
        compose.onNodeWithText("Blue").performClick()
        compose.onNodeWithText("Large").performClick()
        compose.onNodeWithText(s.submit).performClick()
        until { bridge.callsTo("/api/answer").size == 2 }
        // The answers come back in question order, keyed by question id.
        val picked = bridge.callsTo("/api/answer").last().body["answers"].asJsonArray.map { it.asJsonObject }
        assertEquals(listOf("colour", "size"), picked.map { it["id"].asString })
        // Each question keeps its own pick.
        assertEquals(listOf("Blue", "Large"), picked.map { it["selectedOptions"].asJsonArray.single().asString })
    }

    @Test
    fun attachmentsGoWithThePromptEvenWithoutText() {
        // The stubbed upload replies with a relative path, which the prompt text must then
        // mention.
        bridge.json("POST", "/api/upload") { jsonOf("files" to listOf(jsonOf("relative" to "uploads/notes.txt"))) }
        vm.addAttachment(Attachment("notes.txt", "text/plain", "aGVsbG8="))
        vm.addAttachment(Attachment("pic.png", "image/png", "iVBORw0K"))
        until { compose.onAllNodesWithTextCount("notes.txt") > 0 }
        // Send is tapped with an empty composer, so only the attachments make the prompt.
        compose.onNodeWithContentDescription(s.send).performClick()
        until { bridge.callsTo("/api/prompt").isNotEmpty() }
        // The text file goes through /api/upload under its name.
        assertEquals("notes.txt", bridge.callsTo("/api/upload").last().body["files"].asJsonArray[0].asJsonObject["name"].asString)
        val prompt = bridge.callsTo("/api/prompt").last().body
        assertTrue(prompt["text"].asString.contains("uploads/notes.txt"))
        // The image is sent inline in the prompt's images with its MIME type rather than uploaded.
        assertEquals("image/png", prompt["images"].asJsonArray[0].asJsonObject["mimeType"].asString)
        // Sending clears the attachment list.
        assertTrue(vm.attachments.value.isEmpty())
    }

    @Test
    fun pinnedMessagesComeFirst() {
        promptAndReply("first question", "first answer", id = "a1")
        promptAndReply("second question", "second answer", id = "a2")
        // The answer is pinned through the repository directly, bypassing the UI.
        vm.repository.togglePinMessage("a2")
        compose.waitForIdle()
        // A smaller top coordinate in root space means the node is drawn higher.
        val tops = listOf("first question", "second answer").map { compose.onNodeWithText(it).fetchSemanticsNode().boundsInRoot.top }
        assertTrue("the pinned answer is drawn above the first question", tops[1] < tops[0])

        // A question pins through the control under its own bubble.
        val question = compose.onNodeWithText("second question").fetchSemanticsNode().boundsInRoot
        val pins = compose.onAllNodesWithContentDescription(s.pinMessage)
        // This picks the first pin control drawn below the second question's bubble, that is, the
        // control under that question.
        pins[(0 until pins.fetchSemanticsNodes().size).first { pins[it].fetchSemanticsNode().boundsInRoot.top > question.bottom }].performClick()
        compose.waitForIdle()
        // Two unpin controls now show: one for the pinned answer and one for the pinned question.
        assertEquals(2, compose.onAllNodesWithContentDescription(s.unpinMessage).fetchSemanticsNodes().size)
        val top = { text: String -> compose.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top }
        assertTrue("the pinned question is drawn above the first question", top("second question") < top("first question"))
    }

    @Test
    fun aTablesCellsLineUpUnderTheirHeaders() {
        // A markdown table whose first body cell repeats a phrase five times, so the first column
        // is much wider than its header.
        val table = "| Navn | Kort |\n|---|---|\n| ${"en ganske lang celle ".repeat(5)}| ja |"
        type("a table")
        compose.onNodeWithContentDescription(s.send).performClick()
        until { bridge.callsTo("/api/prompt").isNotEmpty() }
        emit("type" to "message_start", "role" to "assistant", "messageId" to "a1")
        // No delta is sent; message_end alone supplies the full text.
        emit("type" to "message_end", "messageId" to "a1", "message" to jsonOf("id" to "a1", "role" to "assistant", "text" to table))
        until { compose.onAllNodesWithTextCount("Kort") > 0 }
        val left = { text: String -> compose.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.left }
        // The short cell "ja" starts at the same left edge as its header "Kort".
        assertEquals(left("Kort"), left("ja"))
    }

    @Test
    fun aPrintedToolCallBecomesACard() {
        // The assistant text is nothing but a fenced JSON block with a name and arguments.
        val msg = Parsers.message(com.google.gson.JsonParser.parseString(
            """{"id":"a","role":"assistant","text":"```json\n{\"name\": \"read\", \"arguments\": {\"path\": \"a.txt\"}}\n```"}""").asJsonObject)
        // The printed call is removed from the text and turned into a tool call.
        assertEquals("", msg.text)
        val call = msg.toolCalls.single()
        assertEquals("read" to "unparsed", call.name to call.state)
        // The arguments are re-serialized compactly, without the original spacing.
        assertEquals("""{"path":"a.txt"}""", call.args)
        // Braces that are not valid JSON stay as ordinary text with no tool call.
        val prose = Parsers.message(com.google.gson.JsonParser.parseString("""{"id":"b","role":"assistant","text":"{not json}"}""").asJsonObject)
        assertEquals("{not json}", prose.text)
        assertTrue(prose.toolCalls.isEmpty())
    }
}
