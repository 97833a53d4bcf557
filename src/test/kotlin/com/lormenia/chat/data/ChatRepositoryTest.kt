/*
 * Drives ChatRepository end to end against a TestBridge that serves one project folder. setUp
 * stores the bridge's url and token in a SettingsStore and builds the repository from that store.
 * Each test then calls repository methods and checks three things: the repository's state flow,
 * the requests the bridge recorded (read back through callsTo), and what the store remembers. The
 * server side is played by bridge.emit, which pushes events down the repository's /api/events
 * stream, so a test must connect and wait for that stream first. The repository answers
 * asynchronously, so each expectation is polled with eventually, and checks that a call did not
 * happen sleep before asserting.
 */
package com.lormenia.chat.data

import androidx.test.core.app.ApplicationProvider
import com.lormenia.chat.TestBridge
import com.lormenia.chat.eventually
import com.lormenia.chat.jsonOf
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The chat data layer against a local bridge: each job from the call to the state it leaves. */
@RunWith(RobolectricTestRunner::class)
class ChatRepositoryTest {
    /**
     * JUnit builds a new test-class instance for each test method, so every test gets a fresh
     * bridge with an empty call log; tearDown closes it.
     */
    private val bridge = TestBridge()
    private lateinit var settings: SettingsStore
    private lateinit var repo: ChatRepository
    /**
     * The folder the bridge serves. Emitted events carry it as their cwd, and request bodies are
     * expected to echo it back; eventsOfAnotherFolderAreDropped uses a different folder on
     * purpose.
     */
    private val cwd = "/home/u/proj"

    @Before
    fun setUp() {
        // The bridge is set up to serve the folder before its url and token are saved and before
        // the repository is built, so connect() in any test reaches a served bridge.
        bridge.servePc(cwd)
        settings = SettingsStore(ApplicationProvider.getApplicationContext())
        // The repository reads its connection from this store, which is why
        // rejectedTokenClearsTheConnection can overwrite the token before calling connect().
        settings.saveConnection(bridge.url, bridge.token)
        repo = ChatRepository(settings)
    }

    @After
    fun tearDown() {
        repo.disconnect()
        bridge.close()
    }

    /**
     * Connecting is asynchronous, so the helper waits until state shows a connection with sessions
     * and projects. The second wait makes sure the repository has opened /api/events before a test
     * emits anything through the bridge.
     */
    private fun connected() {
        repo.connect()
        eventually { repo.state.value.connected && repo.state.value.sessions.isNotEmpty() && repo.state.value.projects.isNotEmpty() }
        eventually { bridge.callsTo("/api/events").isNotEmpty() }
    }

    @Test
    fun connectLoadsSessionsProjectsAndBridgeFacts() {
        connected()
        val s = repo.state.value
        // These values come from the data the TestBridge serves: one active session titled First
        // and one archived session titled Old.
        assertEquals("test-1", s.bridgeVersion)
        assertTrue(s.terminalEnabled)
        assertEquals(listOf("First"), s.sessions.map { it.title })
        assertEquals(listOf("Old"), s.archivedSessions.map { it.title })
        assertEquals(cwd, s.cwd)
        assertEquals(ConnectionState.CONNECTED, s.connection)
    }

    @Test
    fun rejectedTokenClearsTheConnection() {
        // Overwrites only the token, keeping the bridge's real url, so the rejection comes from
        // the token check.
        settings.saveConnection(bridge.url, "wrong")
        repo.connect()
        eventually { repo.state.value.error.isNotBlank() }
        assertTrue(repo.state.value.error.contains("avvist"))
        // A rejected token clears the stored connection completely: the token becomes null and the
        // base url becomes empty.
        assertNull(settings.token())
        assertEquals("", settings.baseUrl())
    }

    @Test
    fun openSessionShowsItsMessagesAndRemembersIt() {
        connected()
        repo.openSession(repo.state.value.sessions.first())
        // Polls until the opened file shows in state, because openSession returns before the
        // bridge replies.
        eventually { repo.state.value.sessionFile == "/s/a.jsonl" }
        assertEquals(listOf("earlier question"), repo.state.value.messages.map { it.text })
        assertEquals("/s/a.jsonl", bridge.callsTo("/api/sessions/open").last().body["file"].asString)
        // Remembering the last session is checked separately with eventually, since the store may
        // be updated after the state is.
        eventually { settings.state.value.lastSession == "/s/a.jsonl" }
    }

    @Test
    fun newChatCreatesASessionInTheFolderAndNamesIt() {
        connected()
        repo.newChat(cwd)
        // /s/new.jsonl is the file the bridge returns for a new session. The naming call that
        // follows must target that file.
        eventually { repo.state.value.sessionFile == "/s/new.jsonl" }
        assertEquals(cwd, bridge.callsTo("/api/sessions/new").last().body["cwd"].asString)
        eventually { bridge.callsTo("/api/sessions/name").isNotEmpty() }
        assertEquals("/s/new.jsonl", bridge.callsTo("/api/sessions/name").last().body["file"].asString)
    }

