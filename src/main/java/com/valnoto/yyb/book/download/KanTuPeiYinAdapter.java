package com.valnoto.yyb.book.download;

import android.content.Context;

import com.valnoto.yyb.dubbing.model.KanTuPeiYinListItem;

import java.util.List;

/**
 * The download centre's rows of picture books to dub.
 */
public class KanTuPeiYinAdapter extends DownloadItemAdapter<KanTuPeiYinListItem> {

    public KanTuPeiYinAdapter(Context context, List<KanTuPeiYinListItem> data, DownLoadAdapter.OnItemActionListener listener) {
        super(context, data, listener);
    }

    @Override
    protected String getName(KanTuPeiYinListItem item) {
        return item.getName();
    }
}
