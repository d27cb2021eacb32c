package com.valnoto.yyb.framework.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;

import com.valnoto.yyb.App;

import java.io.File;

/**
 * File helpers over paths. Download paths are built under the app's external files folder.
 */
public class FileUtils {

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static boolean deleteFile(String path) {
        return path != null && delete(new File(path));
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    /**
     * Bytes of a file, or of everything in a folder.
     */
    public static long getFileSize(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += getFileSize(child);
        }
        return size;
    }

    /**
     * Files directly in the folder; 0 when it is missing.
     */
    public static int getFileCount(String dirPath) {
        File[] children = new File(dirPath).listFiles();
        int count = 0;
        if (children != null) {
            for (File child : children) {
                if (child.isFile()) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Free space on the external storage, e.g. "1.20 GB".
     */
    public static String getSdCardSize(Context context) {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return Formatter.formatFileSize(context, statFs.getAvailableBytes());
    }

    /**
     * Strips suffix from every file name under dirPath, at any depth ("p1.jpg" becomes "p1"), so
     * the media scanner skips the book's pictures and sounds; the app opens them by the bare name.
     */
    public static void processFilesWithSuffix(String dirPath, String suffix) {
        File[] children = new File(dirPath).listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                processFilesWithSuffix(child.getPath(), suffix);
            } else if (child.getName().endsWith(suffix)) {
                String name = child.getName();
                child.renameTo(new File(child.getParentFile(), name.substring(0, name.length() - suffix.length())));
            }
        }
    }

    /**
     * The folder made of the parts under the app's storage root, created when missing, with a
     * trailing separator so a file name can be appended: ("12", "ktpy") gives "ROOT/12/ktpy/".
     */
    public static String joinPath(String... parts) {
        File root = App.getAppContext().getExternalFilesDir(null);
        if (root == null) {
            root = App.getAppContext().getFilesDir();
        }
        StringBuilder builder = new StringBuilder(root.getPath());
        for (String part : parts) {
            builder.append(File.separator).append(part);
        }
        File dir = new File(builder.toString());
        dir.mkdirs();
        return dir.getPath() + File.separator;
    }
}
