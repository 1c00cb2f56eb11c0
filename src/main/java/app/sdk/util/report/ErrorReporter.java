/*
 * Both report overloads build one line and pass it to record. record always writes the line to
 * logcat. Once SPGameSdk holds the application, it also appends the line with a timestamp to the
 * file that getLogFile names in the app's private files. record is synchronized on the singleton,
 * so lines from concurrent reports don't interleave in the file.
 */
package app.sdk.util.report;

import android.content.Context;
import android.util.Log;

import app.sdk.util.DateUtils;
import app.sdk.util.SpLog;

import com.zaldenia.sdk.SPGameSdk;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Keeps the network errors the SDK meets: each one is logged and added as a line to the error
 * log file, which HttpUploadFileTool sends to the server.
 */
public class ErrorReporter {

    public static final String LOG_FILE = "sdk_error.log";

    private static final ErrorReporter INSTANCE = new ErrorReporter();

    public static ErrorReporter getInstance() {
        return INSTANCE;
    }

    public void report(String message, String url) {
        record(url + " " + message);
    }

    public void report(Throwable e, String where) {
        // A null throwable still gives a line, for example "login null".
        record(where + " " + (e == null ? "null" : e.toString()));
    }

    public static File getLogFile(Context context) {
        return new File(context.getFilesDir(), LOG_FILE);
    }

    private synchronized void record(String line) {
        Log.e(SpLog.TAG, line);
        // Before the SDK has its application there is no files directory to use, so early errors
        // reach logcat only.
        if (SPGameSdk.GAME_SDK.getApplication() == null) {
            return;
        }
        try (FileWriter writer = new FileWriter(getLogFile(SPGameSdk.GAME_SDK.getApplication()), true)) {
            writer.write(DateUtils.getCurrentDateTime() + " " + line + "\n");
        } catch (IOException e) {
            Log.e(SpLog.TAG, "error log not written", e);
        }
    }
}
