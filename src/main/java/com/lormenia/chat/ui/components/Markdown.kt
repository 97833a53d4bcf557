/*
 * Renders a Markdown string as Compose UI. MarkdownText parses the text into blocks with
 * MarkdownParser.parse, then emits one composable per block in parse order. Headings, paragraphs,
 * list items, quotes and table cells all get their inline formatting from MarkdownParser.inline,
 * using the same two theme colours. Code blocks go to CodeBlock, which adds a language label, a
 * copy button and syntax highlighting. Tables go to MarkdownTable, which measures every cell
 * before layout so that the columns line up.
 */
package com.lormenia.chat.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.lormenia.chat.ui.theme.monoStyle
import com.lormenia.chat.ui.theme.nimayAccent
import com.lormenia.chat.ui.theme.nimayDivider
import com.lormenia.chat.ui.theme.nimayInput
import com.lormenia.chat.ui.theme.nimaySidebar
import com.lormenia.chat.ui.theme.nimayTextPrimary
import com.lormenia.chat.ui.theme.nimayTextSecondary

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Markdown-renderer: blokker (overskrifter, lister, sitater,
 *  kode med syntax-utheving, tabeller, skillelinjer) + inline-formatering. */
@Composable
fun MarkdownText(text: String, modifier: Modifier = Modifier, compact: Boolean = false) {
    // Keyed on text, so parsing runs again only when the string changes; recompositions for any
    // other reason reuse the parsed block list.
    val blocks = remember(text) { MarkdownParser.parse(text) }
    val cs = MaterialTheme.colorScheme
    // compact picks the smaller body style and a 22 sp line height instead of 26 sp; below, it
    // also shrinks the gap between blocks from 12 dp to 8 dp.
    val bodyStyle = if (compact) MaterialTheme.typography.bodyMedium.copy(lineHeight = 22.sp)
                     else MaterialTheme.typography.bodyLarge.copy(lineHeight = 26.sp)
    Column(modifier, verticalArrangement = Arrangement.spacedBy(if (compact) 8.dp else 12.dp),
           horizontalAlignment = Alignment.Start) {
        blocks.forEach { b ->
            when (b) {
                is MdBlock.Heading -> {
                    val ann = MarkdownParser.inline(b.text, nimaySidebar, nimayAccent)
                    // Level 1 and level 2 get their own styles, and every other level value falls
                    // through to titleMedium.
                    val style = when (b.level) {
                        1 -> MaterialTheme.typography.headlineSmall.copy(fontWeight = FontWeight.Bold, lineHeight = 32.sp)
                        2 -> MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.SemiBold, lineHeight = 28.sp)
                        else -> MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.SemiBold, lineHeight = 24.sp)
                    }
                    // A level 1 heading gets 8 dp of extra top space and every other level gets 4
                    // dp, which adds to the column's block spacing.
                    Text(ann, style = style, color = nimayTextPrimary,
                        modifier = Modifier.padding(top = if (b.level == 1) 8.dp else 4.dp))
                }
                is MdBlock.Paragraph -> {
                    val ann = MarkdownParser.inline(b.text, nimaySidebar, nimayAccent)
                    Text(ann, style = bodyStyle.copy(lineHeight = if (compact) 22.sp else 26.sp),
                         color = nimayTextPrimary)
                }
                is MdBlock.Bullets -> {
                    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        b.items.forEachIndexed { i, item ->
                            Row(verticalAlignment = Alignment.Top, modifier = Modifier.fillMaxWidth()) {
                                // Ordered markers come from the item's position, not from the
                                // source text, so the third item always shows "3."; the wider 28
                                // dp slot leaves room for the number and the period.
                                val marker = if (b.ordered) "${i + 1}." else "•"
                                Text(marker, style = bodyStyle, color = nimayTextSecondary,
                                     modifier = Modifier.width(if (b.ordered) 28.dp else 20.dp))
                                // weight(1f) gives the item text the rest of the row, so its
                                // wrapped lines stay indented beside the marker.
                                Text(MarkdownParser.inline(item, nimaySidebar, nimayAccent),
                                     style = bodyStyle, lineHeight = 26.sp,
                                     color = nimayTextPrimary, modifier = Modifier.weight(1f))
                            }
                        }
                    }
                }
                is MdBlock.Quote -> {
                    // IntrinsicSize.Min bounds the row to its content height, so the accent bar's
                    // fillMaxHeight matches the quote text rather than the available height.
                    Row(Modifier.fillMaxWidth().height(IntrinsicSize.Min)) {
                        Box(Modifier.width(3.dp).fillMaxHeight().clip(RoundedCornerShape(2.dp))
                            .background(nimayAccent))
                        Spacer(Modifier.width(10.dp))
                        Text(MarkdownParser.inline(b.text, nimaySidebar, nimayAccent),
                             style = bodyStyle, color = nimayTextSecondary,
                             modifier = Modifier.weight(1f))
                    }
                }
                is MdBlock.Code -> CodeBlock(lang = b.lang, code = b.code)
                is MdBlock.Table -> MarkdownTable(b)
                // Divider is matched by equality rather than with is, because it is a single
                // object with no fields.
                MdBlock.Divider -> HorizontalDivider(color = nimayDivider)
            }
        }
    }
}

