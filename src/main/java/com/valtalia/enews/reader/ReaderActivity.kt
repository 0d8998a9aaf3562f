/*
 * Opens one newspaper issue for reading. The issue is chosen by id from the intent extras. The
 * screen is laid out by whether the issue is digital or replica, and a Navigation component graph
 * is hosted in reader_nav_host_fragment. prepareData must succeed before setContentView and
 * setupViews, because both the layout choice and all later setup read the lateinit issue.
 * setupNavigations builds the thumbnail bar (a sliding panel for digital issues, a
 * constraint-anchored bar otherwise) before the graph is set. The issue,
 * mThumbnailPageViewController, thumbnailNavigationBarView and pageViewHasShownInFullScreen are
 * shared across the full-screen toggle, the menu and bottom-navigation handlers, the thumbnail and
 * page-jump callbacks, and bookmark opening, resuming and downloading.
 */
package com.valtalia.enews.reader

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.navigation.NavOptions
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.setupActionBarWithNavController

import com.valtalia.bookmark.data.BookmarkData
import com.valtalia.bookmark.view.OnBookmarkListener
import com.valtalia.enews.activities.narticleview.NewArticlePageActivity_
import com.valtalia.enews.activities.pageview.PageViewIndexCalculationUtil
import com.valtalia.enews.activities.pageview.ThumbnailPageViewController
import com.valtalia.enews.activities.pageview.thirdparty.slidinguppanel.SlidingUpPanelLayout
import com.valtalia.enews.activities.pageview.thirdparty.slidinguppanel.SlidingUpPanelLayout.PanelSlideListener
import com.valtalia.enews.activities.pageview.thirdparty.slidinguppanel.SlidingUpPanelLayout.PanelState
import com.valtalia.enews.activities.pageview.thumbnail.thumbnailnavigationbar.ThumbnailNavigationBar
import com.valtalia.enews.activities.pageview.thumbnail.thumbnailnavigationbar.ThumbnailViewContainer
import com.valtalia.enews.activities.pageview.thumbnail.thumbnailnavigationbar.digital.DigitalThumbnailNavigationBarView
import com.valtalia.enews.activities.pageview.thumbnail.thumbnailnavigationbar.replica.ReplicaThumbnailNavigationBarView
import com.valtalia.enews.authentication.AccessControllerActivity
import com.valtalia.enews.events.CCIEventActionEnum
import com.valtalia.enews.events.CCIEventContextEnum
import com.valtalia.enews.events.CCIPageEvent
import com.valtalia.enews.events.CCIeNewsErrorInformation
import com.valtalia.enews.events.EventIssueInformation
import com.valtalia.enews.events.EventPageInformation
import com.valtalia.enews.events.notification.Notifier
import com.valtalia.enews.exception.ContentNotFoundException
import com.valtalia.enews.external.ExternalLibServiceHandler
import com.valtalia.enews.interstitial.InterstitialService
import com.valtalia.enews.manager.IssueViewManager
import com.valtalia.enews.model.Bookmark
import com.valtalia.enews.model.Issue
import com.valtalia.enews.model.IssueDownloadState
import com.valtalia.enews.model.Page
import com.valtalia.enews.model.PageSpan
import com.valtalia.enews.protocol.internal.IssueDownloadCallback
import com.valtalia.enews.protocol.internal.IssueManager
import com.valtalia.enews.settings.CCISettingsManager
import com.valtalia.enews.util.AnalyticsHelper
import com.valtalia.enews.util.SystemInformationUtil
import com.valtalia.enews.util.logger.TimberUtils
import com.valtalia.lib.enews.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.dialog.MaterialAlertDialogBuilder

import java.lang.ref.WeakReference

import timber.log.Timber

/**
 * The reader screen for a single issue. It takes page-view callbacks through IReaderView, can be
 * closed through ICloseableUI via finishReceiver, handles bookmark list clicks and hosts the
 * thumbnail bar as its ThumbnailViewContainer.
 */
