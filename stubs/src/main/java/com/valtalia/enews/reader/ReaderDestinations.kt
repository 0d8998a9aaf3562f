// Stand-ins for the reader SDK's nav destinations: plain text lists of the issue's pages or articles, and of the bookmarks.
package com.valtalia.enews.reader

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.valtalia.bookmark.repo.BookmarkRepository
import com.valtalia.bookmark.view.OnBookmarkListener
import com.valtalia.enews.model.Issue
import com.valtalia.enews.protocol.internal.IssueManager
import com.valtalia.lib.enews.R

/** A destination that shows its rows for the issue named by the "issueId" argument. */
abstract class IssueListFragment : Fragment() {
    protected var issue: Issue? = null
    protected lateinit var listView: ListView

    abstract fun rows(issue: Issue): List<String>

    open fun onRowClicked(issue: Issue, position: Int) {}

    /** Views shown above the list. */
    open fun header(issue: Issue): List<View> = emptyList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val layout = LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL }
        listView = ListView(requireContext()).apply { choiceMode = ListView.CHOICE_MODE_SINGLE }
        issue = IssueManager.getInstance().get(arguments?.getString(ReaderActivity.ISSUE_ID_EXTRA))
        issue?.let { current ->
            header(current).forEach { layout.addView(it) }
            listView.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_activated_1, rows(current))
            listView.setOnItemClickListener { _, _, position, _ -> onRowClicked(current, position) }
        }
        layout.addView(listView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        return layout
    }
}

class ArticlesFragment : IssueListFragment() {
    override fun rows(issue: Issue) = issue.getArticles().map { it.getTitle() ?: "" }

    override fun onRowClicked(issue: Issue, position: Int) {
        issue.setCurrentArticle(issue.getArticles()[position].getId())
        (activity as? IReaderView)?.showArticleView(false, true)
    }
}

class OverviewFragment : IssueListFragment() {
    override fun rows(issue: Issue) = issue.getPages().groupBy { it.getSectionName() }
        .map { (section, pages) -> "$section: " + pages.joinToString { it.getPageNo() ?: "" } }
}

/** The stored bookmarks; a tap hands the bookmark to the hosting activity's OnBookmarkListener. */
class BookmarksFragment : Fragment() {
    private lateinit var listView: ListView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val empty = TextView(requireContext()).apply { setText(R.string.reader_no_bookmarks); setPadding(32, 32, 32, 32) }
        listView = ListView(requireContext()).apply { emptyView = empty }
        return LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL; addView(empty); addView(listView) }
    }

    /** Read again on each return, as a bookmark may have been added or removed on the article page. */
    override fun onResume() {
        super.onResume()
        val bookmarks = BookmarkRepository(requireContext()).getBookmarks()
        listView.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, bookmarks.map { it.second })
        listView.setOnItemClickListener { _, _, position, _ -> (activity as? OnBookmarkListener)?.onBookmarkClicked(bookmarks[position].first) }
    }
}
