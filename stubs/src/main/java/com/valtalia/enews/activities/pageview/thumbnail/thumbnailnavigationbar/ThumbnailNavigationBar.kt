// Stand-in for the reader SDK's thumbnail bar: a scrolling row of page labels; a tap goes to the container.
package com.valtalia.enews.activities.pageview.thumbnail.thumbnailnavigationbar

import android.content.Context
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.valtalia.enews.activities.pageview.ThumbnailPageViewController
import com.valtalia.enews.model.Issue
import com.valtalia.enews.model.PageSpan
import com.valtalia.lib.enews.R

interface ThumbnailNavigationBar {
    fun navigationPanelScrolled(slideOffset: Float)
    fun selectThumbnail(index: Int)
}

/** The screen that hosts the bar and handles thumbnail taps. */
interface ThumbnailViewContainer {
    val context: Context
    fun onThumbnailClicked(thumbnailIndex: Int)
    fun onThumbnailImageSet()
}

abstract class ThumbnailNavigationBarView(
    val issue: Issue,
    val container: ThumbnailViewContainer,
    val controller: ThumbnailPageViewController?
) : HorizontalScrollView(container.context), ThumbnailNavigationBar {

    private val row = LinearLayout(context)

    init {
        setBackgroundColor(ContextCompat.getColor(context, R.color.white))
        addView(row)
        issue.getSpans().forEachIndexed { index, span ->
            row.addView(TextView(context).apply {
                text = label(span)
                setPadding(24, 24, 24, 24)
                setTextColor(ContextCompat.getColor(context, R.color.black))
                setOnClickListener { container.onThumbnailClicked(index) }
            })
        }
        container.onThumbnailImageSet()
    }

    /** The text shown for one span. */
    abstract fun label(span: PageSpan): String

    override fun navigationPanelScrolled(slideOffset: Float) {
        alpha = slideOffset.coerceIn(0.5f, 1f)
    }

    override fun selectThumbnail(index: Int) {
        for (i in 0 until row.childCount) {
            row.getChildAt(i).setBackgroundColor(
                ContextCompat.getColor(context, if (i == index) R.color.selected_bg else R.color.white)
            )
        }
        row.getChildAt(index)?.let { smoothScrollTo(it.left, 0) }
    }
}
