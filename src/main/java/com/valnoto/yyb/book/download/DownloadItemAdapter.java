package com.valnoto.yyb.book.download;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.valnoto.yyb.R;
import com.valnoto.yyb.book.download.model.DownLoadPubItem;
import com.valnoto.yyb.framework.adapter.BaseRecyclerAdapter;
import com.valnoto.yyb.framework.adapter.BaseViewHolder;

import java.util.List;

/**
 * The rows of the download centre's flat list: name, status and progress of each resource, a
 * lock while it must be bought, download/pause/delete action and an email button once it is on
 * disk. Status codes are the ones the download listeners store: 1 pending, 3 progress, -2 paused,
 * -1/-4 failed, -3 completed.
 */
public abstract class DownloadItemAdapter<T extends DownLoadPubItem> extends BaseRecyclerAdapter<T> {

    private DownLoadAdapter.OnItemActionListener listener;
    private boolean ready;

    public DownloadItemAdapter(Context context, List<T> data, DownLoadAdapter.OnItemActionListener listener) {
        super(context, data);
        this.listener = listener;
    }

    protected abstract String getName(T item);

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void set(int position, T item) {
        data.set(position, item);
        notifyItemChanged(position);
    }

    public void insert(int position, T item) {
        data.add(position, item);
        notifyItemInserted(position);
    }

    public void markDownloaded(int position) {
        T item = data.get(position);
        item.setDownLoadStatus(FileDownloadStatus.completed);
        item.setDownLoadProgress(100);
    }

    @Override
    public int getItemLayout(int viewType) {
        return R.layout.item_module_download;
    }

    @Override
    public void convert(BaseViewHolder holder, final int position, T item) {
        holder.getTextView(R.id.task_name_tv).setText(getName(item));
        ImageView actionButton = holder.getImageView(R.id.task_action_btn);
        ImageView emailButton = holder.getImageView(R.id.send_email_btn);
        ProgressBar progressBar = holder.getProgressBar(R.id.task_pb);
        progressBar.setMax(100);
        String status = "";
        boolean saved = !TextUtils.isEmpty(item.getSaveFilePath());
        if (item.isNeedBuy()) {
            actionButton.setImageResource(R.drawable.icon_pwd2);
            progressBar.setVisibility(View.INVISIBLE);
        } else if (saved) {
            actionButton.setImageResource(R.drawable.icon_del);
            progressBar.setVisibility(View.INVISIBLE);
            status = item.isNeedUpdate() ? "有更新" : (item.isSendEmail() ? "已发送" : "");
        } else {
            switch (item.getDownLoadStatus()) {
                case FileDownloadStatus.pending:
                    status = "等待下载";
                    actionButton.setImageResource(R.drawable.icon_pause);
                    break;
                case FileDownloadStatus.progress:
                    status = item.getDownLoadProgress() + "%";
                    actionButton.setImageResource(R.drawable.icon_pause);
                    break;
                case FileDownloadStatus.paused:
                    status = item.getDownLoadProgress() + "%";
                    actionButton.setImageResource(R.drawable.icon_play);
                    break;
                case FileDownloadStatus.error:
                case FileDownloadStatus.warn:
                    status = item.getMsg();
                    actionButton.setImageResource(R.drawable.icon_del);
                    break;
                default:
                    actionButton.setImageResource(R.drawable.icon_download);
                    break;
            }
            progressBar.setVisibility(item.getDownLoadStatus() == 0 ? View.INVISIBLE : View.VISIBLE);
            progressBar.setProgress(item.getDownLoadProgress());
        }
        holder.getTextView(R.id.task_status_tv).setText(status);
        emailButton.setVisibility(saved || ready ? View.VISIBLE : View.GONE);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDownloadClick(position);
            }
        });
        emailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSendEmailClick(position);
            }
        });
    }
}
