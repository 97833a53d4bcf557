/*
 * Runs the terminal screen against a MockWebServer that answers the ping, hands out terminal id
 * term-1 and upgrades /ws/terminal to a WebSocket shell that greets the client on open. The
 * dispatcher and the shell listener run on the server's threads, so they record into thread-safe
 * collections that the test thread reads: every requested path, every shell socket and every text
 * frame the app sends. Each test composes the terminal content for a saved PC profile and finds
 * the WebView in the activity's view tree. Where needed, it fires onPageFinished itself, then
 * checks what reaches the page or the shell.
 */
package com.lormenia.chat.ui.screens

import android.app.Application
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.lormenia.chat.ComposeHost
import com.lormenia.chat.data.PcProfile
import com.lormenia.chat.ui.AppViewModel
import com.lormenia.chat.ui.LocalStrings
import com.lormenia.chat.ui.Strings
import com.lormenia.chat.ui.chstgpt.ChatGptTerminalContent
import com.lormenia.chat.ui.chstgpt.ChatGptTheme
import com.lormenia.chat.ui.chstgpt.GptScreen
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * The terminal screen against a local server with a WebSocket shell. Robolectric's WebView runs no
 * script, so the test stands where the page would: it reports the page loaded, reads what the
 * screen hands to evaluateJavascript and calls the `android` interface as the page does.
 */
@RunWith(RobolectricTestRunner::class)
class TerminalScreenTest {
    @get:Rule(order = 0) val host = ComposeHost()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<ComponentActivity>()
    private val server = MockWebServer()
    /**
     * A blocking queue, so the test can wait up to a timeout for the next frame the app sends to
     * the shell; frames are taken in the order they arrived.
     */
    private val frames = LinkedBlockingQueue<String>()
    /**
     * Filled by the dispatcher for each request, in order; tests check which endpoints were hit
     * and how often.
     */
    private val paths = CopyOnWriteArrayList<String>()
    /**
     * One entry per opened shell socket, so its size counts how many times the app has connected
     * to the shell.
     */
    private val shells = CopyOnWriteArrayList<WebSocket>()
    private val vm = AppViewModel(ApplicationProvider.getApplicationContext<Application>())

