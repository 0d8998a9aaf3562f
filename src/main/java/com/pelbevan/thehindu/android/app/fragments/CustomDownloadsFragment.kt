/*
 * The grid is rebuilt, not patched, on every resume and after every delete. Each rebuild makes a
 * new adapter from downloadedItems, so the grid and the empty view match that list at that moment.
 * Delete requests come back through deleteIssue.
 */
package com.pelbevan.thehindu.android.app.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelbevan.thehindu.android.R
import com.pelbevan.thehindu.android.app.adapters.CustomDownloadItemsAdapter
import com.pelbevan.thehindu.android.app.listeners.IDeleteIssueListener
import com.valtalia.administration.IssueItem
import com.valtalia.enews.protocol.internal.IssueManager

/**
 * The Downloads tab: the issues IssueManager has downloaded. The adapter opens one in the reader
 * or, once confirmed, hands it here to delete.
 */
class CustomDownloadsFragment : Fragment(), IDeleteIssueListener {
    private lateinit var recyclerView: RecyclerView
    private lateinit var noData: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_custom_downloads, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView = view.findViewById(R.id.item_grid_recycler)
        noData = view.findViewById(R.id.noData)
        // The column count is a resource value, so it can differ by screen configuration.
        recyclerView.layoutManager = GridLayoutManager(requireContext(), resources.getInteger(R.integer.column_count))
    }

    /**
     * Refreshing here, not once in onViewCreated, also shows downloads that finished while another
     * screen was in front.
     */
    override fun onResume() {
        super.onResume()
        refresh()
    }

    private fun refresh() {
        val items = IssueItem.downloadedItems(requireContext())
        recyclerView.adapter = CustomDownloadItemsAdapter(requireActivity(), items, this)
        // noData is visible exactly when the list is empty, and hidden otherwise.
        noData.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun deleteIssue(position: Int, issueId: String?) {
        // A null issueId skips the delete but still reloads the grid.
        if (issueId != null) IssueManager.getInstance().delete(issueId)
        refresh()
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) = CustomDownloadsFragment().apply {
            arguments = Bundle().apply {
                putString("param1", param1)
                putString("param2", param2)
            }
        }
    }
}
