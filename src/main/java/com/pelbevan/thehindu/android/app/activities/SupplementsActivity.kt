/*
 * Shows a grid of supplement issues passed in through the intent and closes on the close icon.
 * onCreate reorders the list and builds the grid with a column count from resources. It then hands
 * SupplementsAdapter the list, this activity as its listener, and the edition-name object read
 * from assets. When the adapter asks to open an issue, the download runs only after the access
 * check's callback confirms a logged-in user with access.
 */
package com.pelbevan.thehindu.android.app.activities

import android.app.Activity
import android.os.Bundle
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelbevan.thehindu.android.R
import com.pelbevan.thehindu.android.app.adapters.SupplementsAdapter
import com.pelbevan.thehindu.android.app.listeners.IDownloadIssueOpenListener
import com.pelbevan.thehindu.android.app.models.IssuesModel
import com.pelbevan.thehindu.android.app.utils.CommonUtils
import com.pelbevan.thehindu.android.app.utils.DownloadIssueUtility
import com.pelbevan.thehindu.android.app.utils.SharedPreferencesUtil
import java.io.IOException
import org.json.JSONObject

class SupplementsActivity : Activity(), IDownloadIssueOpenListener {
    lateinit var supplemtsRecyclerView: RecyclerView
    lateinit var issuesList: MutableList<IssuesModel>
    lateinit var close: ImageView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_supplements)
        // Expects a serializable MutableList of IssuesModel under DATA; the unchecked cast fails
        // at runtime if the extra is missing or of another type.
        issuesList = intent.getSerializableExtra("DATA") as MutableList<IssuesModel>
        // Moves an entry forward when the selected edition has its own "-sm" supplement
        for (issue in issuesList) {
            // The size check keeps index 6 in range. Each matching entry swaps positions 1 and 6
            // once, so two entries with the selected edition's -sm id would swap them back.
            if (issue.id.equals(
                    SharedPreferencesUtil.getInstance(this)
                        .selectedEdition + "-sm"
                ) && issuesList.size >= 7
            ) {
                issuesList.swap(1, 6)
            }
        }
        supplemtsRecyclerView = findViewById(R.id.supplements_recycler)
        close = findViewById(R.id.close)
        supplemtsRecyclerView.hasFixedSize()
        supplemtsRecyclerView.layoutManager = GridLayoutManager(
            this,
            resources.getInteger(R.integer.column_count)
        )
        val adapter = SupplementsAdapter(
            this,
            issuesList, this,
            loadJSONFromAsset()
        )
        supplemtsRecyclerView.adapter = adapter
        close.setOnClickListener() {
            finish()
        }

    }

    /**
     * A member extension, usable only inside this class; it has no bounds checks of its own and
     * relies on the caller's size test.
     */
    fun <T> MutableList<T>.swap(index1: Int, index2: Int) {
        val tmp = this[index1]
        this[index1] = this[index2]
        this[index2] = tmp
    }

    /**
     * Reads the whole editionNames.json asset into a JSONObject; on an IOException it logs and
     * returns an empty JSONObject, so the adapter still gets an object.
     */
    private fun loadJSONFromAsset(): JSONObject {
        val jsonString: String = try {
            val inputStream =
                assets.open("editionNames.json")
            val size: Int = inputStream.available()
            val buffer = ByteArray(size)
            inputStream.read(buffer)
            inputStream.close()
            String(buffer)
        } catch (ex: IOException) {
            ex.printStackTrace()
            return JSONObject()
        }

        return JSONObject(jsonString)
    }

    override fun checkIfHasSupplements(model: String) {

    }

    override fun downloadAndOpenIssue(url: String?) {
        // Opens the issue only if the access check invokes this callback and the user is both
        // logged in and has the stored access flag set; otherwise nothing happens.
        CommonUtils.checkIfUserHasAccess(this, {
            if (CommonUtils.isUserLoggedIn(this)) {
                val access = SharedPreferencesUtil.getInstance(this).access
                if (access)
                    DownloadIssueUtility.getInstance().downloadAndOpenIssue(this, url.toString())
            }

        })
    }

    override fun userNotLoggedIn() {

    }

    override fun onDestroy() {
        DownloadIssueUtility.getInstance().clearCallBacks()
        super.onDestroy()
    }
}
