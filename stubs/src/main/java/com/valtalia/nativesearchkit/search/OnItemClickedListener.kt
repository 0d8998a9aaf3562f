// Replacement for the search kit's host callback: the host activity opens the tapped hit.
package com.valtalia.nativesearchkit.search

import com.valtalia.enews.Doc

interface OnItemClickedListener {
    fun onItemClicked(item: Doc)
}
