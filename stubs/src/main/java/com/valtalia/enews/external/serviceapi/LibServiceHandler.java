// Replacement for the reader SDK's base of an outside service the app registers with it.
package com.valtalia.enews.external.serviceapi;

import android.content.Context;

public abstract class LibServiceHandler {
    public abstract void setupService(Context context);

    public abstract String getServiceName();
}
