/*
 * Orders session summaries newest first by comparing b's updatedAt with a's; equal timestamps give
 * 0.
 */
package com.lormenia.chat.ui.chstgpt

import com.lormenia.chat.data.SessionSummary

class SessionsByUpdatedDesc : Comparator<SessionSummary> {
    override fun compare(
        a: SessionSummary,
        b: SessionSummary,
    ): Int {
        return compareValues(
            b.updatedAt,
            a.updatedAt,
        )
    }
}
