/*
 * Deletes the named file from the app's internal files directory if it exists, ignoring whether
 * the deletion succeeds.
 */
package com.valnoto.yyb.framework.utils;

import android.content.Context;

import java.io.File;

public class FileDeleter {
    public static void deleteFile(Context context, String fileName) {
        String filePath = context.getFilesDir().getPath() + "/" + fileName;
        File file_del = new File(filePath);
        if (file_del.exists()) {
            file_del.delete();
        }
    }
}
