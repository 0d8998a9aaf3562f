// Replacement for the reader SDK's reader-view interface: what the page views call on the reader.
package com.valtalia.enews.reader

import com.valtalia.enews.model.Page

interface IReaderView {
    fun hideActionBar()
    fun hideScrubberAndMenubar()
    fun showScrubberAndMenubar()
    fun toggleScrubberAndMenubar()
    fun toggleScrubber()
    fun scrubberHasShown(): Boolean
    fun showArticleView(pSkipSetCurrentPage: Boolean, pHasArticleId: Boolean)
    fun hasResourcesForLandscapePage(landscapePageIndex: Int): Boolean
    fun gotoPage(pageId: String)
    fun doJump(page: Page)
    fun tapOnNonClickableArea()
    fun startIssueDownloadAndOpenIssue(issueUrl: String)
}
