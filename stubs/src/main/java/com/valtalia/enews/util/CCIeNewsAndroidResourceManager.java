// Replacement for the reader SDK's holder of the app context (the Application class sets it).
package com.valtalia.enews.util;

import android.content.Context;

import java.lang.ref.WeakReference;

public final class CCIeNewsAndroidResourceManager {
    private static final CCIeNewsAndroidResourceManager INSTANCE = new CCIeNewsAndroidResourceManager();
    private volatile WeakReference<Context> contextWeakReference = new WeakReference<>(null);

    private CCIeNewsAndroidResourceManager() { }

    public static CCIeNewsAndroidResourceManager getInstance() {
        return INSTANCE;
    }

    /** Keeps the application context of the given context. */
    public void setContext(Context context) {
        contextWeakReference = new WeakReference<>(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    public WeakReference<Context> getContextWeakReference() {
        return contextWeakReference;
    }
}
