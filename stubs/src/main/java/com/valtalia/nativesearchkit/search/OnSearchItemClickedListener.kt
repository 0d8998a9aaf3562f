// Replacement for the search kit's row-tap listener.
package com.valtalia.nativesearchkit.search

interface OnSearchItemClickedListener<T> {
    fun onSearchItemClicked(item: T, position: Int)
}
