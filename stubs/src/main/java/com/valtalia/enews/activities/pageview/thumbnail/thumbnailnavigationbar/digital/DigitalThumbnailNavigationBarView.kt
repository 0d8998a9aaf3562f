// Stand-in for the reader SDK's digital thumbnail bar: one label per page name.
package com.valtalia.enews.activities.pageview.thumbnail.thumbnailnavigationbar.digital

import com.valtalia.enews.activities.pageview.ThumbnailPageViewController
import com.valtalia.enews.activities.pageview.thumbnail.thumbnailnavigationbar.ThumbnailNavigationBarView
import com.valtalia.enews.activities.pageview.thumbnail.thumbnailnavigationbar.ThumbnailViewContainer
import com.valtalia.enews.model.Issue
import com.valtalia.enews.model.PageSpan

class DigitalThumbnailNavigationBarView(
    issue: Issue,
    container: ThumbnailViewContainer,
    controller: ThumbnailPageViewController?
) : ThumbnailNavigationBarView(issue, container, controller) {
    override fun label(span: PageSpan): String = span.getPage(0).getName() ?: ""
}
