// Replacement for the reader SDK's log message helpers.
package com.valtalia.enews.util.logger;

import timber.log.Timber;

public final class TimberUtils {
    private TimberUtils() { }

    /** The message prefixed with the calling thread's name. */
    public static String processTimberLogMessage(String message) {
        return "[" + Thread.currentThread().getName() + "] " + message;
    }

    public static void logExceptionWithMessage(Throwable throwable, String message) {
        Timber.e(throwable, processTimberLogMessage(message));
    }
}
