// Replacement for the reader SDK's page-pager contract that ReaderActivity drives.
package com.valtalia.enews.reader

import com.valtalia.enews.model.Issue
import com.valtalia.enews.model.PageSpan

interface PagesContainer {
    /** The issue as the pager shows it: one span per pager position. */
    val physicalIssueFromContainer: PhysicalIssue?

    fun updatePager(index: Int)
}

/** The spans of an issue by pager position. */
class PhysicalIssue(private val issue: Issue) {
    fun getPhysicalSpan(index: Int): PageSpan? = issue.getSpans().getOrNull(index)
}
