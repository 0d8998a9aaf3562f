/*
 * Binds one search hit (a Doc) into a RecyclerView row, setting its title, snippet, footer,
 * thumbnail, click handler and highlight. The title is the first headline entry, or the
 * publication name when there is no headline list. The thumbnail URL comes from
 * SearchUtility.getSearchHitImage, built from the article photo when present and from the page
 * thumbnail otherwise.
 */
package com.valtalia.nativesearchkit.search

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.valtalia.enews.Doc
import com.valtalia.nativesearchkit.R
import com.valtalia.nativesearchkit.SearchDataHolder
import com.valtalia.nativesearchkit.databinding.ItemArticleBinding
import com.valtalia.nativesearchkit.loadImage
import com.valtalia.nativesearchkit.utils.DateUtility
import com.valtalia.nativesearchkit.utils.SearchUtility
import java.util.Date

class SearchAdapterVH(val binding: ItemArticleBinding) : RecyclerView.ViewHolder(binding.root) {
    fun bind(item: Doc, listener: OnSearchItemClickedListener<Doc>, portalUrl: String, searchDataHolder: SearchDataHolder) {
        //set title
        binding.tvTitle.text = item.articleheadline?.get(0) ?: item.publication_name
        //set content
        binding.tvContent.text = item.CONTENT[0]
        //set footer date text
        val date = if(item.issue_name.isNullOrEmpty()) DateUtility.convertDateIntoDateString(Date(DateUtility.getTimesInMillisecond(item.issue_date))) else item.issue_name
        // When the date and page fallbacks apply, the date is issue_date converted to milliseconds
        // and formatted by DateUtility, and the page is the text_page string, a space and pageno.
        val page = if (item.layoutdesk.isNullOrEmpty()) binding.tvFooter.context.getString(R.string.text_page) +" "+ item.pageno else item.layoutdesk
        // The footer is joined as "date | page | publication_name".
        binding.tvFooter.text = date + " | " + page + " | " + item.publication_name
        //set image
        val imageURL = if (item.articlephoto != null) {
            SearchUtility.getSearchHitImage(portalUrl, item.issue_id, item.articlephoto, item.publication_id)
        }
        else {
            SearchUtility.getSearchHitImage(portalUrl, item.issue_id, item.pagethumbnail, item.publication_id)
        }
        loadImage(binding.ivThumb, imageURL)

        binding.root.setOnClickListener {
            // adapterPosition is read when the click happens, not at bind time, so it reflects the
            // row's current position.
            listener.onSearchItemClicked(item, adapterPosition)
        }
        // Both branches set a colour, so a recycled holder never keeps the highlight from the row
        // it showed before.
        if (adapterPosition == searchDataHolder.savedPosition) {
            binding.root.setBackgroundColor(ContextCompat.getColor(binding.root.context, R.color.selected_bg))
        } else {
            binding.root.setBackgroundColor(ContextCompat.getColor(binding.root.context, R.color.white))
        }
    }
}
