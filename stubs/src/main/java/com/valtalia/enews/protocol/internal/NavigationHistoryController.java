// Replacement for the reader SDK's navigation history: the pages visited in the issue shown in the reader.
package com.valtalia.enews.protocol.internal;

import com.valtalia.enews.model.Issue;
import com.valtalia.enews.model.Page;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

public class NavigationHistoryController {
    private static final int MAX = 50;
    private final Deque<Page> history = new ArrayDeque<>();
    private Issue issue;

    /** The issue now shown; another issue starts a new history. */
    public synchronized void setIssue(Issue issue) {
        if (this.issue != issue) {
            this.issue = issue;
            history.clear();
        }
    }

    /** Records the shown issue's current page, unless it is the last one recorded. */
    public synchronized void updateNavigationHistory() {
        Page page = issue == null ? null : issue.getCurrentPage();
        if (page != null && history.peekLast() != page) {
            history.addLast(page);
            if (history.size() > MAX) history.removeFirst();
        }
    }

    public synchronized List<Page> getHistory() {
        return new ArrayList<>(history);
    }
}
