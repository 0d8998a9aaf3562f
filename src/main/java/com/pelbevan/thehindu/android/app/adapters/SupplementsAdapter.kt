/*
 * The row title is looked up in editionNames by issue id. The click passes only the issue url, so
 * the listener needs nothing more to download. This class never adds to or removes from list.
 */
package com.pelbevan.thehindu.android.app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.pelbevan.thehindu.android.R
import com.pelbevan.thehindu.android.app.listeners.IDownloadIssueOpenListener
import com.pelbevan.thehindu.android.app.models.IssuesModel
import org.json.JSONObject

/**
 * The publications of one day: cover and the name editionNames gives the publication id (else the
 * issue title). A tap downloads and opens that issue.
 */
class SupplementsAdapter(
    var context: Context,
    var list: MutableList<IssuesModel>,
    var listener: IDownloadIssueOpenListener,
    var editionNames: JSONObject
) : RecyclerView.Adapter<SupplementsAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.supplements_item, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val model = list[position]
        // The issue's own title is used only when editionNames has no entry for the id. A present
        // but empty entry shows an empty title.
        holder.title.text = editionNames.optString(model.id, model.title)
        Glide.with(context).load(model.coverImageSmallUri).into(holder.image)
        // url defaults to "" in IssuesModel, and nothing here checks it before passing it on.
        holder.itemView.setOnClickListener { listener.downloadAndOpenIssue(model.url) }
    }

    override fun getItemCount(): Int = list.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.item_image)
        val title: TextView = view.findViewById(R.id.item_title)
    }
}
