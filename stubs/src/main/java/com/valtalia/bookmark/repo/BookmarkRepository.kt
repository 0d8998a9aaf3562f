// Replacement for the reader SDK's bookmark store: the reader's bookmarks, kept as JSON in the app's SharedPreferences.
package com.valtalia.bookmark.repo

import android.content.Context
import com.valtalia.bookmark.data.BookmarkData
import org.json.JSONArray
import org.json.JSONObject

class BookmarkRepository(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences("reader_bookmarks", Context.MODE_PRIVATE)

    private fun stored() = JSONArray(prefs.getString(KEY, "[]")).let { all -> List(all.length()) { all.getJSONObject(it) } }

    /** The stored bookmarks, oldest first, each with the text the bookmark list shows. */
    fun getBookmarks(): List<Pair<BookmarkData, String>> = stored().map {
        BookmarkData(it.getString("issueId"), it.getString("issueURL"), it.getInt("type"), it.getString("refId")) to it.getString("label")
    }

    /** Stores the bookmark with its label, or removes it when it is stored already. */
    fun toggle(bookmark: BookmarkData, label: String) {
        val all = stored()
        val kept = all.filterNot { it.getString("issueId") == bookmark.issueId && it.getString("refId") == bookmark.refId }
        val entries = if (kept.size < all.size) kept else kept + JSONObject().put("issueId", bookmark.issueId)
            .put("issueURL", bookmark.issueURL).put("type", bookmark.type).put("refId", bookmark.refId).put("label", label)
        prefs.edit().putString(KEY, JSONArray(entries).toString()).apply()
    }

    private companion object {
        const val KEY = "bookmarks"
    }
}
