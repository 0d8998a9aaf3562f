// Replacement for the reader SDK's interface for opening issues in the reader.
package com.valtalia.enews.api;

import android.app.Activity;

import com.valtalia.enews.exception.ContentNotFoundException;
import com.valtalia.enews.model.Issue;

import java.lang.ref.WeakReference;

public interface CCIIssueViewManager {
    void showIssueInReaderView(Issue issue, Activity activity, String action);

    void showIssueInPageViewMode(Issue issue, Activity activity, String action);

    void showArticleInReader(String articleId, Issue issue, Activity activity, String action) throws ContentNotFoundException;

    void startIssueDownloadAndShowIssueInReaderView(String issueUrl, WeakReference<? extends Activity> activity, String action);

    void startIssueDownloadAndShowPageInReaderView(String issueUrl, WeakReference<? extends Activity> activity, String action, String pageId);

    void startIssueDownloadAndShowArticleInReaderView(String issueUrl, WeakReference<? extends Activity> activity, String action, String articleId);
}
