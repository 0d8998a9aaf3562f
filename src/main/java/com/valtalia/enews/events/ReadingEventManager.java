/*
 * Lazily creates one shared ReadingEventManager and forwards listener registration and removal to
 * Notifier's static methods, so the listener list lives in Notifier, not in this object.
 */
package com.valtalia.enews.events;

import com.valtalia.enews.api.CCIEventManager;
import com.valtalia.enews.events.api.CCIReadingEventListener;
import com.valtalia.enews.events.notification.Notifier;

public class ReadingEventManager implements CCIEventManager {

    private static ReadingEventManager readingEventManager = null;

    private ReadingEventManager() { }

    /**
     * Synchronized so that concurrent first calls cannot create two instances; callers only see
     * the CCIEventManager interface.
     */
    public static synchronized CCIEventManager getInstance() {
        if(readingEventManager == null) {
            readingEventManager = new ReadingEventManager();
        }
        return readingEventManager;
    }

    @Override
    public void registerReadingEventListener(CCIReadingEventListener readingEventListener) {
        Notifier.addReadingHistoryListener(readingEventListener);
    }

    @Override
    public void unRegisterReadingEventListener(CCIReadingEventListener readingEventListener) {
        Notifier.removeReadingHistoryListener(readingEventListener);
    }
}
