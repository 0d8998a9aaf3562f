// Replacement for the reader SDK's issue view manager: opens issues in the reader and articles in the article page, downloading first where asked.
package com.valtalia.enews.manager;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.valtalia.enews.activities.narticleview.NewArticlePageActivity_;
import com.valtalia.enews.api.CCIIssueViewManager;
import com.valtalia.enews.events.CCIeNewsErrorInformation;
import com.valtalia.enews.exception.ContentNotFoundException;
import com.valtalia.enews.model.Issue;
import com.valtalia.enews.model.Page;
import com.valtalia.enews.protocol.internal.IssueDownloadCallback;
import com.valtalia.enews.protocol.internal.IssueManager;
import com.valtalia.enews.reader.ReaderActivity;
import com.valtalia.enews.util.logger.TimberUtils;
import com.valtalia.lib.enews.R;

import java.lang.ref.WeakReference;
import java.util.function.BiConsumer;

import timber.log.Timber;

public class IssueViewManager implements CCIIssueViewManager {
    private static final IssueViewManager INSTANCE = new IssueViewManager();

    private IssueViewManager() { }

    public static IssueViewManager getInstance() {
        return INSTANCE;
    }

    @Override
    public void showIssueInReaderView(Issue issue, Activity activity, String action) {
        openReader(issue, activity, action, "");
    }

    @Override
    public void showIssueInPageViewMode(Issue issue, Activity activity, String action) {
        openReader(issue, activity, action, "PAGE");
    }

    /** Opens the article page on the issue's article articleId. */
    @Override
    public void showArticleInReader(String articleId, Issue issue, Activity activity, String action) throws ContentNotFoundException {
        issue.setCurrentArticle(articleId);
        IssueManager.getInstance().getNavigationHistoryController().setIssue(issue);
        NewArticlePageActivity_.intent(activity)
                .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .issueId(issue.getId())
                .parentActivity(activity.getClass().getName())
                .start();
    }

    @Override
    public void startIssueDownloadAndShowIssueInReaderView(String issueUrl, WeakReference<? extends Activity> activity, String action) {
        downloadThen(issueUrl, activity, (issue, a) -> showIssueInReaderView(issue, a, action));
    }

    @Override
    public void startIssueDownloadAndShowPageInReaderView(String issueUrl, WeakReference<? extends Activity> activity, String action, String pageId) {
        downloadThen(issueUrl, activity, (issue, a) -> {
            Page page = issue.getPageById(pageId);
            if (page != null) issue.setCurrentPage(page);
            showIssueInPageViewMode(issue, a, action);
        });
    }

    @Override
    public void startIssueDownloadAndShowArticleInReaderView(String issueUrl, WeakReference<? extends Activity> activity, String action, String articleId) {
        downloadThen(issueUrl, activity, (issue, a) -> {
            try {
                showArticleInReader(articleId, issue, a, action);
            } catch (ContentNotFoundException e) {
                Toast.makeText(a, R.string.bookmarked_article_not_found, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** Starts the reader with the action, routed to this app (readerViewMode "" opens pages unless set). */
    private void openReader(Issue issue, Activity activity, String action, String readerViewMode) {
        if (issue == null) {
            Timber.w(TimberUtils.processTimberLogMessage("No issue to show in the reader"));
            return;
        }
        IssueManager.getInstance().getNavigationHistoryController().setIssue(issue);
        activity.startActivity(new Intent(action).setPackage(activity.getPackageName())
                .putExtra(ReaderActivity.ISSUE_ID_EXTRA, issue.getId())
                .putExtra(ReaderActivity.PARENT_ACTIVITY_EXTRA, activity.getClass().getName())
                .putExtra(ReaderActivity.READER_VIEW_MODE_EXTRA, readerViewMode));
    }

    /** Downloads the issue, then runs open with the activity if it is still there. */
    private void downloadThen(String issueUrl, WeakReference<? extends Activity> activity, BiConsumer<Issue, Activity> open) {
        IssueManager.getInstance().startIssueDownload(issueUrl, new IssueDownloadCallback() {
            @Override
            public void downloadStarted(String issueId) { }

            @Override
            public void downloadCompleted(Issue issue) { }

            @Override
            public void downloadFailed(String issueId, CCIeNewsErrorInformation errorInformation) {
                Activity a = activity.get();
                if (a != null && !a.isFinishing()) Toast.makeText(a, R.string.error_opening_issue, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void openIssue(Issue issue) {
                Activity a = activity.get();
                if (a != null && !a.isFinishing() && !a.isDestroyed()) open.accept(issue, a);
            }
        });
    }
}
