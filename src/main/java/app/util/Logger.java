package app.util;

import android.util.Log;

/**
 * Log output of the app: failures and caught exceptions as errors, progress notes as debug lines.
 */
public class Logger {

    public static void logException(String tag, Throwable throwable) {
        Log.e(tag, String.valueOf(throwable.getMessage()), throwable);
    }

    public static void logDebug(String tag, String message) {
        Log.d(tag, message);
    }
}
