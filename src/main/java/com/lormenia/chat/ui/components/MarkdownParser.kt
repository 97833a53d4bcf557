/*
 * Turns Markdown into MdBlock values in one forward pass over its lines. parse keeps an index i:
 * single-line cases fall through to the shared i++, while multi-line blocks move i themselves and
 * then continue. Plain lines collect in a paragraph buffer until a blank line or another block
 * flushes them. inline styles spans inside a block's text, and highlight colours code blocks by
 * token.
 */
package com.lormenia.chat.ui.components

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle

/** One block of a Markdown text, as MarkdownText draws it. */
sealed class MdBlock {
    /**
     * level is the count of leading hashes, always 1 to 6.
     */
    data class Heading(val level: Int, val text: String) : MdBlock()
    data class Paragraph(val text: String) : MdBlock()
    /**
     * All items of one block are the same kind; nesting is flattened, since indentation is only
     * skipped.
     */
    data class Bullets(val items: List<String>, val ordered: Boolean) : MdBlock()
    data class Quote(val text: String) : MdBlock()
    /**
     * lang is whatever follows the opening fence and may be empty.
     */
    data class Code(val lang: String, val code: String) : MdBlock()
    /**
     * Rows are kept as split, so a row can have more or fewer cells than the header.
     */
    data class Table(val header: List<String>, val rows: List<List<String>>) : MdBlock()
    object Divider : MdBlock()
}

/** Splits Markdown into blocks, styles inline marks and colours code. */
object MarkdownParser {
    /**
     * Needs whitespace after the hashes, so "#tag" stays a paragraph. Seven hashes also fail,
     * because the seventh "#" is not whitespace.
     */
    private val heading = Regex("""^(#{1,6})\s+(.*)$""")
    private val bullet = Regex("""^\s*[-*+]\s+(.*)$""")
    private val numbered = Regex("""^\s*\d+[.)]\s+(.*)$""")
    /**
     * Matches three or more of the same mark, with spaces allowed between them: "---", "* * *" or
     * "___".
     */
    private val divider = Regex("""^\s*([-*_])(\s*\1){2,}\s*$""")
    /**
     * A separator row has cells of at least three dashes, with optional alignment colons; the
     * outer pipes are optional.
     */
    private val tableRule = Regex("""^\s*\|?\s*:?-{3,}:?\s*(\|\s*:?-{3,}:?\s*)*\|?\s*$""")
    /**
     * Groups: 1 is code, 2 and 3 are bold, 4 and 5 are italic, 6 and 7 are link text and target.
     * Code is tried first, so marks inside backticks stay literal, and ** is tried before *, so
     * bold is not read as italic. Italic needs a non-space right after the opening mark.
     */
    private val inlineMark = Regex("""`([^`]+)`|\*\*(.+?)\*\*|__(.+?)__|\*([^*\s][^*]*?)\*|_([^_\s][^_]*?)_|\[([^\]]+)]\(([^)]+)\)""")

    fun parse(text: String): List<MdBlock> {
        // Turning CRLF into LF first keeps a stray "\r" out of every line and out of the regex
        // matches.
        val lines = text.replace("\r\n", "\n").split('\n')
        val out = mutableListOf<MdBlock>()
        val para = mutableListOf<String>()
        // Joins consecutive plain lines with "\n", so one paragraph can keep its line breaks.
        fun flush() { if (para.isNotEmpty()) { out += MdBlock.Paragraph(para.joinToString("\n")); para.clear() } }
        var i = 0
        while (i < lines.size) {
            val line = lines[i]
            val trimmed = line.trim()
            when {
                // Code lines are kept untrimmed, so indentation survives. Without a closing fence,
                // the block runs to the end of the text. Otherwise i stops on the closing fence,
                // and the i++ below skips it.
                trimmed.startsWith("```") -> {
                    flush()
                    val code = mutableListOf<String>()
                    i++
                    while (i < lines.size && !lines[i].trim().startsWith("```")) code += lines[i++]
                    out += MdBlock.Code(trimmed.removePrefix("```").trim(), code.joinToString("\n"))
                }
                // A blank line only ends the current paragraph; it adds no block.
                trimmed.isEmpty() -> flush()
                heading.matches(trimmed) -> {
                    flush()
                    // Cannot be null, because matches succeeded on the same string just above.
                    val m = heading.find(trimmed)!!
                    out += MdBlock.Heading(m.groupValues[1].length, m.groupValues[2])
                }
                // This is checked before bullets, so "- - -" becomes a Divider instead of a
                // one-item list.
                divider.matches(trimmed) -> { flush(); out += MdBlock.Divider }
                trimmed.startsWith(">") -> {
                    flush()
                    val quote = mutableListOf<String>()
                    // Takes each following line that starts with ">" and strips one ">" from it.
                    // Then continue, since i already points past the quote.
                    while (i < lines.size && lines[i].trim().startsWith(">")) quote += lines[i++].trim().removePrefix(">").trim()
                    out += MdBlock.Quote(quote.joinToString("\n"))
                    continue
                }
                // Matched against the untrimmed line; the regexes allow leading spaces themselves.
                bullet.matches(line) || numbered.matches(line) -> {
                    flush()
                    // A run continues only with the same kind: "1. a" followed by "- b" gives two
                    // Bullets blocks.
                    val ordered = numbered.matches(line)
                    val rx = if (ordered) numbered else bullet
                    val items = mutableListOf<String>()
                    while (i < lines.size && rx.matches(lines[i])) items += rx.find(lines[i++])!!.groupValues[1]
                    out += MdBlock.Bullets(items, ordered)
                    continue
                }
                // A table starts only when a "|" line is directly followed by a separator row.
                // Otherwise the line falls through to the paragraph case.
                trimmed.startsWith("|") && i + 1 < lines.size && tableRule.matches(lines[i + 1]) -> {
                    flush()
                    val header = cells(trimmed)
                    // Skips both the header and the separator row.
                    i += 2
                    val rows = mutableListOf<List<String>>()
                    while (i < lines.size && lines[i].trim().startsWith("|")) rows += cells(lines[i++].trim())
                    out += MdBlock.Table(header, rows)
                    continue
                }
                else -> para += line
            }
            // Moves past the single line just handled.
            i++
        }
        // Emits a paragraph still open at the end of the text.
        flush()
        return out
    }

