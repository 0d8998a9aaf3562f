// Replacement for the reader SDK's issue manager: downloads issues from the content server, stores them under FileManager's folder and finds them again.
package com.valtalia.enews.protocol.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.valtalia.enews.events.CCIDownloadEvent;
import com.valtalia.enews.events.CCIEventActionEnum;
import com.valtalia.enews.events.CCIEventContextEnum;
import com.valtalia.enews.events.CCIeNewsErrorInformation;
import com.valtalia.enews.events.EventIssueInformation;
import com.valtalia.enews.events.EventPageInformation;
import com.valtalia.enews.events.notification.Notifier;
import com.valtalia.enews.model.Article;
import com.valtalia.enews.model.Issue;
import com.valtalia.enews.model.IssueDataState;
import com.valtalia.enews.model.IssueDownloadState;
import com.valtalia.enews.model.Page;
import com.valtalia.enews.protocol.files.FileBatchIO;
import com.valtalia.enews.protocol.files.FileManager;
import com.valtalia.enews.protocol.files.JsonFileBatchIO;
import com.valtalia.enews.util.CCIeNewsAndroidResourceManager;
import com.valtalia.enews.util.SystemInformationUtil;
import com.valtalia.enews.util.logger.TimberUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import timber.log.Timber;

public class IssueManager {
    private static final String OBJECTS_FILE = "cciobjects.json";
    private static final String STATE_FILE = "state.json";
    private static IssueManager instance;

