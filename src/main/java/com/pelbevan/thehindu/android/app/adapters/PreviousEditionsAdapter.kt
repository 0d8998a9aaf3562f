/*
 * Each row decides at tap time, not at bind time, by reading the login and access state. A user
 * who logs in while the list is shown gets the open path without a rebind. The adapter keeps no
 * selection; the listener handles both outcomes.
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
import com.pelbevan.thehindu.android.app.utils.CommonUtils
import com.pelbevan.thehindu.android.app.utils.SharedPreferencesUtil

/**
 * The grid of older issues: cover and title. A tap opens the issue's day (through the supplements
 * check) for a logged-in user with access, and asks the others to log in.
 */
class PreviousEditionsAdapter(
    var context: Context?,
    var list: List<IssuesModel>,
    var listener: IDownloadIssueOpenListener
) : RecyclerView.Adapter<PreviousEditionsAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.previous_editions_item, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val model = list[position]
        // The holder's view context is what Glide and both checks use.
        val ctx = holder.itemView.context
        holder.title.text = model.title
        Glide.with(ctx).load(model.coverImageSmallUri).into(holder.image)
        holder.itemView.setOnClickListener {
            // Both must hold: a logged-in user whose stored access flag is false is also sent to
            // userNotLoggedIn.
            if (CommonUtils.isUserLoggedIn(ctx) && SharedPreferencesUtil.getInstance(ctx).access) {
                // The raw publishedDate is passed on as it is, time part included (for example
                // "...T00:00:00Z").
                listener.checkIfHasSupplements(model.publishedDate)
            } else {
                listener.userNotLoggedIn()
            }
        }
    }

    override fun getItemCount(): Int = list.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.item_image)
        val title: TextView = view.findViewById(R.id.item_title)
    }
}
