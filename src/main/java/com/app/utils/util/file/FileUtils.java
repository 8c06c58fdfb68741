/*
 * Provides recursive size and delete helpers that walk folders depth-first. deleteFile and
 * deleteFolder call each other: a folder is emptied child by child and then removed. Two creators
 * hand out files for images. createFile only picks a timestamped path and falls back to app
 * storage when the requested folder is unusable. createCacheFile actually creates an empty file
 * and reports failure with IOException.
 */
package com.app.utils.util.file;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Files and folders: sizes, deleting, new files for photos and cached images.
 */
public class FileUtils {

    /**
     * The size in bytes of a file, or of everything inside a folder; 0 if it does not exist.
     */
    public static long getSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles returns null when the folder cannot be read, and such a folder counts as 0
        // bytes instead of failing.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getSize(child);
            }
        }
        return size;
    }

    public static long getFolderSize(File folder) {
        return getSize(folder);
    }

    /**
     * Deletes a file, or a folder with everything inside it.
     */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            // File.delete removes only empty directories, which is why the folder is emptied
            // first.
            deleteFolder(file);
        }
        // Returns false if anything inside could not be deleted, because the folder is then not
        // empty; children that were already deleted stay deleted.
        return file.delete();
    }

    /**
     * Deletes the file and tells the media scanner, so galleries drop it too.
     */
    @SuppressWarnings("deprecation")
    public static boolean deleteFile(Context context, File file) {
        boolean deleted = deleteFile(file);
        if (deleted && context != null) {
            // Sent only after a successful delete; scanning the now-missing path lets the media
            // store drop its entry.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        }
        return deleted;
    }

    /**
     * Deletes everything inside the folder and keeps the folder itself.
     */
    public static void deleteFolder(File folder) {
        if (folder == null || !folder.isDirectory()) {
            return;
        }
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
    }

    /**
     * A new, not yet written file for a photo, named by the time, in the folder dirPath (made if
     * missing). If that folder cannot be made, the app's own pictures folder is used.
     */
    public static File createFile(Context context, String dirPath) {
        File dir = dirPath != null ? new File(dirPath) : null;
        // Falls back when no path was given, or when the path is not a folder and mkdirs fails,
        // for example because a file with that name exists.
        if (dir == null || (!dir.isDirectory() && !dir.mkdirs())) {
            dir = context.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES);
            if (dir == null) {
                // getExternalFilesDir returns null when external storage is unavailable; the
                // internal files folder is used instead.
                dir = context.getFilesDir();
            }
            dir.mkdirs();
        }
        // Names change once per second. Locale.US keeps the digits ASCII whatever the device
        // language is.
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg";
        return new File(dir, name);
    }

    /**
     * Creates a new empty file with a unique name in the folder dirPath (made if missing).
     */
    public static File createCacheFile(String dirPath) throws IOException {
        File dir = new File(dirPath);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dirPath);
        }
        // createTempFile inserts a generated number between prefix and suffix and creates the
        // file, so its name is unique within dir.
        return File.createTempFile("cache_", ".jpg", dir);
    }
}