    private final Map<String, Issue> issues = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<String, List<IssueDownloadCallback>> callbacks = new HashMap<>();
    private final Set<String> running = ConcurrentHashMap.newKeySet();
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "issue-download");
        t.setDaemon(true);
        return t;
    });
    private final Handler main = new Handler(Looper.getMainLooper());
    private final NavigationHistoryController navigationHistoryController = new NavigationHistoryController();

    private IssueManager() { }

    public static synchronized IssueManager getInstance() {
        if (instance == null) {
            instance = new IssueManager();
            instance.load();
        }
        return instance;
    }

    /** Finds the issues stored by earlier runs; one cut off while downloading is SUSPENDED. */
    private void load() {
        File[] dirs = FileManager.getInstance().getFile("").listFiles(File::isDirectory);
        List<Object[]> found = new ArrayList<>();
        for (File dir : dirs == null ? new File[0] : dirs) {
            File stateFile = new File(dir, STATE_FILE);
            if (!stateFile.isFile()) continue;
            try {
                JSONObject st = JsonFileBatchIO.read(stateFile);
                IssueDataState ds = new IssueDataState(st.getString("issueId"), st.getString("issueUrl"), st.getString("objectsUrl"));
                IssueDownloadState state = IssueDownloadState.valueOf(st.getString("state"));
                ds.setDownloadState(state == IssueDownloadState.DOWNLOADING ? IssueDownloadState.SUSPENDED : state);
                ds.setDownloadDate(st.optLong("downloadDate"));
                ds.setSize(st.optLong("size"));
                found.add(new Object[]{st.optLong("created"), new Issue(JsonFileBatchIO.read(new File(dir, OBJECTS_FILE)), ds, dir)});
            } catch (JSONException | IllegalArgumentException e) {
                Timber.w(TimberUtils.processTimberLogMessage("Skipping unreadable issue folder " + dir + " : " + e.getMessage()));
            }
        }
        found.sort((a, b) -> Long.compare((Long) a[0], (Long) b[0]));
        for (Object[] f : found) issues.put(((Issue) f[1]).getId(), (Issue) f[1]);
    }

    /** The known issue (downloaded or partly downloaded), or null. */
    public Issue get(String issueId) {
        return issues.get(issueId);
    }

    public List<IssueDataState> getIssueDataStates() {
        List<IssueDataState> states = new ArrayList<>();
        synchronized (issues) {
            for (Issue issue : issues.values()) states.add(issue.getDataState());
        }
        return states;
    }

    public boolean isIssueOpenAble(String issueId) {
        Issue issue = issues.get(issueId);
        return issue != null && issue.getDataState().getDownloadState() == IssueDownloadState.DOWNLOADED;
    }

    public int getNumberOfCurrentIssues() {
        return issues.size();
    }

    public NavigationHistoryController getNavigationHistoryController() {
        return navigationHistoryController;
    }

    /** Removes the issue's files and state; a download of it still running stops. */
    public void delete(String issueId) {
        Issue issue = issues.remove(issueId);
        synchronized (callbacks) {
            callbacks.remove(issueId);
        }
        if (issue != null) FileManager.getInstance().delete(issue.getIssueFolder());
    }

    /** Drops every callback held for running downloads (the downloads go on). */
    public void clearCallbacks() {
        synchronized (callbacks) {
            callbacks.clear();
        }
    }

    /** Downloads the issue at issueUrl (folder, objects JSON or epub URL) and opens it; a downloaded one opens at once. */
    public void startIssueDownload(String issueUrl, IssueDownloadCallback callback) {
        String objectsUrl = InternalURLHandler.cciObjectJsonUrlFromHttpUrl(InternalURLHandler.httpUrlfromEPub(issueUrl));
        String issueId = InternalURLHandler.issueIdFromIssueUrl(objectsUrl);
        Issue known = issues.get(issueId);
        if (known != null && known.getDataState().getDownloadState() == IssueDownloadState.DOWNLOADED) {
            if (callback != null) main.post(() -> callback.openIssue(known));
            return;
        }
        download(issueId, objectsUrl, callback);
    }

    /** Continues the download of a known issue, fetching only the files it still lacks. */
    public void resumeDownloading(String issueId, IssueDownloadCallback callback) {
        Issue issue = issues.get(issueId);
        if (issue == null) {
            if (callback != null) main.post(() -> callback.downloadFailed(issueId, error("The issue is not known", null, null)));
        } else if (issue.getDataState().getDownloadState() == IssueDownloadState.DOWNLOADED) {
            if (callback != null) main.post(() -> {
                callback.downloadStarted(issueId);
                callback.downloadCompleted(issue);
            });
        } else {
            download(issueId, issue.getDataState().getCCIObjectsJsonUrl(), callback);
        }
    }

    private void download(String issueId, String objectsUrl, IssueDownloadCallback callback) {
        if (callback != null) {
            synchronized (callbacks) {
                List<IssueDownloadCallback> list = callbacks.get(issueId);
                if (list == null) callbacks.put(issueId, list = new ArrayList<>());
                list.add(callback);
            }
        }
        if (running.add(issueId)) executor.execute(() -> run(issueId, objectsUrl));
    }

    private void run(String issueId, String objectsUrl) {
        Notifier.downloadRequested(objectsUrl);
        Notifier.downloadStarted(issueId);
        deliver(issueId, false, cb -> cb.downloadStarted(issueId));
        Issue issue = issues.get(issueId);
        File folder = FileManager.getInstance().getFile(issueId);
        try {
            if (issue == null) {
                byte[] json = fetch(objectsUrl);
                FileBatchIO.writeBytes(json, new File(folder, OBJECTS_FILE));
                String issueUrl = objectsUrl.endsWith("OPS/" + OBJECTS_FILE)
                        ? objectsUrl.substring(0, objectsUrl.length() - ("OPS/" + OBJECTS_FILE).length())
                        : objectsUrl.substring(0, objectsUrl.lastIndexOf('/') + 1);
                issue = new Issue(new JSONObject(new String(json, StandardCharsets.UTF_8)),
                        new IssueDataState(issueId, issueUrl, objectsUrl), folder);
                issues.put(issueId, issue);
            }
            IssueDataState ds = issue.getDataState();
            ds.setDownloadState(IssueDownloadState.DOWNLOADING);
            saveState(issue);
            reportDownloadEvent(issue);
            String base = objectsUrl.substring(0, objectsUrl.lastIndexOf('/') + 1);
            List<Page> pages = issue.getPages();
            List<Article> articles = issue.getArticles();
            int total = pages.size() + articles.size();
            for (Page page : pages) {
                if (!page.isDummy()) fetchTo(issue, base + page.getImagePath(), page.getImageFile());
                Notifier.pageDownloaded(issueId, page.getIndex());
                progress(issueId, page.getIndex() + 1, total);
            }
            for (int i = 0; i < articles.size(); i++) {
                fetchTo(issue, base + articles.get(i).getFilePath(), articles.get(i).getFile());
                Notifier.articleDownloaded(issueId, i);
                progress(issueId, pages.size() + i + 1, total);
            }
            ds.setSize(sizeOf(folder));
            ds.setDownloadDate(System.currentTimeMillis());
            ds.setDownloadState(IssueDownloadState.DOWNLOADED);
            saveState(issue);
            Notifier.downloadCompleted(issueId);
            Issue done = issue;
            deliver(issueId, true, cb -> {
                cb.downloadCompleted(done);
                cb.openIssue(done);
            });
        } catch (CancellationException deleted) {
            FileManager.getInstance().delete(folder);
        } catch (Exception e) {
            Timber.w(TimberUtils.processTimberLogMessage("Download of issue " + issueId + " failed : " + e));
            if (issue == null) {
                FileManager.getInstance().delete(folder);
            } else if (issues.get(issueId) == issue) {
                issue.getDataState().setDownloadState(IssueDownloadState.FAILED);
                try {
                    saveState(issue);
                } catch (IOException | JSONException ignored) {
                    // the state stays FAILED in memory
                }
            }
            Integer code = e instanceof HttpException ? ((HttpException) e).code : null;
            CCIeNewsErrorInformation info = error(code != null ? "The server answered HTTP " + code : e.toString(), code, e.getMessage());
            Notifier.downloadFailed(issueId, info);
            deliver(issueId, true, cb -> cb.downloadFailed(issueId, info));
        } finally {
            running.remove(issueId);
        }
    }

    private static CCIeNewsErrorInformation error(String reason, Integer code, String exceptionMessage) {
        return new CCIeNewsErrorInformation("The issue could not be downloaded", reason,
                "Check the network connection and try again", code, exceptionMessage);
    }

    /** Calls the issue's held callbacks on the main thread; last drops them. */
    private void deliver(String issueId, boolean last, Consumer<IssueDownloadCallback> call) {
        main.post(() -> {
            List<IssueDownloadCallback> list;
            synchronized (callbacks) {
                List<IssueDownloadCallback> held = last ? callbacks.remove(issueId) : callbacks.get(issueId);
                list = held == null ? Collections.emptyList() : new ArrayList<>(held);
            }
            for (IssueDownloadCallback cb : list) call.accept(cb);
        });
    }

    private void progress(String issueId, int done, int total) {
        double percent = 100.0 * done / total;
        deliver(issueId, false, cb -> cb.issueDownloadProgress(issueId, percent));
    }

    private void reportDownloadEvent(Issue issue) {
        Context context = CCIeNewsAndroidResourceManager.getInstance().getContextWeakReference().get();
        Notifier.readingEventOccurred(new CCIDownloadEvent(CCIEventContextEnum.CCIEventContextAppKitPortalView,
                CCIEventActionEnum.CCIEventActionPortalIssueDownloadRequest, issue.getIssueName(), -1f,
                SystemInformationUtil.getEnvironmentInformation(context),
                EventIssueInformation.of(issue), EventPageInformation.of(issue.getCurrentPage())));
    }

    private void saveState(Issue issue) throws IOException, JSONException {
        IssueDataState ds = issue.getDataState();
        File file = new File(issue.getIssueFolder(), STATE_FILE);
        long created = file.isFile() ? JsonFileBatchIO.read(file).optLong("created") : System.currentTimeMillis();
        JsonFileBatchIO.write(new JSONObject().put("issueId", ds.getIssueIdentifier()).put("issueUrl", ds.getIssueUrl())
                .put("objectsUrl", ds.getCCIObjectsJsonUrl()).put("state", ds.getDownloadState().name())
                .put("downloadDate", ds.getDownloadDate()).put("size", ds.getSize()).put("created", created), file);
    }

    /** Stores the file unless it is there already; stops when the issue was deleted meanwhile. */
    private void fetchTo(Issue issue, String url, File file) throws IOException {
        if (issues.get(issue.getId()) != issue) throw new CancellationException();
        if (file.isFile() && file.length() > 0) return;
        FileBatchIO.writeBytes(fetch(url), file);
    }

    private static byte[] fetch(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        try {
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) throw new HttpException(code, url);
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                return out.toByteArray();
            }
        } finally {
            conn.disconnect();
        }
    }

    private static long sizeOf(File file) {
        File[] children = file.listFiles();
        if (children == null) return file.length();
        long size = 0;
        for (File child : children) size += sizeOf(child);
        return size;
    }

    private static class HttpException extends IOException {
        final int code;

        HttpException(int code, String url) {
            super("HTTP " + code + " for " + url);
            this.code = code;
        }
    }
}
