// Replacement for the reader SDK's reading-event contexts (the constants its callers use).
package com.valtalia.enews.events;

public enum CCIEventContextEnum {
    CCIEventContextAppKitPortalView,
    CCIEventContextEmbedKitPageView,
    CCIEventContextEmbedKitReaderView,
    CCIEventContextEmbedKitArticleView,
    CCIEventContextEmbedKitScrubberView,
    CCIEventContextEmbedKitArticleListView,
    CCIEventContextEmbedKitCropView,
    CCIEventContextEmbedKitIssueOverviewView,
    CCIEventContextNetworkingDownloadedCollectionView,
    CCIEventContextBookmarkSaveView,
    CCIEventContextBookmarkCollectionView,
    CCIEventContextBackgroundAction
}
