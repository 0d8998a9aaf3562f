// Replacement for the search kit's screen state: the selected result row.
package com.valtalia.nativesearchkit

class SearchDataHolder(var savedPosition: Int = -1)
