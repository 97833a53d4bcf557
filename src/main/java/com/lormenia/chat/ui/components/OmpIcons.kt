/*
 * Maps the app's own icon names to icons from the Material set, so screens refer to OmpIcons and
 * never pick an icon themselves. Each entry is a getter that reads the Icons property on every
 * access; the object stores nothing itself. Some names differ from the icon they return: git is
 * Commit, sparkle is AutoAwesome, waveform is GraphicEq and trash is Delete. editSquare and
 * newChat both return the same icon.
 */
package com.lormenia.chat.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.CallEnd
import androidx.compose.material.icons.filled.Checklist
import androidx.compose.material.icons.filled.Commit
import androidx.compose.material.icons.filled.ContentCut
import androidx.compose.material.icons.filled.Done
import androidx.compose.material.icons.filled.GraphicEq
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.MicOff
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.SelectAll
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material.icons.filled.Terminal
import androidx.compose.material.icons.filled.Upload
import androidx.compose.material.icons.outlined.Archive
import androidx.compose.material.icons.outlined.ChatBubbleOutline
import androidx.compose.material.icons.outlined.ContentCopy
import androidx.compose.material.icons.outlined.CreateNewFolder
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.EditNote
import androidx.compose.material.icons.outlined.Folder
import androidx.compose.material.icons.outlined.Image
import androidx.compose.material.icons.outlined.PhoneAndroid
import androidx.compose.ui.graphics.vector.ImageVector

/** The app's icons, from the Material icon set. */
object OmpIcons {
    /**
     * A filled style; the entries mix Filled and Outlined icons one by one.
     */
    val add: ImageVector get() = Icons.Filled.Add
    val archive: ImageVector get() = Icons.Outlined.Archive
    val arrowUpward: ImageVector get() = Icons.Filled.ArrowUpward
    val attach: ImageVector get() = Icons.Filled.AttachFile
    /**
     * Used in pairs such as callEnd, mic and micOff, which are separate icons, not one icon with a
     * toggled tint.
     */
    val callEnd: ImageVector get() = Icons.Filled.CallEnd
    /**
     * The outlined style, unlike the filled chevrons and arrows around it.
     */
    val chat: ImageVector get() = Icons.Outlined.ChatBubbleOutline
    val checklist: ImageVector get() = Icons.Filled.Checklist
    /**
     * chevronDown and chevronRight come from different sets: only the right arrow is
     * auto-mirrored.
     */
    val chevronDown: ImageVector get() = Icons.Filled.KeyboardArrowDown
    /**
     * AutoMirrored, so in a right-to-left layout it is drawn flipped and points the other way.
     */
    val chevronRight: ImageVector get() = Icons.AutoMirrored.Filled.KeyboardArrowRight
    val copy: ImageVector get() = Icons.Outlined.ContentCopy
    val cut: ImageVector get() = Icons.Filled.ContentCut
    val done: ImageVector get() = Icons.Filled.Done
    /**
     * The same icon as newChat below, so the two actions look alike.
     */
    val editSquare: ImageVector get() = Icons.Outlined.EditNote
    val folder: ImageVector get() = Icons.Outlined.Folder
    /**
     * The git screen shows the Commit glyph.
     */
    val git: ImageVector get() = Icons.Filled.Commit
    val image: ImageVector get() = Icons.Outlined.Image
    val menu: ImageVector get() = Icons.Filled.Menu
    val mic: ImageVector get() = Icons.Filled.Mic
    /**
     * The muted counterpart of mic above.
     */
    val micOff: ImageVector get() = Icons.Filled.MicOff
    val moreVert: ImageVector get() = Icons.Filled.MoreVert
    /**
     * Shares EditNote with editSquare.
     */
    val newChat: ImageVector get() = Icons.Outlined.EditNote
    val newFolder: ImageVector get() = Icons.Outlined.CreateNewFolder
    /**
     * pause and play are separate entries, so callers swap between them.
     */
    val pause: ImageVector get() = Icons.Filled.Pause
    /**
     * pencil is Outlined Edit, a different icon from the EditNote used for editSquare.
     */
    val pencil: ImageVector get() = Icons.Outlined.Edit
    val phone: ImageVector get() = Icons.Outlined.PhoneAndroid
    val play: ImageVector get() = Icons.Filled.PlayArrow
    val refresh: ImageVector get() = Icons.Filled.Refresh
    val search: ImageVector get() = Icons.Filled.Search
    val selectAll: ImageVector get() = Icons.Filled.SelectAll
    /**
     * sparkle is the AutoAwesome glyph.
     */
    val sparkle: ImageVector get() = Icons.Filled.AutoAwesome
    val stop: ImageVector get() = Icons.Filled.Stop
    val terminal: ImageVector get() = Icons.Filled.Terminal
    /**
     * trash is the outlined Delete icon.
     */
    val trash: ImageVector get() = Icons.Outlined.Delete
    val upload: ImageVector get() = Icons.Filled.Upload
    /**
     * waveform is GraphicEq.
     */
    val waveform: ImageVector get() = Icons.Filled.GraphicEq
}
