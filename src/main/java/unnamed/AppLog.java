/*
 * Writes to the Android log under one tag.
 */
package unnamed;

import android.util.Log;

/**
 * The app's log: messages with printf-style arguments, errors with their stack trace.
 */
public final class AppLog {

    private static final String TAG = "FireTube";

    public static void debug(String message, Object... args) {
        // With no arguments the message is logged as it is, so a literal % in it is not read as a
        // format.
        Log.d(TAG, args.length == 0 ? message : String.format(message, args));
    }

    public static void info(String message, Object... args) {
        Log.i(TAG, args.length == 0 ? message : String.format(message, args));
    }

    public static void error(String message, Object... args) {
        Log.e(TAG, args.length == 0 ? message : String.format(message, args));
    }

    public static void error(Throwable throwable) {
        // getMessage can be null; String.valueOf turns that into the text null.
        Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
    }
}
