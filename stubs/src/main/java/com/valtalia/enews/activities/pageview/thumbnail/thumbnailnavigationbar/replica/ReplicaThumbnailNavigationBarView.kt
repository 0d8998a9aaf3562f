// Stand-in for the reader SDK's replica thumbnail bar: one label per span of page numbers.
package com.valtalia.enews.activities.pageview.thumbnail.thumbnailnavigationbar.replica

import com.valtalia.enews.activities.pageview.ThumbnailPageViewController
import com.valtalia.enews.activities.pageview.thumbnail.thumbnailnavigationbar.ThumbnailNavigationBarView
import com.valtalia.enews.activities.pageview.thumbnail.thumbnailnavigationbar.ThumbnailViewContainer
import com.valtalia.enews.model.Issue
import com.valtalia.enews.model.PageSpan

class ReplicaThumbnailNavigationBarView(
    issue: Issue,
    container: ThumbnailViewContainer,
    controller: ThumbnailPageViewController?
) : ThumbnailNavigationBarView(issue, container, controller) {
    override fun label(span: PageSpan): String =
        (0 until span.size()).joinToString("-") { span.getPage(it).getPageNo() ?: "" }
}