    /**
     * Outer pipes are removed before splitting, so "| a | b |" gives ["a", "b"] rather than empty
     * edge cells.
     */
    private fun cells(row: String) = row.trim().removePrefix("|").removeSuffix("|").split('|').map { it.trim() }

    /** Bold, italic, `code` (on [codeBg]) and [links](url) (in [linkColor]). */
    fun inline(text: String, codeBg: Color, linkColor: Color): AnnotatedString = buildAnnotatedString {
        // pos marks the end of the last match; the text between matches is appended unstyled.
        var pos = 0
        for (m in inlineMark.findAll(text)) {
            append(text.substring(pos, m.range.first))
            val g = m.groupValues
            when {
                g[1].isNotEmpty() -> withStyle(SpanStyle(fontFamily = FontFamily.Monospace, background = codeBg)) { append(g[1]) }
                // Unmatched groups come back as "", so concatenating appends just the group that
                // matched.
                g[2].isNotEmpty() || g[3].isNotEmpty() -> withStyle(SpanStyle(fontWeight = FontWeight.Bold)) { append(g[2] + g[3]) }
                g[4].isNotEmpty() || g[5].isNotEmpty() -> withStyle(SpanStyle(fontStyle = FontStyle.Italic)) { append(g[4] + g[5]) }
                else -> withStyle(SpanStyle(color = linkColor, textDecoration = TextDecoration.Underline)) { append(g[6]) }
            }
            // range.last is inclusive, hence the +1.
            pos = m.range.last + 1
        }
        // Appends the text after the final match, or the whole text if nothing matched.
        append(text.substring(pos))
    }

    /**
     * One merged set for several languages, used whatever lang is; matching is case-sensitive.
     */
    private val keywords = setOf(
        "fun", "val", "var", "class", "object", "interface", "return", "if", "else", "when", "for", "while", "do",
        "import", "package", "private", "public", "internal", "override", "def", "function", "const", "let",
        "new", "true", "false", "null", "None", "True", "False", "in", "is", "as", "try", "catch", "finally",
        "throw", "async", "await", "from", "export", "static", "void", "int", "string", "echo", "then", "fi",
    )
    private val token = Regex("""(//[^\n]*|#[^\n]*|/\*[\s\S]*?\*/)|("(?:\\.|[^"\\])*"|'(?:\\.|[^'\\])*')|(\b\d+(?:\.\d+)?\b)|([A-Za-z_][A-Za-z0-9_]*)""")

    /** Colours comments, strings, numbers and keywords of [code]; the rest stays [text]. */
    fun highlight(code: String, lang: String, text: Color, keyword: Color, string: Color, comment: Color, number: Color): AnnotatedString =
        buildAnnotatedString {
            var pos = 0
            for (m in token.findAll(code)) {
                val g = m.groupValues
                // "#" counts as a comment only for the listed langs or an empty lang. Otherwise
                // the token stays plain, but the regex has already consumed the rest of the line,
                // so in C "#include "x"" the string is not coloured either.
                val commentOk = g[1].isNotEmpty() && (!g[1].startsWith("#") || lang in setOf("", "bash", "sh", "shell", "python", "py", "yaml", "ruby"))
                val color = when {
                    commentOk -> comment
                    g[2].isNotEmpty() -> string
                    g[3].isNotEmpty() -> number
                    g[4] in keywords -> keyword
                    else -> null
                } ?: continue
                // Appends the uncoloured gap before the token in the text colour.
                withStyle(SpanStyle(color = text)) { append(code.substring(pos, m.range.first)) }
                withStyle(SpanStyle(color = color)) { append(m.value) }
                pos = m.range.last + 1
            }
            // Appends everything after the last coloured token.
            withStyle(SpanStyle(color = text)) { append(code.substring(pos)) }
        }
}
