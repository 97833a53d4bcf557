package com.lormenia.chat

import android.app.Activity
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.util.Properties
import kotlin.system.exitProcess
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * Not a test: "runs" the app for a person. Launches MainActivity under Robolectric, prints the
 * screen (Compose semantics tree) and writes it to target/run/screen.png after every step.
 * Its name doesn't match Surefire's test patterns, so `mvn test` skips it.
 *   interactive, commands on stdin:  tools/run-app.sh
 *   one shot, through Surefire:      mvn -B test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RunApp {
    @get:Rule(order = 0)
    val host = object : ExternalResource() {
        override fun before() = HostAnswers.setUp(ApplicationProvider.getApplicationContext())
    }

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    private val out = File(System.getProperty("app.screenDir", "target/run"))
    private val help = "commands: click <text> | type [field label] <text> | back | screen | quit\n" +
        "          scan <text> | pick <file> | say <text>   (what the scanner, picker/camera, recognizer return)"

    @Test
    fun run() {
        show()
        if (!java.lang.Boolean.getBoolean("app.interactive")) return
        val input = System.`in`.bufferedReader()
        while (true) {
            print("$help\n> ")
            System.out.flush()
            val line = input.readLine()?.trim() ?: break
            val (command, rest) = line.split(' ', limit = 2).let { it[0] to it.getOrElse(1) { "" } }
            try {
                val done = when (command) {
                    "quit", "exit" -> break
                    "click" -> click(rest)
                    "type" -> type(rest)
                    "back" -> { compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }; true }
                    "screen", "" -> true
                    "scan" -> HostAnswers.scan(compose.activity, rest)
                    "pick" -> HostAnswers.pick(compose.activity, File(rest))
                    "say" -> HostAnswers.say(compose.activity, rest)
                    else -> { println("unknown command: $line"); continue }
                }
                if (!done) { println("nothing asked for that yet: open the scanner, picker, camera or microphone first"); continue }
            } catch (e: Throwable) {
                println("failed: " + e.message?.lineSequence()?.filter { it.isNotBlank() }?.take(2)?.joinToString(" "))
                continue
            }
            if (compose.activity.isFinishing) { println("activity finished"); break }
            show()
        }
    }

    /** Clicks the first shown node whose text or content description is [label]. */
    private fun click(label: String): Boolean {
        val nodes = compose.onAllNodes(hasText(label) or hasContentDescription(label))
        val shown = (0 until nodes.fetchSemanticsNodes().size).map { nodes[it] }.firstOrNull { runCatching { it.assertIsDisplayed() }.isSuccess }
            ?: throw IllegalArgumentException("nothing shown reads \"$label\"")
        shown.performClick()
        return true
    }

    /**
     * `type <field label> <text>`: the label is the longest leading words that name a text field;
     * `type <text>` fills the only text field shown.
     */
    private fun type(rest: String): Boolean {
        val words = rest.split(' ')
        // The field's own label first, then a placeholder beside the field
        for (byLabel in listOf<(String) -> SemanticsMatcher>({ hasText(it, substring = true) }, { hasAnySibling(hasText(it)) })) {
            for (n in words.size - 1 downTo 1) {
                val field = hasSetTextAction() and byLabel(words.take(n).joinToString(" "))
                if (compose.onAllNodes(field).fetchSemanticsNodes().isNotEmpty()) {
                    compose.onAllNodes(field)[0].performTextReplacement(words.drop(n).joinToString(" "))
                    return true
                }
            }
        }
        // No label matched: with one text field shown (the composer, say), all of it is the text.
        val fields = compose.onAllNodes(hasSetTextAction())
        val shown = (0 until fields.fetchSemanticsNodes().size).map { fields[it] }.filter { runCatching { it.assertIsDisplayed() }.isSuccess }
        require(shown.size == 1) { "no text field labelled like \"$rest\"" }
        shown[0].performTextReplacement(rest)
        return true
    }

    private fun show() {
        // The app's work runs on its own threads; give it a moment to land.
        repeat(10) { Thread.sleep(100); shadowOf(Looper.getMainLooper()).idle() }
        compose.waitForIdle()
        println(compose.onAllNodes(isRoot()).printToString(maxDepth = Int.MAX_VALUE))
        out.mkdirs()
        val png = File(out, "screen.png")
        png.outputStream().use { capture(compose.activity).compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen: ${png.absolutePath}")
    }

    private fun capture(activity: Activity): Bitmap {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        PixelCopy.request(activity.window, bitmap, {}, Handler(Looper.getMainLooper()))
        shadowOf(Looper.getMainLooper()).idle()
        return bitmap
    }
}

/** Entry point for tools/run-app.sh: sets what Surefire would set, then runs [RunApp] with JUnit. */
object RunAppMain {
    @JvmStatic
    fun main(args: Array<String>) {
        RunAppMain::class.java.getResourceAsStream("/run-app.properties")?.use { stream ->
            Properties().apply { load(stream) }.forEach { (k, v) ->
                if (System.getProperty(k.toString()) == null) System.setProperty(k.toString(), v.toString())
            }
        }
        System.setProperty("app.interactive", System.getProperty("app.interactive", "true"))
        val result = JUnitCore.runClasses(RunApp::class.java)
        result.failures.forEach { println(it.trace) }
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
}
