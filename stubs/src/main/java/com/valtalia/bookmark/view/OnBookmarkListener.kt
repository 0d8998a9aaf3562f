// Replacement for the reader SDK's bookmark-list listener.
package com.valtalia.bookmark.view

import com.valtalia.bookmark.data.BookmarkData

interface OnBookmarkListener {
    fun onBookmarkClicked(item: BookmarkData)
    fun shouldShowBookmarkSelectionView(shouldShow: Boolean)
}
