/*
 * Writes and reads small byte files with failures turned into return values instead of exceptions.
 * writeFile puts a copy in a folder under the shared storage root, and writeInternalFile puts one
 * in the app's private files directory. Both end in write, which logs the error and answers false.
 * readFile takes a full path and returns the whole file or null, so callers treat false and null
 * alike as "no usable copy".
 */
package app.sdk.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Small files the SDK keeps a second copy of outside its preferences: on the shared storage
 * (getRootPath) and in the app's private files. A copy that can't be written or read is skipped.
 */
public class FileUtil {

    /**
     * This is the shared storage root without a trailing slash, and writeFile joins dir and name
     * beneath it.
     */
    public static String getRootPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * Writes data to getRootPath()/dir/name, making the folders; false when it can't.
     */
    public static boolean writeFile(Context context, byte[] data, String dir, String name) {
        File folder = new File(getRootPath(), dir);
        // An existing folder is reused, and a folder that can't be created ends the write with
        // false before any file is opened.
        if (!folder.exists() && !folder.mkdirs()) {
            return false;
        }
        return write(new File(folder, name), data);
    }

    public static boolean writeInternalFile(byte[] data, String name, Context context) {
        return write(new File(context.getFilesDir(), name), data);
    }

    private static boolean write(File file, byte[] data) {
        // Opening the stream truncates an existing file, so a write that fails midway can leave it
        // shorter than before.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return true;
        } catch (IOException | SecurityException e) {
            SpLog.logArgs("writeFile", file, e.toString());
            return false;
        }
    }

    /**
     * The whole file at path, or null when it is missing or can't be read.
     */
    public static byte[] readFile(Context context, String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            // The buffer is sized once from the file's length, and the loop below fills it across
            // short reads, stopping early at end of stream.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return data;
        } catch (IOException | SecurityException e) {
            return null;
        }
    }
}
