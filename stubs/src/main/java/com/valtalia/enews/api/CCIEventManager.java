// Replacement for the reader SDK's reading-event registry interface.
package com.valtalia.enews.api;

import com.valtalia.enews.events.api.CCIReadingEventListener;

public interface CCIEventManager {
    void registerReadingEventListener(CCIReadingEventListener readingEventListener);

    void unRegisterReadingEventListener(CCIReadingEventListener readingEventListener);
}
