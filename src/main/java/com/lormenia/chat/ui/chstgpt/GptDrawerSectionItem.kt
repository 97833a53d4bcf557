/*
 * Renders a drawer section heading for the stored label as a lazy-list item, skipping the call
 * when the composer allows.
 */
package com.lormenia.chat.ui.chstgpt

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer

internal class GptDrawerSectionItem(
    private val label: String,
) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyItemScope,
        composer: Composer,
        changed: Int,
    ) {
        // Skipping is considered only when the masked bits equal 0x10: bit 16 set, bits 1 and 64
        // clear.
        if ((changed and 0x51).xor(0x10) == 0) {
            if (composer.skipping) {
                composer.skipToGroupEnd()
                return
            }
        }
        GptDrawerSection(label, null, composer, 0, 2)
    }
}