    @Before
    fun setUp() {
        server.dispatcher = object : Dispatcher() {
            // The also records the path before the match, so paths answered with 404 are recorded
            // too.
            override fun dispatch(request: RecordedRequest): MockResponse = when (request.requestUrl!!.encodedPath.also { paths += it }) {
                "/api/ping" -> MockResponse().setBody("{}")
                "/api/terminal/create" -> MockResponse().setBody("""{"id":"term-1"}""")
                "/ws/terminal" -> MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
                    // The greeting gives the test a known text to look for in what the screen
                    // passes to the page.
                    override fun onOpen(webSocket: WebSocket, response: Response) { shells += webSocket; webSocket.send("hello from the shell") }
                    override fun onMessage(webSocket: WebSocket, text: String) { frames += text }
                })
                else -> MockResponse().setResponseCode(404)
            }
        }
        server.start()
        vm.savePcProfile(PcProfile(id = "pc1", name = "Box", baseUrl = server.url("/").toString().trimEnd('/'), token = "t"))
        compose.setContent {
            ChatGptTheme("dark", 1f) {
                CompositionLocalProvider(LocalStrings provides Strings("nb")) {
                    ChatGptTerminalContent(vm, mutableStateOf(GptScreen.Terminal)).Content()
                }
            }
        }
    }

    @After
    fun tearDown() = server.shutdown()

    /**
     * Idles Robolectric's main looper before each check, so work posted to the main thread, such
     * as a script handed to the WebView, has run when the condition is read.
     */
    private fun until(condition: () -> Boolean) = compose.waitUntil(10_000) { ShadowLooper.idleMainLooper(); condition() }
    /**
     * A depth-first search from the window's decor view; returns the first WebView found, or null
     * if there is none.
     */
    private fun webView(view: View = compose.activity.window.decorView): WebView? = when (view) {
        is WebView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { webView(view.getChildAt(it)) }
        else -> null
    }

    @Test
    fun shellOutputReachesThePageAndKeysReachTheShell() {
        val wv = webView()!!
        val page = shadowOf(wv)
        // The page is loaded from the app's assets; the next check makes sure the terminal folder
        // holds the four files the test expects.
        assertEquals("https://appassets.androidplatform.net/assets/terminal/index.html", page.lastLoadedUrl)
        val assets = compose.activity.assets.list("terminal")!!.toList()
        assertTrue(assets.containsAll(listOf("index.html", "xterm.js", "xterm.css", "addon-fit.js")))

        // Stands in for the page finishing its load, which lets the screen's WebViewClient react
        // as it would on a device.
        compose.runOnUiThread { page.webViewClient.onPageFinished(wv, page.lastLoadedUrl) }
        // lastEvaluatedJavascript keeps only the latest script, so the wait polls until the
        // shell's greeting is in the latest one.
        until { page.lastEvaluatedJavascript?.contains("hello from the shell") == true }
        // The greeting must reach the page through terminalReceive.
        assertTrue(page.lastEvaluatedJavascript!!.contains("terminalReceive"))
        assertTrue("/api/terminal/create" in paths)
        // The single tab takes its session id from the create response.
        assertEquals("term-1", vm.terminalTabs.value.single().sessionId)

        compose.onNodeWithText("CTRL+C").performClick()
        assertEquals("""{"type":"input","data":"\u0003"}""", frames.poll(5, TimeUnit.SECONDS))

        // what the page sends when the user types
        val android = page.getJavascriptInterface("android")
        // The interface object's class is not known to the test, so its input method is looked up
        // and called by reflection, here with a real carriage return.
        android.javaClass.getMethod("input", String::class.java).invoke(android, "ls\r")
        // Runs whatever the call posted to the main thread before the test waits for the frame.
        ShadowLooper.idleMainLooper()
        // In the raw string, \r stays as two characters, matching the JSON escape of the carriage
        // return passed above.
        assertEquals("""{"type":"input","data":"ls\r"}""", frames.poll(5, TimeUnit.SECONDS))
    }

    /** Relays TCP to the server until [cut] closes every connection, as a dropped network does. */
    private inner class Relay {
        /**
         * Port 0 lets the system pick a free port, which url reads back.
         */
        private val listener = ServerSocket(0)
        /**
         * Holds the sockets on both sides of each relayed connection; cut closes them but leaves
         * the listener open, so the app can connect again through the relay.
         */
        private val open = CopyOnWriteArrayList<Socket>()
        val url get() = "http://127.0.0.1:${listener.localPort}"

        init {
            thread(isDaemon = true) {
                while (true) {
                    // A failing accept, as on a closed listener, ends the loop.
                    val phone = runCatching { listener.accept() }.getOrNull() ?: break
                    // Each accepted connection gets its own connection onward to the mock server.
                    val pc = Socket("127.0.0.1", server.port)
                    open += listOf(phone, pc)
                    // One daemon thread per direction copies bytes until its input ends or fails.
                    // It then closes both sockets, which also ends the copy running the other way.
                    for ((from, to) in listOf(phone to pc, pc to phone)) thread(isDaemon = true) {
                        runCatching { from.getInputStream().copyTo(to.getOutputStream()) }
                        from.close(); to.close()
                    }
                }
            }
        }

        /**
         * Closes every socket opened so far, so both the app and the server see the connection
         * drop at once.
         */
        fun cut() = open.forEach { it.close() }
    }

    @Test
    fun aDroppedConnectionResumesTheSameShell() {
        val relay = Relay()
        // Repoints the saved profile at the relay, so the app's traffic to the server passes
        // through it.
        vm.savePcProfile(vm.pcProfileList.value.single().copy(baseUrl = relay.url))
        // Lets the screen recompose with the changed profile before the WebView is looked up.
        compose.waitForIdle()
        val wv = webView()!!
        val page = shadowOf(wv)
        compose.runOnUiThread { page.webViewClient.onPageFinished(wv, page.lastLoadedUrl) }
        // The first shell connection must be open before it is cut.
        until { shells.size == 1 }
        relay.cut()
        // The reconnect waits 2 s on the composition's clock.
        until { compose.mainClock.advanceTimeBy(500); shells.size == 2 }
        // Only one create in the whole test: the second shell connection must resume term-1 rather
        // than ask for a new terminal.
        assertEquals(1, paths.count { it == "/api/terminal/create" })
    }

    @Test
    fun theFontSizeIsKeptInSettings() {
        // Read first, so the test works from whatever size the settings start with.
        val before = vm.settingsState.value.terminalFontSize
        compose.onNodeWithText("A+").performClick()
        // For example, from 14 the click must store 15.
        until { vm.settingsState.value.terminalFontSize == before + 1 }
        // Lets the label recompose before it is searched.
        compose.waitForIdle()
        // An exact text match, for example "15sp" for a size of 15.
        assertTrue(compose.onAllNodes(hasText("${before + 1}sp")).fetchSemanticsNodes().isNotEmpty())
        // The new size must also be passed to the page through terminalSetFontSize.
        assertTrue(shadowOf(webView()!!).lastEvaluatedJavascript!!.contains("terminalSetFontSize(${before + 1})"))
    }
}
