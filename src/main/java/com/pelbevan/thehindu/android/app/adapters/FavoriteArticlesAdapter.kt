/*
 * The adapter never changes list itself. A delete tap passes the row's model to the listener, and
 * nothing in this class updates the rows afterwards.
 */
package com.pelbevan.thehindu.android.app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelbevan.thehindu.android.R
import com.pelbevan.thehindu.android.app.listeners.IDeleteArticleFavListener
import com.pelbevan.thehindu.android.app.models.articles.ArticleDetailModel

/** The user's favourite articles: title, text, publication and date; the delete control removes one. */
class FavoriteArticlesAdapter(
    var context: Context,
    var list: List<ArticleDetailModel>,
    var listener: IDeleteArticleFavListener
) : RecyclerView.Adapter<FavoriteArticlesAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.fav_articles_item, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val model = list[position]
        holder.title.text = model.title
        holder.description.text = model.description
        // Publication and date are joined by two spaces. An empty publicationName still leaves
        // both spaces in front of the date.
        holder.date.text = model.publicationName + "  " + model.issueDate
        // The click captures this row's model, not its position, so a recycled holder reports the
        // article it currently shows.
        holder.delete.setOnClickListener { listener.deleteFavorite(model) }
    }

    override fun getItemCount(): Int = list.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.title)
        val description: TextView = view.findViewById(R.id.description)
        val date: TextView = view.findViewById(R.id.date)
        val delete: ImageView = view.findViewById(R.id.delete)
    }
}