    @Test
    fun anOlderChatOpenedAfterANewOneKeepsItsTitle() {
        connected()
        val older = repo.state.value.sessions.first()
        repo.newChat(cwd)
        // Waits for the new chat's naming call first, so that call is already counted before the
        // older session is opened.
        eventually { bridge.callsTo("/api/sessions/name").isNotEmpty() }
        repo.openSession(older)
        // Also waits for busy to clear, so the prompt goes to the opened older session and not to
        // one still loading.
        eventually { repo.state.value.sessionFile == "/s/a.jsonl" && !repo.state.value.busy }
        repo.send("a question")
        eventually { bridge.callsTo("/api/prompt").isNotEmpty() }
        bridge.emit(jsonOf("type" to "message_end", "cwd" to cwd, "message" to jsonOf("id" to "u2", "role" to "user", "text" to "a question")))
        bridge.emit(jsonOf("type" to "message_end", "cwd" to cwd, "messageId" to "a1", "message" to jsonOf("id" to "a1", "role" to "assistant", "text" to "An answer")))
        eventually { repo.state.value.messages.lastOrNull()?.text == "An answer" }
        // eventually cannot wait for something not to happen, so the test sleeps to let any late
        // naming call for /s/a.jsonl arrive. After that, the single recorded name must still be
        // the new chat's.
        Thread.sleep(500)
        assertEquals(listOf("/s/new.jsonl"), bridge.callsTo("/api/sessions/name").map { it.body["file"].asString })
    }

    @Test
    fun promptStreamsTheReplyIntoTheConversation() {
        connected()
        repo.openSession(repo.state.value.sessions.first())
        eventually { repo.state.value.sessionFile == "/s/a.jsonl" }
        repo.send("hello there")
        eventually { bridge.callsTo("/api/prompt").isNotEmpty() }
        val prompt = bridge.callsTo("/api/prompt").last().body
        assertEquals(cwd, prompt["cwd"].asString)
        assertEquals("hello there", prompt["text"].asString)
        assertEquals("/s/a.jsonl", prompt["file"].asString)

        // The user message comes back from the bridge with id u2. The two deltas for a1 then join
        // in order: "Hi, " + "you." gives "Hi, you.".
        bridge.emit(jsonOf("type" to "message_end", "cwd" to cwd, "message" to jsonOf("id" to "u2", "role" to "user", "text" to "hello there")))
        bridge.emit(jsonOf("type" to "message_start", "cwd" to cwd, "role" to "assistant", "messageId" to "a1"))
        bridge.emit(jsonOf("type" to "message_delta", "cwd" to cwd, "messageId" to "a1", "delta" to "Hi, "))
        bridge.emit(jsonOf("type" to "message_delta", "cwd" to cwd, "messageId" to "a1", "delta" to "you."))
        eventually { repo.state.value.messages.lastOrNull()?.text == "Hi, you." }
        // Streaming stays on while deltas arrive; only later events turn it off.
        assertTrue(repo.state.value.streaming)
        // The tool start and end are matched by toolCallId t1. They are expected to merge into one
        // ToolCallInfo on the reply, with args written as compact JSON, status done and the result
        // text.
        bridge.emit(jsonOf("type" to "tool_start", "cwd" to cwd, "toolCallId" to "t1", "toolName" to "read", "args" to jsonOf("path" to "a.txt")))
        bridge.emit(jsonOf("type" to "tool_end", "cwd" to cwd, "toolCallId" to "t1", "toolName" to "read", "result" to "file text"))
        bridge.emit(jsonOf("type" to "message_end", "cwd" to cwd, "messageId" to "a1",
            "message" to jsonOf("id" to "a1", "role" to "assistant", "text" to "Hi, you.")))
        // prompt_result is the event after which streaming is expected to end and the last message
        // to carry status done.
        bridge.emit(jsonOf("type" to "prompt_result", "cwd" to cwd, "status" to "done"))
        eventually { !repo.state.value.streaming && repo.state.value.messages.last().status == "done" }
        val msgs = repo.state.value.messages
        // The sent text shows once between the loaded history and the reply, so the echoed user
        // message_end does not add a second copy.
        assertEquals(listOf("earlier question", "hello there", "Hi, you."), msgs.map { it.text })
        // drop(1) skips the loaded user message "earlier question", leaving the sent one, which
        // must carry the id u2 given by the bridge.
        assertEquals(listOf("u2"), msgs.filter { it.isUser }.drop(1).map { it.id })
        assertEquals(ToolCallInfo("t1", "read", """{"path":"a.txt"}""", "done", "file text"), msgs.last().toolCalls.single())
    }

