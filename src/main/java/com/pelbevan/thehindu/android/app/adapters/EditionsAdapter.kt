/*
 * Lists editions and marks the one whose id equals the stored selected edition with a blue tick
 * button, while the others get a plus button. Tapping a button requests a full rebind and reports
 * that edition's id to the listener. The adapter never writes the selection itself, so the
 * highlight moves only after the stored value changes.
 */
package com.pelbevan.thehindu.android.app.adapters

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.pelbevan.thehindu.android.R
import com.pelbevan.thehindu.android.app.utils.IEditionNavListener
import com.pelbevan.thehindu.android.app.utils.SharedPreferencesUtil

import com.pelbevan.thehindu.android.app.models.EditionsModel

class EditionsAdapter(
    var context: Context,
    var list: List<EditionsModel>,
    var listener: IEditionNavListener
) :
    RecyclerView.Adapter<EditionsAdapter.ViewHolder>() {

    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        viewType: Int
    ): ViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.edition_item_layout, viewGroup, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(
        viewHolder: ViewHolder,
        position: Int
    ) {
        // The title must contain a dash, or index 1 is out of bounds and binding throws. For
        // example, "Paper-Chennai" shows "Chennai", while "A-B-C" shows only "B".
        val model = list[position]
        // Show the part of the title after the first dash
        viewHolder.textView.text = model.title.split("-")[1]
        // The font is resolved again on every bind and applied to the row's name.
        val tf: Typeface? =
            ResourcesCompat.getFont(context, R.font.roboto)
        viewHolder.textView.typeface = tf
        // The stored selection is re-read on each bind, so rows reflect whatever value is current
        // when they are bound.
        if (SharedPreferencesUtil.getInstance(context).selectedEdition.equals(model.id)) {

            viewHolder.editionButton.background = context.resources
                .getDrawable(R.drawable.drop_shadow_blue)
            viewHolder.editionButton.setImageResource(R.drawable.ic_action_tick)
            viewHolder.editionButton.setColorFilter(
                context.resources.getColor(
                    com.valtalia.bookmark.R.color.white
                )
            )
            // The 15 px padding shrinks the tick icon inside the blue background.
            viewHolder.editionButton.setPadding(15, 15, 15, 15)

        } else {

            viewHolder.editionButton.background = context.resources
                .getDrawable(R.drawable.drop_shadow)
            viewHolder.editionButton.setImageResource(com.valtalia.lib.enews.R.drawable.ic_plus)
            viewHolder.editionButton.setColorFilter(
                context.resources.getColor(com.valtalia.lib.enews.R.color.black)
            )
            // A recycled row that was the selected one loses its padding.
            viewHolder.editionButton.setPadding(0, 0, 0, 0)
        }

        // notifyDataSetChanged only schedules a rebind of all rows and does not bind them
        // immediately. The listener runs before those rows are bound again.
        viewHolder.editionButton.setOnClickListener { view ->
            notifyDataSetChanged()
            listener.onItemSelected(model.id)
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Caches the name view and the select button once per inflated row.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val textView: TextView

        val editionButton: ImageButton

        init {
            textView = itemView.findViewById(R.id.editionName)
            editionButton = itemView.findViewById(R.id.edition_select_btn)
        }
    }
}
