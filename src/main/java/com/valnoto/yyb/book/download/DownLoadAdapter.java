package com.valnoto.yyb.book.download;

import android.content.Context;

import com.valnoto.yyb.book.download.model.DownLoadItem;

import java.util.List;

/**
 * The download centre's rows of textbook resources (click-read, listen text...).
 */
public class DownLoadAdapter extends DownloadItemAdapter<DownLoadItem> {

    public interface OnItemActionListener {
        void onDownloadClick(int position);

        void onSendEmailClick(int position);
    }

    public DownLoadAdapter(Context context, List<DownLoadItem> data, OnItemActionListener listener) {
        super(context, data, listener);
    }

    @Override
    protected String getName(DownLoadItem item) {
        return item.getName();
    }
}
