package com.valnoto.yyb.book.word.model;

import android.content.Context;

import com.valnoto.yyb.framework.model.DownLoadFileDefine;

/**
 * Where the audio files of a word unit are kept: prepareDownload sets downloadUrl to the unit's
 * folder (ending with a separator), to which a word's id and suffix are appended.
 */
public class WordDownloader {
    private Context context;
    public String downloadUrl;

    public WordDownloader(Context context) {
        this.context = context;
    }

    public void prepareDownload(String bookId, String moduleId, String resourceId) {
        downloadUrl = DownLoadFileDefine.buildFilePath(bookId, DownLoadFileDefine.eDownLoadFileName.eDownLoadWord, moduleId, resourceId);
    }
}
