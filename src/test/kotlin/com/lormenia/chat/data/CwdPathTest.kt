/*
 * Pins CwdPath's rules. A folder is usable only as an absolute drive, POSIX or UNC path, not as a
 * bare drive, a relative name or blank. Comparison ignores trailing separators, and ignores case
 * and slash direction only for drive paths. displayName is the last segment.
 */
package com.lormenia.chat.data

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class CwdPathTest {
    @Test
    fun windowsAndPosixFoldersAreUsableButBareDrivesAreNot() {
        assertTrue(CwdPath.isUsable("C:\\Users\\me\\proj"))
        assertTrue(CwdPath.isUsable("/home/me/proj"))
        assertTrue(CwdPath.isUsable("\\\\server\\share"))
        assertFalse(CwdPath.isUsable("C:"))
        assertFalse(CwdPath.isUsable("C:\\"))
        assertFalse(CwdPath.isUsable("proj"))
        assertFalse(CwdPath.isUsable(" "))
    }

    @Test
    fun sameFolderIgnoresTrailingSeparatorsAndWindowsCase() {
        assertTrue(CwdPath.same("C:\\Users\\Me\\Proj\\", "c:/users/me/proj"))
        assertTrue(CwdPath.same("/home/me/proj/", "/home/me/proj"))
        assertFalse(CwdPath.same("/home/Me", "/home/me"))
        assertEquals("proj", CwdPath.displayName("C:\\Users\\me\\proj\\"))
        assertEquals("proj", CwdPath.displayName("/home/me/proj/"))
    }
}
