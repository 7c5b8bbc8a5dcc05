/*
 * Deletes a file or a whole directory tree depth first, so each directory's contents are removed
 * before the directory itself; each result is only logged and nothing is reported back to the
 * caller.
 */
package de.sydevia.cloud.utilities.file;

import android.util.Log;

import java.io.File;

public class FileDeleter {
    private static final String TAG = FileDeleter.class.getSimpleName();

    private FileDeleter() {}

    /**
     * Deletes a file or a folder recursively
     *
     * @param file
     *            File or folder
     */
    public static void deleteRecursively(File file) {
        // Children go first because File.delete fails on a directory that still has entries.
        if (file.isDirectory()) {
            File[] list = file.listFiles();
            for (File element : list) {
                deleteRecursively(element);
            }
        }

        String fileName = file.getName();

        if (file.delete())
            Log.i(TAG, "Deleted file: " + fileName);
        else
            Log.i(TAG, "Failed to delete file: " + fileName);
    }
}