@Composable
private fun CodeBlock(lang: String, code: String) {
    val cs = MaterialTheme.colorScheme
    val clip = LocalClipboardManager.current
    val scope = rememberCoroutineScope()
    // Per code block, copied swaps the copy icon for a check mark until the delayed reset below
    // clears it.
    var copied by remember { mutableStateOf(false) }
    Surface(
        modifier = Modifier.fillMaxWidth().border(1.dp, nimayDivider, RoundedCornerShape(10.dp)),
        shape = RoundedCornerShape(10.dp),
        color = nimaySidebar,
    ) {
        Column {
            Row(Modifier.fillMaxWidth().background(nimayInput).padding(start = 12.dp, end = 4.dp, top = 4.dp, bottom = 4.dp),
                verticalAlignment = Alignment.CenterVertically) {
                // A code block with no language label shows the fallback "kode".
                Text(if (lang.isBlank()) "kode" else lang, style = MaterialTheme.typography.labelSmall, color = nimayTextSecondary)
                Spacer(Modifier.weight(1f))
                // Copies the raw code, not the highlighted text, then launches a coroutine in the
                // composition scope that clears copied after 1600 ms.
                IconButton(onClick = {
                    clip.setText(AnnotatedString(code))
                    copied = true
                    scope.launch { delay(1600); copied = false }
                }, modifier = Modifier.size(32.dp)) {
                    Icon(if (copied) Icons.Default.Check else OmpIcons.copy,
                         "Kopier", modifier = Modifier.size(16.dp),
                         tint = if (copied) nimayAccent else nimayTextSecondary)
                }
            }
            // horizontalScroll gives the text unbounded width, so long code lines stay unwrapped
            // and scroll sideways, and SelectionContainer still lets the user select part of the
            // code.
            SelectionContainer {
                // The language and a set of theme colours are passed to MarkdownParser.highlight,
                // which returns the styled text for the code.
                Text(MarkdownParser.highlight(code, lang, nimayTextPrimary, nimayAccent, cs.onSurfaceVariant, nimayTextSecondary, cs.onSurfaceVariant),
                    style = monoStyle,
                    modifier = Modifier.horizontalScroll(rememberScrollState()).padding(start = 12.dp, end = 12.dp, top = 8.dp, bottom = 12.dp))
            }
        }
    }
}

@Composable
private fun MarkdownTable(t: MdBlock.Table) {
    // One scroll state for the whole column, so the header and every row scroll sideways together
    // and stay aligned.
    val hscroll = rememberScrollState()
    // Each column is as wide as its widest cell (80–200 dp), so the cells line up under their header.
    val measurer = rememberTextMeasurer()
    val density = LocalDensity.current
    val headStyle = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.SemiBold)
    val cellStyle = MaterialTheme.typography.bodySmall
    // Measurement is cached until the table, either text style or the density changes.
    val widths = remember(t, headStyle, cellStyle, density) {
        // The column count is the largest of the header size and every row size, so header 2 with
        // a 3-cell row gives 3 columns. Adding header.size keeps the list non-empty, so max()
        // cannot throw. Each index has at least one cell, so maxOf has input.
        List((t.rows.map { it.size } + t.header.size).max()) { i ->
            val cells = listOfNotNull(t.header.getOrNull(i)?.to(headStyle)) + t.rows.mapNotNull { it.getOrNull(i)?.to(cellStyle) }
            // The inline-formatted text is measured, so bold or code spans count at their rendered
            // width. The 12 dp added next matches each cell's end padding. At density 2, a widest
            // cell of 150 px becomes 75 + 12 = 87 dp, while 40 px becomes 32 dp and is raised to
            // 80 dp.
            val px = cells.maxOf { (text, style) -> measurer.measure(MarkdownParser.inline(text, nimaySidebar, nimayAccent), style).size.width }
            (with(density) { px.toDp() } + 12.dp).coerceIn(80.dp, 200.dp)
        }
    }
    Surface(Modifier.fillMaxWidth().border(1.dp, nimayDivider, RoundedCornerShape(10.dp)),
        shape = RoundedCornerShape(10.dp), color = nimaySidebar) {
        Column(Modifier.horizontalScroll(hscroll).padding(vertical = 4.dp)) {
            Row(modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp)) {
                // widths covers every index that any header or row can reach, so widths[i] stays
                // in range.
                t.header.forEachIndexed { i, h ->
                    Text(MarkdownParser.inline(h, nimaySidebar, nimayAccent),
                         style = headStyle, color = nimayTextPrimary,
                         modifier = Modifier.width(widths[i]).padding(end = 12.dp))
                }
            }
            HorizontalDivider(color = nimayDivider)
            t.rows.forEachIndexed { ri, row ->
                Row(Modifier.background(if (ri % 2 == 0) nimaySidebar else nimayInput).padding(horizontal = 12.dp, vertical = 7.dp)) {
                    // A row with fewer cells than the column count simply ends early, and no empty
                    // cells are drawn.
                    row.forEachIndexed { i, cell ->
                        Text(MarkdownParser.inline(cell, nimaySidebar, nimayAccent),
                             style = cellStyle, color = nimayTextPrimary,
                             modifier = Modifier.width(widths[i]).padding(end = 12.dp))
                    }
                }
            }
        }
    }
}
