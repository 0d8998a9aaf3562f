// Stand-in for the reader SDK's page view: the issue's pages as a list, with the crop menu; a page shown is reported
// as a page view.
package com.valtalia.enews.reader

import android.content.Intent
import android.net.Uri
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.Button
import androidx.core.view.MenuProvider
import androidx.lifecycle.Lifecycle
import com.valtalia.enews.cropper.CropActivity
import com.valtalia.enews.events.CCIEventActionEnum
import com.valtalia.enews.events.CCIEventContextEnum
import com.valtalia.enews.events.CCIPageEvent
import com.valtalia.enews.events.EventIssueInformation
import com.valtalia.enews.events.EventPageInformation
import com.valtalia.enews.model.Issue
import com.valtalia.enews.util.AnalyticsHelper
import com.valtalia.enews.util.SystemInformationUtil
import com.valtalia.lib.enews.R

class PagesFragment : IssueListFragment(), PagesContainer, MenuProvider {

    override val physicalIssueFromContainer: PhysicalIssue?
        get() = issue?.let { PhysicalIssue(it) }

    override fun rows(issue: Issue) = issue.getPages().map {
        getString(R.string.text_page) + " " + it.getPageNo() + " - " + it.getName() + " (" + it.getSectionName() + ")"
    }

    override fun header(issue: Issue): List<View> = listOf(Button(requireContext()).apply {
        setText(R.string.reader_thumbnails)
        setOnClickListener { (activity as? IReaderView)?.toggleScrubber() }
    })

    override fun onViewCreated(view: View, savedInstanceState: android.os.Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)
        issue?.let { current -> current.getCurrentPage()?.let { updatePager(current.getPages().indexOf(it)) } }
    }

    override fun onRowClicked(issue: Issue, position: Int) {
        issue.setCurrentPage(issue.getPages()[position])
        updatePager(position)
    }

    override fun updatePager(index: Int) {
        if (index < 0 || index >= listView.count) return
        listView.setItemChecked(index, true)
        listView.setSelection(index)
        (activity as? ReaderActivity)?.selectThumbnail(index)
        issue?.let { current ->
            val page = current.getPages()[index]
            AnalyticsHelper.reportEvent(CCIPageEvent(CCIEventContextEnum.CCIEventContextEmbedKitPageView,
                CCIEventActionEnum.CCIEventActionEmbedKitPagesPageView, page.getPageNo(), -1f,
                SystemInformationUtil.getEnvironmentInformation(listView.context), EventIssueInformation.of(current),
                EventPageInformation.of(page)))
        }
    }

    /** The stand-in page view shows no bookmark icon. */
    fun updateBookmarkIcon() {}

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.n_pageview, menu)
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        if (menuItem.itemId != R.id.cropPageImage) return false
        val current = issue ?: return true
        val page = current.getCurrentPage() ?: current.getPages().firstOrNull() ?: return true
        current.setCurrentPage(page)
        startActivity(
            Intent(requireContext(), CropActivity::class.java)
                .putExtra(CropActivity.CROPPED_IMAGE_URI_KEY, Uri.fromFile(page.getImageFile()).toString())
                .putExtra(CropActivity.ISSUE_ID_KEY, current.getId())
                .putExtra(CropActivity.PARENT_CONTENT_TYPE_KEY, CropActivity.PARENT_CONTENT_TYPE_PAGE)
                .putExtra(CropActivity.PARENT_CONTENT_ID_KEY, page.getId())
        )
        return true
    }
}
