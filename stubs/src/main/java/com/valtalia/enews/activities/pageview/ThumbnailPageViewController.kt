// Stand-in for the reader SDK's thumbnail bar controller: shows or hides the bar (or its sliding panel).
package com.valtalia.enews.activities.pageview

import android.content.Context
import android.view.View
import com.valtalia.enews.activities.pageview.thirdparty.slidinguppanel.SlidingUpPanelLayout
import com.valtalia.enews.activities.pageview.thirdparty.slidinguppanel.SlidingUpPanelLayout.PanelState
import com.valtalia.enews.activities.pageview.thumbnail.thumbnailnavigationbar.ThumbnailNavigationBar
import com.valtalia.enews.model.Issue
import java.lang.ref.WeakReference

class ThumbnailPageViewController(
    val issue: Issue,
    val context: WeakReference<Context>,
    private val slidingPanel: SlidingUpPanelLayout?
) {
    private var navigationBar: ThumbnailNavigationBar? = null

    fun setThumbnailNavigationView(bar: ThumbnailNavigationBar?) {
        navigationBar = bar
    }

    fun hasShown(): Boolean = if (slidingPanel != null)
        slidingPanel.panelState == PanelState.ANCHORED || slidingPanel.panelState == PanelState.EXPANDED
    else (navigationBar as? View)?.visibility == View.VISIBLE

    fun slideUp(view: View?) {
        if (slidingPanel != null) slidingPanel.panelState = PanelState.ANCHORED
        else view?.visibility = View.VISIBLE
    }

    fun slideDown(view: View?) {
        if (slidingPanel != null) slidingPanel.panelState = PanelState.COLLAPSED
        else view?.visibility = View.INVISIBLE
    }
}
