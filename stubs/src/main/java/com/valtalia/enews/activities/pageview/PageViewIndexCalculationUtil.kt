// Replacement for the reader SDK's page-index maths: in landscape the first page stands alone, then pages pair up.
package com.valtalia.enews.activities.pageview

import com.valtalia.enews.model.Issue
import com.valtalia.enews.model.Page

object PageViewIndexCalculationUtil {
    fun landscapePageIndexForPortraitPageIndex(issue: Issue, portraitIndex: Int): Int =
        if (portraitIndex <= 0) 0 else (portraitIndex + 1) / 2

    fun portraitPageIndexForLandscapePageIndex(issue: Issue, landscapeIndex: Int): Int =
        if (landscapeIndex <= 0) 0 else (2 * landscapeIndex - 1).coerceAtMost(issue.getPages().size - 1)

    /** True when the page has no partner on its landscape sheet: the first page or an odd last page. */
    fun fillsWholeLandscapeSheet(issue: Issue, page: Page): Boolean =
        page.getIndex() == 0 || page.getIndex() == issue.getPages().size - 1 && page.getIndex() % 2 == 1
}
