/*
 * Pins the pure string rules of FsPaths and FsMime for both slash and backslash paths, with no I/O
 * involved.
 */
package com.lormenia.chat.data

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Path and MIME rules the file manager rests on. */
class FsRulesTest {
    @Test
    fun pathsJoinSplitAndStopAtTheRoot() {
        // join collapses the separators at each seam, so "/home/u/" + "/a/" + "b.txt" has exactly
        // one slash between the parts.
        assertEquals("/home/u/a/b.txt", FsPaths.join("/home/u/", "/a/", "b.txt"))
        // Backslash paths keep their own separator, and the trailing one is dropped.
        assertEquals("C:\\Users\\a", FsPaths.join("C:\\Users", "a\\"))
        assertEquals("b.txt", FsPaths.fileName("/home/u/b.txt"))
        // A trailing separator is ignored when taking the last name.
        assertEquals("dir", FsPaths.fileName("C:\\x\\dir\\"))
        assertEquals("/home", FsPaths.parent("/home/u/"))
        assertEquals("/", FsPaths.parent("/home"))
        assertEquals("C:\\", FsPaths.parent("C:\\Users"))
        // The parent of a root, "C:\" or "/", is the empty string.
        assertEquals("", FsPaths.parent("C:\\"))
        assertEquals("", FsPaths.parent("/"))
        // The breadcrumbs leave out the bare "/" and start at the first named folder.
        assertEquals(listOf("/home", "/home/u"), FsPaths.breadcrumbs("/home/u"))
        assertEquals(listOf("C:\\Users", "C:\\Users\\me"), FsPaths.breadcrumbs("C:\\Users\\me"))
        // isInside ignores case, separator style and a trailing slash.
        assertTrue(FsPaths.isInside("C:\\Users\\me\\x", "c:/users/me/"))
        assertFalse(FsPaths.isInside("/home/u", "/home/u"))
        // A path is not inside itself, and a shared prefix only counts at a separator boundary.
        assertFalse(FsPaths.isInside("/home/user2", "/home/user"))
    }

    @Test
    fun mimeTypesAndMediaKinds() {
        // Extensions match regardless of case.
        assertEquals("image/webp", FsMime.of("a.WEBP"))
        assertEquals("video/webm", FsMime.of("clip.webm"))
        assertTrue(FsMime.isImage("x.webp"))
        assertTrue(FsMime.isVideo("x.mp4"))
        assertFalse(FsMime.isImage("README"))
        assertFalse(FsMime.isVideo("Makefile"))
    }
}
