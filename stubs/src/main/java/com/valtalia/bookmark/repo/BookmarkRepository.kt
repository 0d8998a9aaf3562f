// Stand-in for the reader SDK's bookmark store; callers only create it.
package com.valtalia.bookmark.repo

import android.content.Context

class BookmarkRepository(context: Context) {
    val context: Context = context.applicationContext
}
