// Replacement for the reader SDK's reading-event listener.
package com.valtalia.enews.events.api;

import com.valtalia.enews.events.CCIEventModel;

public interface CCIReadingEventListener {
    void trackEvent(CCIEventModel eventModel);
}
