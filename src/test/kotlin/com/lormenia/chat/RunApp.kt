package com.lormenia.chat

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.KeyEvent
import android.view.PixelCopy
import android.view.View
import android.view.WindowManager
import android.view.WindowManagerGlobal
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.time.Duration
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
    private val help = "commands: click <label> [#n] | click #<id> | longclick <label> [#n] | scroll <label> [#n]\n" +
        "          type [field label] <text> | slide <label> <value> | back | screen | quit\n" +
        "          scan <text> | pick <file or folder> | say <text>   (what the scanner, pickers, camera, recognizer return)"

    /** When the clocks of the main looper and of Compose last caught up with real time. */
    private var lastTick = System.nanoTime()

    @Test
    fun run() {
        show()
        if (!java.lang.Boolean.getBoolean("app.interactive")) return
        val input = System.`in`.bufferedReader()
        while (true) {
            print("$help\n> ")
            System.out.flush()
            val line = input.readLine()?.trimStart() ?: break
            val (command, rest) = line.split(' ', limit = 2).let { it[0] to it.getOrElse(1) { "" } }
            catchUp()
            try {
                val done = when (command) {
                    "quit", "exit" -> break
                    "click" -> { find(rest.trim()).performClick(); true }
                    "longclick" -> { find(rest.trim()).performTouchInput { longClick() }; true }
                    "scroll" -> { find(rest.trim()); true }
                    "type" -> type(rest)
                    "slide" -> slide(rest.trim())
                    "back" -> { back(); true }
                    "screen", "" -> true
                    "scan" -> HostAnswers.scan(compose.activity, rest.trim())
                    "pick" -> HostAnswers.pick(compose.activity, File(rest.trim()))
                    "say" -> HostAnswers.say(compose.activity, rest.trim())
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

    /**
     * Lets the time that really passed pass for the app too: the main looper's delayed work and
     * Compose's delays (toasts, snackbars, resets, reconnects) run as on a device.
     */
    private fun catchUp() {
        val now = System.nanoTime()
        val ms = (now - lastTick) / 1_000_000
        lastTick = now
        if (ms <= 0) return
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        compose.mainClock.advanceTimeBy(ms)
    }

    /**
     * The node `<label> [#n]` or `#<id>` names, scrolled into view: nodes reading the label that a
     * person can reach (shown, or inside a scrollable that is shown, or in a lazy list that can
     * scroll to them), those of the topmost window (dialog, sheet, popup) or open drawer first,
     * then those that take a click; #n picks the n-th of that order.
     */
    private fun find(spec: String): SemanticsNodeInteraction {
        Regex("#(\\d+)").matchEntire(spec)?.let { m ->
            val id = m.groupValues[1].toInt()
            return compose.onNode(SemanticsMatcher("id $id") { it.id == id }).also { scrollIntoView(it) }
        }
        val n = Regex("(.*) #(\\d+)").matchEntire(spec)
        val label = n?.groupValues?.get(1) ?: spec
        val index = n?.groupValues?.get(2)?.toInt()?.minus(1) ?: 0
        val matcher = hasText(label) or hasContentDescription(label)
        var found = candidates(matcher)
        if (found.isEmpty()) {
            // Not composed yet: a lazy list that holds it scrolls to it (topmost window first).
            val lists = compose.onAllNodes(hasScrollToNodeAction())
            val roots = rootIds()
            for (i in lists.fetchSemanticsNodes().map { layer(it, roots) }.withIndex().sortedByDescending { it.value }.map { it.index }) {
                if (runCatching { lists[i].performScrollToNode(matcher) }.isSuccess) break
            }
            found = candidates(matcher)
        }
        require(found.isNotEmpty()) { "nothing shown reads \"$label\"" }
        require(index in found.indices) { "only ${found.size} shown read \"$label\"" }
        return found[index].also { scrollIntoView(it) }
    }

    private fun candidates(matcher: SemanticsMatcher): List<SemanticsNodeInteraction> {
        val nodes = compose.onAllNodes(matcher)
        val roots = rootIds()
        return nodes.fetchSemanticsNodes().withIndex().filter { reachable(it.value) }
            .map { (i, node) -> Triple(nodes[i], layer(node, roots), SemanticsActions.OnClick in node.config) }
            .sortedWith(compareByDescending<Triple<SemanticsNodeInteraction, Int, Boolean>> { it.second }.thenByDescending { it.third })
            .map { it.first }
    }

    private fun SemanticsNodeInteraction.isShown() = runCatching { assertIsDisplayed() }.isSuccess

    private fun displayed(node: SemanticsNode) = compose.onNode(SemanticsMatcher("id") { it.id == node.id }).isShown()

    private fun ancestors(node: SemanticsNode) = generateSequence(node.parent) { it.parent }

    private fun reachable(node: SemanticsNode) =
        displayed(node) || ancestors(node).any { SemanticsActions.ScrollBy in it.config && displayed(it) }

    /** The windows' root nodes, bottom first. */
    private fun rootIds() = compose.onAllNodes(isRoot()).fetchSemanticsNodes().map { it.id }

    /** Higher for the windows opened later; within one, an open pane (the drawer) lies above the rest. */
    private fun layer(node: SemanticsNode, roots: List<Int>): Int {
        val window = roots.indexOf((sequenceOf(node) + ancestors(node)).last().id)
        val inPane = (sequenceOf(node) + ancestors(node)).any { it.config.getOrNull(SemanticsProperties.PaneTitle) != null && displayed(it) }
        return window * 2 + if (inPane) 1 else 0
    }

    private fun scrollIntoView(node: SemanticsNodeInteraction) {
        if (!node.isShown()) runCatching { node.performScrollTo() }
    }

    /**
     * `type <field label> <text>`: the label is the longest leading words that name a text field,
     * and no text after it empties the field; `type <text>` fills the only text field shown.
     */
    private fun type(rest: String): Boolean {
        val words = rest.split(' ')
        // The field's own label first, then a placeholder beside the field
        for (byLabel in listOf<(String) -> SemanticsMatcher>({ hasText(it, substring = true) }, { hasAnySibling(hasText(it)) })) {
            for (n in words.size downTo 1) {
                val field = hasSetTextAction() and byLabel(words.take(n).joinToString(" ").trim())
                val shown = candidates(field)
                if (shown.isNotEmpty()) {
                    shown[0].also { scrollIntoView(it) }.performTextReplacement(words.drop(n).joinToString(" "))
                    return true
                }
            }
        }
        // No label matched: with one text field shown (the composer, say), all of it is the text.
        val shown = candidates(hasSetTextAction()).filter { it.isShown() }
        require(shown.size == 1) { "no text field labelled like \"$rest\"" }
        shown[0].performTextReplacement(rest)
        return true
    }

    /** `slide <label> <value>`: sets the slider that the label names, its own or the text just above it. */
    private fun slide(rest: String): Boolean {
        val label = rest.substringBeforeLast(' ')
        val value = rest.substringAfterLast(' ').toFloat()
        val isSlider = SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress)
        val slider = candidates(isSlider and (hasText(label) or hasContentDescription(label))).firstOrNull() ?: run {
            // Positions, not bounds: bounds are clipped to the screen, so nodes beyond its edge would tie.
            val above = candidates(hasText(label, substring = true)).firstOrNull()?.fetchSemanticsNode()?.positionInRoot
                ?: throw IllegalArgumentException("nothing shown reads \"$label\"")
            val sliders = candidates(isSlider)
            sliders.filter { it.fetchSemanticsNode().positionInRoot.y >= above.y }.minByOrNull { it.fetchSemanticsNode().positionInRoot.y }
        } ?: throw IllegalArgumentException("no slider under \"$label\"")
        slider.also { scrollIntoView(it) }.performSemanticsAction(SemanticsActions.SetProgress) { it(value) }
        return true
    }

    /** The windows on screen, bottom first: the activity's, then dialogs, sheets and popups. */
    @Suppress("UNCHECKED_CAST")
    private fun windows(): List<View> =
        (WindowManagerGlobal::class.java.getDeclaredField("mViews").apply { isAccessible = true }
            .get(WindowManagerGlobal.getInstance()) as List<View>).filter { it.isAttachedToWindow && it.isShown }

    /** Back closes the topmost dialog, sheet or menu first, as on a device; else it goes to the activity. */
    private fun back() {
        val top = windows().lastOrNull { it != compose.activity.window.decorView }
        compose.runOnUiThread {
            if (top == null) compose.activity.onBackPressedDispatcher.onBackPressed()
            else for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) top.dispatchKeyEvent(KeyEvent(action, KeyEvent.KEYCODE_BACK))
        }
    }

    private fun show() {
        // The app's work runs on its own threads; give it a moment to land.
        repeat(10) { Thread.sleep(100); catchUp() }
        compose.waitForIdle()
        println(compose.onAllNodes(isRoot()).printToString(maxDepth = Int.MAX_VALUE))
        out.mkdirs()
        val png = File(out, "screen.png")
        png.outputStream().use { capture(compose.activity).compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen: ${png.absolutePath}")
    }

    /** The activity's window, with each dialog, sheet and popup drawn over it where it stands. */
    private fun capture(activity: Activity): Bitmap {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        PixelCopy.request(activity.window, bitmap, {}, Handler(Looper.getMainLooper()))
        shadowOf(Looper.getMainLooper()).idle()
        val canvas = Canvas(bitmap)
        for (window in windows().filter { it != root }) {
            val params = window.layoutParams as? WindowManager.LayoutParams
            if (params != null && params.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0) {
                canvas.drawColor(android.graphics.Color.argb((params.dimAmount * 255).toInt(), 0, 0, 0))
            }
            // Placed by its gravity and offset, as the window manager places it on a device.
            val at = Rect()
            Gravity.apply(params?.gravity ?: Gravity.NO_GRAVITY, window.width, window.height, Rect(0, 0, bitmap.width, bitmap.height), params?.x ?: 0, params?.y ?: 0, at)
            canvas.save()
            canvas.translate(at.left.toFloat(), at.top.toFloat())
            window.draw(canvas)
            canvas.restore()
        }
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