open class ReaderActivity : AccessControllerActivity(), IReaderView,
    ICloseableUI, OnBookmarkListener, ThumbnailViewContainer {
    /**
     * Holds the activity only through a WeakReference. It is registered in onCreate, and only when
     * prepareData succeeds; it is unregistered in onDestroy.
     */
    private val finishReceiver: ICloseableUI.FinishBroadcastReceiver =
        ICloseableUI.FinishBroadcastReceiver(WeakReference(this))

    val TAG: String = ReaderActivity::class.simpleName!!

    var interstitialService: InterstitialService? = null

    /**
     * Becomes true in showPageViewInFullScreen and false in showPageViewInNormal. The toggle click
     * handler, onBackPressed and tapOnNonClickableArea read it to decide which way to switch and
     * whether the toggle button should auto-hide.
     */
    private var pageViewHasShownInFullScreen: Boolean = false

    companion object {
        @JvmField
        val ISSUE_ID_EXTRA = "issueId"
        @JvmField
        val PARENT_ACTIVITY_EXTRA = "parentActivity"
        @JvmField
        val READER_VIEW_MODE_EXTRA = "readerViewMode"
    }

    /**
     * Filled by prepareData. Each string is assigned only when its extra key is present, so
     * readerViewMode can stay uninitialized, which setupNavigations checks with isInitialized.
     * issue is assigned only when the IssueManager lookup does not throw.
     */
    lateinit var issue: Issue
    lateinit var issueId: String
    lateinit var parentActivity: String
    lateinit var readerViewMode: String

    /**
     * Assigned only in setupSlidingThumbnailNavigationView, which runs for digital issues.
     * toggleScrubber touches it only in its digital branch.
     */
    lateinit var mSlidingNavigationView: SlidingUpPanelLayout
    /**
     * Created in one of the two thumbnail setup methods and set to null in onDestroy, so every use
     * goes through a safe call.
     */
    var mThumbnailPageViewController: ThumbnailPageViewController? = null
    lateinit var navView: BottomNavigationView


    /**
     * Holds either the digital or the replica bar implementation. Where layout, visibility or
     * elevation are needed it is cast to View.
     */
    public var thumbnailNavigationBarView: ThumbnailNavigationBar? = null

    /**
     * On failure the activity shows a toast and finishes before any layout or receiver is set up.
     * This path is taken when the issue id cannot be resolved to a loaded issue.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (prepareData()) {
            //create receiver
            registerFinishReceiver(finishReceiver, this)

            // The layout chosen here decides which container exists. Later, setupNavigations looks
            // up sliding_layout for digital issues and readerview_wrapper for the others.
            setContentView(
                if (issue.isDigital()) R.layout.reader_view else R.layout.new_reader_view
            )

            setupViews()
        } else {
            Toast.makeText(applicationContext, R.string.error_opening_issue, Toast.LENGTH_SHORT)
                .show()
            finish()
        }
    }

    /**
     * Runs after setupViews, so its embed-kit settings replace the home, up and title flags that
     * setupViews forced to true. When top-menu navigation is enabled, the reader navigation menu
     * is also inflated into the toolbar and filtered the same way as the bottom bar.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        supportActionBar?.apply {
            setDisplayShowHomeEnabled(
                CCISettingsManager.getCCIEmbedKitSettings().isShowBackButtonInReader
            )
            setDisplayHomeAsUpEnabled(
                CCISettingsManager.getCCIEmbedKitSettings().isShowBackButtonInReader
            )
            setDisplayShowTitleEnabled(
                CCISettingsManager.getCCIEmbedKitSettings().isShouldShowTitleInReader
            )
        }
        if (CCISettingsManager.getCCIEmbedKitSettings().isEnableReaderNavigationInTopMenu) {
            val toolbar = findViewById<Toolbar>(R.id.reader_toolbar)
            toolbar.inflateMenu(R.menu.reader_bottom_navigation_menu)

            // The bookmark and articles items are looked up in the menu passed in, and a missing
            // item is simply skipped by the safe calls.
            menu?.findItem(R.id.navigation_bookmark)?.apply {
                isVisible =
                    CCISettingsManager.getCCIEmbedKitSettings().isBookmarkEnabledInReaderView
            }

            // A null article list is treated as empty through "?: false", so Articles shows only
            // when the setting is on and the issue has at least one article.
            menu?.findItem(R.id.navigation_articles)?.apply {
                isVisible = CCISettingsManager.getCCIEmbedKitSettings().isArticlesEnabled
                        && issue.getArticles()?.isNotEmpty() ?: false
            }
            
            val navController =
                findNavController(R.id.reader_nav_host_fragment)

            // MenuHelper receives the id of the destination currently on top. Before the graph has
            // a back stack entry this step is skipped.
            navController.currentBackStackEntry?.destination?.id?.let {
                MenuHelper.disableMenu(this@ReaderActivity, menu, it)
            }
        }

        return super.onCreateOptionsMenu(menu)
    }

    /**
     * The toolbar must become the support action bar before setupNavigations, because
     * setupActionBarWithNavController there wires the title and up button into that action bar.
     */
    fun setupViews() {
        val toolbar = findViewById<Toolbar>(R.id.reader_toolbar)
        toolbar.setNavigationIcon(R.drawable.home_icon_with_tint)
        setSupportActionBar(toolbar)

        if (CCISettingsManager.getCCIEmbedKitSettings().isEnableReaderNavigationInTopMenu) {
            toolbar.inflateMenu(R.menu.reader_bottom_navigation_menu)
        }

        // These are safe to force-unwrap because setSupportActionBar has just been called with a
        // non-null toolbar.
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(true)

        setupNavigations()

        setupPageViewFullScreenToggler()
    }

    /**
     * If the layout has no full_screen_toggle_button, nothing is wired. Otherwise each click flips
     * between full-screen and normal mode and reports the matching analytics event with the
     * current page index.
     */
    private fun setupPageViewFullScreenToggler() {
        val fullScreenViewController = findViewById<View>(R.id.full_screen_toggle_button)
        if (fullScreenViewController != null) {
            fullScreenViewController.setOnClickListener {
                if (pageViewHasShownInFullScreen) {
                    showPageViewInNormal(it)
                    AnalyticsHelper.reportEvent(
                        CCIEventContextEnum.CCIEventContextEmbedKitPageView,
                        CCIEventActionEnum.CCIEventActionEmbedKitPagesFullscreenModeOffButtonClick,
                        SystemInformationUtil.getEnvironmentInformation(this),
                        "Full screen off", issue.getCurrentPage().index
                    )
                } else {
                    showPageViewInFullScreen(it)
                    AnalyticsHelper.reportEvent(
                        CCIEventContextEnum.CCIEventContextEmbedKitPageView,
                        CCIEventActionEnum.CCIEventActionEmbedKitPagesFullscreenModeOnButtonClick,
                        SystemInformationUtil.getEnvironmentInformation(this),
                        "Full screen on", issue.getCurrentPage().index
                    )
                }
             }
        }
    }

    /**
     * Restores the action bar, the bottom navigation and, depending on the setting, the section
     * tab. Only when the passed view is a FullScreenToggleButton is its auto-disappear switched
     * off and its icon set back to full_screen_open. onBackPressed calls this without an argument
     * and resets the button itself.
     */
    open fun showPageViewInNormal(fullScreenViewController: View? = null) {
        supportActionBar?.show()

        findViewById<View?>(R.id.pageViewSectionTab)?.visibility =
            if (CCISettingsManager.getCCIEmbedKitSettings().isDisplayPageViewSectionBar) View.VISIBLE
            else View.GONE

        findViewById<View?>(R.id.reader_bottom_navigation)?.visibility = View.VISIBLE

        pageViewHasShownInFullScreen = false

        ((fullScreenViewController as? FullScreenToggleButton)?.apply {
            setAutoDisappearEnabled(false)
            setBackgroundResource(R.drawable.full_screen_open)
        })
    }

    /**
     * If the thumbnail bar is currently up, it is slid down first so it does not stay over the
     * page. Then the action bar, section tab and bottom navigation are hidden. The toggle button
     * is set to auto-disappear, because nothing else on screen remains to reach it.
     */
    open fun showPageViewInFullScreen(fullScreenViewController: View? = null) {
        mThumbnailPageViewController?.apply {
            if (hasShown())
                slideDown(thumbnailNavigationBarView as? View)
        }

        supportActionBar?.hide()

        findViewById<View?>(R.id.pageViewSectionTab)?.visibility = View.GONE

        findViewById<View?>(R.id.reader_bottom_navigation)?.visibility = View.GONE

        pageViewHasShownInFullScreen = true

        ((fullScreenViewController as? FullScreenToggleButton)?.apply {
            setAutoDisappearEnabled(true)
            setBackgroundResource(R.drawable.full_screen_close)
        })
    }

    private fun setupNavigations() {
        // Digital issues get the sliding panel. Other issues get a bar that is added to the
        // constraint layout and anchored above the bottom navigation.
        if (issue.isDigital)
            setupSlidingThumbnailNavigationView()
        else
            setupThumbnailNavigationView()

        navView = findViewById<BottomNavigationView>(R.id.reader_bottom_navigation)


        val navController = findNavController(R.id.reader_nav_host_fragment)

        // Destinations in the set returned by appBarConfiguration are treated as top level, so
        // they show no up arrow in the toolbar.
        setupActionBarWithNavController(navController, appBarConfiguration())

        val navGraph = navController.navInflater.inflate(R.xml.mobile_navigation)

        // Articles becomes the start destination only when the mode was passed, is non-empty and
        // is not "PAGE", articles are enabled and the issue has articles. For example, a mode of
        // "ARTICLE" on an issue with no articles still opens on pages. The full-screen toggle is
        // shown only when the start destination is pages.
        if (::readerViewMode.isInitialized && readerViewMode.isNotEmpty() && readerViewMode != "PAGE") {
            if (CCISettingsManager.getCCIEmbedKitSettings().isArticlesEnabled && !issue.getArticles()
                    .isNullOrEmpty()
            ) {
                navGraph.setStartDestination(R.id.navigation_articles)
                findViewById<View>(R.id.full_screen_toggle_button)?.visibility = View.GONE
            } else {
                navGraph.setStartDestination(R.id.navigation_pages)
                findViewById<View>(R.id.full_screen_toggle_button)?.visibility = View.VISIBLE
            }
        } else {
            navGraph.setStartDestination(R.id.navigation_pages)
            findViewById<View>(R.id.full_screen_toggle_button)?.visibility = View.VISIBLE
        }

        // This single bundle serves as the graph's start arguments and is passed again on every
        // bottom-navigation navigate call, so every destination receives the issue id and parent
        // activity.
        val bundle = Bundle().apply {
            putString(ISSUE_ID_EXTRA, issueId)
            putString(PARENT_ACTIVITY_EXTRA, parentActivity)
        }

        navController.setGraph(navGraph, bundle)

        if (CCISettingsManager.getCCIEmbedKitSettings().isShowBottomNavigation) {
            navView.visibility = View.VISIBLE
            navView.menu.findItem(R.id.navigation_articles)
                .setVisible(
                    CCISettingsManager.getCCIEmbedKitSettings().isArticlesEnabled
                            && issue.getArticles()?.isNotEmpty() ?: false
                )
            navView.menu.findItem(R.id.navigation_bookmark)
                .setVisible(CCISettingsManager.getCCIEmbedKitSettings().isBookmarkEnabledInReaderView)

            // setLaunchSingleTop together with popUpTo the same id (inclusive) replaces an
            // existing copy of that destination instead of stacking a new one on each tap.
            // Returning true marks the item as selected.
            navView.setOnItemSelectedListener {
                navController.navigate(
                    it.itemId, bundle, NavOptions.Builder()
                        .setLaunchSingleTop(true)
                        .setPopUpTo(it.itemId, true)
                        .build()
                )
                reportNavigationEvent(it.itemId)
                true
            }

            // Registered only when the bottom bar is shown. The toggle stays visible only on the
            // pages destination. Leaving pages slides the thumbnail bar down and, 700 ms later,
            // sets its elevation to -1. This undoes the raised elevation that toggleScrubber gives
            // it when sliding up.
            navController.addOnDestinationChangedListener { _, destination, arguments ->
                val fullScreenViewController =
                    findViewById<View>(R.id.full_screen_toggle_button)

                if (fullScreenViewController != null)
                    fullScreenViewController.visibility =
                        if (destination.id == R.id.navigation_pages)
                            View.VISIBLE
                        else {
                            mThumbnailPageViewController?.apply {
                                if (hasShown()) {
                                    slideDown(thumbnailNavigationBarView as? View)

                                    (thumbnailNavigationBarView as? View)?.apply {
                                        postOnAnimationDelayed({
                                            elevation = -1f
                                        }, 700)
                                    }
                                }
                            }
                            View.GONE
                        }
            }
        } else {
            navView.visibility = View.GONE
        }
    }

    /**
     * From setupNavigations this runs only for non-digital issues, where mSlidingNavigationView
     * has not been assigned, so the controller receives a null panel. The bar is built, given an
     * id, added to readerview_wrapper while invisible, and constrained so its bottom sits on top
     * of the bottom navigation.
     */
    private fun setupThumbnailNavigationView() {
        mThumbnailPageViewController =
            ThumbnailPageViewController(
                issue, WeakReference(applicationContext),
                if (::mSlidingNavigationView.isInitialized)
                    mSlidingNavigationView
                else null
            )

        thumbnailNavigationBarView = if (issue.isDigital)
            DigitalThumbnailNavigationBarView(
                issue,
                this,
                mThumbnailPageViewController
            ) else ReplicaThumbnailNavigationBarView(
            issue,
            this,
            mThumbnailPageViewController
        )

        (thumbnailNavigationBarView as? View)?.apply {
            // A generated id is required because the ConstraintSet below refers to the bar only by
            // id.
            id = View.generateViewId()
            layoutParams =
                ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
                )
        }

        mThumbnailPageViewController?.setThumbnailNavigationView(
            thumbnailNavigationBarView
        )

        val container =
            findViewById<ConstraintLayout>(R.id.readerview_wrapper)

        container.addView(thumbnailNavigationBarView as? View)

        (thumbnailNavigationBarView as View).visibility = View.INVISIBLE

        // Cloning copies the container's current constraints, so applying the set keeps every
        // existing child's placement and adds only the new bottom-to-top link.
        val constraintSet = ConstraintSet()

        constraintSet.clone(container)
        val sourceId = findViewById<BottomNavigationView>(R.id.reader_bottom_navigation).id
        constraintSet.connect(
            (thumbnailNavigationBarView as? View)?.id ?: 0,
            ConstraintSet.BOTTOM,
            sourceId,
            ConstraintSet.TOP,
            0
        )

        constraintSet.applyTo(container)
    }

    /**
     * Pages, overview and bookmark each map to their own action. Any other id, including articles,
     * is reported as a generic bottom-menu click. The raw item id is sent along as the event
     * value.
     */
    private fun reportNavigationEvent(itemId: Int) {
        val actionEnum = if (itemId == R.id.navigation_pages)
            CCIEventActionEnum.CCIEventActionEmbedKitShowAllPages
        else if (itemId == R.id.navigation_overview)
            CCIEventActionEnum.CCIEventActionEmbedKitShowOverview
        else if (itemId == R.id.navigation_bookmark)
            CCIEventActionEnum.CCIEventActionEmbedKitShowBookmarkList
        else CCIEventActionEnum.CCIEventActionEmbedKitBottomMenuClick
        AnalyticsHelper.reportEvent(
            CCIEventContextEnum.CCIEventContextEmbedKitReaderView,
            actionEnum,
            SystemInformationUtil.getEnvironmentInformation(this),
            "Reader navigation",
            itemId
        )
    }

    /**
     * Yields one of four top-level sets. Pages and overview are always included. Articles is added
     * when articles are enabled and the issue has any. Bookmark is added when bookmarks are
     * enabled in the reader. These rules match the ones that decide menu item visibility.
     */
    private fun appBarConfiguration(): AppBarConfiguration {
        return if (CCISettingsManager.getCCIEmbedKitSettings().isBookmarkEnabledInReaderView) {
            if (CCISettingsManager.getCCIEmbedKitSettings().isArticlesEnabled && issue.getArticles()
                    .isNullOrEmpty().not()
            ) {
                AppBarConfiguration(
                    setOf(
                        R.id.navigation_pages, R.id.navigation_articles,
                        R.id.navigation_overview, R.id.navigation_bookmark
                    )
                )
            } else {
                AppBarConfiguration(
                    setOf(
                        R.id.navigation_pages,
                        R.id.navigation_overview, R.id.navigation_bookmark
                    )
                )
            }
        } else {
            if (CCISettingsManager.getCCIEmbedKitSettings().isArticlesEnabled && issue.getArticles()
                    .isNullOrEmpty().not()
            ) {
                AppBarConfiguration(
                    setOf(
                        R.id.navigation_pages, R.id.navigation_articles,
                        R.id.navigation_overview
                    )
                )
            } else {
                AppBarConfiguration(
                    setOf(
                        R.id.navigation_pages,
                        R.id.navigation_overview
                    )
                )
            }
        }
    }

    /**
     *  setup sliding panel for the page thumbnails
     */
    private fun setupSlidingThumbnailNavigationView() {
        mSlidingNavigationView = findViewById<SlidingUpPanelLayout>(R.id.sliding_layout)

        if (!issue.isDigital) {
            mSlidingNavigationView
                .setPadding(
                    0,
                    resources.getDimensionPixelSize(
                        R.dimen.n_article_section_tab_height
                    ) + 4, 0, 0
                )  // panel Padding
        }

        // Once the panel is set up, a ThumbnailPageViewController is created with the panel, so
        // the controller can move it.
        mSlidingNavigationView.setEnableDragViewTouchEvents(true)
        mThumbnailPageViewController =
            ThumbnailPageViewController(
                issue,
                WeakReference(applicationContext),
                mSlidingNavigationView
            )
        // Beyond the anchor point, the slide offset is forwarded to the bar, and at the anchor the
        // anchor point itself is forwarded. The slider button shows ic_down when expanded and
        // ic_up when anchored. A collapse calls hideActionBar.
        mSlidingNavigationView.setPanelSlideListener(object :
            PanelSlideListener {
            override fun onPanelSlide(panel: View, slideOffset: Float) {
                if (slideOffset > mSlidingNavigationView.anchorPoint) {
                    thumbnailNavigationBarView?.navigationPanelScrolled(slideOffset)
                }
            }

            override fun onPanelCollapsed(panel: View) {
                Log.d(TAG, "onPanelCollapsed")
                hideActionBar()
            }

            override fun onPanelExpanded(panel: View) {
                Log.d(TAG, "onPanelExpanded")

                val buttonImage =
                    panel.findViewById<Button>(R.id.slider_button_image)
                buttonImage.background =
                    ContextCompat.getDrawable(this@ReaderActivity, R.drawable.ic_down)
            }

            override fun onPanelAnchored(panel: View) {
                Log.d(TAG, "onPanelAnchored")

                thumbnailNavigationBarView?.navigationPanelScrolled(mSlidingNavigationView.anchorPoint)

                val buttonImage =
                    panel.findViewById<Button>(R.id.slider_button_image)
                buttonImage.background =
                    ContextCompat.getDrawable(this@ReaderActivity, R.drawable.ic_up)
            }

            override fun onPanelHidden(panel: View) {
                Log.d(TAG, "onPanelHidden")
            }
        })

        // The panel starts collapsed before the bar is added to it, so the thumbnails are hidden
        // until the scrubber is toggled.
        mSlidingNavigationView.setPanelState(PanelState.COLLAPSED)
        thumbnailNavigationBarView = if (issue.isDigital)
            DigitalThumbnailNavigationBarView(
                issue,
                this,
                mThumbnailPageViewController
            ) else ReplicaThumbnailNavigationBarView(
            issue,
            this,
            mThumbnailPageViewController
        )

        mThumbnailPageViewController?.setThumbnailNavigationView(
            thumbnailNavigationBarView
        )

        // In the digital layout the bar lives inside the panel's sliding_content, not directly in
        // the constraint layout.
        mSlidingNavigationView.findViewById<LinearLayout>(R.id.sliding_content)
            .addView(thumbnailNavigationBarView as? View)
    }

    /**
     * Prepare activity data by checking data initialized from intent extras
     *
     * @return boolean whether data that is initialized by passed extras is valid or not
     */
    fun prepareData(): Boolean {
        //Retrieve issue ID, parent activity and reader view mode from intent extras
        intent.extras?.apply {
            // An extra is copied only when its key exists. If a key is present but holds a null
            // string, the "!!" throws here.
            if (containsKey(ISSUE_ID_EXTRA))
                issueId = getString(ISSUE_ID_EXTRA)!!

            if (containsKey(PARENT_ACTIVITY_EXTRA))
                parentActivity = getString(PARENT_ACTIVITY_EXTRA)!!

            if (containsKey(READER_VIEW_MODE_EXTRA))
                readerViewMode = getString(READER_VIEW_MODE_EXTRA)!!
        }

        // Init ads service
        interstitialService =
            ExternalLibServiceHandler.getLibServiceOfType(InterstitialService::class.java)

        // A NullPointerException from the lookup is caught and logged with the requested id and
        // the number of currently loaded issues. issue then stays uninitialized, and the check
        // below returns false.
        try {
            issue = IssueManager.getInstance().get(issueId)
        } catch (e: NullPointerException) {
            TimberUtils.logExceptionWithMessage(
                e,
                "Got NullPointerException for issue : "
                        + issueId
                        + " - Count : "
                        + IssueManager.getInstance().numberOfCurrentIssues
            )
        }

        // When an interstitial service exists, its string is stored on the issue, with an empty
        // string used if it has none, and the page spans are rebuilt with interstitials. This
        // happens before any view is created, so the pager and thumbnails see the final spans.
        if (::issue.isInitialized) {
            if (interstitialService != null) {

                val adsString = interstitialService?.interstitialString ?: ""

                issue.setInterstitialString(adsString)

                Timber.w(
                    TimberUtils.processTimberLogMessage(
                        "ReaderActivity" + " : " +
                                "Interstitial String" +
                                " : " +
                                issue.interstitialString
                    )
                )

                issue.resetPageSpansWithInterstitials()
            }

            return true
        } else {
            return false
        }
    }

    /**
     * The horizontal index is forwarded to the bar; when the bar is null, nothing happens.
     */
    fun selectThumbnail(horizontalIndex: Int) {
        thumbnailNavigationBarView?.selectThumbnail(horizontalIndex)
    }

    /**
     * Home always finishes the activity. With top-menu navigation enabled, a navigation item gets
     * the same toggle visibility and slide-down handling as the destination listener in
     * setupNavigations, then navigates with the same single-top, pop-up-to options. The call still
     * falls through to super afterwards.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle the back button
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }

        }

        if (CCISettingsManager.getCCIEmbedKitSettings().isEnableReaderNavigationInTopMenu && isNavigationMenu(
                item.itemId
            )
        ) {
            findViewById<View>(R.id.full_screen_toggle_button)?.apply {
                visibility = if (item.itemId == R.id.navigation_pages)
                    View.VISIBLE
                else {
                    mThumbnailPageViewController?.apply {
                        if (hasShown()) {
                            slideDown(thumbnailNavigationBarView as? View)

                            (thumbnailNavigationBarView as? View)?.apply {
                                postOnAnimationDelayed({
                                    elevation = -1f
                                }, 700)
                            }
                        }
                    }
                    View.GONE
                }
            }

            val navController =
                findNavController(R.id.reader_nav_host_fragment)

            val bundle = Bundle().apply {
                putString(ISSUE_ID_EXTRA, issueId)
                putString(PARENT_ACTIVITY_EXTRA, parentActivity)
            }

            navController.navigate(
                item.itemId, bundle, NavOptions.Builder()
                    .setLaunchSingleTop(true)
                    .setPopUpTo(item.itemId, true)
                    .build()
            )
            reportNavigationEvent(item.itemId)
        }

        return super.onOptionsItemSelected(item)
    }

    private fun isNavigationMenu(itemId: Int): Boolean {
        return itemId == R.id.navigation_pages || itemId == R.id.navigation_overview
                || itemId == R.id.navigation_articles || itemId == R.id.navigation_bookmark
    }

    override fun closeUI() {
        finish()
    }

    override val context: Context
        get() = this

    override fun isNotClosingNow(): Boolean {
        // This returns false once the activity is finishing or destroyed.
        return !isFinishing && !isDestroyed
    }

    /**
     * The controller and bar references are cleared so that nothing held by this activity keeps
     * them reachable after destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        unregisterFinishReceiver(finishReceiver, this)

        mThumbnailPageViewController = null

        thumbnailNavigationBarView = null

    }

    override fun hideActionBar() {

    }

    override fun hideScrubberAndMenubar() {
    }

    override fun showScrubberAndMenubar() {
    }

    override fun toggleScrubberAndMenubar() {
    }

    /**
     * For digital issues, any panel state other than ANCHORED (collapsed, expanded or hidden)
     * moves to ANCHORED and reports a scrubber-shown event, while ANCHORED moves back to
     * COLLAPSED. For other issues the bar slides down or up depending on hasShown. The delayed -1
     * elevation on the way down undoes the raised elevation given on the way up.
     */
    override fun toggleScrubber() {
        if (issue.isDigital) {
            if (mSlidingNavigationView.panelState != PanelState.ANCHORED) {
                mSlidingNavigationView
                    .panelState = PanelState.ANCHORED
                AnalyticsHelper.reportEvent(
                    issue,
                    CCIEventContextEnum.CCIEventContextEmbedKitPageView,
                    CCIEventActionEnum.CCIEventActionEmbedKitShowScrubber,
                    context
                )
            } else {
                mSlidingNavigationView.panelState = PanelState.COLLAPSED
            }
        } else {
            mThumbnailPageViewController?.apply {
                val visible = hasShown()

                if (visible) {
                    slideDown(thumbnailNavigationBarView as? View)

                    (thumbnailNavigationBarView as? View)?.apply {
                        postOnAnimationDelayed({
                            elevation = -1f
                        }, 700)
                    }
                } else {
                    slideUp(thumbnailNavigationBarView as? View)

                    // Keep the thumbnail bar above the full screen toggle button
                    findViewById<View>(R.id.full_screen_toggle_button)?.let {
                        (thumbnailNavigationBarView as? View)?.elevation = it.elevation + 1
                    }

                }
            }
        }
    }

    override fun onThumbnailImageSet() {
    }

    /**
     * Reports false when no controller exists, for example after onDestroy.
     */
    override fun scrubberHasShown(): Boolean {
        return mThumbnailPageViewController?.hasShown() ?: false
    }

    /**
     * Both parameters are ignored. CLEAR_TOP together with SINGLE_TOP brings an existing article
     * activity to the front with the new extras rather than stacking another one.
     */
    override fun showArticleView(pSkipSetCurrentPage: Boolean, pHasArticleId: Boolean) {
        NewArticlePageActivity_.intent(this)
            .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            .issueId(issue.getId())
            .parentActivity(parentActivity)
            .start()
    }

    /**
     * Maps the landscape sheet back to its first portrait page. A page that fills the whole sheet
     * needs only its own resources. Otherwise the facing page is also required. For example, a
     * sheet mapping to portrait index 3 that does not fill the sheet needs pages 3 and 4.
     */
    override fun hasResourcesForLandscapePage(landscapePageIndex: Int): Boolean {
        val portraitPageIndex =
            PageViewIndexCalculationUtil.portraitPageIndexForLandscapePageIndex(
                issue,
                landscapePageIndex
            )


        val page = issue.getPages()!![portraitPageIndex]

        val fillFullLandscape =
            PageViewIndexCalculationUtil.fillsWholeLandscapeSheet(
                issue,
                page
            )

        return if (fillFullLandscape) {
            issue.hasResourcesForPage(page)
        } else {
            val nextPage = issue.getPages()!![portraitPageIndex + 1]

            issue.hasResourcesForPage(page) && issue.hasResourcesForPage(nextPage)
        }
    }

    fun selectSubThumbnail(verticalIndex: Int) {
    }

    /**
     * The PagesContainer is taken as the first child of the last top-level fragment. The thumbnail
     * index selects a physical span, and that span's first page becomes current unless it is a
     * dummy or an interstitial. History is then updated before the pager moves, and the click is
     * reported.
     */
    override fun onThumbnailClicked(thumbnailIndex: Int) {
        val fragment =
            supportFragmentManager.fragments.last()?.childFragmentManager?.fragments?.get(0) as? PagesContainer

        val requestedPage =
            fragment?.physicalIssueFromContainer?.getPhysicalSpan(
                thumbnailIndex
            )?.getPage(0)

        if (requestedPage != null && !requestedPage.isDummy)
            if (!issue.isInterstitialPage(requestedPage))
                issue.setCurrentPage(requestedPage)

        updatePageNavigationHistoryItem()
        updatePagerWithIndex(thumbnailIndex)

        reportThumbnailClickEvent(
            CCIEventContextEnum.CCIEventContextEmbedKitPageView,
            CCIEventActionEnum.CCIEventActionEventKitScrubberViewPageClicked
        )
    }

    //start analytics code

    private fun reportThumbnailClickEvent(
        contextEnum: CCIEventContextEnum,
        actionEnum: CCIEventActionEnum
    ) {
        val eventPageInformation = getEventPageInformation()

        val emptyMap =
            emptyMap<Any?, Any?>()

        val environmentInformation =
            SystemInformationUtil.getEnvironmentInformation(context)

        val eventIssueInformation =
            EventIssueInformation(
                issue.publicationName,
                issue.issueName,
                issue.zoneCont,
                issue.editionCont,
                issue.date,
                issue.getDataState().getCCIObjectsJsonUrl(),
                issue.id,
                issue.id
            )

        // The event carries -1 and an empty map in place of a value and extra data. Its page comes
        // from the same EventPageInformation that is passed as the last argument.
        val uiEvent = CCIPageEvent(
            contextEnum,
            actionEnum,
            eventPageInformation.mPage, -1f,
            emptyMap,
            environmentInformation,
            eventIssueInformation,
            eventPageInformation
        )

        Notifier.readingEventOccurred(uiEvent)
    }

    /**
     * When the issue has no current page, every field is an empty string, so the event can still
     * be built.
     */
    private fun getEventPageInformation(): EventPageInformation {
        val page = issue.getCurrentPage()
        val eventPageInformation: EventPageInformation
        if (page != null) {
            eventPageInformation = EventPageInformation(
                page.sectionName,
                page.layoutDesk,
                page.id,
                page.pageNo,
                page.name
            )
        } else {
            eventPageInformation = EventPageInformation("", "", "", "", "")
        }
        return eventPageInformation
    }

    //end analytics code

    fun updatePageNavigationHistoryItem() {
        IssueManager.getInstance().navigationHistoryController.updateNavigationHistory()
    }

    /**
     * For a replica issue that is not fit-to-width, any orientation other than portrait shows
     * landscape sheets, so the portrait index is converted to a landscape index first. The
     * bookmark icon is refreshed only when the fragment found is a PagesFragment.
     */
    private fun updatePagerWithIndex(index: Int) {
        var index = index
        if (!issue.isDigital && CCISettingsManager.getCCIEmbedKitSettings().isPageFitToWidth.not()) {
            if (resources.configuration.orientation != Configuration.ORIENTATION_PORTRAIT) {
                index =
                    PageViewIndexCalculationUtil.landscapePageIndexForPortraitPageIndex(
                        issue, index
                    )
            }
        }
        val fragment =
            supportFragmentManager.fragments.last()?.childFragmentManager?.fragments?.get(0) as? PagesContainer

        fragment?.updatePager(index)

        if (CCISettingsManager.getCCIEmbedKitSettings().isBookmarkEnabled) {
            (supportFragmentManager.fragments.last()?.childFragmentManager?.fragments?.get(0) as? PagesFragment)?.updateBookmarkIcon()
        }
    }

    /**
     * Scans every page of every span in order and jumps to the first page whose id matches. If no
     * page matches, nothing happens. Each span is cast to PageSpan.
     */
    override fun gotoPage(pageId: String) {
        for (i in 0 until issue.getSpans().size) {
            val span = issue.getSpans()[i] as PageSpan
            for (j in 0 until span.size()) {
                val requestedPage = span.getPage(j)
                if (pageId == requestedPage.id) {
                    //do page jump
                    doJump(requestedPage)
                    return
                }
            }
        }
    }

    /**
     * The navigation history is recorded before the pager moves, and both run on the UI thread so
     * callers on other threads can use this method.
     */
    override fun doJump(page: Page) {
        runOnUiThread {
            IssueManager.getInstance().getNavigationHistoryController().updateNavigationHistory()
            val fragment =
                supportFragmentManager.fragments.last()?.childFragmentManager?.fragments?.get(0) as? PagesContainer

            fragment?.updatePager(page.index)
        }
    }

    /**
     * The button is shown again only if it is currently hidden. It auto-disappears only while in
     * full-screen mode.
     */
    override fun tapOnNonClickableArea() {
        val fullScreenViewController = findViewById<View>(R.id.full_screen_toggle_button)
        if (fullScreenViewController != null && fullScreenViewController.visibility != View.VISIBLE) {
            (fullScreenViewController as FullScreenToggleButton).setVisibilityWithAutoDisappearance(
                View.VISIBLE,
                pageViewHasShownInFullScreen
            )
        }
    }

    /**
     * The download and the opening of the issue are handed to IssueViewManager, with this activity
     * passed as a weak reference.
     */
    override fun startIssueDownloadAndOpenIssue(issueUrl: String) {
        IssueViewManager.getInstance()
            .startIssueDownloadAndShowIssueInReaderView(
                issueUrl, WeakReference(this), "com.valtalia.enewsportal.action.VIEW"
            )
    }

    /**
     * There are three paths. A loaded issue whose download is suspended is resumed. Any other
     * loaded issue is opened directly. An issue that is not loaded needs a confirmation dialog
     * and, when access control is enabled, a successful getAccess on the bookmark's issue URL
     * before it is downloaded.
     */
    override fun onBookmarkClicked(item: BookmarkData) {
        val bookmarkIssue = IssueManager.getInstance().get(item.issueId)
        if (bookmarkIssue != null) {
            if (bookmarkIssue.dataState.getDownloadState() == IssueDownloadState.SUSPENDED) {
                resumeDownloading(item)
            } else {
                openBookmarkContent(item, bookmarkIssue)
            }
        } else {
            MaterialAlertDialogBuilder(this)
                .setTitle(R.string.download)
                .setMessage(R.string.download_confirmation_message)
                .setPositiveButton(R.string.download) { dialog: DialogInterface?, which: Int ->
                    if (CCISettingsManager.getCCIEmbedKitSettings().isAccessControlEnabled()) {
                        getAccess(item.getIssueURL()!!) { success, _ ->
                            if (success) {
                                downloadAndShowBookmarkContent(item)
                            } else {
                                Toast.makeText(
                                    this, "Logged in not successfull",
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                    } else {
                        downloadAndShowBookmarkContent(item)
                    }
                }
                .setNegativeButton(R.string.cancel) { dialog: DialogInterface?, which: Int -> }
                .show()
        }
    }

    override fun shouldShowBookmarkSelectionView(shouldShow: Boolean) {
        if (CCISettingsManager.getCCIEmbedKitSettings().isShowBottomNavigation) {

        } else {

        }
    }

    /**
     * A bookmark counts as a page bookmark when its type equals the ordinal of Bookmark.Type.PAGE.
     * Any other type is treated as an article, and a missing article raises
     * ContentNotFoundException, which is shown as a toast and logged.
     */
    private fun openBookmarkContent(bookmark: BookmarkData, bookmarkIssue: Issue) {
        //go to issue view
        if (bookmark.type == Bookmark.Type.PAGE.ordinal) {
            val requestedPage = bookmarkIssue.getPageById(bookmark.refId)

            // Set current page to bookmark page
            bookmarkIssue.currentPage = requestedPage

            IssueViewManager.getInstance().showIssueInPageViewMode(
                bookmarkIssue, this,
                "$packageName.activities.bookmarkViewActivity.action.VIEW"
            )
        } else {
            try {
                bookmarkIssue.setCurrentArticle(bookmark.refId)
                IssueViewManager.getInstance().showArticleInReader(
                    bookmark.refId, bookmarkIssue, this,
                    "$packageName.activities.bookmarkViewActivity.action.VIEW"
                )
            } catch (e: ContentNotFoundException) {
                Toast.makeText(
                    this,
                    R.string.bookmarked_article_not_found,
                    Toast.LENGTH_SHORT
                ).show()
                Log.e(TAG, "openBookmarkContent: " + e.message, e)
            }
        }
    }

    /**
     * Any progress or access dialog still open is dismissed before the download starts. The page
     * or article variant is chosen by the same type check used in openBookmarkContent.
     */
    private fun downloadAndShowBookmarkContent(bookmark: BookmarkData) {
        dismissProgressDialog()
        dismissAllAccessDialog()

        if (bookmark.type == Bookmark.Type.PAGE.ordinal) {
            IssueViewManager.getInstance().startIssueDownloadAndShowPageInReaderView(
                bookmark.issueURL, WeakReference(this),
                "$packageName.activities.bookmarkViewActivity.action.VIEW", bookmark.refId
            )
        } else {
            IssueViewManager.getInstance().startIssueDownloadAndShowArticleInReaderView(
                bookmark.issueURL, WeakReference(this),
                "$packageName.activities.bookmarkViewActivity.action.VIEW", bookmark.refId
            )
        }
    }


    /**
     * Only downloadStarted acts: it looks up the restarted issue by id and opens the bookmarked
     * page or article, while the remaining callbacks do nothing.
     */
    private fun resumeDownloading(pBookmark: BookmarkData) {
        IssueManager.getInstance()
            .resumeDownloading(pBookmark.issueId, object : IssueDownloadCallback {
                override fun downloadCompleted(issue: Issue) {
                }

                override fun downloadStarted(issueId: String) {
                    val bookmarkIssueToResumeDownload = IssueManager.getInstance()[issueId]
                    openBookmarkContent(pBookmark, bookmarkIssueToResumeDownload)
                }

                override fun openIssue(issue: Issue) {
                }

                override fun downloadFailed(
                    issueId: String?,
                    errorInformation: CCIeNewsErrorInformation?
                ) {
                }
            })
    }

    /**
     * The first back press in full-screen mode only returns to normal mode and resets the toggle
     * to its open icon, with auto-disappear off. Only a back press in normal mode reaches the
     * default handling.
     */
    override fun onBackPressed() {
        if (pageViewHasShownInFullScreen) {

            showPageViewInNormal()

            findViewById<FullScreenToggleButton>(R.id.full_screen_toggle_button)?.apply {
                setBackgroundResource(R.drawable.full_screen_open)
                setVisibilityWithAutoDisappearance(View.VISIBLE, false)
            }
        } else {
            super.onBackPressed()
        }
    }
}
