/*
 * Classifies and compares working-directory strings, accepting absolute Unix, drive-letter and UNC
 * paths while rejecting blank input and bare drives like "C:". Windows-style paths compare
 * case-insensitively once slashes become backslashes and trailing separators are dropped;
 * displayName yields the last path segment.
 */
package com.lormenia.chat.data

object CwdPath {
    private val driveOnly = Regex("""[A-Za-z]:[\\/]?""")
    private val windowsPath = Regex("""[A-Za-z]:[\\/].*""")

    fun isWindowsStyle(value: String): Boolean {
        val trimmed = value.trim()
        return windowsPath.matches(trimmed) || trimmed.startsWith("\\\\")
    }

    fun isUsable(value: String): Boolean {
        val trimmed = value.trim()
        if (trimmed.isEmpty() || driveOnly.matches(trimmed)) return false
        return isWindowsStyle(trimmed) || trimmed.startsWith("/")
    }

    fun key(value: String): String {
        // "C:/Work/" becomes "C:\Work" and then "c:\work"; Unix paths get backslashes too, so
        // "/a/b/" keys as "\a\b" with case kept.
        val slashNormalized = value.trim().replace('/', '\\').trimEnd(*charArrayOf('\\', '/'))
        return if (isWindowsStyle(slashNormalized)) {
            slashNormalized.lowercase()
        } else {
            slashNormalized
        }
    }

    fun same(a: String, b: String): Boolean = isUsable(a) && isUsable(b) && key(a) == key(b)

    fun displayName(value: String): String {
        val trimmed = value.trim()
        if (!isUsable(trimmed)) return ""
        val tail = trimmed.trimEnd(*charArrayOf('\\', '/')).substringAfterLast('\\').substringAfterLast('/')
        return tail.ifBlank { trimmed }
    }

    fun projectLabel(value: String, fallback: String): String = displayName(value).ifBlank { fallback }

    fun equivalent(a: String, b: String): Boolean = same(a, b)
}
