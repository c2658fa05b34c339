/*
 * log keeps the text as last and writes it to the Android error log; report logs last again with a
 * new Throwable, whose stack trace shows the caller of report.
 */
package app.game;

import android.util.Log;

/**
 * Logs caught errors; report logs the last one with the stack of the caller.
 */
public final class ErrorLogger {
    static String last;

    public static void log(String text) {
        last = text;
        Log.e("ErrorLogger", text);
    }

    public static void report() {
        Log.e("ErrorLogger", "last error: " + last, new Throwable());
    }
}
