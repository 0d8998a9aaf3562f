// Stand-in for the reader SDK's downloads screen: the downloaded issues as a plain text list.
package com.valtalia.administration

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.fragment.app.Fragment
import com.valtalia.lib.enews.R

class DownloadFragment : Fragment() {
    private lateinit var listView: ListView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        listView = ListView(requireContext())
        return listView
    }

    override fun onResume() {
        super.onResume()
        val rows = IssueItem.downloadedItems(requireContext()).map { it.issueId + "\n" + it.date + " (" + it.size + ")" }
        listView.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1,
            rows.ifEmpty { listOf(getString(R.string.downloaded_issues_empty)) })
    }
}
