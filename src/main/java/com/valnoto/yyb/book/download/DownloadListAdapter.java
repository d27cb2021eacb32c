package com.valnoto.yyb.book.download;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valnoto.yyb.R;
import com.valnoto.yyb.book.book.BookInfoItem;
import com.valnoto.yyb.book.download.model.DownLoadItem;
import com.valnoto.yyb.book.download.model.UnitDownloadListItem;

import java.util.List;

/**
 * The download centre grouped by unit: one group per unit, one child row per resource with its
 * name, status, progress, download/delete action and email button.
 */
public class DownloadListAdapter extends BaseExpandableListAdapter {

    public interface ItemActionListener {
        void onItemDownloadClick(int groupPosition, int childPosition);

        void onItemBuyClick(int groupPosition, int childPosition);
    }

    private Context context;
    private BookInfoItem bookInfo;
    private String moduleId;
    private List<UnitDownloadListItem> units;
    private ItemActionListener listener;
    private boolean ready;

    public DownloadListAdapter(Context context, BookInfoItem bookInfo, String moduleId, List<UnitDownloadListItem> units, ItemActionListener listener) {
        this.context = context;
        this.bookInfo = bookInfo;
        this.moduleId = moduleId;
        this.units = units;
        this.listener = listener;
    }

    public void setData(boolean ready) {
        this.ready = ready;
    }

    public DownLoadItem getItem(int groupPosition, int childPosition) {
        return units.get(groupPosition).getResourceList().get(childPosition);
    }

    public void updateItem(int groupPosition, int childPosition, DownLoadItem item) {
        units.get(groupPosition).getResourceList().set(childPosition, item);
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return units.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return units.get(groupPosition).getResourceList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return units.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getItem(groupPosition, childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(units.get(groupPosition).getUnitName());
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        DownloadViewHolder holder;
        if (convertView == null) {
            holder = new DownloadViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_module_download, parent, false);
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
        DownLoadItem item = getItem(groupPosition, childPosition);
        holder.getNameView().setText(item.getName());
        boolean saved = !TextUtils.isEmpty(item.getSaveFilePath());
        String status = "";
        holder.getProgressBar().setMax(100);
        holder.getProgressBar().setProgress(item.getDownLoadProgress());
        holder.getProgressBar().setVisibility(View.INVISIBLE);
        if (item.isNeedBuy()) {
            holder.getActionButton().setImageResource(R.drawable.icon_pwd2);
        } else if (saved) {
            holder.getActionButton().setImageResource(R.drawable.icon_del);
            status = item.isNeedUpdate() ? "有更新" : "";
        } else if (item.getDownLoadStatus() == 1 || item.getDownLoadStatus() == 3) {
            holder.getActionButton().setImageResource(R.drawable.icon_pause);
            holder.getProgressBar().setVisibility(View.VISIBLE);
            status = item.getDownLoadProgress() + "%";
        } else if (item.getDownLoadStatus() == -2) {
            holder.getActionButton().setImageResource(R.drawable.icon_play);
            holder.getProgressBar().setVisibility(View.VISIBLE);
            status = item.getDownLoadProgress() + "%";
        } else if (item.getDownLoadStatus() == -1 || item.getDownLoadStatus() == -4) {
            holder.getActionButton().setImageResource(R.drawable.icon_del);
            status = item.getMsg();
        } else {
            holder.getActionButton().setImageResource(R.drawable.icon_download);
        }
        holder.getStatusView().setText(status);
        holder.getEmailButton().setVisibility(saved || ready ? View.VISIBLE : View.GONE);
        holder.getActionButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemDownloadClick(groupPosition, childPosition);
            }
        });
        holder.getEmailButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemBuyClick(groupPosition, childPosition);
            }
        });
        return convertView;
    }
}
