/*
 * Backs a ListView of downloadable units, one row per UnitListBean. getView reuses rows through a
 * DownloadViewHolder stored as the row view's tag, and bindView draws each row from the unit's
 * purchase state, saved path and download status. refreshItem and updateProgress let a caller
 * redraw one visible row in place after changing its bean. Clicks on a row's action button report
 * the row position to OnActionClickListener. The scroll listener methods load row images once
 * scrolling stops, but only while scrollable is true.
 */
package com.valnoto.yyb.book.grounding.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.valnoto.yyb.R;
import com.valnoto.yyb.book.book.BookInfoItem;
import com.valnoto.yyb.book.download.DownloadViewHolder;
import com.valnoto.yyb.book.grounding.model.UnitListBean;
import com.valnoto.yyb.framework.utils.image.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

public class DownloadListAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
    private static final String TAG = DownloadListAdapter.class.getSimpleName();
    private OnActionClickListener listener;
    private List<UnitListBean> items = new ArrayList<>();
    private ListView listView;
    private Context context;
    private BookInfoItem bookInfo;

    // 可见的第一个item entity
    private int firstVisible;
    // 可见的最后一个item entity
    private int lastVisible;
    /**
     * Gates both scroll callbacks; while it is false, onScroll and onScrollStateChanged do
     * nothing.
     */
    private boolean scrollable = false;

    /**
     * The list is stored as given, not copied, so updateItem writes into the caller's list.
     */
    public DownloadListAdapter(Context context, ListView listView, BookInfoItem bookInfo, List items, OnActionClickListener listener) {
        this.listener = listener;
        this.context = context;
        this.listView = listView;
        this.items = items;
        this.bookInfo = bookInfo;
    }

    public interface OnActionClickListener {
        void onActionClick(int position);
    }

    // 将数据绑定到 holder
    private void bindView(int position, UnitListBean bean, DownloadViewHolder holder) {
        // 设置tag， 标记内容
        holder.getLeftImage().setTag(position);
        holder.getProgressBar().setMax(100);

        // The position travels on the button's tag, so a recycled row reports the position it was
        // last bound to. A new click listener replaces the old one on every bind.
        holder.getActionButton().setTag(position);
        holder.getActionButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onActionClick((int) v.getTag());
                Log.e(TAG, "onClick:position:" + (int) v.getTag());
            }
        });

        // Rows 0 and 1 are always usable. Example: with isBuyTrain false, rows 0 and 1 get the
        // normal controls, while row 2 gets the icon_pwd2 image, an empty status and a hidden
        // progress bar.
        boolean canRead = bookInfo.isBuyTrain();
        if (canRead || position < 2) {
            canRead = true;
        }

        holder.getNameView().setText(bean.getName());
        if (canRead) {
            // A non-empty saved path takes precedence over any download status and shows the
            // delete icon with no progress.
            if (!TextUtils.isEmpty(bean.getSaveFilePath())) {
                holder.getActionButton().setImageResource(R.drawable.icon_del);
                holder.getStatusView().setText("");
                holder.getProgressBar().setProgress(0);
                holder.getProgressBar().setVisibility(View.INVISIBLE);
            } else {
                switch (bean.getDownLoadStatus()) {
                    // Each status sets the action icon, the status text and progress from the
                    // bean's 0 to 100 progress value, matching the max of 100 set above.
                    case FileDownloadStatus.pending:
                        holder.getProgressBar().setVisibility(View.VISIBLE);
                        holder.getProgressBar().setProgress(bean.getDownLoadProgress());
                        holder.getStatusView().setText("等待下载");
                        holder.getActionButton().setImageResource(R.drawable.icon_pause);
                        break;
                    case FileDownloadStatus.progress:
                        holder.getProgressBar().setVisibility(View.VISIBLE);
                        holder.getActionButton().setImageResource(R.drawable.icon_pause);
                        holder.getStatusView().setText(bean.getDownLoadProgress() + "%");
                        holder.getProgressBar().setProgress(bean.getDownLoadProgress());
                        break;
                    case FileDownloadStatus.paused:
                        holder.getActionButton().setImageResource(R.drawable.icon_play);
                        holder.getStatusView().setText(bean.getDownLoadProgress() + "%");
                        holder.getProgressBar().setProgress(bean.getDownLoadProgress());
                        break;
                    case FileDownloadStatus.error:
                        holder.getActionButton().setImageResource(R.drawable.icon_del);
                        holder.getStatusView().setText(bean.getMsg());
                        break;
                    case FileDownloadStatus.started:
                        holder.getStatusView().setText("开始下载");
                        break;
                    // Any status not listed, such as a fresh unit, shows the download icon with
                    // cleared progress.
                    default:
                        holder.getActionButton().setImageResource(R.drawable.icon_download);
                        holder.getProgressBar().setProgress(0);
                        holder.getProgressBar().setVisibility(View.INVISIBLE);
                        holder.getStatusView().setText("");
                        break;
                }
            }
        } else {
            holder.getActionButton().setImageResource(R.drawable.icon_pwd2);
            holder.getProgressBar().setProgress(0);
            holder.getProgressBar().setVisibility(View.INVISIBLE);
            holder.getStatusView().setText("");
        }

    }

    public UnitListBean getBean(int position) {
        return items.get(position);
    }

    /**
     * Only replaces the data. Call refreshItem afterwards to redraw the row if it is on screen.
     */
    public void updateItem(final int index, UnitListBean item) {
        this.items.set(index, item);
    }

    // if ViewHolder already exist，get and bind the data(position,bean,holder)
    public void refreshItem(final int position) {
        // The child index is the list position minus the first visible position. Example: if the
        // first visible row is 5, position 7 is child 2. Positions above the screen give a
        // negative index and are skipped. Positions below the screen make getChildAt return null
        // and are skipped too.
        int start = listView.getFirstVisiblePosition();
        if (position - start >= 0) {
            View view = listView.getChildAt(position - start);
            if (view != null && view.getTag() != null) {
                UnitListBean bean = this.getBean(position);
                final DownloadViewHolder holder = (DownloadViewHolder) view.getTag();
                bindView(position, bean, holder);
            }
        }
    }

    /**
     * A lighter update than refreshItem: it only shows the bar and writes the percent, leaving the
     * action icon and other fields as they are.
     */
    public void updateProgress(final int position) {
        int start = listView.getFirstVisiblePosition();
        if (position - start >= 0) {
            //根据指定位置 取出需要更新的View
            View view = listView.getChildAt(position - start);
            if (view != null && view.getTag() != null) {
                DownloadViewHolder holder = (DownloadViewHolder) view.getTag();
                UnitListBean bean = this.getBean(position);
                holder.getProgressBar().setVisibility(View.VISIBLE);
                holder.getProgressBar().setProgress(bean.getDownLoadProgress());
                holder.getStatusView().setText(bean.getDownLoadProgress() + "%");
            }
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getBean(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns 0 for every row, so item ids do not distinguish rows.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DownloadViewHolder holder;
        UnitListBean bean = this.getBean(position);
        if (convertView == null) {
            holder = new DownloadViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_module_download, null);
            holder.setLeftImage((ImageView) convertView.findViewById(R.id.task_left_image));
            holder.setNameView((TextView) convertView.findViewById(R.id.task_name_tv));
            holder.setStatusView((TextView) convertView.findViewById(R.id.task_status_tv));
            holder.setActionButton((ImageView) convertView.findViewById(R.id.task_action_btn));
            holder.setEmailButton((ImageView) convertView.findViewById(R.id.send_email_btn));
            holder.setProgressBar((ProgressBar) convertView.findViewById(R.id.task_pb));
            convertView.setTag(holder);
        } else {
            holder = (DownloadViewHolder) convertView.getTag();
        }
        bindView(position, bean, holder);

        return convertView;
    }
    // 监听滚动状态接口   用于记录正在屏幕可见的 item entities
    @Override
    public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollable) {
            firstVisible = firstVisibleItem;
            // The end is exclusive. Example: a first row of 3 with 4 visible covers positions 3 to
            // 6.
            lastVisible = firstVisibleItem + visibleItemCount;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollable) {
            if (scrollState == SCROLL_STATE_IDLE) {
                // When scrolling stops, it visits each recorded visible position and loads the URL
                // kept under tag_first on that row's image. It then clears that tag so the same
                // image is not loaded again. The loop leaves firstVisible equal to lastVisible.
                while (firstVisible < lastVisible) {
                    ImageView image = (ImageView) listView.findViewWithTag(firstVisible);
                    //通过setTag将图片本身的url绑定在每个item上
                    final String putUrl = image.getTag(R.id.tag_first).toString();
                    if (!TextUtils.isEmpty(putUrl)) {
                        ImageLoader2.loadImage(image, putUrl);
                        image.setTag(R.id.tag_first, "");
                    }
                    firstVisible++;
                }
            }
        }
    }
}
