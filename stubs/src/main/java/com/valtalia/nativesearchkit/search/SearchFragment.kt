// Replacement for the search kit's search screen: query box, POST to the search server, results via SearchAdapterVH.
package com.valtalia.nativesearchkit.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.valtalia.enews.Doc
import com.valtalia.enews.Response
import com.valtalia.nativesearchkit.PreferenceUtil
import com.valtalia.nativesearchkit.PreferenceUtilImpl
import com.valtalia.nativesearchkit.R
import com.valtalia.nativesearchkit.SearchDataHolder
import com.valtalia.nativesearchkit.databinding.ItemArticleBinding
import com.valtalia.nativesearchkit.utils.SearchUtility
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

class SearchFragment : Fragment(), OnSearchItemClickedListener<Doc> {
    private lateinit var portalUrl: String
    private lateinit var edition: String
    private lateinit var preferences: PreferenceUtil
    private lateinit var status: TextView
    private lateinit var input: EditText
    private val dataHolder = SearchDataHolder()
    private val results = mutableListOf<Doc>()

    private val adapter = object : RecyclerView.Adapter<SearchAdapterVH>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            SearchAdapterVH(ItemArticleBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun onBindViewHolder(holder: SearchAdapterVH, position: Int) =
            holder.bind(results[position], this@SearchFragment, portalUrl, dataHolder)

        override fun getItemCount() = results.size
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.search_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        portalUrl = requireArguments().getString(ARG_PORTAL_URL, "")
        edition = requireArguments().getString(ARG_EDITION, "")
        preferences = PreferenceUtilImpl(requireActivity().application)
        status = view.findViewById(R.id.search_status)
        input = view.findViewById(R.id.search_input)
        view.findViewById<RecyclerView>(R.id.search_results).let {
            it.layoutManager = LinearLayoutManager(requireContext())
            it.adapter = adapter
        }
        view.findViewById<Button>(R.id.search_button).setOnClickListener { search() }
        input.setOnEditorActionListener { _, actionId, _ ->
            (actionId == EditorInfo.IME_ACTION_SEARCH).also { if (it) search() }
        }
        // The last query, its results and the selected row come back from the kit's preferences.
        input.setText(preferences.getString(KEY_QUERY))
        dataHolder.savedPosition = preferences.getSavedPosition()
        showResults(preferences.getSearchedData() ?: emptyList(), false)
    }

    private fun search() {
        val text = input.text.toString().trim()
        if (text.isEmpty()) return
        if (SearchUtility.isDeviceOffline(requireContext())) {
            status.setText(R.string.search_no_network)
            return
        }
        val url = SearchUtility.getHostUrl(portalUrl, requireContext())
        val body = JSONObject()
            .put("q", SearchUtility.formatQueryForBody(text))
            .put("fq", JSONArray().put(SearchUtility.getOrganizationID(portalUrl)).put(SearchUtility.getPublicationId(edition)))
            .put("start", 0)
            .put("rows", ROWS)
            .toString()
        viewLifecycleOwner.lifecycleScope.launch {
            val response = withContext(Dispatchers.IO) {
                try {
                    post(url, body)
                } catch (e: Exception) {
                    null
                }
            }
            if (response == null) {
                status.setText(R.string.search_error)
                return@launch
            }
            dataHolder.savedPosition = -1
            preferences.saveSelectedPosition(-1)
            preferences.saveString(KEY_QUERY, text)
            preferences.saveSearchedDataAsString(response)
            showResults(response.docs ?: emptyList(), true)
        }
    }

    /** POSTs the JSON body and parses {"docs":[...]}; any HTTP error throws. */
    private fun post(url: String, body: String): Response {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            connection.setRequestProperty("Accept", "application/json")
            connection.outputStream.use { it.write(body.toByteArray()) }
            if (connection.responseCode != HttpURLConnection.HTTP_OK) throw IOException("HTTP ${connection.responseCode}")
            val json = connection.inputStream.bufferedReader().use { it.readText() }
            return Gson().fromJson(json, Response::class.java) ?: throw IOException("Empty answer")
        } finally {
            connection.disconnect()
        }
    }

    private fun showResults(docs: List<Doc>, fresh: Boolean) {
        results.clear()
        results.addAll(docs)
        adapter.notifyDataSetChanged()
        status.text = when {
            docs.isNotEmpty() -> SearchUtility.generateSearchText(
                docs.size, getString(R.string.search_showing), getString(R.string.search_result),
                getString(R.string.search_results)
            )
            fresh -> getString(R.string.search_no_result)
            else -> ""
        }
    }

    override fun onSearchItemClicked(item: Doc, position: Int) {
        dataHolder.savedPosition = position
        preferences.saveSelectedPosition(position)
        adapter.notifyDataSetChanged()
        (activity as? OnItemClickedListener)?.onItemClicked(item)
    }

    companion object {
        private const val ARG_PORTAL_URL = "portalUrl"
        private const val ARG_FROM_PORTAL = "fromPortal"
        private const val ARG_EDITION = "edition"
        private const val ARG_SOURCE = "source"
        private const val KEY_QUERY = "KEY_SEARCHED_TEXT"
        private const val ROWS = 50

        @JvmStatic
        fun newInstance(portalUrl: String, fromPortal: Boolean, edition: String, source: String) = SearchFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_PORTAL_URL, portalUrl)
                putBoolean(ARG_FROM_PORTAL, fromPortal)
                putString(ARG_EDITION, edition)
                putString(ARG_SOURCE, source)
            }
        }
    }
}
