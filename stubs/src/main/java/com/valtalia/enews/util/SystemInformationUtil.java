// Replacement for the reader SDK's reader of the device environment for reading events.
package com.valtalia.enews.util;

import android.content.Context;
import android.content.res.Configuration;

import com.valtalia.enews.events.EnvironmentInformation;

public final class SystemInformationUtil {
    private SystemInformationUtil() { }

    /** The screen orientation ("Portrait", "Landscape", or "Unknown" without a context). */
    public static EnvironmentInformation getEnvironmentInformation(Context context) {
        if (context == null) return new EnvironmentInformation("Unknown");
        int orientation = context.getResources().getConfiguration().orientation;
        return new EnvironmentInformation(orientation == Configuration.ORIENTATION_LANDSCAPE ? "Landscape" : "Portrait");
    }
}
