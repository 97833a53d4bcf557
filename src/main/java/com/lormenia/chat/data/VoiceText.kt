package com.lormenia.chat.data

/** Turns a Markdown reply into plain text to be read aloud. */
object VoiceText {
    private val codeBlock = Regex("```[\\s\\S]*?(```|$)")
    private val link = Regex("""\[([^\]]*)]\([^)]*\)""")
    private val marks = Regex("""[*_`#>|~]+""")
    private val spaces = Regex("""\s+""")

    fun forSpeech(text: String): String = text
        .replace(codeBlock, " ")
        .replace(link, "$1")
        .replace(marks, "")
        .replace(spaces, " ")
        .trim()
}
