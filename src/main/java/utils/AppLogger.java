package utils;

import android.util.Log;

/**
 * The app's log calls: a message, or a caught exception with its stack trace.
 */
public final class AppLogger {
    private AppLogger() {
    }

    public static void logDebug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void logError(String tag, Throwable throwable) {
        Log.e(tag, String.valueOf(throwable.getMessage()), throwable);
    }
}
