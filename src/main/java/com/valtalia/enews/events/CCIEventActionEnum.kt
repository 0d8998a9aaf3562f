/*
 * Names every user action that the reading analytics can report, and AnalyticsHelper puts one
 * constant into each CCIEventModel or CCIIssueEvent it hands to Notifier. The constants carry no
 * fields or methods, so an event's meaning rests only on which constant is chosen. The prefixes
 * after CCIEventAction sort them into Portal, Networking, EmbedKit and one EventKit group.
 */
package com.valtalia.enews.events

enum class CCIEventActionEnum {
    /**
     * Portal actions are a download request and clicks on a publication or an issue.
     */
    CCIEventActionPortalIssueDownloadRequest,
    CCIEventActionPortalPublicationClicked,
    CCIEventActionPortalIssueClicked,
    /**
     * Networking actions cover locking issues, deleting them behind an alert, selecting them in
     * edit mode and the action sheet for an incomplete issue, and each toggle has a paired
     * constant such as Lock and Unlock.
     */
    CCIEventActionNetworkingLockIssue,
    CCIEventActionNetworkingUnlockIssue,
    CCIEventActionNetworkingDeleteIssuesAlertConfirm,
    CCIEventActionNetworkingDeleteIssuesAlertCancel,
    CCIEventActionNetworkingSelectIssue,
    CCIEventActionNetworkingDeselectIssue,
    CCIEventActionNetworkingDeleteButtonClick,
    CCIEventActionNetworkingEditModeOnButtonClick,
    CCIEventActionNetworkingEditModeOffButtonClick,
    CCIEventActionNetworkingOpenCompleteIssue,
    CCIEventActionNetworkingOpenIncompleteIssueActionSheet,
    CCIEventActionNetworkingIncompleteIssueActionSheetDelete,
    CCIEventActionNetworkingIncompleteIssueActionSheetPause,
    CCIEventActionNetworkingIncompleteIssueActionSheetResume,
    CCIEventActionNetworkingIncompleteIssueActionSheetShow,
    CCIEventActionNetworkingIncompleteIssueActionSheetCancel,
    /**
     * EmbedKit page actions include fullscreen on and off pairs, with separate view constants for
     * interstitial and interstitial ad pages.
     */
    CCIEventActionEmbedKitPagesScrubberButtonClick,
    CCIEventActionEmbedKitPagesFullscreenModeOnButtonClick,
    CCIEventActionEmbedKitPagesFullscreenModeOffButtonClick,
    CCIEventActionEmbedKitPagesPageView,
    CCIEventActionEmbedKitPagesInterstitialPageView,
    CCIEventActionEmbedKitPagesInterstitialAdPageView,
    CCIEventActionEmbedKitPagesAdhesionAd,
    CCIEventActionEmbedKitPagesClickableAd,
    /**
     * Zoom is split by gesture (double tap or pinch) and by direction, which gives four constants.
     */
    CCIEventActionEmbedKitPageZoomDoubleTapOut,
    CCIEventActionEmbedKitPageZoomDoubleTapIn,
    CCIEventActionEmbedKitPageZoomPinchOut,
    CCIEventActionEmbedKitPageZoomPinchIn,
    /**
     * Crop share has Complete and Cancel outcomes alongside its button click, and article share
     * below follows the same pattern.
     */
    CCIEventActionEmbedKitPagesCropButtonClick,
    CCIEventActionEmbedKitCropShareButtonClick,
    CCIEventActionEmbedKitCropShareComplete,
    CCIEventActionEmbedKitCropShareCancel,
    CCIEventActionEmbedKitCropResetButtonClick,
    CCIEventActionEmbedKitCropCancelButtonClick,
    CCIEventActionEmbedKitCropBackButtonClick,
    CCIEventActionEmbedKitCropAspectRatioButtonClick,
    CCIEventActionEmbedKitCropRotateClockwiseButtonClick,
    CCIEventActionEmbedKitCropRotateCounterclockwiseButtonClick,
    CCIEventActionEmbedKitArticleView,
    CCIEventActionEmbedKitArticleShareButtonClick,
    CCIEventActionEmbedKitArticleShareComplete,
    CCIEventActionEmbedKitArticleShareCancel,
    CCIEventActionEmbedKitArticleOpenFullscreenMediaGallery,
    CCIEventActionEmbedKitArticlePrintButtonClick,
    CCIEventActionEmbedKitArticleTextSizeChange,
    CCIEventActionEmbedKitArticleReadOutLoudButtonClick,
    /**
     * Read-out-loud playback controls are kept apart from the article's read-out-loud button click
     * above.
     */
    CCIEventActionEmbedKitReadOutLoudPlay,
    CCIEventActionEmbedKitReadOutLoudPause,
    CCIEventActionEmbedKitReadOutLoudStop,
    CCIEventActionEmbedKitReadOutLoudPrev,
    CCIEventActionEmbedKitReadOutLoudNext,
    CCIEventActionEmbedKitReadOutLoudPlayThisArticle,
    CCIEventActionEmbedKitArticleBookmarkButtonClick,
    CCIEventActionEmbedKitArticleListDragView,
    CCIEventActionEmbedKitArticleListCellClick,
    CCIEventActionEmbedKitIssueOverviewDragView,
    CCIEventActionEmbedKitIssueOverviewPageClick,
    CCIEventActionEmbedKitGroupNavigation,
    CCIEventActionEmbedKitTabBarButtonClickPages,
    CCIEventActionEmbedKitTabBarButtonClickOverview,
    CCIEventActionEmbedKitFabButtonClickOverview,
    CCIEventActionEmbedKitTabBarButtonClickArticleList,
    CCIEventActionEmbedKitFabButtonClickPages,
    CCIEventActionEmbedKitFabButtonClickArticleList,
    CCIEventActionEmbedKitFabButtonClickScrubber,
    CCIEventActionEmbedKitSideMenuBookmarkClick,
    CCIEventActionEmbedKitSideMenuDownloadedClick,
    CCIEventActionEmbedKitBottomMenuClick,
    CCIEventActionEmbedKitCropComplete,
    CCIEventActionEmbedKitShowAllPages,
    CCIEventActionEmbedKitShowOverview,
    CCIEventActionEmbedKitShowBookmarkList,
    CCIEventActionEmbedKitShowScrubber,
    /**
     * This is the only constant with the EventKit prefix rather than EmbedKit.
     */
    CCIEventActionEventKitScrubberViewPageClicked
}