    @Test
    fun eventsOfAnotherFolderAreDropped() {
        connected()
        // The foreign event is emitted first. Once the later session_info title has been applied,
        // the foreign message_start has also been handled, so checking that it is absent needs no
        // sleep.
        bridge.emit(jsonOf("type" to "message_start", "cwd" to "/elsewhere", "role" to "assistant", "messageId" to "x"))
        bridge.emit(jsonOf("type" to "session_info", "cwd" to cwd, "title" to "Renamed"))
        eventually { repo.state.value.title == "Renamed" }
        assertTrue(repo.state.value.messages.none { it.id == "x" })
    }

    @Test
    fun approvalAndAskRequestsAreAnswered() {
        connected()
        bridge.emit(jsonOf("type" to "ui_request", "cwd" to cwd, "id" to "r1", "method" to "confirm", "title" to "Run rm?"))
        eventually { repo.state.value.request?.id == "r1" }
        // answer() with confirmed = true is expected to post the request's id and cwd and to clear
        // the pending request from state.
        repo.answer(repo.state.value.request!!, confirmed = true)
        eventually { bridge.callsTo("/api/answer").isNotEmpty() }
        assertNull(repo.state.value.request)
        val body = bridge.callsTo("/api/answer").last().body
        assertEquals("r1", body["id"].asString)
        assertEquals(cwd, body["cwd"].asString)
        assertTrue(body["confirmed"].asBoolean)

        // An ask request built directly, not taken from state. Each (question id, chosen labels)
        // pair becomes an object with id and selectedOptions in the answers array.
        val ask = UiRequest("r2", "ask", cwd = cwd)
        repo.answer(ask, answers = listOf("q1" to listOf("Yes")))
        eventually { bridge.callsTo("/api/answer").size == 2 }
        val answer = bridge.callsTo("/api/answer").last().body["answers"].asJsonArray[0].asJsonObject
        assertEquals("q1", answer["id"].asString)
        assertEquals("Yes", answer["selectedOptions"].asJsonArray[0].asString)
    }

    @Test
    fun renameArchiveAndDeleteReachTheBridge() {
        connected()
        repo.openSession(repo.state.value.sessions.first())
        eventually { repo.state.value.sessionFile == "/s/a.jsonl" }
        // The name is trimmed: "  New name " becomes "New name" both in state and in the posted
        // body.
        repo.rename("/s/a.jsonl", "  New name ")
        eventually { repo.state.value.title == "New name" }
        assertEquals("New name", bridge.callsTo("/api/sessions/name").last().body["name"].asString)

        repo.archive("/s/a.jsonl", true)
        // Archiving the open session closes it, leaving sessionFile empty.
        eventually { repo.state.value.sessionFile.isEmpty() }
        assertTrue(bridge.callsTo("/api/sessions/archive").last().body["archived"].asBoolean)

        // Deleting another session keeps the remembered one.
        settings.rememberLast(cwd, "/s/a.jsonl")
        repo.delete("/s/other.jsonl")
        eventually { bridge.callsTo("/api/session").isNotEmpty() }
        // The delete goes to /api/session with the path URL-encoded in the query; each slash
        // becomes %2F.
        assertEquals("file=%2Fs%2Fother.jsonl", bridge.callsTo("/api/session").last().query)
        // This sleep gives a late clearing of the remembered session time to happen before the
        // check that it was kept.
        Thread.sleep(200)
        assertEquals("/s/a.jsonl", settings.state.value.lastSession)
    }

    @Test
    fun setModelSwitchesAndRemembersIt() {
        connected()
        eventually { repo.state.value.models.size == 2 }
        val beta = repo.state.value.models.first { it.id == "m2" }
        repo.setModel(beta)
        eventually { bridge.callsTo("/api/model").isNotEmpty() }
        val body = bridge.callsTo("/api/model").last().body
        assertEquals("m2", body["modelId"].asString)
        assertEquals(cwd, body["cwd"].asString)
        // After the switch, the chosen model is in state and its id is remembered in settings.
        assertEquals(beta, repo.state.value.chat.model)
        assertEquals("m2", settings.state.value.lastModelId)
    }

    @Test
    fun modelsAreSortedByUsageThenName() {
        // Usage counts are keyed "provider/id". Kotlin lambdas capture the var itself, not its
        // value, so the provider sees the later reassignment to emptyMap.
        var counts = mapOf("p/m2" to 3)
        repo.modelUsageProvider = { counts }
        connected()
        eventually { repo.state.value.models.size == 2 }
        // m2 has 3 uses and m1 has none, so m2 sorts first even though its name, Beta, comes after
        // Alpha.
        assertEquals(listOf("m2", "m1"), repo.state.value.models.map { it.id })
        counts = emptyMap()
        // No eventually here: resortModels is expected to update state before it returns. With all
        // counts at zero, the order falls back to the names, Alpha then Beta.
        repo.resortModels()
        assertEquals(listOf("Alpha", "Beta"), repo.state.value.models.map { it.name })
    }
}
