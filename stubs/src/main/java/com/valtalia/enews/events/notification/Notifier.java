// Replacement for the reader SDK's notifier: listener lists for download and reading events, called on the main thread.
package com.valtalia.enews.events.notification;

import android.os.Handler;
import android.os.Looper;

import com.valtalia.enews.events.CCIEventModel;
import com.valtalia.enews.events.CCIeNewsErrorInformation;
import com.valtalia.enews.events.api.CCIReadingEventListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Notifier {
    private static final List<DownloadRequestedListener> requested = new CopyOnWriteArrayList<>();
    private static final List<DownloadStartedListener> started = new CopyOnWriteArrayList<>();
    private static final List<PageDownloadedListener> pages = new CopyOnWriteArrayList<>();
    private static final List<ArticleDownloadedListener> articles = new CopyOnWriteArrayList<>();
    private static final List<DownloadFailedListener> failed = new CopyOnWriteArrayList<>();
    private static final List<DownloadCompletedListener> completed = new CopyOnWriteArrayList<>();
    private static final List<CCIReadingEventListener> reading = new CopyOnWriteArrayList<>();

    private Notifier() { }

    private static <T> void add(List<T> list, T listener) {
        if (listener != null && !list.contains(listener)) list.add(listener);
    }

    /** Runs at once on the main thread, else posts to it. */
    private static void onMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else new Handler(Looper.getMainLooper()).post(r);
    }

    public static void addDownloadRequestedListener(DownloadRequestedListener l) { add(requested, l); }
    public static void removeDownloadRequestedListener(DownloadRequestedListener l) { requested.remove(l); }
    public static void addDownloadStartedListener(DownloadStartedListener l) { add(started, l); }
    public static void removeDownloadStartedListener(DownloadStartedListener l) { started.remove(l); }
    public static void addPageDownloadedListener(PageDownloadedListener l) { add(pages, l); }
    public static void removePageDownloadedListener(PageDownloadedListener l) { pages.remove(l); }
    public static void addArticleDownloadedListener(ArticleDownloadedListener l) { add(articles, l); }
    public static void removeArticleDownloadedListener(ArticleDownloadedListener l) { articles.remove(l); }
    public static void addDownloadFailedListener(DownloadFailedListener l) { add(failed, l); }
    public static void removeDownloadFailedListener(DownloadFailedListener l) { failed.remove(l); }
    public static void addDownloadCompletedListener(DownloadCompletedListener l) { add(completed, l); }
    public static void removeDownloadCompletedListener(DownloadCompletedListener l) { completed.remove(l); }
    public static void addReadingHistoryListener(CCIReadingEventListener l) { add(reading, l); }
    public static void removeReadingHistoryListener(CCIReadingEventListener l) { reading.remove(l); }

    public static void downloadRequested(String objectsJsonUrl) {
        onMain(() -> { for (DownloadRequestedListener l : requested) l.downloadRequested(objectsJsonUrl); });
    }

    public static void downloadStarted(String issueId) {
        onMain(() -> { for (DownloadStartedListener l : started) l.downloadStarted(issueId); });
    }

    public static void pageDownloaded(String issueId, int pageIndex) {
        onMain(() -> { for (PageDownloadedListener l : pages) l.pageDownloaded(issueId, pageIndex); });
    }

    public static void articleDownloaded(String issueId, int articleIndex) {
        onMain(() -> { for (ArticleDownloadedListener l : articles) l.articleDownloaded(issueId, articleIndex); });
    }

    public static void downloadFailed(String issueId, CCIeNewsErrorInformation error) {
        onMain(() -> { for (DownloadFailedListener l : failed) l.downloadFailed(issueId, error); });
    }

    public static void downloadCompleted(String issueId) {
        onMain(() -> { for (DownloadCompletedListener l : completed) l.downloadCompleted(issueId); });
    }

    public static void readingEventOccurred(CCIEventModel event) {
        onMain(() -> { for (CCIReadingEventListener l : reading) l.trackEvent(event); });
    }
}
